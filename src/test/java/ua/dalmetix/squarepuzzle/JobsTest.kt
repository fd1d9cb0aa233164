/*
 * Plays the game end to end through TestGame, which runs it headless and feeds gestures in world
 * coordinates. Each test taps, drags and steps time, then checks the screens, the board's squares,
 * the saved files, the preferences and the recorded GameServices calls. The helpers find a puzzle
 * by map index, row and column, open it from the map, set its squares to or near the solution, and
 * swap through the level's swap button. Tests that need progress solve puzzles, save them and
 * restart with fresh = false, which keeps the saved files and preferences.
 */
package ua.dalmetix.squarepuzzle

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.utils.Json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import ua.dalmetix.squarepuzzle.board.PuzzleBoard

/** One test a job, played through the game as a player would. */
class JobsTest {
    /**
     * Tests read the game through current, which start or the splash test sets.
     */
    private val game get() = current

    private lateinit var current: TestGame

    /**
     * fresh wipes the saved levels and preferences before the game is built; toMap then waits past
     * the splash.
     */
    private fun start(fresh: Boolean = true): TestGame {
        current = TestGame(fresh).toMap()
        return current
    }

    private val map get() = game.world.mapScreen
    private val level get() = game.world.gameScreen
    /**
     * The preferences the tests check for the sound, music and help flags.
     */
    private val settings get() = Gdx.app.getPreferences("setting")

    // a puzzle of a map: row 0 is the top row of the map
    private fun puzzle(map: Int, row: Int, column: Int): PuzzleBoard =
            this.map.levels.levels.get(map).rows.first { it.get(0).world == row }.get(column)

    /**
     * A board's height is its horizontal extent and its width its vertical one, as in LevelScreen.
     */
    private fun tileCentre(puzzle: PuzzleBoard) = Pair(puzzle.pos.x + puzzle.height / 2, puzzle.pos.y + puzzle.width / 2)

    /**
     * A puzzle of level n lies on pager page n + 1. Paging waits 1.5 s for the scroll, and the 2 s
     * after the tap covers the level's 0.5 s fade-in.
     */
    private fun open(puzzle: PuzzleBoard) {
        if (map.mapPager.getPageIndex() != puzzle.level + 1) {
            map.mapPager.goToPage(puzzle.level + 1)
            game.step(1.5f)
        }
        val (x, y) = tileCentre(puzzle)
        game.tap(x, y)
        game.step(2f)
    }

    /**
     * A snapshot of each square's step value, row by row, for comparing a grid before and after a
     * move.
     */
    private fun steps(puzzle: PuzzleBoard) = puzzle.grid.map { row -> row.map { it.step } }

    private fun squareCentre(row: Int, column: Int): Pair<Float, Float> {
        val square = level.squareGrid.grid.get(row).get(column)
        return Pair(square.pos.x + square.height / 2, square.pos.y + square.width / 2)
    }

    // lays the puzzle out as its solution but for two squares of different colours, which it returns
    private fun oneSwapFromSolved(puzzle: PuzzleBoard): List<Pair<Int, Int>> {
        val cells = (0 until puzzle.rows).flatMap { r -> (0 until puzzle.cols).map { c -> Pair(r, c) } }
        // Throws if every target cell has the colour of cell (0,0). With solution [[1,1],[2,2]],
        // second is (1,0) and the grid becomes [[2,1],[1,2]], which one swap solves.
        val second = cells.first { puzzle.solution[it.first][it.second] != puzzle.solution[0][0] }
        for ((r, c) in cells) puzzle.grid.get(r).get(c).step = puzzle.solution[r][c]
        puzzle.grid.get(0).get(0).step = puzzle.solution[second.first][second.second]
        puzzle.grid.get(second.first).get(second.second).step = puzzle.solution[0][0]
        return listOf(Pair(0, 0), second)
    }

    /**
     * Enters swap mode, then picks the two squares; LevelScreen leaves swap mode once a swap is
     * used.
     */
    private fun swap(a: Pair<Int, Int>, b: Pair<Int, Int>) {
        game.tap(level.swapButton)
        for ((r, c) in listOf(a, b)) {
            val (x, y) = squareCentre(r, c)
            game.tap(x, y)
        }
    }

