/*
 * Runs one puzzle while it is open. startLevel takes a PuzzleBoard, builds a small copy of its
 * solution as a preview and fades in, after which the grid becomes playable. The screen listens to
 * the board: every move refreshes the labels, advances the tutorial, checks for a solve and saves
 * the grid, and a solve leads to the win buttons. Gestures pass through the screen's flags before
 * they reach the board, and leaving fades out and hands control back to the map screen.
 */
package ua.dalmetix.squarepuzzle.level

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.utils.Align
import ua.dalmetix.squarepuzzle.GameConfig
import ua.dalmetix.squarepuzzle.GameContext
import ua.dalmetix.squarepuzzle.ScreenManager
import ua.dalmetix.squarepuzzle.board.Board
import ua.dalmetix.squarepuzzle.board.Panel
import ua.dalmetix.squarepuzzle.board.PuzzleBoard
import ua.dalmetix.squarepuzzle.board.Widget

/**
 * Joins the board's listeners in startLevel and leaves them in leave, so it hears only the board
 * it is showing.
 */
class LevelScreen(mGameWorld: ScreenManager, assetsResource: GameContext) : PuzzleBoard.StepListener, PuzzleBoard.FinishListener {
    private val gameWorld: ScreenManager = mGameWorld
    val resources: GameContext = assetsResource

    /**
     * Set between a tap on the swap button and a used swap; while it is set, touchDown and pan are
     * refused so that taps pick squares.
     */
    var isSwapMode = false
        private set
    var isFadingIn = false
        private set
    var isTransitioning = false
        private set
    var isReturning = false
        private set
    private var winShowing = false

    /**
     * alpha runs from 0 to 1 over each half-second stage (fade-in, win, leaving) and then stays at
     * 1. secondAlpha follows it while fading in and runs from 1 to 0 while leaving.
     */
    var alpha = 0f
        private set
    var secondAlpha = 0f
        private set

    private val stageDuration = 0.5f
    private var stageTime = 0f

    lateinit var squareGrid: PuzzleBoard
    lateinit var targetSquareGrid: PuzzleBoard

    // the game area, its height is the horizontal size
    val layout = Widget(Vector2(GameConfig.screen.x + 40f, 240f), 640f, 640f)
    private val preview = Widget(Vector2(GameConfig.screen.centerX - 100f, 900f), 200f, 200f)

    val exitButton = image("img/bExitLevel.png", GameConfig.screen.x + 30f, 1150f)
    val crossButton = image("img/bCrossUp.png", GameConfig.screen.right - 130f, 1150f)
    val scoreIcon = image("img/score.png", GameConfig.screen.x + 160f, 1168f)
    val swapButton = image("img/game_swap.png", GameConfig.screen.right - 140f, 100f)
    val leaderboardButton = image("img/bLBoard.png", GameConfig.screen.x + 40f, 100f)
    val leaderboardIcon = image("img/iLBoard.png", GameConfig.screen.x + 58f, 118f)
    val replayButton = image("img/bReplay.png", GameConfig.screen.x + 200f, 100f)
    val nextButton = image("img/bNextLvl.png", GameConfig.screen.x + 360f, 100f)
    val overlay: Image
    val stepsLabel = label("", GameConfig.screen.x + 235f, 1180f)
    val swapsLabel = label("", GameConfig.screen.right - 200f, 125f)
    val collectedLabel = label(resources.bundle.get("level_done"), GameConfig.screen.x, 640f)
    val bonusLabel = label("", GameConfig.screen.x, 560f)
    val noInternetLabel = label(resources.bundle.get("no_internet"), GameConfig.screen.x + 40f, 20f)
    val starsPanel = Panel(Vector2(GameConfig.screen.centerX - 30f, 1170f), 200f, 3)

    // shown only once the puzzle is solved
    private val winActors = arrayOf(collectedLabel, bonusLabel, nextButton, replayButton, leaderboardButton, leaderboardIcon)

    /**
     * Builds the dimming overlay from a one-pixel, half-transparent black texture stretched over
     * the whole screen; the pixmap is freed once the texture holds its pixels. This block runs
     * after the field initialisers above, so the labels it centres already exist.
     */
    init {
        val pixmap = Pixmap(1, 1, Pixmap.Format.RGBA8888)
        pixmap.setColor(Color(0f, 0f, 0f, 0.5f))
        pixmap.fill()
        overlay = Image(Texture(pixmap))
        pixmap.dispose()
        overlay.setBounds(GameConfig.screen.x, 0f, GameConfig.screen.width, GameConfig.screen.height)
        for (label in arrayOf(collectedLabel, bonusLabel)) {
            label.setWidth(GameConfig.screen.width)
            label.setAlignment(Align.center)
        }
        noInternetLabel.setWidth(GameConfig.screen.width - 80f)
        noInternetLabel.setFontScale(0.6f)
        noInternetLabel.setAlignment(Align.center)
    }

