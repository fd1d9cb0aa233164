/*
 * Checks the two ways LevelLoader gets a puzzle. It restores the puzzle's saved state from
 * external storage, or, when that state is missing, creates it as a shuffle of the target from the
 * level file.
 */
package ua.dalmetix.squarepuzzle

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.utils.Json
import com.badlogic.gdx.utils.JsonReader
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import ua.dalmetix.squarepuzzle.board.PuzzleBoard

class LevelLoaderTest {
    /**
     * Finds a level by id, then a puzzle by world and stage among all of its rows.
     */
    private fun LevelLoader.puzzle(level: Int, world: Int, stage: Int) =
        levels.first { it.id == level }.rows.flatten().first { it.world == world && it.stage == stage }

    private fun PuzzleBoard.cells() = grid.map { row -> row.map { it.step } }

    /** The target of one puzzle as written in the level file; the loader stores its lines bottom up. */
    private fun target(level: Int, name: String) = JsonReader().parse(Gdx.files.internal("levels/$level.txt"))
        .get(name).asStringArray().reversed().map { line -> line.split(" ").map(String::toInt) }

    @Test
    fun savedStateIsRestoredOnTheNextLoad() {
        val levels = TestGame().toMap().world.mapScreen.levels
        val puzzle = levels.puzzle(1, 1, 0)
        // The values are distinct, for example 112 for row 1, column 2, so a restore cannot match
        // the shuffle by chance.
        for ((i, row) in puzzle.grid.withIndex()) for ((k, sq) in row.withIndex()) sq.step = 100 + 10 * i + k
        puzzle.steps = 12
        levels.saveGrid(puzzle)

        // A new loader reads the level files again, with the saved state on top of them.
        val again = LevelLoader(Gdx.files.internal("levels")).puzzle(1, 1, 0)
        assertEquals(puzzle.cells(), again.cells())
        assertEquals(12, again.steps)
        assertEquals(target(1, "1x0"), again.solution.map { it.toList() })
    }

    @Test
    fun missingStateIsCreatedFromTheTarget() {
        TestGame().toMap()
        val tmp = Gdx.files.external("levels/1[0x0].tmp")
        // Deleting the saved state makes the next load create it. The delete must succeed, so the
        // file has to exist after toMap.
        assertTrue(tmp.delete())
        MathUtils.random.setSeed(7) // a repeatable shuffle

        val loader = LevelLoader(Gdx.files.internal("levels"))
        // the map is laid out bottom up, so the file's row 0 ends up last, at the top
        assertEquals(listOf(1, 0), loader.levels.first { it.id == 1 }.rows.map { it.first().world })
        val puzzle = loader.puzzle(1, 0, 0)
        assertTrue(tmp.exists())
        val target = target(1, "0x0")
        assertEquals(target, puzzle.solution.map { it.toList() })
        // The grid has the target's values in a different order, and it is written back to the
        // deleted file.
        assertEquals(target.flatten().sorted(), puzzle.cells().flatten().sorted())
        assertNotEquals(target, puzzle.cells())
        assertEquals(puzzle.cells(), Json().fromJson(PuzzleBoard::class.java, tmp).cells())
        assertEquals(0, puzzle.steps)
        assertFalse(puzzle.solved)
    }
}