    /**
     * Writes the solution straight into the squares, lets checkSolved set the solved flag and
     * saves the board, so a restarted game reads it as solved.
     */
    private fun solveAndSave(solved: PuzzleBoard) {
        for ((r, row) in solved.grid.withIndex()) for ((c, square) in row.withIndex()) square.step = solved.solution[r][c]
        solved.checkSolved()
        map.levels.saveGrid(solved)
    }

    // solves two puzzles of the second map, saves them and restarts: the third map is open
    private fun solveTwoPuzzlesOfTheSecondMap() {
        start()
        for (column in 0..1) solveAndSave(puzzle(1, 0, column))
        start(fresh = false).skipTutorial()
    }

    /**
     * The 0.6 s lets the settings panel finish moving.
     */
    private fun openSettings() {
        game.tap(map.settingButton)
        game.step(0.6f)
    }

    @Test
    fun startShowsTheSplashThenOpensTheMap() {
        current = TestGame()
        val splash = game.world.splashScreen
        assertEquals(ScreenManager.ScreenType.SplashScreen, game.world.screen)
        assertEquals("Square Puzzle", splash.title.text.toString())
        assertEquals("Dalmetix", splash.brand.text.toString())
        assertTrue(splash.removeAdLabel != null)
        game.toMap()
        assertEquals(ScreenManager.ScreenType.Map, game.world.screen)
        assertEquals(6, map.mapPager.items.size)
        assertEquals(1, map.mapPager.getPageIndex())
        assertEquals(6, map.mapPager.scrollBar.items.size)
        assertTrue(map.mapPager.cards.get(0).isVisible())
        assertTrue("trackScreen" in game.calls)
    }

    @Test
    fun mapsAreBrowsedByDragAndByTheScrollbar() {
        start().skipTutorial()
        // A right-to-left drag turns to the next page, and scrollbar item i turns to page i + 1.
        game.drag(600f, 700f, 200f, 700f)
        assertEquals(2, map.mapPager.getPageIndex())
        val bar = map.mapPager.scrollBar
        game.tap(bar.items.get(2).x, bar.items.get(2).y)
        game.step(1.5f)
        assertEquals(3, map.mapPager.getPageIndex())
        game.tap(bar.items.get(0).x, bar.items.get(0).y)
        game.step(1.5f)
        assertEquals(1, map.mapPager.getPageIndex())
    }

    @Test
    fun settingsOpenCloseAndSaveSoundAndMusic() {
        start().skipTutorial()
        openSettings()
        assertTrue(map.soundButton.y < map.settingButton.y)
        game.tap(map.soundButton)
        game.tap(map.musicButton)
        assertFalse(settings.getBoolean("sound"))
        assertFalse(settings.getBoolean("music"))
        game.tap(400f, 600f)
        game.step(0.6f)
        assertTrue(map.soundButton.y > GameConfig.screen.height)
        openSettings()
        game.tap(map.soundButton)
        assertTrue(settings.getBoolean("sound"))
    }

    @Test
    fun settingsReachThePlatformServices() {
        start().skipTutorial()
        openSettings()
        for (button in listOf(map.achievementsButton, map.leaderboardButton, map.consentButton, map.gameButton)) {
            game.tap(button)
        }
        assertTrue(game.calls.containsAll(listOf("showAchievements", "showLeaderboard", "showConsent", "enableGame")))
        assertTrue(game.world.service.isGameEnabled())
        assertTrue(game.world.assetsResource.autoSignEnabled)
        game.tap(map.gameButton)
        assertTrue("disableGame" in game.calls)
        assertFalse(game.world.service.isGameEnabled())
        assertFalse(game.world.assetsResource.autoSignEnabled)
    }

    @Test
    fun resetProgressReshufflesSavesAndRecounts() {
        solveTwoPuzzlesOfTheSecondMap()
        assertEquals(6, map.progressCount)
        assertFalse(map.mapPager.items.get(2).asComposite().isWon)
        openSettings()
        game.tap(map.resetButton)
        assertEquals(0, map.progressCount)
        assertFalse(puzzle(1, 0, 0).solved)
        assertTrue(game.calls.contains("reportProgress"))
        val saved = Json().fromJson(PuzzleBoard::class.java, Gdx.files.external("levels/1[0x0].tmp"))
        assertFalse(saved.solved)
    }

