/*
 * Turns libGDX gesture callbacks into world-space calls on whichever screen the ScreenManager
 * currently shows. Each handler unprojects the screen position through the shared Viewport,
 * switches on getScreen(), and forwards to the map page scroller, the level screen or its puzzle
 * board. The boolean result tells the GestureDetector whether the gesture was consumed. On the
 * splash screen no handler forwards anything, and zoom and pinch are ignored on every screen.
 */
package ua.dalmetix.squarepuzzle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.viewport.Viewport;
import ua.dalmetix.squarepuzzle.board.PageScroller;
import ua.dalmetix.squarepuzzle.board.PuzzleBoard;
import ua.dalmetix.squarepuzzle.level.LevelScreen;

public final class GameInputProcessor
implements GestureDetector.GestureListener {
    /**
     * Read on every event, so a switch made through setScreen takes effect with the next gesture.
     * The map and game screens must already be built by ScreenManager.init before one of them is
     * current.
     */
    private final ScreenManager gameWorld;
    private final Viewport viewport;

    @Override
    public boolean touchDown(float screenX, float screenY, int pointer, int button) {
        // unproject converts pixel coordinates, whose origin is top-left, to world units so the
        // screens can hit-test against their own layout.
        Vector2 point = this.viewport.unproject(new Vector2(screenX, screenY));
        boolean stopPropogation = false;
        switch (this.gameWorld.getScreen()) {
            case Map: {
                PageScroller scroller = this.gameWorld.getMapScreen().getMapPager();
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
        // GestureDetector passes no position to fling, so the current pointer position from
        // Gdx.input stands in as the gesture's location.
        Vector2 point = this.viewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
        switch (this.gameWorld.getScreen()) {
            case Map: {
                PageScroller scroller = this.gameWorld.getMapScreen().getMapPager();
                return scroller.fling(point, velocityX, velocityY, button);
            }
            case Game: {
                PuzzleBoard squareGrid = this.gameWorld.getGameScreen().getSquareGrid();
                // If the board declines the fling, the Game case falls out of the switch and false
                // is returned.
                if (squareGrid.fling(point, velocityX, velocityY, button)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean longPress(float screenX, float screenY) {
        Vector2 point = this.viewport.unproject(new Vector2(screenX, screenY));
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
    public boolean tap(float screenX, float screenY, int pointer, int button) {
        Vector2 point = this.viewport.unproject(new Vector2(screenX, screenY));
        boolean stopPropogation = false;
        switch (this.gameWorld.getScreen()) {
            case Map: {
                PageScroller scroller = this.gameWorld.getMapScreen().getMapPager();
                // The pager gets the tap first; only if it does not consume the tap is it passed
                // on as a map touch.
                stopPropogation = scroller.tap(point, pointer, button);
                if (stopPropogation) break;
                stopPropogation = this.gameWorld.getMapScreen().onTouch(point, pointer, button);
                break;
            }
            case Game: {
                // Level screen controls are tried before the board, so a tap that both could take
                // is handled only by the level screen.
                if (this.gameWorld.getGameScreen().tap(point, pointer, button)) {
                    return true;
                }
                if (!this.gameWorld.getGameScreen().getSquareGrid().tap(point, pointer, button)) break;
                return true;
            }
        }
        return stopPropogation;
    }

    @Override
    public boolean zoom(float screenX, float screenY) {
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
        Vector2 point = this.viewport.unproject(new Vector2(x, y));
        // Deltas arrive in screen pixels and are converted to world units by the ratio of camera
        // width to screen width. For example, 480 world units over 1080 pixels turns a 90 px drag
        // into 40 units.
        float scaledDeltaX = this.viewport.getCamera().viewportWidth / this.viewport.getScreenWidth() * deltaX;
        float scaledDeltaY = this.viewport.getCamera().viewportWidth / this.viewport.getScreenWidth() * deltaY;
        boolean stopPropogation = false;
        switch (this.gameWorld.getScreen()) {
            case Game: {
                LevelScreen levelScreen = this.gameWorld.getGameScreen();
                if (levelScreen.pan(point, scaledDeltaX, scaledDeltaY)) break;
                return true;
            }
            case Map: {
                PageScroller scroller = this.gameWorld.getMapScreen().getMapPager();
                return scroller.pan(point, scaledDeltaX, scaledDeltaY);
            }
        }
        return stopPropogation;
    }

    @Override
    public boolean panStop(float screenX, float screenY, int pointer, int button) {
        Vector2 point = this.viewport.unproject(new Vector2(screenX, screenY));
        // Starts true, so a pan stop is reported as consumed on the splash screen and on the game
        // screen, whose panStop result is not used.
        boolean stopPropogation = true;
        switch (this.gameWorld.getScreen()) {
            case Map: {
                PageScroller scroller = this.gameWorld.getMapScreen().getMapPager();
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
