/*
 * Draws every frame of the puzzle game with libGDX. It picks the splash, level-map or in-game
 * drawing by the ScreenManager's current screen type. Widgets and textures are taken from the map
 * and game screens on the first frame each is shown, then kept in lateinit fields. Each draw
 * method alternates SpriteBatch and ShapeRenderer passes, ending one before beginning the other,
 * so later passes paint over earlier ones. GL blending is switched on around passes that use
 * alpha. The single shadeColor is shared by all shading overlays, and its alpha is rewritten just
 * before each use.
 */
package ua.dalmetix.squarepuzzle

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.utils.viewport.Viewport
import com.badlogic.gdx.utils.Array as GdxArray
import ua.dalmetix.squarepuzzle.board.HelpOverlay
import ua.dalmetix.squarepuzzle.board.Board
import ua.dalmetix.squarepuzzle.board.PageScroller
import ua.dalmetix.squarepuzzle.board.Panel
import ua.dalmetix.squarepuzzle.level.LevelScreen
import ua.dalmetix.squarepuzzle.level.LevelSelectScreen

/**
 * mViewport is read only in init, to give both renderers the camera's projection; mGameWorld
 * supplies the current screen, its widgets and the ad and online state.
 */
class GameRenderer(private var mViewport: Viewport, private val mGameWorld: ScreenManager)  {
    private lateinit var mapScreen: LevelSelectScreen
    private lateinit var gameScreen: LevelScreen
    /**
     * Both renderers are created with the object and released only by dispose().
     */
    private var shapeRenderer: ShapeRenderer =  ShapeRenderer()
    private var spriteBatch =  SpriteBatch()
    private lateinit var scrollPager: PageScroller
    private lateinit var listPage: GdxArray<PageScroller.ScrollItem>
    private lateinit var star: Texture
    private lateinit var starOff: Texture

    private lateinit var bSetting: Image
    private lateinit var bSettingSound: Image
    private lateinit var bSettingMusic: Image
    private lateinit var bSettingLeaderBoard: Image
    private lateinit var bSettingAchieve: Image
    private lateinit var bSettingInfo: Image
    private lateinit var bSettingReset: Image
    private lateinit var bSettingGame: Image
    private lateinit var bSettingConsent: Image

    private lateinit var  bBack: Image
    private lateinit var  bRemoveAd: Image
    private lateinit var  bNextLvl: Image
    private lateinit var  iScore: Image
    private lateinit var iCrossDown: Image
    private lateinit var  bReplay: Image
    private lateinit var  bScore: Image
    private lateinit var lNoInet: Label
    private lateinit var iLScore: Image
    private lateinit var lScore: Label
    private val gridLineColor: Color
    private val highlightColor: Color
    private lateinit var lWin: Label
    private lateinit var tapHelp: HelpOverlay
    private lateinit var stars: Panel
    private lateinit var lFScore: Label
    private lateinit var bSwap: Image
    private lateinit var lSwap: Label
    private lateinit var bgSwap: Image
    private val shadeColor: Color
    /**
     * Indexed by cell.step, so valid steps are 0 to 10; a step outside that range throws
     * ArrayIndexOutOfBoundsException when the cell is drawn.
     */
    private val palette = arrayOf(Color.WHITE,Color.valueOf("#343434"),Color.valueOf("#fc0204"),Color.valueOf("#047234")
        ,Color.valueOf("#994902"),Color.valueOf("#f7c548"),Color.valueOf("#4742fe")
        ,Color.valueOf("#CC9933"), Color.valueOf("#04aeec"), Color.valueOf("#747274"), Color.valueOf("#FFCC99"))
    init {
        gridLineColor = Color.valueOf("#8b8b8b")
        // rgba8888 packs the floats into an int and Color(int) unpacks it again, giving white at
        // 0.9 alpha; drawn over a level or board, it washes that area out.
        highlightColor = Color(Color.rgba8888(1f, 1f, 1f, 0.9f))
        // Its RGB equals the glClearColor used by every draw method, so raising its alpha fades
        // content toward the background. Every user sets .a first, because the alpha left by the
        // previous use would otherwise carry over.
        shadeColor = Color(Color.rgba8888(0.93333334f, 0.93333334f, 0.93333334f, 1f))
        // The projection matrices are copied here once and are not set again anywhere in this
        // class.
        shapeRenderer.setProjectionMatrix(this.mViewport.getCamera().combined)
        // Auto shape type lets begin() be called without a type and lets set() switch between
        // Filled and Line inside one begin/end pair, which drawGame relies on.
        shapeRenderer.setAutoShapeType(true)
        spriteBatch.setProjectionMatrix(this.mViewport.getCamera().combined)
    }

