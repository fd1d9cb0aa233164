/*
 * Holds the splash, level-select and level screens, tracks which one is current, and runs that
 * screen's update each frame. It starts on the splash screen with only the splash screen built.
 * init must run before the map or game screen is shown, since it creates both, loads the levels
 * and switches to the map.
 */
package ua.dalmetix.squarepuzzle;

import ua.dalmetix.squarepuzzle.level.LevelScreen;
import ua.dalmetix.squarepuzzle.level.LevelSelectScreen;
import ua.dalmetix.squarepuzzle.level.SplashScreen;

public final class ScreenManager {
    public LevelSelectScreen mapScreen;
    public LevelScreen gameScreen;
    private final GameServices service;
    private final GameContext assetsResource;
    private final SplashScreen splashScreen;
    private ScreenType screen;

    public final GameServices getService() {
        return this.service;
    }

    public final void render(float delta) {
        switch (this.screen) {
            case SplashScreen: {
                this.splashScreen.update(delta);
                break;
            }
            case Map: {
                this.mapScreen.update(delta);
                break;
            }
            case Game: {
                this.gameScreen.update(delta);
            }
        }
    }

    public final void setScreen(ScreenType value) {
        // Every switch made here is reported to the services under a fixed name; the initial
        // splash state set in the constructor is never reported.
        this.screen = value;
        switch (value) {
            case SplashScreen: {
                this.service.trackScreen("splashScreen");
                break;
            }
            case Map: {
                this.service.trackScreen("mapScreen");
                break;
            }
            case Game: {
                this.service.trackScreen("gameScreen");
            }
        }
    }

    public final GameContext getAssetsResource() {
        return this.assetsResource;
    }

    public final LevelSelectScreen getMapScreen() {
        return this.mapScreen;
    }

    public final LevelScreen getGameScreen() {
        return this.gameScreen;
    }

    public final SplashScreen getSplashScreen() {
        return this.splashScreen;
    }

    public final ScreenType getScreen() {
        return this.screen;
    }

    public final void init() {
        this.mapScreen = new LevelSelectScreen(this, this.assetsResource);
        // The map screen and its levels come first, then the level screen, and only then the
        // switch to Map, so render never updates a screen that is still null.
        this.mapScreen.loadLevels();
        this.gameScreen = new LevelScreen(this, this.assetsResource);
        this.setScreen(ScreenType.Map);
    }

    public ScreenManager(GameContext assetsResource, GameServices service) {
        this.service = service;
        this.assetsResource = assetsResource;
        this.splashScreen = new SplashScreen(this);
        this.screen = ScreenType.SplashScreen;
    }

    public enum ScreenType {
        SplashScreen,
        Game,
        Map
    }

}
