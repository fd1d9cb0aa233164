/*
 * Holds state shared across the game's screens: an AssetManager, the preferences store named
 * "setting", a font picked from the default locale's language, the I18N bundle, and the loaded
 * sounds and music. Callers must call queueAssets, let the AssetManager finish loading, then call
 * bindAssets before playSound runs, because the lateinit sound fields are assigned only there.
 * Each settings property reads its starting value from preferences, and its setter writes and
 * flushes the new value before storing it. The musicEnabled setter also plays or pauses the
 * background music once it is bound.
 */
package ua.dalmetix.squarepuzzle

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetDescriptor
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.audio.Music
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.utils.I18NBundle
import ua.dalmetix.squarepuzzle.level.LevelSelectScreen
import java.util.Locale

class GameContext {
    val assetManager = AssetManager()
    private val preferences = Gdx.app.getPreferences("setting")
    /**
     * Read from preferences on every access, so it reflects the last saveCurrentLevel; it is 1
     * when nothing has been saved.
     */
    val currentLevel: Int
        get() = preferences.getInteger("currentLevel", 1)
    /**
     * Chosen once at construction from the lowercased default-locale language code; any language
     * other than the four listed falls back to the eng font file.
     */
    val font = run {
        val language = Locale.getDefault().language.lowercase()
        when (language) {
            "ja" -> BitmapFont(Gdx.files.internal("fonts/ja.fnt"))
            "hi" -> BitmapFont(Gdx.files.internal("fonts/hi.fnt"))
            "ko" -> BitmapFont(Gdx.files.internal("fonts/ko.fnt"))
            "zh" -> BitmapFont(Gdx.files.internal("fonts/zh.fnt"))
            else -> BitmapFont(Gdx.files.internal("fonts/eng.fnt"))
        }

    }
    /**
     * Assigned from outside this class; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mapScreen: LevelSelectScreen
    lateinit private var s_click: Sound
    lateinit private var s_win: Sound
    lateinit private var s_openLvl: Sound
    lateinit private var s_setting: Sound

    lateinit private var s_swish: Sound
    /**
     * Nullable rather than lateinit, so the musicEnabled setter can run before bindAssets without
     * failing; it stays null until then.
     */
    private var m_bg: Music? = null
    lateinit private var s_snap: Sound
    lateinit private var s_collected: Sound
    lateinit private var s_reset_collected: Sound
    lateinit private var s_update_state: Sound
    lateinit private var s_lock: Sound

    val bundle: I18NBundle = I18NBundle.createBundle(Gdx.files.internal("i18n/MyBundle"))


    /**
     * Flushes at once, so the saved level persists without waiting for another write.
     */
    fun saveCurrentLevel(level: Int) {
        preferences.putInteger("currentLevel", level)
        preferences.flush()
    }

    /**
     * Matches the whole asset path exactly; a path not listed plays nothing, and nothing plays
     * while soundEnabled is false. With sound enabled, a listed path throws if bindAssets has not
     * yet assigned its field.
     */
    fun playSound(path: String) {
        if (soundEnabled) {
            when (path) {
                "sounds/click.mp3" -> s_click.play()
                "sounds/snap.mp3" -> s_snap.play()
                "sounds/swish.mp3" -> s_swish.play()
                "sounds/win.mp3" -> s_win.play()
                "sounds/openLvl.mp3" -> s_openLvl.play()
                "sounds/setting.mp3" -> s_setting.play()
                "sounds/collected.mp3" -> s_collected.play()
                "sounds/reset_collected.mp3" -> s_reset_collected.play()
                "sounds/update_state.mp3" -> s_update_state.play()
                "sounds/isLock.mp3" -> s_lock.play()
            }
        }
    }

    companion object

    /**
     * Exposed as autoSignEnabled but stored under the gameNotAutoSign key, defaulting to true.
     */
    var autoSignEnabled = preferences.getBoolean("gameNotAutoSign", true)
        set(value) {
            preferences.putBoolean("gameNotAutoSign", value)
            preferences.flush()
            field = value
        }

    var ratingEnabled = preferences.getBoolean("ratingOn", true)
        set(value) {
            preferences.putBoolean("ratingOn", value)
            preferences.flush()
            field = value

        }

    var helpEnabled = preferences.getBoolean("help", true)
        set(value) {
            preferences.putBoolean("help", value)
            preferences.flush()
            field = value

        }

    var soundEnabled = preferences.getBoolean("sound", true)
        set(value) {
            preferences.putBoolean("sound", value)
            preferences.flush()
            field = value
        }

    /**
     * Runs after the property initializers declared above it, so font and preferences are ready
     * here; musicEnabled, declared below, is initialized after this block.
     */
    init {

        // Linear filtering on the font texture smooths the glyphs when they are drawn scaled.
        val region = font.region
        region.texture.setFilter(
            Texture.TextureFilter.Linear,
            Texture.TextureFilter.Linear
        )
        // Registers the loader for LevelLoader so that the "levels" request in queueAssets has a
        // loader to handle that type.
        assetManager.setLoader(
            LevelLoader::class.java,
            LevelAssetLoader(com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver())
        )
    }