    /**
     * Runs on the first map frame only, because drawMap checks whether mapScreen is initialised;
     * after that, the cached references are reused.
     */
    private fun initMapScreen(){
        mapScreen =  mGameWorld.mapScreen
        scrollPager = mapScreen.mapPager
        listPage = scrollPager.items
        tapHelp = mapScreen.tutorial
        // bRemoveAd stays unassigned when ads are removed; drawMap reads it only behind its own
        // ads check.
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
        // Both textures must already be loaded in the asset manager. drawGame also draws them, so
        // it depends on the map having been drawn at least once.
        star = mGameWorld.assetsResource.assetManager.get("img/star.png", Texture::class.java)
        starOff = mGameWorld.assetsResource.assetManager.get("img/star_off.png", Texture::class.java)
    }

    /**
     * Runs on the first game frame only and caches the game screen's widgets the same way.
     */
    private fun initGameScreen(){
        gameScreen = mGameWorld.gameScreen
        bBack = gameScreen.exitButton
        bNextLvl = gameScreen.nextButton
        bScore = gameScreen.leaderboardButton
        bReplay = gameScreen.replayButton
        iCrossDown = gameScreen.crossButton
        iScore = gameScreen.scoreIcon
        lScore = gameScreen.stepsLabel
        lFScore = gameScreen.bonusLabel
        iLScore = gameScreen.leaderboardIcon
        lWin = gameScreen.collectedLabel
        stars = gameScreen.starsPanel
        bSwap = gameScreen.swapButton
        lNoInet = gameScreen.noInternetLabel
        bgSwap = gameScreen.overlay
        lSwap = gameScreen.swapsLabel
    }

    private fun drawSplash(){
        Gdx.gl.glClearColor(
            0.93333334f,
            0.93333334f,
            0.93333334f,
            1f
        ) // Cleans the screen.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

        // Drawn in this order, so the title sits on top; the remove-ads label appears only while
        // ads are active.
        spriteBatch.begin()
        mGameWorld.splashScreen.brand.draw(spriteBatch,1f)
        mGameWorld.splashScreen.icon.draw(spriteBatch,1f)
        if(!mGameWorld.service.isAdsRemoved()){
            mGameWorld.splashScreen.removeAdLabel.draw(spriteBatch,1f)
        }
        mGameWorld.splashScreen.title.draw(spriteBatch,1f)
        spriteBatch.end()
    }

    /**
     * Uses five passes: sprites (ad and settings buttons, card backs), shapes (scroll dots, board
     * cells, outlines, highlights), sprites (level stars, card fronts), shapes (fade, selected
     * puzzle, intro and win shades), then sprites (settings menu, tutorial) on top of everything.
     */
    private fun drawMap(){
        if(!this::mapScreen.isInitialized) initMapScreen()
        Gdx.gl.glClearColor(
            0.93333334f,
            0.93333334f,
            0.93333334f,
            1f
        ) // Cleans the screen.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        spriteBatch.begin()
        if(!mapScreen.gameServices.isAdsRemoved()){
            bRemoveAd.draw(spriteBatch, 1f)
        }
        bSetting.draw(spriteBatch,1f)

        for(card in scrollPager.cards){
            // The false flag draws the card's first layer; the same cards are drawn again with
            // true after the boards.
            card.draw(spriteBatch,false, 1f)
        }

        spriteBatch.end()
        Gdx.gl.glEnable(GL20.GL_BLEND)
        Gdx.gl.glBlendFunc(
            GL20.GL_SRC_ALPHA,
            GL20.GL_ONE_MINUS_SRC_ALPHA
        )
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled)
        // The thumb is drawn before the dots, so any dot at the same spot covers it.
        val selected =  scrollPager.scrollBar.thumb
        shapeRenderer.setColor(selected.color)
        shapeRenderer.circle(selected.x, selected.y, selected.radius)
        for(circle in scrollPager.scrollBar.items){
            shapeRenderer.setColor(circle.color)
            shapeRenderer.circle(circle.x, circle.y, circle.radius)
        }

