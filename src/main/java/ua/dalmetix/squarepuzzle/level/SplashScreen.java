package ua.dalmetix.squarepuzzle.level;

import com.badlogic.gdx.g.a.a.a_2;
import com.badlogic.gdx.g.a.b.e;
import com.badlogic.gdx.g.a.b.h;
import com.badlogic.gdx.g_2;
import com.badlogic.gdx.graphics.b;
import com.badlogic.gdx.graphics.m;
import com.badlogic.gdx.math.f;

import ua.dalmetix.squarepuzzle.GameConfig;
import ua.dalmetix.squarepuzzle.ScreenManager;

public final class SplashScreen
{
    private final ScreenManager world;
    private final h brand;
    private final h title;
    private final e icon;
    public h removeAd;
    private float fadeTime;
    private float elapsed;

    public SplashScreen(final ScreenManager gameWorld)
    {
        world = gameWorld;

        gameWorld.getAssetsResource().load();

        final h.a_2 style = new h.a_2();

        style.a = gameWorld.getAssetsResource().getFont();

        icon = new e(new m(g_2.e.b("img/iconBrand.png")));

        icon.a(GameConfig.Screen.getWidth() / 2f - icon.n() / 2f, 950f);

        icon.z().M = 0f;

        icon.a(
            a_2.a(
                a_2.a(0f),
                a_2.c(2f),
                a_2.a(1f, a_2.b(1f))));

        title = new h(
            (CharSequence) gameWorld.getAssetsResource().getStrings().a("game_name"),
            style);

        title.a(b.a("#464646"));

        title.d(
            GameConfig.Screen.getWidth() - GameConfig.Screen.getPadding() * 2f);

        title.a(GameConfig.Screen.getWidth() / 2f - title.n() / 2f, 750f);

        title.j(1.5f);

        title.b(true);

        title.e(1);

        title.z().M = 0f;


        title.a(
            a_2.a(
                a_2.a(0f),
                a_2.c(2f),
                a_2.a(1f, a_2.b(1f))));





        brand = new h(
            (CharSequence)gameWorld.getAssetsResource().getStrings().a("brand"),
                style);

        brand.a(b.a("#a2a2a2"));

        brand.a(GameConfig.Screen.getWidth() / 2f - brand.n() / 2f, 0f);

        brand.z().M = 0f;

        brand.a(
            a_2.b(
                a_2.a(0f),
                a_2.c(3f),
                a_2.b(0f, 50f, 2f, f.z)));




        // The "remove ads" hint is only shown while ads are still enabled.
        if (!gameWorld.getService().isAdsRemoved())
        {
            removeAd = new h(
                (CharSequence) gameWorld.getAssetsResource().getStrings().a("remove_ads"),
                style);

            removeAd.a(b.a("#464646"));

            removeAd.d(
                GameConfig.Screen.getWidth() -
                    GameConfig.Screen.getPadding() * 2f -
                    50f);

            removeAd.j(0.6f);

            removeAd.b(true);

            removeAd.e(1);

            removeAd.a(
                GameConfig.Screen.getWidth() / 2f - removeAd.n() / 2f,
                450f);

            removeAd.z().M = 0f;

            removeAd.a(
                a_2.a(
                    4f,
                    a_2.a(
                        a_2.a(0f),
                        a_2.c(1f))));
        }


    }

    public final h getBrand()
    {
        return brand;
    }

    public final void update(final float delta)
    {
        elapsed += delta;

        brand.a(delta);
        title.a(delta);

        if (removeAd != null) removeAd.a(delta);

        icon.a(delta);

        // After the minimum display time, wait for loading to finish, then fade out.
        if (elapsed >= 4 && world.getAssetsResource().getManager().a())
        {
            if (fadeTime == 0)
            {
                world.getAssetsResource().onLoaded();

                brand.a(
                    a_2.b(1f));

                if (removeAd != null)
                {
                    removeAd.a(a_2.b(1f));
                }
            }

            fadeTime += delta;
        }

        if (fadeTime >= 1) world.init();
    }

    public final h getTitle()
    {
        return title;
    }

    public final h getRemoveAdLabel()
    {
        return removeAd;
    }

    public final e getIcon()
    {
        return icon;
    }
}
