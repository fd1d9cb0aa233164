/*
 * Tests Board, a grid of PuzzleBoard tiles: whether a level counts as won from a star total, stats
 * and score summed over its tiles, and the layout that places the tiles. The helpers build
 * identical 2x2 tiles with chosen steps, stars and solved flags and fill a board row by row
 * through addTile.
 */
package ua.dalmetix.squarepuzzle.board

import com.badlogic.gdx.math.Vector2
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import com.badlogic.gdx.utils.Array as GdxArray

class BoardTest {
    /**
     * Builds a tile from one fixed 2x2 grid, then sets its counters after construction so each
     * test can pick them.
     */
    private fun puzzle(steps: Int = 0, stars: Int = 3, solved: Boolean = false) =
        PuzzleBoard(GdxArray<IntArray>().apply { add(intArrayOf(1, 2)); add(intArrayOf(3, 4)) }).also {
            it.steps = steps
            it.stars = stars
            it.solved = solved
        }

    /** A map of columns x rows 2x2 puzzles; width is the vertical size, height the horizontal one. */
    private fun map(columns: Int, rows: Int, pos: Vector2, width: Float, height: Float): Board {
        val board = Board(columns, rows, pos, width, height)
        // Each row index gets `columns` tiles, so `rows[row]` later holds them in the order they
        // were added.
        for (row in 0 until rows) repeat(columns) { board.addTile(puzzle(), row) }
        return board
    }

    @Test
    fun starThresholdLocksAMap() {
        // On level 1, a total of 3 makes updateWon true and 4 makes it false, and isWon follows
        // the latest call rather than staying set.
        val second = map(1, 1, Vector2(), 100f, 100f)
        second.setLevel(1)
        assertTrue(second.updateWon(3))
        assertTrue(second.isWon)
        assertFalse(second.updateWon(4))
        assertFalse(second.isWon)

        val first = map(1, 1, Vector2(), 100f, 100f)
        first.setLevel(0)
        assertFalse(first.updateWon(0))
        assertFalse(first.isWon)
    }

    @Test
    fun statsAndScoreCountOnlySolvedPuzzles() {
        val board = Board(3, 1, Vector2(), 100f, 300f)
        board.addTile(puzzle(steps = 10, stars = 3, solved = true), 0)
        board.addTile(puzzle(steps = 260, stars = 1, solved = true), 0)
        board.addTile(puzzle(steps = 5, stars = 3, solved = false), 0)
        // 275 is 10 + 260 + 5, the steps of all three tiles; 4 is 3 + 1, the stars of the two
        // solved tiles.
        assertArrayEquals(arrayOf(9, 4, 275), board.stats)

        // Level and won state are set first, so that calcScore has a selection to score.
        board.setLevel(0)
        board.updateWon(0)
        assertEquals(240, board.calcScore(board.selected), "250-10 for the first, 0 (not -10) for the second")
        // Together these two checks show that 250 is the step count where a tile's score reaches
        // zero.
        assertEquals(1, Board.SCORING.scoreFor(249))
        assertEquals(0, Board.SCORING.scoreFor(250))
    }

    /**
     * Tiles are square, so both sizes must match `size`, and pos is checked exactly.
     */
    private fun assertTile(tile: PuzzleBoard, x: Float, y: Float, size: Float) {
        assertEquals(Vector2(x, y), tile.pos)
        assertEquals(size, tile.height, "horizontal size")
        assertEquals(size, tile.width, "vertical size")
    }

    @Test
    fun layoutFitsTheLongerSideAndCentresTheOther() {
        // 3 rows of 2: 600 / 3 = 200 a tile, (500 - 2 * 200) / 2 = 50 either side
        val tall = map(2, 3, Vector2(10f, 20f), 600f, 500f)
        tall.layout()
        // The spare 100 across is split into an offsetX of 50; a tall map needs no offsetY.
        assertEquals(50f, tall.offsetX)
        assertEquals(0f, tall.offsetY)
        for (row in 0 until 3) for (col in 0 until 2) {
            // x is pos.x + offsetX + 200 per column; y is pos.y + 200 per row.
            assertTile(tall.rows[row][col], 10f + 50f + 200f * col, 20f + 200f * row, 200f)
        }

        // 2 rows of 3: 600 / 3 = 200 a tile, (700 - 2 * 200) / 2 = 150 below and above
        val wide = map(3, 2, Vector2(0f, 0f), 700f, 600f)
        wide.layout()
        assertEquals(0f, wide.offsetX)
        assertEquals(150f, wide.offsetY)
        for (row in 0 until 2) for (col in 0 until 3) {
            assertTile(wide.rows[row][col], 200f * col, 150f + 200f * row, 200f)
        }
    }
}
