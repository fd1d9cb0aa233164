/*
 * Boots the game on one platform. create builds, in order, the screen manager around a GameContext
 * and the services, a FitViewport over the fixed virtual screen, the renderer and the gesture
 * input. Each frame advances the world by the frame time before the renderer draws it.
 */
package ua.dalmetix.squarepuzzle

import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.input.GestureDetector
import com.badlogic.gdx.utils.viewport.FitViewport

class SquarePuzzleGame(private val services: GameServices) : ApplicationAdapter() {
    lateinit var world: ScreenManager
        private set
    lateinit var viewport: FitViewport
        private set
    private lateinit var renderer: GameRenderer

    override fun create() {
        world = ScreenManager(GameContext(), services)
        viewport = FitViewport(GameConfig.screen.width, GameConfig.screen.height)
        // Sized at once with the camera centred, so the first frame is drawn in place.
        viewport.update(Gdx.graphics.width, Gdx.graphics.height, true)
        renderer = GameRenderer(viewport, world)
        Gdx.input.inputProcessor = GestureDetector(GameInputProcessor(world, viewport))
    }

    override fun render() {
        world.render(Gdx.graphics.deltaTime)
        renderer.render()
    }

    override fun resize(width: Int, height: Int) {
        viewport.update(width, height, true)
    }

    override fun dispose() {
        renderer.dispose()
    }
}
