package ua.dalmetix.squarepuzzle.board;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Tiles are held row by row in rows. Level indexes STAR_THRESHOLDS, so it must stay within 0..6.
 */
public final class Board extends Widget {
  public static final Board.Scoring SCORING = new Board.Scoring();
  /**
   * Indexed by level in updateWon and getStarThreshold. Level 0 has threshold 0, so no
   * non-negative count can win it.
   */
  private static final Integer[] STAR_THRESHOLDS = new Integer[]{0, 4, 14, 56, 99, 193, 287};
  private int columns;
  private int rowCount;
  private final Array<Array<PuzzleBoard>> rows;
  private int selected;
  private String title;
  private boolean paused;
  private boolean won;
  private int level;
  private int movesLeft;
  private float offsetX;
  private float offsetY;

  /**
   * Creates rowCount empty rows that addTile fills. won starts true, so calcScore returns
   * movesLeft until updateWon is first called.
   */
  public Board(final int columns, final int rowCount, Vector2 pos, float width, float height) {
    super(pos, width, height);
    this.rows = new Array<>();
    this.columns = columns;
    this.rowCount = rowCount;
    this.title = "???";
    this.won = true;
    for(int i = this.rowCount; i > 0; --i) {
      this.rows.add(new Array<>());
    }

  }

  /**
   * The method sets the current selected tile on the board.
   * */
  public final void setSelected(int selected) {
    this.selected = selected;
  }

  /**
   * The method to set title of the board. The title is only returned once the board is solved.
   * */
  public final void setTitle(String title) {
    this.title = title;
  }

  /**
   * Adds a PuzzleBoard instance to the board on the requested row.
   *
   * @param board - the grid representation of square tiles
   * @param row - index of the row to add the tile to
   * */
  public final void addTile(PuzzleBoard board, int row) {
    // row must be below rowCount, or the Array lookup throws.
    this.rows.get(row).add(board);
  }

  /**
   * Sets the level that selects the star threshold of the board.
   * */
  public final void setLevel(int level) {
    this.level = level;
  }

  /**
   * This method updates whether the board was won by the player.
   * */
  public final boolean updateWon(int finished) {
    // The comparison is strict. At level 2 (threshold 14), 13 finished wins and 14 does not.
    this.won = finished < STAR_THRESHOLDS[this.level];
    return this.won;
  }

  /**
   * Calculates the score of the board. While the board is not won and either the given id
   * is the selected one or no moves are left, the scores of all completed puzzles are summed;
   * otherwise the moves left are returned.
   * */
  public final int calcScore(int id) {
    if(!won) {
      if(id == selected || movesLeft <= 0) {
        int score = 0;
        Array.ArrayIterator<Array<PuzzleBoard>> rowIterator = rows.iterator();

        while (rowIterator.hasNext()) {
          Array.ArrayIterator<PuzzleBoard> boardIterator = rowIterator.next().iterator();

          while (boardIterator.hasNext()) {
            PuzzleBoard board = boardIterator.next();
              if (board.getSolved()) {
                // Only solved tiles score. For example, a tile solved in 40 steps adds 210.
                score += SCORING.scoreFor(board.getSteps());
              }
          }
        }

        return score;
      }
    }

    return movesLeft;
  }

  public final Array<Array<PuzzleBoard>> getRows() {
    return this.rows;
  }

  public final int getSelected() {
    return this.selected;
  }

  public final String getTitle() {
    // Until every tile is solved the real title stays hidden. A board with no tiles counts as
    // solved.
    return this.isSolved() ? this.title : "???";
  }
  /**
   * This method indicates if the board was won by the player.
   * */
  public final boolean isWon() {
    return this.won;
  }

  public final float getOffsetX() {
    return this.offsetX;
  }

  public final float getOffsetY() {
    return this.offsetY;
  }

  public final void toggleAll() {
    this.paused = !this.paused;
    Array.ArrayIterator<Array<PuzzleBoard>> rowIterator = this.rows.iterator();

    while(rowIterator.hasNext()) {
      Array.ArrayIterator<PuzzleBoard> boardIterator = rowIterator.next().iterator();

      while(boardIterator.hasNext()) {
        boardIterator.next().toggleMenu();
      }
    }

  }

