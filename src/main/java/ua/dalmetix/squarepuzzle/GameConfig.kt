package ua.dalmetix.squarepuzzle

/**
 * The virtual screen the game is laid out in: one portrait world, which the viewport shows whole.
 */
object GameConfig {
    @JvmField
    val Screen = Area(720f, 1280f)
    @JvmField
    val screen = Screen

    class Area(val width: Float, val height: Float) {
        val x = 0f
        val left = x
        val right = x + width
        val centerX = x + width / 2f
        val margin = 0f
        val padding = 40f
    }
}
