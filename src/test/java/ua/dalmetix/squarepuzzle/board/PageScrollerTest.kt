package ua.dalmetix.squarepuzzle.board

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import ua.dalmetix.squarepuzzle.TestGame

class PageScrollerTest {
    @Test
    fun goToPageSnapsToPagesOfTheMapOnly() {
        val game = TestGame().toMap()
        val pager = game.world.mapScreen.mapPager
        for (page in listOf(0, pager.items.size + 1)) {
            pager.goToPage(page)
            assertFalse(pager.isMoving(), "page $page")
            game.step(1.5f)
            assertEquals(1, pager.getPageIndex())
            assertEquals(pager.pos.x, pager.items[0].offset, 1f)
        }
        pager.goToPage(3)
        assertTrue(pager.isMoving())
        game.step(1.5f)
        assertFalse(pager.isMoving())
        assertEquals(3, pager.getPageIndex())
        assertEquals(pager.pos.x, pager.items[2].offset, 1f)
    }

    @Test
    fun dragSettlesOnTheNearestPage() {
        val game = TestGame().toMap()
        val pager = game.world.mapScreen.mapPager
        game.tap(360f, 100f) // dismisses the first-run help, which holds the map still
        game.step(1.5f)
        assertTrue(pager.isEnabled)

        game.drag(500f, 600f, 300f, 600f) // less than half of the 720 page: back to page 1
        assertEquals(1, pager.getPageIndex())
        assertEquals(pager.pos.x, pager.items[0].offset, 1f)

        game.drag(650f, 600f, 150f, 600f) // more than half: on to page 2
        assertEquals(2, pager.getPageIndex())
        assertEquals(pager.pos.x, pager.items[1].offset, 1f)
        assertFalse(pager.isMoving())
    }
}
