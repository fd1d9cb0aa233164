/*
 * Tests whether a point lies inside a widget's axis-aligned bounds, taken from its position and
 * size; contains simply forwards to the private hitTest.
 */
package ua.dalmetix.squarepuzzle.level;

import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.math.Rectangle;

public final class TouchArea {
    public static final boolean contains(
            final Widget actor,
            final float x,
            final float y) {
        return hitTest(
                actor,
                x,
                y
        );
    }

    // Checks the point against the actor's bounds (x, y, width, height).
    private static final boolean hitTest(
            final Widget actor,
            final float x,
            final float y) {
        // The point must be in the same coordinate space as the actor's position, which is its
        // parent's, and points on the edges count as inside.
        return new Rectangle(
                actor.getX(),
                actor.getY(),
                actor.getWidth(),
                actor.getHeight())
                .contains(
                        x,
                        y);
    }
}
