package ua.dalmetix.squarepuzzle

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.g.a.b.e
import com.badlogic.gdx.g.a.b.h
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.k
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.utils.c.c
import com.badlogic.gdx.utils.Array as GdxArray
import ua.dalmetix.squarepuzzle.board.HelpOverlay
import ua.dalmetix.squarepuzzle.objects.ImageComposite
import ua.dalmetix.squarepuzzle.board.PageScroller
import ua.dalmetix.squarepuzzle.board.Panel
import ua.dalmetix.squarepuzzle.level.LevelScreen
import ua.dalmetix.squarepuzzle.level.LevelSelectScreen

class GameRenderer(private var mViewport: c, private val mGameWorld: ScreenManager)  {
    private lateinit var mapScreen: LevelSelectScreen
    private lateinit var gameScreen: LevelScreen
    private var shapeRenderer: ShapeRenderer =  ShapeRenderer()
    private var spriteBatch =  k()
    private lateinit var scrollPager: PageScroller
    private lateinit var listPage: GdxArray<PageScroller.ScrollItem>
    private lateinit var star: Texture
    private lateinit var starOff: Texture

    private lateinit var bSetting: e
    private lateinit var bSettingSound: e
    private lateinit var bSettingMusic: e
    private lateinit var bSettingLeaderBoard: e
    private lateinit var bSettingAchieve: e
    private lateinit var bSettingInfo: e
    private lateinit var bSettingReset: e
    private lateinit var bSettingGame: e
    private lateinit var bSettingConsent: e

    private lateinit var  bBack: e
    private lateinit var  bRemoveAd: e
    private lateinit var  bNextLvl: e
    private lateinit var  iScore: e
    private lateinit var iCrossDown: e
    private lateinit var  bReplay: e
    private lateinit var  bScore: e
    private lateinit var lNoInet: h
    private lateinit var iLScore: e
    private lateinit var lScore: h
    private val gridLineColor: Color
    private val highlightColor: Color
    private lateinit var lWin: h
    private lateinit var tapHelp: HelpOverlay
    private lateinit var stars: Panel
    private lateinit var lFScore: h
    private lateinit var bSwap: e
    private lateinit var lSwap: h
    private lateinit var bgSwap: e
    private val shadeColor: Color
    private val palette = arrayOf(Color.WHITE,Color.valueOf("#343434"),Color.valueOf("#fc0204"),Color.valueOf("#047234")
        ,Color.valueOf("#994902"),Color.valueOf("#f7c548"),Color.valueOf("#4742fe")
        ,Color.valueOf("#CC9933"), Color.valueOf("#04aeec"), Color.valueOf("#747274"), Color.valueOf("#FFCC99"))
    init {
        gridLineColor = Color.valueOf("#8b8b8b")
        highlightColor = Color(Color.b(1f, 1f, 1f, 0.9f))
        shadeColor = Color(Color.b(0.93333334f, 0.93333334f, 0.93333334f, 1f))
        shapeRenderer.a(this.mViewport.a().f)
        shapeRenderer.setAutoShapeType(true)
        spriteBatch.b(this.mViewport.a().f)
    }

    private fun initMapScreen(){
        mapScreen =  mGameWorld.mapScreen
        scrollPager = mapScreen.mapPager
        listPage = scrollPager.items
        tapHelp = mapScreen.tutorial
        if(!mGameWorld.service.isAdsRemoved()){
            bRemoveAd = mapScreen.removeAdButton
        }
        bSetting =  mapScreen.settingButton
        bSettingSound =  mapScreen.soundButton
        bSettingMusic =  mapScreen.musicButton
        bSettingAchieve = mapScreen.achievementsButton
        bSettingLeaderBoard = mapScreen.leaderboardButton
        bSettingGame = mapScreen.gameButton
        bSettingInfo = mapScreen.infoButton
        bSettingReset = mapScreen.resetButton
        bSettingConsent = mapScreen.consentButton
        star = mGameWorld.res.assetManager.get("img/star.png", Texture::class.java) as Texture
        starOff = mGameWorld.res.assetManager.get("img/star_off.png", Texture::class.java) as Texture
    }

    private fun initGameScreen(){
        gameScreen = mGameWorld.gameScreen
        bBack = gameScreen.exitButton
        bNextLvl = gameScreen.nextButton
        bScore = gameScreen.leaderboardButton
        bReplay = gameScreen.replayButton
        iCrossDown = gameScreen.crossButton
        iScore = gameScreen.scoreIcon
        lScore = gameScreen.sizeLabel
        lFScore = gameScreen.bonusLabel
        iLScore = gameScreen.leaderboardIcon
        lWin = gameScreen.collectedLabel
        stars = gameScreen.counter
        bSwap = gameScreen.swapButton
        lNoInet = gameScreen.removeAdsLabel
        bgSwap = gameScreen.overlay
        lSwap = gameScreen.moveCounter
    }

