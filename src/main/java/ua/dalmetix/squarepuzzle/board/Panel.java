package ua.dalmetix.squarepuzzle.board;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public final class Panel extends Widget {
  private float gap;
  private final Array<Widget> widgets;
  private int selectedIndex;
  private final Rectangle bounds;
  private final Rectangle savedBounds;
  private float ratio;

  public final void setSelectedIndex(int selectedIndex) {
    this.selectedIndex = selectedIndex;
  }

  public final Array<Widget> getWidgets() {
    return this.widgets;
  }

  public final int getSelectedIndex() {
    return this.selectedIndex;
  }

  public final Rectangle getBounds() {
    return this.bounds;
  }

  public final Rectangle getSavedBounds() {
    return this.savedBounds;
  }

  /**
   * The method stores the current position and size of the panel in the bounds.
   * */
  public final void updateBounds() {
      this.bounds.x = this.getPos().x;
      this.bounds.y = this.getPos().y;
    this.bounds.width = this.getHeight();
    this.bounds.height = this.getWidth();
  }

  /**
   * The method updates the widget sizes and positions.
   * */
  public final void layoutWidgets() {
    // Widgets are equal squares placed side by side along x, with gap between them. Height 100, 3
    // widgets and gap 5 give (100 - 10) / 3 = 30.
    float h = (this.getHeight() - (this.widgets.size - 1) * this.gap) / this.widgets.size;
    float y = this.getPos().y;
    float x = this.getPos().x;
    Array.ArrayIterator<Widget> it = this.widgets.iterator();

    while(it.hasNext()) {
      Widget widget = it.next();
      widget.getPos().x = x;
      widget.getPos().y = y;
      widget.setWidth(h);
      widget.setHeight(h);
      x += h + this.gap;
    }

    // The panel's width becomes the size of one widget.
    this.setWidth(h);
  }

  /**
   * The method changes positions and size of the panel to the saved ones.
   * */
  public final void restoreBounds() {
    this.setHeight(savedBounds.width);
    this.getPos().x = savedBounds.x;
    this.getPos().y = savedBounds.y;
    // Relaid out so the child widgets follow the new position and size.
    this.layoutWidgets();
  }

  /**
   * The method changes position and size of the panel to the stored bounds.
   * */
  public final void saveBounds() {
    this.setHeight(bounds.width);

    this.getPos().x = bounds.x;
    this.getPos().y = bounds.y;
    // Relaid out so the child widgets follow the new position and size.
    this.layoutWidgets();
  }

  public Panel(Vector2 pos, float width, float height, int count) {
    super(pos, width, height);
    this.gap = 5.0F;
    this.widgets = new Array<>();
    this.bounds = new Rectangle();
    this.savedBounds = new Rectangle();
    this.ratio = 0.5f;

    for(int i = 0; i < count; ++i) {
      // Each widget gets its own copy of pos. Moving one then moves neither the others nor the
      // panel.
      this.widgets.add(new Widget(pos.cpy(), width, 10f));
    }

    this.layoutWidgets();
  }

  public Panel(Vector2 pos, float width, int count) {
    // The given value becomes the height. Width starts at 0 until layoutWidgets sets it.
    this(pos, 0.0F, width, count);
  }
}
