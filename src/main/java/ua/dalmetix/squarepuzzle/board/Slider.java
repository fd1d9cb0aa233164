package ua.dalmetix.squarepuzzle.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class Slider extends Widget {
  public static final Slider.SliderDefaults DEFAULTS = new Slider.SliderDefaults();
  private static final Color COLOR_ACTIVE;
  private static final Color COLOR_DARK;
  private static final Color COLOR_NO_ACTIVE;
  private static final Color[] COLOR_STATE;
  private Array<ColorCircle> items;
  private float itemWidth;
  private ColorCircle thumb;

  public final void setItemCount(int count) {
    // The items are rebuilt only when count changes and is positive. A rebuild resets every item
    // to the inactive color.
    if (count != this.items.size && count > 0) {
      this.items.clear();

      for (int i = 0; i < count; ++i) {
        this.items.add(new ColorCircle(this.getPos().cpy(), 10f, COLOR_NO_ACTIVE));
      }

      this.layoutItems();
    }

  }

  /**
   * The method changes the color of the circle depending on the
   * specified state with the specified index.
   * */
  public final void setItemState(int index, int state) {
    // State 0 is inactive, 1 dark and 2 active, and any other state is ignored. index is not
    // checked.
    if (state >= 0 && COLOR_STATE.length > state) {
      this.items.get(index).setColor(COLOR_STATE[state]);
    }

  }

  /**
   * This method will allow easily calculate the index of the
   * circle item within the slider.
   * */
  public final int indexAt(float x, float y) {
    float step = 10f + itemWidth;
    // Returns a 1-based index with a pitch of one item plus the 10 gap. With itemWidth 20, an x
    // offset of 45 gives floor(1.5) + 1 = 2. Points left of the slider give 0 or less.
    return (int)Math.floor((x - getPos().x) / step) + 1;
  }

  /**
   * This method provides easy move of the slider thumb to the specified
   * position on the slider.
   * */
  public final void setThumbPercent(float percent) {
    // Percent is truncated before the range check, so both 100.9 and -0.5 pass. 0 puts the thumb
    // on the first item's centre and 100 on the last.
    if (new IntRange(0, 100).contains((int) percent)) {
      thumb.x = items.get(0).radius + getPos().x + getFreeWidth() * (percent / 100);
    }
  }

  /**
   * This method is intended to move the thumb inside the slider bar given by
   * a delta parameter.
   * */
  public final float moveThumb(float delta) {
    // Needs at least one item.
    float radius = items.get(0).radius;
    float minX = getPos().x + radius;
    float maxX = getPos().x + getHeight() - radius;

    // check if within bounds
    if (thumb.x >= minX && thumb.x <= maxX) {
      // Inside the track the delta is applied and the result clamped. A thumb outside the track
      // only snaps to the nearer end. The negated delta is returned in every case.
      thumb.x = Math.min(Math.max(thumb.x + delta, minX), maxX);
    } else if (thumb.x > getPos().x + getHeight() - radius) {
      thumb.x = getPos().x + getHeight() - radius;
    } else if (thumb.x < getPos().x + radius) {
      thumb.x = getPos().x + radius;
    }

    return -delta;
  }

  public final Array<ColorCircle> getItems() {
    return this.items;
  }

  public final ColorCircle getThumb() {
    return this.thumb;
  }

  /**
   * This method will arrange property the positions of the circular items
   * within the slider.
   * */
  public final void layoutItems() {
    // Items are equal circles along x with a gap of 10. Height 100 and 4 items give (100 - 30) / 4
    // = 17.5, radius 8.75.
    float itemWidth = (getHeight() - (this.items.size - 1) * 10f) / this.items.size;
    float radius = itemWidth / 2.0F;
    float startY = getPos().y + radius;
    float startX = getPos().x + radius;
    Array.ArrayIterator<ColorCircle> iterator = this.items.iterator();

    while(iterator.hasNext()) {
      ColorCircle item = iterator.next();
      item.x = startX;
      item.y = startY;
      item.radius = radius;

      startX = startX + 10f + itemWidth;
    }

    this.setWidth(itemWidth);
    this.itemWidth = itemWidth;
    // Each layout moves the thumb back to the first item and sizes it at 1.5 times the item
    // radius.
    this.thumb.set(new Vector2(getPos().x + radius, getPos().y + radius), radius * 1.5f);
  }

  /**
   * This is a convenient method to provide the length of the slider workable area.
   * */
  public final float getFreeWidth() {
    // Equals the distance from the first item centre to the last.
    return getHeight() - itemWidth;
  }

  static {
    COLOR_ACTIVE = Color.valueOf("#2cd200");
    COLOR_DARK = Color.valueOf("#343434");
    COLOR_NO_ACTIVE = Color.valueOf("#c4c4c4");
    // The array order ties the state numbers used by setItemState to these colors.
    COLOR_STATE = new Color[]{COLOR_NO_ACTIVE, COLOR_DARK, COLOR_ACTIVE};
  }

  public Slider(Vector2 pos, float height, int count) {
    super(pos, 0.0F, height);
    this.items = new Array<>();
    this.thumb = new ColorCircle(new Vector2(0.0F, 0.0F), 10f, Color.valueOf("#ffb400"));
    // The thumb must exist first, because layoutItems repositions it. A count of 0 or less leaves
    // no items, and thumb methods that read the first item then throw.
    this.setItemCount(count);
  }

  public static final class SliderDefaults {
    private SliderDefaults() {
    }
  }
}