    private fun drawSplash(){
        Gdx.g.a(
            0.93333334f,
            0.93333334f,
            0.93333334f,
            1f
        ) // Cleans the screen.
        Gdx.g.b(16384)

        spriteBatch.f()
        mGameWorld.splashScreen.background.draw(spriteBatch,1f)
        mGameWorld.splashScreen.logo.draw(spriteBatch,1f)
        if(!mGameWorld.service.isAdsRemoved()){
            mGameWorld.splashScreen.adImage.draw(spriteBatch,1f)
        }
        mGameWorld.splashScreen.title.draw(spriteBatch,1f)
        spriteBatch.g()
    }

    private fun drawMap(){
        if(!this::mapScreen.isInitialized) initMapScreen()
        Gdx.g.a(
            0.93333334f,
            0.93333334f,
            0.93333334f,
            1f
        ) // Cleans the screen.
        Gdx.g.b(16384)
        spriteBatch.f()
        if(!mapScreen.gameServices.isAdsRemoved()){
            bRemoveAd.draw(spriteBatch, 1f)
        }
        bSetting.draw(spriteBatch,1f)

        for(card in scrollPager.cards){
            card.draw(spriteBatch,false, 1f)
        }

        spriteBatch.g()
        Gdx.g.m(3042)
        Gdx.g.f(
            770,
            771
        )
        shapeRenderer.a(ShapeRenderer.ShapeType.Filled)
        val selected =  scrollPager.scrollBar.selected
        shapeRenderer.setColor(selected.color)
        shapeRenderer.a(selected.position, selected.width, selected.height)
        for(circle in scrollPager.scrollBar.rows){
            shapeRenderer.setColor(circle.color)
            shapeRenderer.a(circle.position, circle.width, circle.height)
        }

        if(mapScreen.isWinShowing){
            shadeColor.M = mapScreen.winProgress
            shapeRenderer.setColor(shadeColor)
            shapeRenderer.a(GameConfig.Screen.x, 0f,
                GameConfig.Screen.width, GameConfig.Screen.height)
        }

        for (item in listPage) {
            if(!item.view.isVisible) continue
            val board =  item.view as ImageComposite
            for(row in board.rows) {
                for(level in row)  {
                    if(mapScreen.isPuzzleSelected && mapScreen.getSelectedPuzzle() == level) {
                        continue
                    }
                    for(square in level.grid)  {
                        for(cell in square)     {
                            shapeRenderer.setColor(palette[cell.step])
                            shapeRenderer.a(cell.pos.d, cell.pos.e, cell.height, cell.width)
                        }
                    }
                    Gdx.g.a(2f)
                    shapeRenderer.b(ShapeRenderer.ShapeType.Line)
                    shapeRenderer.setColor(gridLineColor)
                    shapeRenderer.a(level.pos.d, level.pos.e, level.height, level.width)
                    shapeRenderer.b(ShapeRenderer.ShapeType.Filled)
                    if(level.isMenuOpen) {
                        if(item.asComposite().isWon) continue
                        shapeRenderer.setColor(highlightColor)
                        shapeRenderer.a(level.pos.d, level.pos.e, level.height, level.width)
                    }
                }
            }
            if(board.isWon) {
                shapeRenderer.setColor(highlightColor)
                shapeRenderer.a(board.pos.d + board.offsetX, board.pos.e + board.offsetY,
                    board.height - board.offsetX * 2, board.width - board.offsetY * 2)

            }
        }
        shapeRenderer.e()
        Gdx.g.k(3042)

        spriteBatch.f()
        for (item in listPage) {
            if(!item.view.isVisible) continue
            val board =  item.view as ImageComposite
            for(row in board.rows)    {
                for(level in row) {
                    if(level.isMenuOpen) {
                        if(item.asComposite().isWon) continue
                        for((i, button) in level.menuButtons.withIndex()) {
                            if(i < level.earnedStars)	{
                                spriteBatch.draw(star, button.pos.d,
                                    button.pos.e, button.height,
                                    button.width)
                            } else	{
                                spriteBatch.draw(starOff, button.pos.d,
                                    button.pos.e, button.height,
                                    button.width)
                            }
                        }
                    }
                }
            }
        }
        if(!mapScreen.isWinShowing){
            for(card in scrollPager.cards){
                card.draw(spriteBatch,true, 1f)
            }

        }
        spriteBatch.g()
        Gdx.g.m(3042)
        Gdx.g.f(
            770,
            771
        )
        shapeRenderer.a(ShapeRenderer.ShapeType.Filled)
        if(mapScreen.isPuzzleSelected) {
            val puzzle = mapScreen.getSelectedPuzzle()
            shadeColor.M = mapScreen.getFadeAlpha()
            shapeRenderer.setColor(shadeColor)
            shapeRenderer.a(GameConfig.Screen.x, 0f,GameConfig.Screen.width, GameConfig.Screen.height)
            for(square in puzzle.grid)  {
                for(cell in square) {
                    shapeRenderer.setColor(palette[cell.step])
                    shapeRenderer.a(cell.pos.d, cell.pos.e, cell.height, cell.width)
                }
            }
            Gdx.g.a(2f)
            shapeRenderer.b(ShapeRenderer.ShapeType.Line)
            shapeRenderer.setColor(gridLineColor)
            shapeRenderer.a(puzzle.pos.d, puzzle.pos.e, puzzle.height, puzzle.width)
            shapeRenderer.b(ShapeRenderer.ShapeType.Filled)
            if(puzzle.isMenuOpen)
            {
                shapeRenderer.setColor(highlightColor)
                shapeRenderer.a(puzzle.pos.d, puzzle.pos.e, puzzle.height, puzzle.width)
            }
        }

        if(mapScreen.isIntroPlaying()) {
            shapeRenderer.b(ShapeRenderer.ShapeType.Filled)
            shadeColor.M = mapScreen.getFadeAlpha()
            shapeRenderer.setColor(shadeColor)
            shapeRenderer.a(GameConfig.Screen.x, 0f,
                GameConfig.Screen.width, GameConfig.Screen.height)
        }

        if(mapScreen.isWinShowing)
        {
            shadeColor.M = mapScreen.getFadeAlpha()
            shapeRenderer.setColor(shadeColor)
            shapeRenderer.a(GameConfig.Screen.x, 0f,
                GameConfig.Screen.width, GameConfig.Screen.height)

        }

        shapeRenderer.e()
        spriteBatch.f()
        bSettingSound.draw(spriteBatch,1f)
        bSettingMusic.draw(spriteBatch,1f)
        bSettingAchieve.draw(spriteBatch,1f)
        bSettingLeaderBoard.draw(spriteBatch,1f)
        bSettingGame.draw(spriteBatch,1f)
        bSettingInfo.draw(spriteBatch,1f)
        bSettingReset.draw(spriteBatch,1f)
        bSettingConsent.draw(spriteBatch,1f)
        tapHelp.draw(spriteBatch,1f)
        spriteBatch.g()
        Gdx.g.k(3042)

    }