    @Test
    fun removeAdsAsksForThePurchaseAndStaysUnpaid() {
        start().skipTutorial()
        game.tap(map.removeAdButton)
        assertTrue("buyRemoveAds" in game.calls)
        assertFalse(game.world.service.isAdsRemoved())
        game.step()
    }

    @Test
    fun aCardsStarTogglesTheEarnedStarsMenus() {
        start().skipTutorial()
        val star = map.mapPager.cards.get(0).starIcon
        game.tap(star)
        assertTrue(puzzle(0, 0, 0).menuOpen)
        assertEquals(3, puzzle(1, 1, 1).menuButtons.size)
        game.tap(star)
        assertFalse(puzzle(0, 0, 0).menuOpen)
    }

    @Test
    fun anUnlockedTileOpensTheGameAndALockedOneDoesNot() {
        start().skipTutorial()
        open(puzzle(2, 1, 0))
        assertEquals(ScreenManager.ScreenType.Map, game.world.screen)
        assertFalse(map.puzzleSelected)
        open(puzzle(1, 1, 0))
        assertEquals(ScreenManager.ScreenType.Game, game.world.screen)
        assertTrue(level.squareGrid === puzzle(1, 1, 0))
        assertTrue(level.squareGrid.enabled)
    }

    @Test
    fun rowsAndColumnsSlideAndWrapAndTheStateIsSaved() {
        start().skipTutorial()
        open(puzzle(1, 0, 1))
        val before = steps(level.squareGrid)
        val (x, y) = squareCentre(1, 0)
        game.drag(x, y, x + 150f, y)
        val row = steps(level.squareGrid)[1]
        assertEquals(listOf(before[1][2], before[1][0], before[1][1]), row)
        val (cx, cy) = squareCentre(0, 0)
        game.drag(cx, cy, cx, cy + 150f)
        val column = steps(level.squareGrid).map { it[0] }
        assertEquals(listOf(before[2][0], before[0][0], row[0]), column)
        assertTrue(level.squareGrid.steps > 0)
        assertEquals(level.squareGrid.steps.toString(), level.stepsLabel.text.toString())
        assertEquals(level.squareGrid.stars, level.starsPanel.selectedIndex)
        val saved = Json().fromJson(PuzzleBoard::class.java, Gdx.files.external("levels/1[0x1].tmp"))
        assertEquals(level.squareGrid.steps, saved.steps)
        assertEquals(steps(level.squareGrid), steps(saved))
    }

    @Test
    fun aSwapExchangesTwoSquaresAndUsesOneSwap() {
        start().skipTutorial()
        open(puzzle(1, 0, 1))
        val before = steps(level.squareGrid)
        swap(Pair(0, 0), Pair(2, 2))
        val after = steps(level.squareGrid)
        assertEquals(before[2][2], after[0][0])
        assertEquals(before[0][0], after[2][2])
        assertEquals(4, level.squareGrid.swapsLeft)
        assertEquals("4", level.swapsLabel.text.toString())
        assertFalse(level.isSwapMode)
    }

    @Test
    fun solvingShowsTheWinAndNextReplayExitDoTheirParts() {
        start().skipTutorial()
        val first = puzzle(1, 1, 0)
        val (a, b) = oneSwapFromSolved(first)
        open(first)
        swap(a, b)
        game.step(1.5f)
        assertTrue(first.solved)
        // The win actors' 0.5 s fade-in has ended within the 1.5 s step.
        assertEquals(1f, level.nextButton.color.a)
        assertTrue(level.bonusLabel.text.toString().startsWith("+250"))
        game.tap(level.replayButton)
        game.step(1.5f)
        assertFalse(first.solved)
        assertEquals(0, first.steps)
        assertEquals(5, first.swapsLeft)
        val (c, d) = oneSwapFromSolved(first)
        swap(c, d)
        game.step(1.5f)
        game.tap(level.exitButton)
        game.step(2f)
        assertEquals(ScreenManager.ScreenType.Map, game.world.screen)
        assertEquals("3/18", map.selectedMap.card!!.progressLabel.text.toString())
        assertTrue(map.mapPager.items.get(2).asComposite().isWon)
        val second = puzzle(1, 1, 1)
        val (e, f) = oneSwapFromSolved(second)
        open(second)
        swap(e, f)
        game.step(1.5f)
        game.tap(level.nextButton)
        game.step(2.5f)
        assertEquals(ScreenManager.ScreenType.Game, game.world.screen)
        assertFalse(level.squareGrid.solved)
        assertEquals(6, map.progressCount)
        assertFalse(map.mapPager.items.get(2).asComposite().isWon)
        assertTrue(game.calls.contains("reportProgress"))
    }