    private fun image(path: String, x: Float, y: Float): Image {
        val image = Image(resources.assetManager.get(path, Texture::class.java))
        image.setPosition(x, y)
        return image
    }

    private fun label(text: String, x: Float, y: Float): Label {
        val style = Label.LabelStyle()
        style.font = resources.font
        style.fontColor = Color.valueOf("#464646")
        val label = Label(text, style)
        label.setPosition(x, y)
        return label
    }

    private val tutorial
        get() = resources.mapScreen.tutorial

    fun startLevel(puzzle: PuzzleBoard) {
        squareGrid = puzzle
        squareGrid.soundPlayer = resources
        squareGrid.listeners.add(this)
        // fit the target picture into the preview box above the game area
        targetSquareGrid = PuzzleBoard(puzzle.solution)
        // Squares stay square, so the smaller fit wins, and the board's height is its horizontal
        // extent, matching cols. For a 200 by 200 box and 3 cols by 4 rows: size = min(66.7, 50) =
        // 50, height = 150, horizontal offset 25 and vertical offset 0.
        val size = minOf(preview.height / puzzle.cols, preview.width / puzzle.rows)
        targetSquareGrid.height = size * puzzle.cols
        targetSquareGrid.pos.set(
                preview.pos.x + (preview.height - targetSquareGrid.height) / 2,
                preview.pos.y + (preview.width - size * puzzle.rows) / 2
        )
        targetSquareGrid.layoutBoard()

        // Hides the win actors at once and drops any fade still running from an earlier level.
        for (actor in winActors) {
            actor.clearActions()
            actor.color.a = 0f
        }
        winShowing = false
        isSwapMode = false
        updateLabels()
        alpha = 0f
        secondAlpha = 0f
        stageTime = 0f
        isFadingIn = true
    }

    private fun updateLabels() {
        stepsLabel.setText(squareGrid.steps.toString())
        swapsLabel.setText(squareGrid.swapsLeft.toString())
        starsPanel.selectedIndex = squareGrid.stars
    }

    /**
     * Called by the board after each move and by tap after a swap. Tutorial pages 7, 8 and 9 each
     * move on by one page per move. winShowing keeps a grid already in its win state from being
     * disabled again. The screen passes itself as the finish listener, and its onFinished shows
     * the win.
     */
    override fun onStep() {
        updateLabels()
        if (tutorial.isHelpShown) {
            when (tutorial.currentIndex) {
                7 -> tutorial.showPage(8, 2)
                8 -> tutorial.showPage(9, 0)
                9 -> tutorial.showPage(10, 0)
            }
        }
        if (!winShowing && squareGrid.checkSolved()) {
            isSwapMode = false
            squareGrid.setEnabledAnimated(false, this)
        }
        resources.mapScreen.levels.saveGrid(squareGrid)
    }

    override fun onFinished() {
        squareGrid.clearFinishCallback()
        resources.playSound("sounds/collected.mp3")
        showWin()
        if (tutorial.isHelpShown) tutorial.showPage(11, 0)
    }

    /**
     * Fills the bonus text from the step score and the selected map's score, fades the win actors
     * in over 0.5 s and restarts the stage clock. From here on, update keeps running the clock,
     * because winShowing is one of its active flags.
     */
    private fun showWin() {
        val board = resources.mapScreen.selectedMap.asComposite()
        bonusLabel.setText(resources.bundle.format("bonus", Board.SCORING.scoreFor(squareGrid.steps), board.calcScore(board.selected)))
        for (actor in winActors) actor.addAction(Actions.fadeIn(0.5f))
        alpha = 0f
        stageTime = 0f
        winShowing = true
    }

    /**
     * Reshuffles the current grid in place and saves it. If the win was showing, it hides the win
     * and re-enables the grid, so the same puzzle is played anew.
     */
    private fun replay() {
        squareGrid.cancelSwap()
        squareGrid.shuffle()
        isSwapMode = false
        resources.playSound("sounds/reset_collected.mp3")
        resources.mapScreen.levels.saveGrid(squareGrid)
        updateLabels()
        if (winShowing) {
            winShowing = false
            alpha = 0f
            for (actor in winActors) actor.addAction(Actions.fadeOut(0.3f))
            squareGrid.setEnabledAnimated(true, null)
        }
    }

    /**
     * toLevels decides which flag drives the fade-out: true (Next) sets isTransitioning and false
     * (Exit) sets isReturning, and both end in update returning to the map. The listener is
     * removed by identity, so later board events no longer reach this screen.
     */
    private fun leave(toLevels: Boolean) {
        squareGrid.cancelSwap()
        isSwapMode = false
        squareGrid.listeners.removeValue(this, true)
        if (toLevels) isTransitioning = true else isReturning = true
        alpha = 0f
        stageTime = 0f
    }

