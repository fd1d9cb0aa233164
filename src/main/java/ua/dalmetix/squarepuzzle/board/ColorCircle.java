/*
 * A libGDX Circle that also carries a color; the shorter constructor defaults it to black, and the
 * longer one chains to it and then replaces that color.
 */
package ua.dalmetix.squarepuzzle.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;

public final class ColorCircle extends Circle {
  private Color color;

  public final Color getColor() {
    return this.color;
  }

  public final void setColor(Color color) {
    this.color = color;
  }

  public ColorCircle(Vector2 pos, float radius) {
    super(pos, radius);
    this.color = Color.BLACK;
  }

  public ColorCircle(Vector2 pos, float radius, Color color) {
    this(pos, radius);
      this.color = color;
  }
}
