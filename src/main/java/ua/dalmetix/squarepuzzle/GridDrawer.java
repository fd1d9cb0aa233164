package ua.dalmetix.squarepuzzle;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public final class GridDrawer {

    public static final void drawGrid(ShapeRenderer shapeRenderer, float cellSize, float x, float y, float width, float height) {
        GridDrawer.drawGridCells(shapeRenderer, cellSize, x, y, width, height);
    }

    // Emits alternating cell-sized strips across the width of the area, then across its height.
    private static final void drawGridCells(ShapeRenderer shapeRenderer, float cellSize, float x, float y, float width, float height) {
        float centerX = x;
        float centerY = y;
        float color = shapeRenderer.getColor().toFloatBits();
        float posX = x - cellSize;
        while (posX + cellSize < centerX + width) {
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(posX, centerY, 0.0f);
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(posX + cellSize, centerY, 0.0f);
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(posX, centerY + height, 0.0f);
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(posX + cellSize, centerY + height, 0.0f);
            posX += cellSize + cellSize;
            if (posX + cellSize <= centerX + width) continue;
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(posX, centerY, 0.0f);
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(posX + cellSize, centerY, 0.0f);
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(posX, centerY + height, 0.0f);
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(posX + cellSize, centerY + height, 0.0f);
        }
        float posY = y - cellSize;
        while (posY + cellSize < centerY + height) {
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(centerX, posY, 0.0f);
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(centerX, posY + cellSize, 0.0f);
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(centerX + width, posY, 0.0f);
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(centerX + width, posY + cellSize, 0.0f);
            posY += cellSize + cellSize;
            if (posY + cellSize <= centerY + height) continue;
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(centerX, posY, 0.0f);
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(centerX, posY + cellSize, 0.0f);
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(centerX + width, posY, 0.0f);
            shapeRenderer.getRenderer().color(color);
            shapeRenderer.getRenderer().vertex(centerX + width, posY + cellSize, 0.0f);
        }
    }
}