    /**
     * Runs every frame. The board, the win actors and the tutorial always act, but the stage clock
     * runs only while one of the four flags is set. progress is read before delta is added, so a
     * stage's first frame shows alpha 0. At 1/60 s a frame, a stage lasts about 30 frames.
     */
    fun update(delta: Float) {
        squareGrid.update(delta)
        for (actor in winActors) actor.act(delta)
        tutorial.act(delta)
        if (!isFadingIn && !isTransitioning && !isReturning && !winShowing) return
        val progress = stageTime / stageDuration
        alpha = Interpolation.fade.apply(0f, 1f, progress)
        stageTime += delta
        if (isFadingIn) secondAlpha = alpha else if (isTransitioning || isReturning) secondAlpha = 1f - alpha
        if (stageTime < stageDuration) return
        // After the end, alpha is pinned at 1; while the win stays up, this repeats every frame.
        alpha = 1f
        if (isFadingIn) {
            // the preview is shown, now open the grid for play
            isFadingIn = false
            secondAlpha = 1f
            // A grid restored already solved goes straight to the win and is not made playable.
            if (squareGrid.solved) {
                showWin()
            } else {
                squareGrid.setEnabledAnimated(true, null)
                if (tutorial.isHelpShown && tutorial.currentIndex == 6) tutorial.showPage(7, 1)
            }
        } else if (isTransitioning || isReturning) {
            val toLevels = isTransitioning
            isTransitioning = false
            isReturning = false
            winShowing = false
            gameWorld.screen = ScreenManager.ScreenType.Map
            resources.mapScreen.leavePuzzle(toLevels)
        }
    }

    /**
     * Presses are refused in swap mode, where tap picks the squares, and while leaving.
     */
    fun touchDown(point: Vector2, pointer: Int, button: Int): Boolean {
        if (isSwapMode || isTransitioning || isReturning) return false
        return squareGrid.touchDown(point, pointer, button)
    }

    fun pan(point: Vector2, dx: Float, dy: Float): Boolean {
        if (isSwapMode) return false
        return squareGrid.pan(point, dx, dy)
    }

    /**
     * Unlike touchDown and pan, panStop reaches the board in every state.
     */
    fun panStop(point: Vector2, pointer: Int, button: Int): Boolean {
        return squareGrid.panStop(point, pointer, button)
    }

    /**
     * A long press ends the grid's touch. In swap mode it also calls cancelSwap and consumes the
     * gesture.
     */
    fun longPress(point: Vector2): Boolean {
        squareGrid.onTouchCancel(point, 0, 0)
        if (isSwapMode) {
            squareGrid.cancelSwap()
            return true
        }
        return false
    }

    /**
     * Checks run in priority order. During any fade every tap is swallowed, and Exit works
     * whenever no fade is running. While the win shows, only Next, Replay and Leaderboard respond
     * and other taps are swallowed. Otherwise a disabled grid ignores the tap, and reset, the swap
     * toggle and the swap squares are tried in turn.
     */
    fun tap(point: Vector2, pointer: Int, button: Int): Boolean {
        // a tap that did not pan ends the press on the grid
        squareGrid.onTouchCancel(point, pointer, button)
        if (isFadingIn || isTransitioning || isReturning) return true
        if (TouchArea.contains(exitButton, point.x, point.y)) {
            resources.playSound("sounds/click.mp3")
            leave(false)
            return true
        }
        if (winShowing) {
            if (TouchArea.contains(nextButton, point.x, point.y)) {
                resources.playSound("sounds/click.mp3")
                leave(true)
            } else if (TouchArea.contains(replayButton, point.x, point.y)) {
                replay()
            } else if (TouchArea.contains(leaderboardButton, point.x, point.y)) {
                resources.playSound("sounds/click.mp3")
                gameWorld.service.showLeaderboard()
            }
            return true
        }
        if (!squareGrid.enabled) return false
        if (TouchArea.contains(crossButton, point.x, point.y)) {
            replay()
            return true
        }
        if (TouchArea.contains(swapButton, point.x, point.y)) {
            resources.playSound("sounds/click.mp3")
            if (isSwapMode) squareGrid.cancelSwap()
            // Turning swap mode on needs a swap left: with swapsLeft at 0 the tap leaves it off. A
            // tap while it is on turns it off.
            isSwapMode = !isSwapMode && squareGrid.swapsLeft > 0
            return true
        }
        if (isSwapMode && squareGrid.contains(point.x, point.y)) {
            val swapsLeft = squareGrid.swapsLeft
            squareGrid.trySwap(point.x, point.y)
            // The counter tells whether trySwap worked: only a change, such as 5 to 4, means two
            // squares were exchanged. That ends swap mode and runs onStep as a move would.
            if (squareGrid.swapsLeft != swapsLeft) {
                isSwapMode = false
                onStep()
            }
            return true
        }
        return false
    }
}
