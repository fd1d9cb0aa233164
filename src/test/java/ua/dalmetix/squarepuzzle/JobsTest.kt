package ua.dalmetix.squarepuzzle

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class JobsTest {
    @Test
    fun startShowsTheSplashThenOpensTheMap() {
        val game = TestGame()
        val splash = game.world.splashScreen
        assertEquals(ScreenManager.ScreenType.SplashScreen, game.world.screen)
        assertEquals("Square Puzzle", splash.title.text.toString())
        assertEquals("Dalmetix", splash.brand.text.toString())
        assertTrue(splash.removeAdLabel != null)
        game.toMap()
        val map = game.world.mapScreen
        assertEquals(ScreenManager.ScreenType.Map, game.world.screen)
        assertEquals(3, map.mapPager.items.size)
        assertEquals(1, map.mapPager.getPageIndex())
        assertEquals(3, map.mapPager.scrollBar.items.size)
        assertTrue(map.mapPager.cards.get(0).isVisible())
        assertTrue(map.tutorial.isHelpShown)
        assertTrue("trackScreen" in game.calls)
    }
}
