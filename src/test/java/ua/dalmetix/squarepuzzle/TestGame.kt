package ua.dalmetix.squarepuzzle

import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.input.GestureDetector
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.scenes.scene2d.Actor
import org.mockito.Mockito
import org.mockito.invocation.InvocationOnMock
import java.io.File
import java.lang.reflect.Proxy
import java.nio.IntBuffer

/**
 * The game as the desktop launcher starts it, on libGDX's headless backend: the application class with
 * the desktop services, and a GestureDetector over GameInputProcessor fed with gestures in world
 * coordinates. Only the GPU's GL is stood in for, answering that its shaders compile.
 */
class TestGame(fresh: Boolean = true) {
    /** The names of the GameServices calls the game made, in order. */
    val calls = mutableListOf<String>()
    val game: SquarePuzzleGame
    val input: GestureDetector
    val world: ScreenManager
        get() = game.world

    init {
        if (fresh) {
            // The headless backend keeps external files and preferences under the home directory.
            File(System.getProperty("user.home"), "levels").deleteRecursively()
            File(System.getProperty("user.home"), ".prefs").deleteRecursively()
        }
        MathUtils.random.setSeed(1) // repeatable shuffles
        val config = HeadlessApplicationConfiguration()
        // With no update loop, only step advances frames.
        config.updatesPerSecond = -1
        // An empty application, used only to set up libGDX's globals.
        HeadlessApplication(object : ApplicationAdapter() {}, config)
        // Shader and program status queries report success by writing 1 into the buffer. glCreate
        // calls return 1 as a non-zero handle, and all else answers with defaults.
        val gl = Mockito.mock(GL20::class.java) { call: InvocationOnMock ->
            val status = call.arguments.getOrNull(1)
            if (call.method.name.endsWith("iv") && (status == GL20.GL_COMPILE_STATUS || status == GL20.GL_LINK_STATUS)) {
                (call.arguments[2] as IntBuffer).put(0, 1)
            }
            if (call.method.name.startsWith("glCreate")) 1 else Mockito.RETURNS_DEFAULTS.answer(call)
        }
        Gdx.gl = gl
        Gdx.gl20 = gl
        val desktop = DesktopServices()
        // Records each service call's name, then forwards the call to the desktop services.
        val services = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GameServices::class.java)) { _, method, args ->
            calls += method.name
            method.invoke(desktop, *(args ?: arrayOf()))
        } as GameServices
        game = SquarePuzzleGame(services)
        game.create()
        // Resized to the world size, so the coordinates the tests use land on the screens as
        // given.
        game.resize(GameConfig.screen.width.toInt(), GameConfig.screen.height.toInt())
        // A separate detector, so the test feeds it events directly rather than through Gdx.input.
        input = GestureDetector(GameInputProcessor(game.world, game.viewport))
    }

    /** Runs the game for the given time at 60 frames a second, drawing each frame. */
    fun step(seconds: Float = 0.5f) {
        var time = 0f
        while (time < seconds) {
            // The world gets a fixed 1/60 s tick; game.render then draws the frame.
            world.render(1 / 60f)
            game.render()
            time += 1 / 60f
        }
    }

    /** Runs the splash until the map is open. */
    fun toMap(): TestGame {
        var time = 0f
        // Allows up to 10 s of game time for the splash, then 2.5 s for the map to settle.
        while (world.screen != ScreenManager.ScreenType.Map && time < 10f) {
            step(0.1f)
            time += 0.1f
        }
        step(2.5f)
        return this
    }

    /** Dismisses the first-run tutorial with a tap beside it. */
    fun skipTutorial(): TestGame {
        // The top right corner lies outside the tutorial's page.
        tap(700f, 1270f)
        step(1.5f)
        return this
    }

    fun tap(actor: Actor) = tap(actor.x + actor.width / 2, actor.y + actor.height / 2)

    // the camera flips y against the height of the headless graphics, which is 0
    private fun screenY(y: Float) = -y - 1

    fun tap(x: Float, y: Float) {
        input.touchDown(x, screenY(y), 0, 0)
        input.touchUp(x, screenY(y), 0, 0)
        step(0.1f)
    }

    fun drag(x: Float, y: Float, toX: Float, toY: Float) {
        input.touchDown(x, screenY(y), 0, 0)
        for (i in 1..10) {
            // Ten moves, one frame apart, so the detector sees a pan. A 150 px drag moves 15 px a
            // frame; the final 2 s let the slide settle.
            input.touchDragged(x + (toX - x) * i / 10, screenY(y + (toY - y) * i / 10), 0)
            step(1 / 60f)
        }
        input.touchUp(toX, screenY(toY), 0, 0)
        step(2f)
    }
}
