/*
 * Base rectangle for on-screen elements: it holds a position vector, width, height and a
 * visibility flag, and each gesture callback returns false, so subclasses override only the ones
 * they handle.
 */
package ua.dalmetix.squarepuzzle.board;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

public class Widget {
  private Vector2 position;
  private float width;
  private float height;

  private boolean visible;

  public Widget() {
    this(new Vector2(1, 1), 10f, 10f);
  }

  public Widget(Vector2 pos, float width, float height) {
    // The vector is kept as passed, not copied, so a caller that later changes that vector also
    // moves this widget.
    position = pos;
    this.width = width;
    this.height = height;
    visible = true;
  }

  public final void setWidth(float f) {
    width = f;
  }

  public final float getWidth() {
    return width;
  }

  public final void setHeight(float f) {
    this.height = f;
  }

  public final float getHeight() {
    return height;
  }

  public final Vector2 getPos() {
    return position;
  }

  public final void setPos(Vector2 pos) {
    position = pos;
  }

  public final boolean isVisible() {
    return visible;
  }

  public final void setVisible(boolean v) {
    visible = v;
  }

  public final boolean contains(float x, float y) {
    // A new Rectangle is allocated on every call, spanning height along x and width along y from
    // the position.
    return (new Rectangle(position.x, position.y, height, width)).contains(x, y);
  }

  public boolean touchDown(Vector2 point, int pointer, int button) {
    return false;
  }

  public boolean tap(Vector2 point, int pointer, int button) {
    return false;
  }

  public boolean pan(Vector2 point, float deltaX, float deltaY) {
    return false;
  }

  public boolean panStop(Vector2 point, int pointer, int button) {
    return false;
  }

  public boolean fling(Vector2 point, float velocityX, float velocityY, int button) {
    return false;
  }
}
