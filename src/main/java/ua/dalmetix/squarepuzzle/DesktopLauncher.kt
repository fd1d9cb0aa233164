/*
 * Opens the game on desktop in a portrait window and passes it the desktop platform services.
 */
package ua.dalmetix.squarepuzzle

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration

object DesktopLauncher {
    @JvmStatic
    fun main(args: Array<String>) {
        val config = Lwjgl3ApplicationConfiguration()
        config.setTitle("Square Puzzle")
        // 450 by 800 keeps the 9:16 shape of the 720 by 1280 virtual screen.
        config.setWindowedMode(450, 800)
        config.setForegroundFPS(60)
        Lwjgl3Application(SquarePuzzleGame(DesktopServices()), config)
    }
}
