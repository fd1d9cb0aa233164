package ua.dalmetix.squarepuzzle.board;

import com.badlogic.gdx.math.Vector2;

public final class Progress extends Widget {
  private int current;
  private int max;
  private int step;

  /**
   * The method sets the current value.
   * */
  public final void setCurrent(int current) {
    this.current = current;
  }

  /**
   * This method sets the current as well as overall max value to the progress bar.
   * */
  public final void setProgress(int current, int max) {
    // Neither value is range checked, so current may exceed max or be negative.
    this.max = max;
    this.current = current;
  }

  /**
   * The method sets the max value.
   * */
  public final void setMax(int max) {
    this.max = max;
  }

  /**
   * This method sets the step value.
   * */
  public final void setStep(int step) {
    this.step = step;
  }

  public final int getCurrent() {
    return this.current;
  }

  public final int getMax() {
    return this.max;
  }

  public final int getStep() {
    return this.step;
  }

  public Progress() {
    // Same default geometry as Widget: 10 by 10 at (1, 1).
    this(new Vector2(1, 1), 10f, 10f);
  }

  public Progress(Vector2 pos, float width, float height) {
    super(pos, width, height);
    // Step defaults to 1.
    this.step = 1;
  }
}
