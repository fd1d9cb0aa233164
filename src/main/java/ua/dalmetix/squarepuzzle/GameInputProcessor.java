package ua.dalmetix.squarepuzzle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import ua.dalmetix.squarepuzzle.Viewport;
import ua.dalmetix.squarepuzzle.board.PageScroller;
import ua.dalmetix.squarepuzzle.board.SquareGrid;
import ua.dalmetix.squarepuzzle.level.LevelScreen;

public final class GameInputProcessor
implements GestureDetector.GestureListener {
    private final ScreenManager gameWorld;
    private final Viewport viewport;

    @Override
    public boolean a(float screenX, float screenY, int pointer, int button) {
        Vector2 point = this.viewport.a(new Vector2(screenX, screenY));
        boolean stopPropogation = false;
        switch (this.gameWorld.getScreen()) {
            case Map: {
                PageScroller scroller = this.gameWorld.getMapScreen().getScroller();
                stopPropogation = scroller.touchDown(point, pointer, button);
                break;
            }
            case Game: {
                LevelScreen levelScreen = this.gameWorld.getGameScreen();
                stopPropogation = levelScreen.touchDown(point, pointer, button);
                break;
            }
        }
        return stopPropogation;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        Vector2 point = this.viewport.a(new Vector2(Gdx.input.a(), Gdx.input.b()));
        switch (this.gameWorld.getScreen()) {
            case Map: {
                PageScroller scroller = this.gameWorld.getMapScreen().getScroller();
                return scroller.fling(point, velocityX, velocityY, button);
            }
            case Game: {
                SquareGrid squareGrid = this.gameWorld.getGameScreen().getGrid();
                if (squareGrid.fling(point, velocityX, velocityY, button)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean a(float screenX, float screenY) {
        Vector2 point = this.viewport.a(new Vector2(screenX, screenY));
        boolean stopPropogation = false;
        switch (this.gameWorld.getScreen()) {
            case Game: {
                LevelScreen levelScreen = this.gameWorld.getGameScreen();
                stopPropogation = levelScreen.longPress(point);
            }
        }
        return stopPropogation;
    }

    @Override
    public boolean b(float screenX, float screenY, int pointer, int button) {
        Vector2 point = this.viewport.a(new Vector2(screenX, screenY));
        boolean stopPropogation = false;
        switch (this.gameWorld.getScreen()) {
            case Map: {
                PageScroller scroller = this.gameWorld.getMapScreen().getScroller();
                stopPropogation = scroller.tap(point, pointer, button);
                if (stopPropogation) break;
                stopPropogation = this.gameWorld.getMapScreen().tap(point, pointer, button);
                break;
            }
            case Game: {
                if (this.gameWorld.getGameScreen().tap(point, pointer, button)) {
                    return true;
                }
                if (!this.gameWorld.getGameScreen().getGrid().tap(point, pointer, button)) break;
                return true;
            }
        }
        return stopPropogation;
    }

    @Override
    public boolean b(float screenX, float screenY) {
        return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    @Override
    public void pinchStop() {
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        Vector2 point = this.viewport.a(new Vector2(x, y));
        float scaledDeltaX = this.viewport.a().j / this.viewport.f() * deltaX;
        float scaledDeltaY = this.viewport.a().j / this.viewport.f() * deltaY;
        boolean stopPropogation = false;
        switch (this.gameWorld.getScreen()) {
            case Game: {
                LevelScreen levelScreen = this.gameWorld.getGameScreen();
                if (levelScreen.pan(point, scaledDeltaX, scaledDeltaY)) break;
                return true;
            }
            case Map: {
                PageScroller scroller = this.gameWorld.getMapScreen().getScroller();
                return scroller.pan(point, scaledDeltaX, scaledDeltaY);
            }
        }
        return stopPropogation;
    }

    @Override
    public boolean c(float screenX, float screenY, int pointer, int button) {
        Vector2 point = this.viewport.a(new Vector2(screenX, screenY));
        boolean stopPropogation = true;
        switch (this.gameWorld.getScreen()) {
            case Map: {
                PageScroller scroller = this.gameWorld.getMapScreen().getScroller();
                stopPropogation = scroller.panStop(point, pointer, button);
                break;
            }
            case Game: {
                LevelScreen levelScreen = this.gameWorld.getGameScreen();
                levelScreen.panStop(point, pointer, button);
                break;
            }
        }
        return stopPropogation;
    }

    public GameInputProcessor(ScreenManager mGameWorld, Viewport mViewport) {
        this.gameWorld = mGameWorld;
        this.viewport = mViewport;
    }
}
