/*
 * Tests PuzzleBoard on a 3x3 picture laid out as 100-unit squares with no gap. It covers slides
 * that wrap a square round, stars that follow the step count, picking and exchanging squares with
 * a limited number of swaps, checking against a solution, and a Json round trip. Boards are
 * compared by each square's step value. Tests that slide or drag set a GameContext from a TestGame
 * as the sound player.
 */
package ua.dalmetix.squarepuzzle.board

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.utils.Json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import ua.dalmetix.squarepuzzle.GameContext
import ua.dalmetix.squarepuzzle.TestGame
import com.badlogic.gdx.utils.Array as GdxArray

class PuzzleBoardTest {
    private val picture = listOf(listOf(1, 2, 3), listOf(4, 5, 6), listOf(7, 8, 9))

    /**
     * Turns nested lists into the GdxArray of IntArray rows that the constructor and `solution`
     * take.
     */
    private fun gdx(cells: List<List<Int>>) = GdxArray<IntArray>().apply { cells.forEach { add(it.toIntArray()) } }

    /** A 3x3 board laid out at the origin, 300 across: squares of 100 with no gap. */
    private fun board(sound: GameContext? = null): PuzzleBoard {
        val board = PuzzleBoard(gdx(picture))
        if (sound != null) board.soundPlayer = sound
        board.pos.set(0f, 0f)
        board.height = 300f
        board.layoutBoard()
        return board
    }

    /**
     * Reads the arrangement as step values, so a comparison checks which square sits where.
     */
    private fun PuzzleBoard.cells() = grid.map { row -> row.map { it.step } }

    @Test
    fun aFullSlideWrapsTheEndSquareAround() {
        val sound = TestGame().toMap().world.assetsResource
        val board = board(sound)
        // 12 x 10 moves the row past one square of 100: the last square wraps round to the front
        repeat(12) { board.slideRow(10f, 0) }
        assertEquals(listOf(listOf(3, 1, 2), picture[1], picture[2]), board.cells())

        val down = board(sound) // downwards the top square wraps round to the bottom
        repeat(12) { down.slideColumn(-10f, 1) }
        // Column 1 reads 2, 5, 8 before and 5, 8, 2 after; the other columns stay as they were.
        assertEquals(listOf(listOf(1, 5, 3), listOf(4, 8, 6), listOf(7, 2, 9)), down.cells())
    }

    @Test
    fun starsFollowTheStepsOfRealMoves() {
        val board = board(TestGame().toMap().world.assetsResource)
        // Sixty frames of 1/60 s let the enabling animation run before any touch.
        board.setEnabledAnimated(true, null)
        repeat(60) { board.update(1 / 60f) }
        // every step is recorded as the game's listener sees it: (steps, stars)
        val seen = mutableListOf<Pair<Int, Int>>()
        board.listeners.add(object : PuzzleBoard.StepListener {
            override fun onStep() {
                seen += board.steps to board.stars
            }
        })
        // A point 20 inside the centre square, so the drag grabs the middle row.
        val at = Vector2(board.grid[1][1].pos.x + 20f, board.grid[1][1].pos.y + 20f)
        // drags of the middle row by 140 until past 51 steps
        for (drag in 1..60) {
            if (board.steps > 51) break
            assertTrue(board.touchDown(at, 0, 0))
            // Fifteen pans of 10 move the row 150, then 120 frames let it settle before the next
            // drag.
            repeat(15) { board.pan(at, 10f, 0f) }
            board.panStop(at, 0, 0)
            repeat(120) { board.update(1 / 60f) }
        }
        // The listener sees one call per step, numbered 1..steps in order, with none skipped or
        // repeated.
        assertEquals((1..board.steps).toList(), seen.map { it.first })
        assertTrue(board.steps > 51)
        for ((steps, stars) in seen) {
            // Under 20 steps gives 3 stars, 20 to 50 gives 2, and above 50 gives 1. The loop runs
            // past 51, so all three bands are checked.
            assertEquals(if (steps < 20) 3 else if (steps <= 50) 2 else 1, stars, "stars after $steps steps")
        }
    }

    @Test
    fun swapsPickThenExchangeAndRunOut() {
        val board = board()
        // The first tap only picks square [0][0] and shrinks it to 80. The second tap exchanges it
        // with [2][2], spends one swap and puts the square back at 100 in its place.
        assertFalse(board.trySwap(50f, 50f))
        assertEquals(80f, board.grid[0][0].height)
        assertTrue(board.trySwap(250f, 250f))
        assertEquals(listOf(listOf(9, 2, 3), picture[1], listOf(7, 8, 1)), board.cells())
        assertEquals(4, board.swapsLeft)
        assertEquals(Vector2(0f, 0f), board.grid[0][0].pos)
        assertEquals(100f, board.grid[0][0].height)

        assertFalse(board.trySwap(150f, 50f))
        // Tapping the picked square a second time drops the pick and restores size 100 without an
        // exchange.
        board.trySwap(150f, 50f) // the picked square again puts it back and spends no swap
        assertEquals(4, board.swapsLeft)
        assertEquals(100f, board.grid[0][1].height)

        assertFalse(board.trySwap(150f, 50f))
        // Cancelling restores the picked square's pos and both sizes and clears the pick.
        board.cancelSwap()
        assertEquals(Vector2(100f, 0f), board.grid[0][1].pos)
        assertEquals(100f, board.grid[0][1].width)
        assertEquals(100f, board.grid[0][1].height)
        assertFalse(board.trySwap(150f, 50f), "after a cancel the next tap picks again")
        board.cancelSwap()
        assertEquals(4, board.swapsLeft)

        // Four more exchanges of [1][1] with [1][2] spend the last swaps.
        repeat(4) {
            board.trySwap(150f, 150f)
            board.trySwap(250f, 150f)
        }
        assertEquals(0, board.swapsLeft)
        val before = board.cells()
        // With no swaps left, neither tap picks or exchanges, and the square keeps its full size.
        board.trySwap(50f, 50f)
        board.trySwap(250f, 250f)
        assertEquals(before, board.cells())
        assertEquals(100f, board.grid[0][0].height)
        assertEquals(0, board.swapsLeft)
    }

    @Test
    fun solvedOnlyWhenEverySquareMatchesTheSolution() {
        val board = board()
        board.solution = gdx(picture)
        // Step 0 here differs from the solution's 8, so the check fails until it is set back.
        board.grid[2][1].step = 0
        assertFalse(board.checkSolved())
        assertFalse(board.solved)
        board.grid[2][1].step = 8
        assertTrue(board.checkSolved())
        assertTrue(board.solved)
    }

    @Test
    fun jsonRoundTripKeepsTheState() {
        val board = board()
        // Exchanges [0][0] with [0][1], giving the top row 2, 1, 3 and spending one swap.
        board.trySwap(50f, 50f)
        board.trySwap(150f, 50f)
        board.steps = 27
        board.stars = 2
        board.solved = true
        val copy = Json().fromJson(PuzzleBoard::class.java, Json().toJson(board))
        assertEquals(listOf(listOf(2, 1, 3), picture[1], picture[2]), copy.cells())
        assertEquals(27, copy.steps)
        assertEquals(2, copy.stars)
        assertTrue(copy.solved)
        assertEquals(4, copy.swapsLeft)
        assertEquals(3, copy.rows)
        assertEquals(3, copy.cols)
    }
}
