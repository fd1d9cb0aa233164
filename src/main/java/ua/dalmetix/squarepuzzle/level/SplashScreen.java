/*
 * Runs the startup splash. The constructor queues assets and builds an icon, a title, a brand
 * label and, unless ads are removed, a remove-ads label, each with its own fade actions. The
 * caller must call update every frame with the frame delta. Once 4 seconds have passed and loading
 * is done, update binds the assets, fades the labels out and calls world.init a second later.
 */
package ua.dalmetix.squarepuzzle.level;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Align;

import ua.dalmetix.squarepuzzle.GameConfig;
import ua.dalmetix.squarepuzzle.ScreenManager;

public final class SplashScreen
{
    private final ScreenManager world;
    private final Label brand;
    private final Label title;
    private final Image icon;
    public Label removeAd;
    /**
     * Seconds since the closing fade began; 0 means it has not started, and update relies on that
     * to run its one-time setup.
     */
    private float fadeTime;
    private float elapsed;

    public SplashScreen(final ScreenManager gameWorld)
    {
        world = gameWorld;

        // Loading is only queued here; update drives it through the asset manager.
        gameWorld.getAssetsResource().queueAssets();

        final Label.LabelStyle style = new Label.LabelStyle();

        style.font = gameWorld.getAssetsResource().getFont();

        icon = new Image(new Texture(Gdx.files.internal("img/iconBrand.png")));

        icon.setPosition(GameConfig.Screen.getWidth() / 2f - icon.getWidth() / 2f, 950f);

        icon.getColor().a = 0f;

        // Timeline: a 2 s fade in, a 1 s hold, then a 1 s fade out, so the icon is gone at 4 s,
        // the moment update starts checking whether to leave.
        icon.addAction(
            Actions.sequence(
                Actions.alpha(0f),
                Actions.fadeIn(2f),
                Actions.delay(1f, Actions.fadeOut(1f))));

        title = new Label(
            gameWorld.getAssetsResource().getBundle().get("game_name"),
            style);

        title.setColor(Color.valueOf("#464646"));

        title.setWidth(
            GameConfig.Screen.getWidth() - GameConfig.Screen.getPadding() * 2f);

        title.setPosition(GameConfig.Screen.getWidth() / 2f - title.getWidth() / 2f, 750f);

        title.setFontScale(1.5f);

        title.setWrap(true);

        title.setAlignment(Align.center);

        title.getColor().a = 0f;


        title.addAction(
            Actions.sequence(
                Actions.alpha(0f),
                Actions.fadeIn(2f),
                Actions.delay(1f, Actions.fadeOut(1f))));





        brand = new Label(
            gameWorld.getAssetsResource().getBundle().get("brand"),
                style);

        brand.setColor(Color.valueOf("#a2a2a2"));

        // Starts at the bottom edge; the parallel moveBy lifts it 50 units over 2 s while it fades
        // in over 3 s, so it ends at y = 50.
        brand.setPosition(GameConfig.Screen.getWidth() / 2f - brand.getWidth() / 2f, 0f);

        brand.getColor().a = 0f;

        brand.addAction(
            Actions.parallel(
                Actions.alpha(0f),
                Actions.fadeIn(3f),
                Actions.moveBy(0f, 50f, 2f, Interpolation.sineOut)));




        // The "remove ads" hint is only shown while ads are still enabled.
        if (!gameWorld.getService().isAdsRemoved())
        {
            removeAd = new Label(
                gameWorld.getAssetsResource().getBundle().get("remove_ads"),
                style);

            removeAd.setColor(Color.valueOf("#464646"));

            removeAd.setWidth(
                GameConfig.Screen.getWidth() -
                    GameConfig.Screen.getPadding() * 2f -
                    50f);

            removeAd.setFontScale(0.6f);

            removeAd.setWrap(true);

            removeAd.setAlignment(Align.center);

            removeAd.setPosition(
                GameConfig.Screen.getWidth() / 2f - removeAd.getWidth() / 2f,
                450f);

            removeAd.getColor().a = 0f;

            // Waits 4 s, then fades in over 1 s, so it appears just as the icon and title finish
            // fading out.
            removeAd.addAction(
                Actions.delay(
                    4f,
                    Actions.sequence(
                        Actions.alpha(0f),
                        Actions.fadeIn(1f))));
        }


    }

    public final Label getBrand()
    {
        return brand;
    }

    public final void update(final float delta)
    {
        elapsed += delta;

        brand.act(delta);
        title.act(delta);

        if (removeAd != null) removeAd.act(delta);

        icon.act(delta);

        // After the minimum display time, wait for loading to finish, then fade out.
        if (elapsed >= 4 && world.getAssetsResource().getAssetManager().update())
        {
            // True only on the first qualifying frame, before fadeTime is increased below.
            if (fadeTime == 0)
            {
                world.getAssetsResource().bindAssets();

                brand.addAction(
                    Actions.fadeOut(1f));

                if (removeAd != null)
                {
                    removeAd.addAction(Actions.fadeOut(1f));
                }
            }

            fadeTime += delta;
        }

        // Fires about 1 s after the fade-out began, matching the 1 s fadeOut actions added above.
        if (fadeTime >= 1) world.init();
    }

    public final Label getTitle()
    {
        return title;
    }

    /**
     * Returns null when ads were already removed, since the label is then never created.
     */
    public final Label getRemoveAdLabel()
    {
        return removeAd;
    }

    public final Image getIcon()
    {
        return icon;
    }
}