        // The win shade here follows winProgress and is drawn under the boards; a second win shade
        // at the end uses fadeAlpha and covers them.
        if(mapScreen.winShowing){
            shadeColor.a = mapScreen.winProgress
            shapeRenderer.setColor(shadeColor)
            shapeRenderer.rect(GameConfig.Screen.x, 0f,
                GameConfig.Screen.width, GameConfig.Screen.height)
        }

        for (item in listPage) {
            if(!item.view.isVisible) continue
            // Only visible pages are walked, and each page's view must be a Board; any other view
            // type throws ClassCastException.
            val board =  item.view as Board
            for(row in board.rows) {
                for(level in row)  {
                    // The selected puzzle is skipped here and drawn later, after the fade shade,
                    // so it stays bright while the rest of the map dims.
                    if(mapScreen.puzzleSelected && mapScreen.selectedPuzzle == level) {
                        continue
                    }
                    for(square in level.grid)  {
                        for(cell in square)     {
                            shapeRenderer.setColor(palette[cell.step])
                            shapeRenderer.rect(cell.pos.x, cell.pos.y, cell.height, cell.width)
                        }
                    }
                    // set() flushes the filled cells before outlines start, and switching back to
                    // Filled keeps the next level's cells filled.
                    Gdx.gl.glLineWidth(2f)
                    shapeRenderer.set(ShapeRenderer.ShapeType.Line)
                    shapeRenderer.setColor(gridLineColor)
                    shapeRenderer.rect(level.pos.x, level.pos.y, level.height, level.width)
                    shapeRenderer.set(ShapeRenderer.ShapeType.Filled)
                    if(level.menuOpen) {
                        // On a won board, levels get no individual highlight, because the whole
                        // board gets one inset highlight below.
                        if(item.asComposite().isWon) continue
                        shapeRenderer.setColor(highlightColor)
                        shapeRenderer.rect(level.pos.x, level.pos.y, level.height, level.width)
                    }
                }
            }
            // The highlight is inset by the offsets on every side. For example, pos.x 0, offsetX
            // 10 and height 300 give a rectangle from x 10 with width 280.
            if(board.isWon) {
                shapeRenderer.setColor(highlightColor)
                shapeRenderer.rect(board.pos.x + board.offsetX, board.pos.y + board.offsetY,
                    board.height - board.offsetX * 2, board.width - board.offsetY * 2)

            }
        }
        shapeRenderer.end()
        Gdx.gl.glDisable(GL20.GL_BLEND)

