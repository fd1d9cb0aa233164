/*
 * Adds alternating bands of a cell-sized grid pattern to the vertex stream of a ShapeRenderer that
 * has already begun: vertical strips across the area, then horizontal ones. Each strip is four
 * vertices in the renderer's current color. The public entry point only delegates to the private
 * worker, and begin and end on the ShapeRenderer are left to the caller.
 */
package ua.dalmetix.squarepuzzle;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public final class GridDrawer {

    public static final void drawGrid(ShapeRenderer shapeRenderer, float cellSize, float x, float y, float width, float height) {
        GridDrawer.drawGridCells(shapeRenderer, cellSize, x, y, width, height);
    }

    // Emits alternating cell-sized strips across the width of the area, then across its height.
    private static final void drawGridCells(ShapeRenderer shapeRenderer, float cellSize, float x, float y, float width, float height) {
        // Packed once so every vertex shares the color set on the renderer before the call.
        float color = shapeRenderer.getColor().toFloatBits();
        // Starting one cell before x puts the first strip at [x - cellSize, x], so strips cover
        // every other cell and the first cell at x stays open. With x 0, width 50 and cell 10,
        // strips start at -10, 10, 30, then 50.
        float posX = x - cellSize;
        while (posX + cellSize < x + width) {
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(posX, y, 0.0f);
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(posX + cellSize, y, 0.0f);
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(posX, y + height, 0.0f);
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(posX + cellSize, y + height, 0.0f);
            posX += cellSize + cellSize;
            // When the next strip would pass x + width, it is emitted here anyway, so the pattern
            // can run up to one cell past the right edge. In the example, the strip from 50 to 60
            // comes from this branch and the loop then ends.
            if (posX + cellSize <= x + width) continue;
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(posX, y, 0.0f);
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(posX + cellSize, y, 0.0f);
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(posX, y + height, 0.0f);
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(posX + cellSize, y + height, 0.0f);
        }
        // Same scheme along y, with each strip spanning the full width of the area.
        float posY = y - cellSize;
        while (posY + cellSize < y + height) {
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(x, posY, 0.0f);
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(x, posY + cellSize, 0.0f);
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(x + width, posY, 0.0f);
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(x + width, posY + cellSize, 0.0f);
            posY += cellSize + cellSize;
            if (posY + cellSize <= y + height) continue;
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(x, posY, 0.0f);
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(x, posY + cellSize, 0.0f);
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(x + width, posY, 0.0f);
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(x + width, posY + cellSize, 0.0f);
        }
    }
}