    private fun drawGame(){
        if(!this::gameScreen.isInitialized) initGameScreen()
        Gdx.g.a(
            0.93333334f,
            0.93333334f,
            0.93333334f,
            1f
        ) // Cleans the screen.
        Gdx.g.b(16384)

        Gdx.g.m(3042)
        Gdx.g.f(
            770,
            771
        )

        if(gameScreen.isSwapMode){
            spriteBatch.f()
            bBack.draw(spriteBatch,1f)
            iScore.draw(spriteBatch, 1f)
            lScore.draw(spriteBatch, 1f)
            for((i,button) in stars.widgets.withIndex())	{
                if(i < stars.selectedIndex)	{
                    spriteBatch.draw(star, button.pos.d,
                        button.pos.e, button.height, button.width)
                } else	{
                    spriteBatch.draw(starOff, button.pos.d,
                        button.pos.e, button.height, button.width)
                }
            }
            iCrossDown.draw(spriteBatch, 1f)
            bgSwap.draw(spriteBatch,1f)
            spriteBatch.g()
        }

        shapeRenderer.d()

        val squareGrid =  mGameWorld.gameScreen.squareGrid
        val targetSquareGrid =  mGameWorld.gameScreen.targetSquareGrid
        shapeRenderer.b(ShapeRenderer.ShapeType.Filled)
        for (square in squareGrid.grid) {
            for (cell in square) {
                shapeRenderer.setColor(palette[cell.step])
                shapeRenderer.a(cell.pos.d, cell.pos.e, cell.height, cell.width)
            }
        }
        if(squareGrid.isTempActive){
            shapeRenderer.setColor(palette[squareGrid.tempSquare.step])
            shapeRenderer.a(squareGrid.tempSquare.pos.d, squareGrid.tempSquare.pos.e, squareGrid.tempSquare.height, squareGrid.tempSquare.width)
        }
        if(!gameScreen.isSwapMode){
            // Covers everything around the grid with the background colour.
            shadeColor.M = 1.0f
            shapeRenderer.setColor(shadeColor)
            shapeRenderer.a(0f,0f,squareGrid.pos.d,GameConfig.Screen.height)
            shapeRenderer.a(0f,0f,GameConfig.Screen.width,squareGrid.pos.e)
            shapeRenderer.a(squareGrid.pos.d + squareGrid.height,0f,GameConfig.Screen.width,GameConfig.Screen.height)
            shapeRenderer.a(0f,squareGrid.pos.e + squareGrid.width,GameConfig.Screen.width,GameConfig.Screen.height)
        }

        for (square in targetSquareGrid.grid) {
            for (cell in square) {
                shapeRenderer.setColor(palette[cell.step])
                if(gameScreen.isFadingIn) {
                   shapeRenderer.a().M = gameScreen.alpha
                } else if(gameScreen.isTransitioning || gameScreen.isReturning)
                {
                    shapeRenderer.a().M = 1.0F -gameScreen.alpha
                }
                shapeRenderer.a(cell.pos.d, cell.pos.e, cell.height, cell.width)

            }
        }
        if(squareGrid.isSolved)
        {
            shadeColor.M = gameScreen.alpha
            shapeRenderer.setColor(shadeColor)
            shapeRenderer.a(squareGrid.pos.d, squareGrid.pos.e, squareGrid.height, squareGrid.width)
        }
        shapeRenderer.b(ShapeRenderer.ShapeType.Line)
        shapeRenderer.setColor(gridLineColor)
        if(squareGrid.isEnabled)
        {
           GridDrawer.drawGrid(shapeRenderer,25f,squareGrid.pos.d-2,
                squareGrid.pos.e-2,squareGrid.height+4,squareGrid.width+4)
        } else
        {
            shapeRenderer.a(squareGrid.pos.d, squareGrid.pos.e, squareGrid.height, squareGrid.width)
        }
        shapeRenderer.a().M = gameScreen.secondAlpha

        shapeRenderer.a(targetSquareGrid.pos.d, targetSquareGrid.pos.e, targetSquareGrid.height, targetSquareGrid.width)

        shapeRenderer.e()

        spriteBatch.f()
        lFScore.draw(spriteBatch,1f)
        lWin.draw(spriteBatch, 1f)
        bNextLvl.draw(spriteBatch, 1f)
        bReplay.draw(spriteBatch, 1f)
        bScore.draw(spriteBatch, 1f)
        iLScore.draw(spriteBatch, 1f)
        bSwap.draw(spriteBatch, 1f)
        lSwap.draw(spriteBatch, 1f)

        if(!gameScreen.isSwapMode){
            bBack.draw(spriteBatch, 1f)
            iScore.draw(spriteBatch, 1f)
            lScore.draw(spriteBatch, 1f)

            for((i,button) in stars.widgets.withIndex())	{
                if(i < stars.selectedIndex)	{
                    spriteBatch.draw(star, button.pos.d,
                        button.pos.e, button.height, button.width)
                } else	{
                    spriteBatch.draw(starOff, button.pos.d,
                        button.pos.e, button.height, button.width)
                }
            }
            iCrossDown.draw(spriteBatch,1f)
        }

        tapHelp.draw(spriteBatch,1f)
        spriteBatch.g()

        if(!mGameWorld.service.isAdsRemoved() && !mGameWorld.service.isOnline()){
            if(lNoInet.j()) {
                shapeRenderer.a(ShapeRenderer.ShapeType.Filled)
                shapeRenderer.setColor(Color.WHITE)
                shapeRenderer.a(lNoInet.l(),
                    lNoInet.m()-20, lNoInet.n(),
                    lNoInet.o()+40)
                shapeRenderer.b(ShapeRenderer.ShapeType.Line)
                shapeRenderer.setColor(Color.w)
                shapeRenderer.a(lNoInet.l(),
                    lNoInet.m()-20, lNoInet.n(),
                    lNoInet.o()+40)
                shapeRenderer.e()

                spriteBatch.f()
                lNoInet.draw(spriteBatch,1f)

                spriteBatch.g()
            }
        }
        Gdx.g.k(3042)
    }

    fun render() {
        when(mGameWorld.screen) {
            ScreenManager.ScreenType.SplashScreen  -> drawSplash()
            ScreenManager.ScreenType.Map -> drawMap()
            ScreenManager.ScreenType.Game -> drawGame()
            else -> {}
        }
    }
}