    var musicEnabled = preferences.getBoolean("music", true)
        set(value) {
            // Before bindAssets, m_bg is null, so only the preference changes; bindAssets later
            // starts playback if the saved flag is true.
            if (m_bg != null) {
                if (value) {
                    m_bg?.play()
                } else {
                    m_bg?.pause()
                }
            }
            preferences.putBoolean("music", value)
            preferences.flush()
            field = value
        }

    fun queueAssets() {
        // Only queues the loads; get calls for these paths work after the AssetManager has
        // finished loading them.
        assetManager.load(
            AssetDescriptor(
                "levels",
                LevelLoader::class.java,
                LevelAssetLoader.LevelLoaderParameter.DEFAULT
            )
        )
        assetManager.load("img/bSetting.png", Texture::class.java)
        assetManager.load("img/bSound.png", Texture::class.java)
        assetManager.load("img/bSound_off.png", Texture::class.java)
        assetManager.load("img/bMusic.png", Texture::class.java)
        assetManager.load("img/bMusic_off.png", Texture::class.java)
        assetManager.load("img/bAchieves.png", Texture::class.java)
        assetManager.load("img/bLeaderBoard.png", Texture::class.java)
        assetManager.load("img/bGame.png", Texture::class.java)
        assetManager.load("img/bGame_off.png", Texture::class.java)
        assetManager.load("img/bReset.png", Texture::class.java)
        assetManager.load("img/bInfo.png", Texture::class.java)
        assetManager.load("img/bConsent.png", Texture::class.java)
        assetManager.load("img/bExitLevel.png", Texture::class.java)
        assetManager.load("img/game_swap.png", Texture::class.java)
        assetManager.load("img/star.png", Texture::class.java)
        assetManager.load("img/score.png", Texture::class.java)
        assetManager.load("img/star_off.png", Texture::class.java)
        assetManager.load("img/help.png", Texture::class.java)
        assetManager.load("img/lock.png", Texture::class.java)
        assetManager.load("img/iLBoard.png", Texture::class.java)
        assetManager.load("img/bCrossUp.png", Texture::class.java)
        assetManager.load("img/bNextLvl.png", Texture::class.java)
        assetManager.load("img/bLBoard.png", Texture::class.java)
        assetManager.load("img/bReplay.png", Texture::class.java)
        assetManager.load("img/removeAd.png", Texture::class.java)

        // bg.mp3 is queued as Music and the effects as Sound, matching the types bindAssets later
        // requests for each path.
        assetManager.load("sounds/bg.mp3", Music::class.java)
        assetManager.load("sounds/snap.mp3", Sound::class.java)
        assetManager.load("sounds/click.mp3", Sound::class.java)
        assetManager.load("sounds/win.mp3", Sound::class.java)
        assetManager.load("sounds/openLvl.mp3", Sound::class.java)
        assetManager.load("sounds/setting.mp3", Sound::class.java)
        assetManager.load("sounds/swish.mp3", Sound::class.java)
        assetManager.load("sounds/collected.mp3", Sound::class.java)
        assetManager.load("sounds/reset_collected.mp3", Sound::class.java)
        assetManager.load("sounds/update_state.mp3", Sound::class.java)
        assetManager.load("sounds/isLock.mp3", Sound::class.java)
    }

    fun bindAssets() {
        // Looping at volume 0.1 keeps the background track quiet and continuous, and both settings
        // are applied before any play call.
        m_bg = assetManager.get("sounds/bg.mp3", Music::class.java).apply {
            setLooping(true)
            setVolume(0.1f)
        }
        s_snap = assetManager.get("sounds/snap.mp3", Sound::class.java)
        s_click = assetManager.get("sounds/click.mp3", Sound::class.java)
        s_win = assetManager.get("sounds/win.mp3", Sound::class.java)
        s_openLvl = assetManager.get("sounds/openLvl.mp3", Sound::class.java)
        s_setting = assetManager.get("sounds/setting.mp3", Sound::class.java)

        s_swish = assetManager.get("sounds/swish.mp3", Sound::class.java)
        s_collected = assetManager.get("sounds/collected.mp3", Sound::class.java)
        s_reset_collected = assetManager.get("sounds/reset_collected.mp3", Sound::class.java)
        s_update_state = assetManager.get("sounds/update_state.mp3", Sound::class.java)
        s_lock = assetManager.get("sounds/isLock.mp3", Sound::class.java)

        // Starts the music when binding only if the saved flag is on; later toggles go through the
        // musicEnabled setter.
        if (musicEnabled) {
            m_bg?.play()
        }
    }
}