        spriteBatch.begin()
        // Star sprites are drawn in a separate batch pass after the shapes, so they appear above
        // the highlighted level.
        for (item in listPage) {
            if(!item.view.isVisible) continue
            val board =  item.view as Board
            for(row in board.rows)    {
                for(level in row) {
                    if(level.menuOpen) {
                        if(item.asComposite().isWon) continue
                        for((i, button) in level.menuButtons.withIndex()) {
                            // The first earnedStars buttons get the lit texture and the rest get
                            // the off texture; with 3 buttons and 2 stars earned, that is lit,
                            // lit, off.
                            if(i < level.earnedStars)	{
                                spriteBatch.draw(star, button.pos.x,
                                    button.pos.y, button.height,
                                    button.width)
                            } else	{
                                spriteBatch.draw(starOff, button.pos.x,
                                    button.pos.y, button.height,
                                    button.width)
                            }
                        }
                    }
                }
            }
        }
        // Card fronts are hidden while the win shade is showing, so the shade is not covered by
        // them.
        if(!mapScreen.winShowing){
            for(card in scrollPager.cards){
                card.draw(spriteBatch,true, 1f)
            }

        }
        spriteBatch.end()
        Gdx.gl.glEnable(GL20.GL_BLEND)
        Gdx.gl.glBlendFunc(
            GL20.GL_SRC_ALPHA,
            GL20.GL_ONE_MINUS_SRC_ALPHA
        )
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled)
        // The full-screen shade goes down first, then the selected puzzle is drawn over it with
        // its outline and, if its menu is open, its highlight.
        if(mapScreen.puzzleSelected) {
            val puzzle = mapScreen.selectedPuzzle
            shadeColor.a = mapScreen.fadeAlpha
            shapeRenderer.setColor(shadeColor)
            shapeRenderer.rect(GameConfig.Screen.x, 0f,GameConfig.Screen.width, GameConfig.Screen.height)
            for(square in puzzle.grid)  {
                for(cell in square) {
                    shapeRenderer.setColor(palette[cell.step])
                    shapeRenderer.rect(cell.pos.x, cell.pos.y, cell.height, cell.width)
                }
            }
            Gdx.gl.glLineWidth(2f)
            shapeRenderer.set(ShapeRenderer.ShapeType.Line)
            shapeRenderer.setColor(gridLineColor)
            shapeRenderer.rect(puzzle.pos.x, puzzle.pos.y, puzzle.height, puzzle.width)
            shapeRenderer.set(ShapeRenderer.ShapeType.Filled)
            if(puzzle.menuOpen)
            {
                shapeRenderer.setColor(highlightColor)
                shapeRenderer.rect(puzzle.pos.x, puzzle.pos.y, puzzle.height, puzzle.width)
            }
        }

        // The intro shade covers the whole map with fadeAlpha; the selected puzzle drawn just
        // above is covered too.
        if(mapScreen.introPlaying) {
            shapeRenderer.set(ShapeRenderer.ShapeType.Filled)
            shadeColor.a = mapScreen.fadeAlpha
            shapeRenderer.setColor(shadeColor)
            shapeRenderer.rect(GameConfig.Screen.x, 0f,
                GameConfig.Screen.width, GameConfig.Screen.height)
        }

        if(mapScreen.winShowing)
        {
            shadeColor.a = mapScreen.fadeAlpha
            shapeRenderer.setColor(shadeColor)
            shapeRenderer.rect(GameConfig.Screen.x, 0f,
                GameConfig.Screen.width, GameConfig.Screen.height)

        }

        shapeRenderer.end()
        // The settings buttons and tutorial come last, so no shade pass can hide them.
        spriteBatch.begin()
        bSettingSound.draw(spriteBatch,1f)
        bSettingMusic.draw(spriteBatch,1f)
        bSettingAchieve.draw(spriteBatch,1f)
        bSettingLeaderBoard.draw(spriteBatch,1f)
        bSettingGame.draw(spriteBatch,1f)
        bSettingInfo.draw(spriteBatch,1f)
        bSettingReset.draw(spriteBatch,1f)
        bSettingConsent.draw(spriteBatch,1f)
        tapHelp.draw(spriteBatch,1f)
        spriteBatch.end()
        Gdx.gl.glDisable(GL20.GL_BLEND)

    }

    /**
     * Layering depends on swap mode. In swap mode, the HUD and overlay are drawn before the grids,
     * so the squares cover them; otherwise the HUD is drawn after the grids.
     */
    private fun drawGame(){
        if(!this::gameScreen.isInitialized) initGameScreen()
        Gdx.gl.glClearColor(
            0.93333334f,
            0.93333334f,
            0.93333334f,
            1f
        ) // Cleans the screen.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

        Gdx.gl.glEnable(GL20.GL_BLEND)
        Gdx.gl.glBlendFunc(
            GL20.GL_SRC_ALPHA,
            GL20.GL_ONE_MINUS_SRC_ALPHA
        )

        if(gameScreen.isSwapMode){
            spriteBatch.begin()
            bBack.draw(spriteBatch,1f)
            iScore.draw(spriteBatch, 1f)
            lScore.draw(spriteBatch, 1f)
            for((i,button) in stars.widgets.withIndex())	{
                if(i < stars.selectedIndex)	{
                    spriteBatch.draw(star, button.pos.x,
                        button.pos.y, button.height, button.width)
                } else	{
                    spriteBatch.draw(starOff, button.pos.x,
                        button.pos.y, button.height, button.width)
                }
            }
            iCrossDown.draw(spriteBatch, 1f)
            bgSwap.draw(spriteBatch,1f)
            spriteBatch.end()
            Gdx.gl.glEnable(GL20.GL_BLEND)
        }

        // Starts with no shape type, relying on auto shape type; the set() call below picks
        // Filled.
        shapeRenderer.begin()

        val squareGrid =  mGameWorld.gameScreen.squareGrid
        val targetSquareGrid =  mGameWorld.gameScreen.targetSquareGrid
        shapeRenderer.set(ShapeRenderer.ShapeType.Filled)
        for (square in squareGrid.grid) {
            for (cell in square) {
                shapeRenderer.setColor(palette[cell.step])
                shapeRenderer.rect(cell.pos.x, cell.pos.y, cell.height, cell.width)
            }
        }
        // The temporary square is drawn after the grid's cells, so it appears above them.
        if(squareGrid.tempActive){
            shapeRenderer.setColor(palette[squareGrid.tempSquare.step])
            shapeRenderer.rect(squareGrid.tempSquare.pos.x, squareGrid.tempSquare.pos.y, squareGrid.tempSquare.height, squareGrid.tempSquare.width)
        }
        // The four strips cover left, bottom, right and top of the grid, hiding any cell drawn
        // outside it. For example, with pos.x 100 and height 400, the right strip starts at x 500.
        if(!gameScreen.isSwapMode){
            // Covers everything around the grid with the background colour.
            shadeColor.a = 1.0f
            shapeRenderer.setColor(shadeColor)
            shapeRenderer.rect(0f,0f,squareGrid.pos.x,GameConfig.Screen.height)
            shapeRenderer.rect(0f,0f,GameConfig.Screen.width,squareGrid.pos.y)
            shapeRenderer.rect(squareGrid.pos.x + squareGrid.height,0f,GameConfig.Screen.width,GameConfig.Screen.height)
            shapeRenderer.rect(0f,squareGrid.pos.y + squareGrid.width,GameConfig.Screen.width,GameConfig.Screen.height)
        }

        // The target grid is drawn after the mask, so the strips do not hide it.
        for (square in targetSquareGrid.grid) {
            for (cell in square) {
                shapeRenderer.setColor(palette[cell.step])
                // setColor copies the palette colour into the renderer, so changing the renderer's
                // alpha leaves palette unchanged. With alpha 0.25, fading in gives 0.25, while
                // transitioning or returning gives 0.75.
                if(gameScreen.isFadingIn) {
                   shapeRenderer.color.a = gameScreen.alpha
                } else if(gameScreen.isTransitioning || gameScreen.isReturning)
                {
                    shapeRenderer.color.a = 1.0F -gameScreen.alpha
                }
                shapeRenderer.rect(cell.pos.x, cell.pos.y, cell.height, cell.width)

            }
        }
        // A shade with the screen's alpha is laid over the solved grid, fading it toward the
        // background.
        if(squareGrid.solved)
        {
            shadeColor.a = gameScreen.alpha
            shapeRenderer.setColor(shadeColor)
            shapeRenderer.rect(squareGrid.pos.x, squareGrid.pos.y, squareGrid.height, squareGrid.width)
        }
        shapeRenderer.set(ShapeRenderer.ShapeType.Line)
        shapeRenderer.setColor(gridLineColor)
        if(squareGrid.enabled)
        {
           // The grid is drawn 2 units outside each edge, so both sizes grow by 4; for example, a
           // grid at x 50 with height 300 gets lines from x 48 across 304.
           GridDrawer.drawGrid(shapeRenderer,25f,squareGrid.pos.x-2,
                squareGrid.pos.y-2,squareGrid.height+4,squareGrid.width+4)
        } else
        {
            shapeRenderer.rect(squareGrid.pos.x, squareGrid.pos.y, squareGrid.height, squareGrid.width)
        }
        // Only the alpha changes here, so the target outline keeps gridLineColor's RGB but fades
        // with secondAlpha.
        shapeRenderer.color.a = gameScreen.secondAlpha

        shapeRenderer.rect(targetSquareGrid.pos.x, targetSquareGrid.pos.y, targetSquareGrid.height, targetSquareGrid.width)

        shapeRenderer.end()

        spriteBatch.begin()
        lFScore.draw(spriteBatch,1f)
        lWin.draw(spriteBatch, 1f)
        bNextLvl.draw(spriteBatch, 1f)
        bReplay.draw(spriteBatch, 1f)
        bScore.draw(spriteBatch, 1f)
        iLScore.draw(spriteBatch, 1f)
        // These widgets are drawn on every game frame, whatever the swap mode.
        bSwap.draw(spriteBatch, 1f)
        lSwap.draw(spriteBatch, 1f)

        if(!gameScreen.isSwapMode){
            bBack.draw(spriteBatch, 1f)
            iScore.draw(spriteBatch, 1f)
            lScore.draw(spriteBatch, 1f)

            for((i,button) in stars.widgets.withIndex())	{
                if(i < stars.selectedIndex)	{
                    spriteBatch.draw(star, button.pos.x,
                        button.pos.y, button.height, button.width)
                } else	{
                    spriteBatch.draw(starOff, button.pos.x,
                        button.pos.y, button.height, button.width)
                }
            }
            iCrossDown.draw(spriteBatch,1f)
        }

        // The tutorial is drawn last in this batch, so it sits above the HUD.
        tapHelp.draw(spriteBatch,1f)
        spriteBatch.end()

        // The banner is shown only when ads are active, the service reports offline, and the label
        // is visible. Its white box reaches 20 units below and 20 above the label.
        if(!mGameWorld.service.isAdsRemoved() && !mGameWorld.service.isOnline()){
            if(lNoInet.isVisible()) {
                shapeRenderer.begin(ShapeRenderer.ShapeType.Filled)
                shapeRenderer.setColor(Color.WHITE)
                shapeRenderer.rect(lNoInet.getX(),
                    lNoInet.getY()-20, lNoInet.getWidth(),
                    lNoInet.getHeight()+40)
                // The orange outline traces the same rectangle as the white fill, and the label
                // text is drawn over both afterwards.
                shapeRenderer.set(ShapeRenderer.ShapeType.Line)
                shapeRenderer.setColor(Color.ORANGE)
                shapeRenderer.rect(lNoInet.getX(),
                    lNoInet.getY()-20, lNoInet.getWidth(),
                    lNoInet.getHeight()+40)
                shapeRenderer.end()

                spriteBatch.begin()
                lNoInet.draw(spriteBatch,1f)

                spriteBatch.end()
            }
        }
        Gdx.gl.glDisable(GL20.GL_BLEND)
    }

    /**
     * Frees only the two renderers; the textures come from the asset manager and are not disposed
     * here.
     */
    fun dispose() {
        shapeRenderer.dispose()
        spriteBatch.dispose()
    }

    /**
     * Call once per frame. Screen types without a branch draw nothing, and the buffer is not
     * cleared for them.
     */
    fun render() {
        when(mGameWorld.screen) {
            ScreenManager.ScreenType.SplashScreen  -> drawSplash()
            ScreenManager.ScreenType.Map -> drawMap()
            ScreenManager.ScreenType.Game -> drawGame()
            else -> {}
        }
    }
}
