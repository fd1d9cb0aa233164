/*
 * Tests Slider at (60, 170), 620 long, with 3 items. indexAt maps a point to an item counted from
 * 1. moveThumb shifts the thumb by a delta, held between the centres of the first and last items.
 */
package ua.dalmetix.squarepuzzle.board

import com.badlogic.gdx.math.Vector2
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SliderTest {
    // 3 items over 620: each (620 - 2 * 10) / 3 = 200 wide with a gap of 10, so radius 100
    private val slider = Slider(Vector2(60f, 170f), 620f, 3)

    @Test
    fun indexAtCountsItemsFromOne() {
        for ((i, item) in slider.items.withIndex()) {
            assertEquals(i + 1, slider.indexAt(item.x, item.y))
        }
        // Item 1 spans x 60..260 and item 2 starts at 270. A point 5 into the gap still gives 1,
        // while 275 gives 2.
        assertEquals(1, slider.indexAt(60f, 200f))
        assertEquals(1, slider.indexAt(60f + 205f, 200f))
        assertEquals(2, slider.indexAt(60f + 215f, 200f))
        assertEquals(3, slider.indexAt(60f + 619f, 200f))
    }

    @Test
    fun moveThumbStopsAtBothEnds() {
        val thumb = slider.thumb
        // The thumb starts at the first item's centre (160) and can reach at most the last item's
        // centre (580).
        val start = 60f + 100f
        val end = 60f + 620f - 100f
        assertEquals(start, thumb.x)
        slider.moveThumb(150f)
        assertEquals(start + 150f, thumb.x)

        // An overshoot is cut off at the end and not remembered, so the next move of -20 takes
        // effect from the end at once.
        slider.moveThumb(300f) // past the end
        slider.moveThumb(50f)
        assertEquals(end, thumb.x)
        slider.moveThumb(-20f)
        assertEquals(end - 20f, thumb.x)

        slider.moveThumb(-500f) // past the start
        slider.moveThumb(-50f)
        assertEquals(start, thumb.x)
        slider.moveThumb(30f)
        assertEquals(start + 30f, thumb.x)
    }
}