  /**
   * The method is a go-to when there is a need to check if the whole board
   * made of the square tiles is solved.
   * */
  public final boolean isSolved() {
    Array.ArrayIterator<Array<PuzzleBoard>> rowIterator = rows.iterator();

    while (rowIterator.hasNext()) {
      Array.ArrayIterator<PuzzleBoard> boardIterator = rowIterator.next().iterator();

      while (boardIterator.hasNext()) {
        if (!boardIterator.next().getSolved()) {
          return false;
        }
      }
    }

    // Also reached when there are no tiles, so an empty board is solved.
    return true;
  }

  public final int getTotal() {
    Array.ArrayIterator<Array<PuzzleBoard>> rowIterator = rows.iterator();

    int total = 0;
    while (rowIterator.hasNext()) {
      Array.ArrayIterator<PuzzleBoard> boardIterator = rowIterator.next().iterator();

      while (boardIterator.hasNext()) {
        PuzzleBoard it = boardIterator.next();
        if (it.getSolved()) {
          total += it.getEarnedStars();
        }
      }
    }
    return total;
  }

  public final int getStarThreshold() {
    return STAR_THRESHOLDS[this.level];
  }

  /**
   * The result order is {totalSum, goodCountSum, stepsSum}, not the order the sums are declared
   * in. totalSum counts 3 for every tile, solved or not. Four tiles give 12.
   */
  public final Integer[] getStats() {
    int totalSum = 0;
    int stepsSum = 0;
    int goodCountSum = 0;

    Array.ArrayIterator<Array<PuzzleBoard>> rowIterator = this.rows.iterator();

    while(rowIterator.hasNext()) {
      Array<PuzzleBoard> row = rowIterator.next();
      Array.ArrayIterator<PuzzleBoard> boardIterator = row.iterator();

      while(boardIterator.hasNext()) {
          PuzzleBoard board = boardIterator.next();
            totalSum += 3;
            // Steps are summed over all tiles, but stars only over solved ones.
            stepsSum += board.getSteps();
            if (board.getSolved()) {
              goodCountSum += board.getEarnedStars();
          }
      }
    }

    return (new Integer[]{totalSum, goodCountSum, stepsSum});
  }

  /**
   * The method performs the calculation of the position all square tiles on the board.
   * */
  public final void layout() {
    // With no rows nothing moves. Every row must hold at least one tile, because each row reads
    // its first tile for its height.
    if (rows.size > 0) {
      float y;
      float posX;
      float size;

      offsetX = 0f;
      offsetY = 0f;
      /* if there are more rows than columns */
      if (rowCount > columns) {
        size = getWidth() / rowCount;
        offsetX = (getHeight() - columns * size) / 2;
      } else {
        size = getHeight() / columns;
        offsetY = (getWidth() - rowCount * size) / 2;
      }

      y = getPos().y + offsetY;
      /* iterate all the rows */
      for (int row = 0, _rowTotal = this.rows.size; row < _rowTotal; row++) {
        posX = getPos().x + offsetX;
        /* iterate the squares
         * move positions */
        for (int col = 0, _colTotal = this.rows.get(row).size; col < _colTotal; col++) {
          this.rows.get(row).get(col).getPos().set(posX, y);
          this.rows.get(row).get(col).setHeight(size);
          this.rows.get(row).get(col).setWidth(size);

          posX += this.rows.get(row).get(col).getHeight();

          // Runs after position and size are set, so the tile lays out with its new geometry.
          this.rows.get(row).get(col).layoutBoard();
        }

        y += this.rows.get(row).get(0).getWidth();
      }
    }
  }

  static public final class Scoring {
    private Scoring() {
    }

    /**
     * Scores 250 minus steps, never below 0. 40 steps score 210, and 250 or more score 0.
     */
    public final int scoreFor(int steps) {
      int remaining = 250 - steps;
      return remaining < 1 ? 0 : remaining;
    }
  }
}
