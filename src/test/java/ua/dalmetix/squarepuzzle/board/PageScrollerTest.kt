/*
 * Drives the map pager through a TestGame opened on the map screen. It checks that page requests
 * outside the map are ignored and that a short drag returns to its page. Each case expects page 1,
 * with pager.pos.x within 1 of the first item's offset.
 */
package ua.dalmetix.squarepuzzle.board

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import ua.dalmetix.squarepuzzle.TestGame

class PageScrollerTest {
    @Test
    fun goToPageIgnoresPagesOutsideTheMap() {
        val game = TestGame().toMap()
        val pager = game.world.mapScreen.mapPager
        // Page 0 and size + 1 both fall outside the pages 1..size that getPageIndex reports.
        for (page in listOf(0, pager.items.size + 1)) {
            pager.goToPage(page)
            assertFalse(pager.isMoving(), "page $page")
            // 1.5 s of game time lets any movement finish before the position is checked.
            game.step(1.5f)
            assertEquals(1, pager.getPageIndex())
            assertEquals(pager.pos.x, pager.items[0].offset, 1f)
        }
    }

    @Test
    fun aShortDragSnapsBackToItsPage() {
        val game = TestGame().toMap()
        val pager = game.world.mapScreen.mapPager
        game.tap(360f, 100f) // dismisses the first-run help, which holds the map still
        game.step(1.5f)
        // The drag below would not move the pager until it is enabled.
        assertTrue(pager.isEnabled)

        game.drag(500f, 600f, 300f, 600f) // less than half of the 720 page: back to page 1
        assertEquals(1, pager.getPageIndex())
        assertEquals(pager.pos.x, pager.items[0].offset, 1f)
        assertFalse(pager.isMoving())
    }
}