    @Test
    fun nextAfterTheLastMapsLastPuzzleShowsTheMapsWinWithTheTilesLocked() {
        start()
        val last = map.levels.levels.size - 1
        for (row in 0..1) for (column in 0..2) solveAndSave(puzzle(1, row, column)) // 18 stars open every map
        map.levels.levels.get(last).rows.flatMap { it }.drop(1).forEach { solveAndSave(it) }
        start(fresh = false).skipTutorial()
        val tiles = map.levels.levels.get(last).rows.flatMap { it }
        val unsolved = tiles.first { !it.solved }
        open(unsolved)
        val (a, b) = oneSwapFromSolved(unsolved)
        swap(a, b)
        game.step(1.5f)
        game.tap(level.nextButton)
        game.step(1f)
        assertTrue(map.winShowing)
        val (x, y) = tileCentre(tiles.first { it !== unsolved })
        game.tap(x, y)
        assertTrue(map.winShowing)
        assertFalse(map.puzzleSelected)
        game.step(5f)
        assertFalse(map.winShowing)
        game.tap(x, y)
        assertTrue(map.puzzleSelected)
    }

    @Test
    fun theTutorialLeadsThroughTheMapAndItsPuzzleToTheMapsWin() {
        start()
        val tutorial = map.tutorial
        assertTrue(tutorial.isHelpShown)
        assertEquals(1f, Color.BLACK.a, "the overlay's dimming leaves the shared black opaque")
        game.tap(360f, 610f)
        game.step(2.5f)
        assertEquals(1, tutorial.currentIndex)
        game.tap(map.settingButton)
        assertEquals(2, tutorial.currentIndex)
        game.tap(400f, 600f)
        game.step(0.6f)
        assertEquals(3, tutorial.currentIndex)
        game.tap(map.mapPager.cards.get(0).starIcon)
        game.tap(map.mapPager.cards.get(0).starIcon)
        assertEquals(5, tutorial.currentIndex)
        open(puzzle(0, 0, 0))
        assertEquals(ScreenManager.ScreenType.Game, game.world.screen)
        assertEquals(7, tutorial.currentIndex)
        val (x, y) = squareCentre(1, 0)
        game.drag(x, y, x + 150f, y)
        assertEquals(8, tutorial.currentIndex)
        game.drag(x, y, x, y + 150f)
        assertEquals(9, tutorial.currentIndex)
        game.drag(x, y, x + 150f, y)
        assertEquals(10, tutorial.currentIndex)
        val (a, b) = oneSwapFromSolved(level.squareGrid)
        swap(a, b)
        game.step(1.5f)
        assertEquals(11, tutorial.currentIndex)
        game.tap(level.exitButton)
        game.step(1f)
        assertEquals(ScreenManager.ScreenType.Map, game.world.screen)
        assertTrue(map.winShowing)
        assertEquals(12, tutorial.currentIndex)
        game.step(5f)
        assertFalse(tutorial.isHelpShown)
        assertFalse(settings.getBoolean("help"))
        assertEquals("Spring", map.mapPager.items.get(0).asComposite().title)
        assertEquals(2, map.mapPager.getPageIndex())
        open(puzzle(1, 0, 0))
        assertEquals(ScreenManager.ScreenType.Game, game.world.screen)
    }

    @Test
    fun aRestartedGameFindsPuzzlesMapAndSettings() {
        solveTwoPuzzlesOfTheSecondMap()
        open(puzzle(2, 1, 0))
        val (x, y) = squareCentre(1, 0)
        game.drag(x, y, x + 150f, y)
        val played = steps(level.squareGrid)
        game.tap(level.exitButton)
        game.step(2f)
        openSettings()
        game.tap(map.musicButton)
        start(fresh = false)
        assertEquals(played, steps(puzzle(2, 1, 0)))
        assertNotEquals(0, puzzle(2, 1, 0).steps)
        assertEquals(3, map.mapPager.getPageIndex())
        assertFalse(game.world.assetsResource.musicEnabled)
        assertFalse(map.tutorial.isHelpShown)
    }
}
