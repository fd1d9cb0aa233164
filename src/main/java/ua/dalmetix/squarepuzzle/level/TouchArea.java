package ua.dalmetix.squarepuzzle.level;

import com.badlogic.gdx.g.a.b.y;
import com.badlogic.gdx.math.l;

public final class TouchArea {
    public static final boolean contains(
            final y actor,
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
            final y actor,
            final float x,
            final float y) {
        return new l(
                actor.l(),
                actor.m(),
                actor.n(),
                actor.o())
                .a(
                        x,
                        y);
    }
}
