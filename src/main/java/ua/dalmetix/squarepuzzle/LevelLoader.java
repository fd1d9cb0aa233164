/*
 * Reads every .txt level description in a directory into LevelData records holding rows of puzzle
 * boards. Each board is restored from a saved .tmp JSON file on external storage when one exists;
 * otherwise a fresh board is created, shuffled and saved. Every board also receives its target
 * solution parsed from the text file, and levels are kept in ascending id order. The refresh and
 * save methods shuffle boards and write them back with libGDX Json.
 */
package ua.dalmetix.squarepuzzle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import kotlin.NotImplementedError;
import ua.dalmetix.squarepuzzle.board.PuzzleBoard;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class LevelLoader
implements Disposable {
    private final Array<LevelData> levels;

    public final Array<LevelData> getLevels() {
        return this.levels;
    }

    /**
     * Only the first level with a matching id is reshuffled; with saveOnRefresh false, the new
     * order lives in memory only.
     */
    public final void refreshLevel(int id, boolean saveOnRefresh) {
        for (LevelData levelData : this.levels) {
            if (levelData.getId() != id) continue;
            for (Array<PuzzleBoard> gridRow : levelData.getRows()) {
                for (PuzzleBoard squareGrid : gridRow) {
                    squareGrid.shuffle();
                    if (!saveOnRefresh) continue;
                    this.saveGrid(squareGrid);
                }
            }
            break;
        }
    }

    public final boolean saveGrid(PuzzleBoard levelGrid) {
        // For a level file levels/5.txt, the constructor looks for levels/5[0x1].tmp at row 0,
        // column 1. This format yields that same name when getLevel, getWorld and getStage return
        // 5, 0 and 1.
        String pathToSave = String.format("levels/%d[%dx%d].tmp", levelGrid.getLevel(), levelGrid.getWorld(), levelGrid.getStage());
        FileHandle file = Gdx.files.external(pathToSave);
        Json json = new Json();
        String toSave = json.toJson(levelGrid);
        file.writeString(toSave, false);
        return true;
    }

    public final void saveAllGrids() {
        for (LevelData levelData : this.levels) {
            for (Array<PuzzleBoard> gridRow : levelData.getRows()) {
                for (PuzzleBoard squareGrid : gridRow) {
                    // Every board in every level is reshuffled before being written, so all saved
                    // layouts are replaced with newly shuffled ones.
                    squareGrid.shuffle();
                    this.saveGrid(squareGrid);
                }
            }
        }
    }

    @Override
    public void dispose() {
        throw new NotImplementedError("An operation is not implemented: not implemented");
    }

    public LevelLoader(FileHandle file) {
        this.levels = new Array<LevelData>();
        JsonReader jsonReader = new JsonReader();
        // Only files ending in .txt are read; directory order does not matter because levels are
        // sorted by id at the end.
        for (FileHandle lvlFile : file.list(".txt")) {
            JsonValue root = jsonReader.parse(lvlFile);
            int nRow = root.getInt("row_n");
            int nColumn = root.getInt("column_n");
            int id = root.getInt("id");
            int category = root.getInt("cat");
            LevelData levelData = new LevelData(id, category);
            Array<Array<Array<int[]>>> targetSquareGrid = new Array<Array<Array<int[]>>>();
            int i = 0;
            while (i < nRow) {
                targetSquareGrid.add(new Array<Array<int[]>>());
                levelData.getRows().add(new Array<PuzzleBoard>());
                int j = 0;
                while (j < nColumn) {
                    targetSquareGrid.get(i).add(new Array<int[]>());
                    // Each cell is stored under a key such as "0x1", holding an array of text
                    // lines of space-separated integers. A missing key leaves obj null, and the
                    // next line then throws.
                    JsonValue obj = root.get(String.valueOf(i) + "x" + j);
                    // Lines are read from last to first, so the cell's first int array comes from
                    // the final text line.
                    int r = obj.size - 1;
                    while (r >= 0) {
                        String line = obj.getString(r);
                        // The -1 limit keeps empty tokens, so a double or trailing space yields an
                        // empty string and parseInt throws NumberFormatException.
                        List<String> targetValues = Arrays.asList(line.split(" ", -1));
                        Array<int[]> cell = targetSquareGrid.get(i).get(j);
                        int[] values = new int[targetValues.size()];
                        int count = values.length;
                        for (int k = 0; k < count; ++k) {
                            values[k] = Integer.parseInt(targetValues.get(k));
                        }
                        cell.add(values);
                        --r;
                    }
                    String lvlPath = lvlFile.path();
                    String tmpName = String.format("[%dx%d].tmp", i, j);
                    // replace turns levels/5.txt at row 0, column 1 into levels/5[0x1].tmp, always
                    // resolved on external storage.
                    FileHandle tmp_file = Gdx.files.external(lvlPath.replace(".txt", tmpName));
                    PuzzleBoard squareGrid;
                    // A restored board keeps its saved state; only a missing file triggers a fresh
                    // shuffle, which is written at once so later loads reuse it.
                    if (tmp_file.exists()) {
                        squareGrid = new Json().fromJson(PuzzleBoard.class, tmp_file);
                    } else {
                        squareGrid = new PuzzleBoard(targetSquareGrid.get(i).get(j));
                        squareGrid.shuffle();
                        tmp_file.writeString(new Json().toJson(squareGrid), false);
                    }
                    // Applied to restored and new boards alike, so the solution always comes from
                    // the current text file.
                    squareGrid.setLevelInfo(levelData.getId(), i, j);
                    squareGrid.setSolution(targetSquareGrid.get(i).get(j));
                    levelData.getRows().get(i).add(squareGrid);
                    ++j;
                }
                ++i;
            }
            // Reversed after building, so row nRow - 1 ends up first while each board keeps the
            // pre-reversal row index passed to setLevelInfo.
            levelData.getRows().reverse();
            this.levels.add(levelData);
        }
        // Levels with equal ids all stay after sorting, but refreshLevel only ever finds the first
        // of them.
        this.levels.sort(new LevelIdComparator());
    }

    // Orders levels by ascending id.
    public static final class LevelIdComparator
    implements Comparator<LevelData> {
        @Override
        public final int compare(LevelData first, LevelData second) {
            return Integer.compare(first.getId(), second.getId());
        }
    }

    public static final class LevelData {
        private final int id;
        private final int category;
        private Array<Array<PuzzleBoard>> rows;

        public final int getId() {
            return this.id;
        }

        public final int getCategory() {
            return this.category;
        }

        public final Array<Array<PuzzleBoard>> getRows() {
            return this.rows;
        }

        public LevelData(int id, int category) {
            this.id = id;
            this.category = category;
            this.rows = new Array<Array<PuzzleBoard>>();
        }
    }

}
