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
        float color = shapeRenderer.a().b();
        float posX = x - cellSize;
        while (posX + cellSize < centerX + width) {
            shapeRenderer.f().a(color);
            shapeRenderer.f().a(posX, centerY, 0.0f);
            shapeRenderer.f().a(color);
            shapeRenderer.f().a(posX + cellSize, centerY, 0.0f);
            shapeRenderer.f().a(color);
            shapeRenderer.f().a(posX, centerY + height, 0.0f);
            shapeRenderer.f().a(color);
            shapeRenderer.f().a(posX + cellSize, centerY + height, 0.0f);
            posX += cellSize + cellSize;
            if (posX + cellSize <= centerX + width) continue;
            shapeRenderer.f().a(color);
            shapeRenderer.f().a(posX, centerY, 0.0f);
            shapeRenderer.f().a(color);
            shapeRenderer.f().a(posX + cellSize, centerY, 0.0f);
            shapeRenderer.f().a(color);
            shapeRenderer.f().a(posX, centerY + height, 0.0f);
            shapeRenderer.f().a(color);
            shapeRenderer.f().a(posX + cellSize, centerY + height, 0.0f);
        }
        float posY = y - cellSize;
        while (posY + cellSize < centerY + height) {
            shapeRenderer.f().a(color);
            shapeRenderer.f().a(centerX, posY, 0.0f);
            shapeRenderer.f().a(color);
            shapeRenderer.f().a(centerX, posY + cellSize, 0.0f);
            shapeRenderer.f().a(color);
            shapeRenderer.f().a(centerX + width, posY, 0.0f);
            shapeRenderer.f().a(color);
            shapeRenderer.f().a(centerX + width, posY + cellSize, 0.0f);
            posY += cellSize + cellSize;
            if (posY + cellSize <= centerY + height) continue;
            shapeRenderer.f().a(color);
            shapeRenderer.f().a(centerX, posY, 0.0f);
            shapeRenderer.f().a(color);
            shapeRenderer.f().a(centerX, posY + cellSize, 0.0f);
            shapeRenderer.f().a(color);
            shapeRenderer.f().a(centerX + width, posY, 0.0f);
            shapeRenderer.f().a(color);
            shapeRenderer.f().a(centerX + width, posY + cellSize, 0.0f);
        }
    }
}
