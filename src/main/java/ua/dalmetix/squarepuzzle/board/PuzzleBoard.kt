/*
 * Runs a sliding-tile puzzle board: a rows-by-cols grid of Progress cells where a whole row or
 * column is dragged or flung and wraps around, and each cell's step value is compared with a
 * solution grid. touchDown picks a cell, the first pan event locks the axis, pan moves the line
 * with the finger, and fling sets a glide speed. slideRow and slideColumn move the line, show a
 * wrap-around preview in tempSquare and rotate the grid arrays when a cell leaves the board. Once
 * dragging stops, update glides, pushes the line to an edge, lays out the grid again and counts a
 * move. Horizontal extents use height and vertical extents use width throughout, for the board and
 * every cell; initGrid must run before layout, touch or update code.
 */
package ua.dalmetix.squarepuzzle.board

import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.utils.Array
import com.badlogic.gdx.utils.Json
import com.badlogic.gdx.utils.JsonValue
import ua.dalmetix.squarepuzzle.GameContext
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class PuzzleBoard(pos: Vector2, width: Float, height: Float) : Widget(pos, width, height), Json.Serializable {

    /**
     * True while tempSquare is placed as the wrap-around preview; slideRow and slideColumn test it
     * so only one preview is placed at a time, and clear it when a cell snaps to the other end.
     */
    var tempActive = false
        private set

    private var moving = false
    private var dragging = false
    private var verticalSwipe = false
    private var horizontalSwipe = false
    private var animating = false

    /**
     * 0 means the preview sits before index 0 showing the last cell, 1 means it sits after the
     * last cell showing the first, and -1 means the preview was released; update follows
     * tempSquare only while this is 0.
     */
    private var slideDirection = 0
    private var swapSource: Progress? = null

    constructor() : this(Vector2(1f, 1f), 0f, 50f)

    constructor(array: com.badlogic.gdx.utils.Array<IntArray>) : this(Vector2(1f, 1f), 0f, 50f) {
        initGrid(array)
    }

    /**
     * Set in touchDown; its current field is passed as the row index to slideRow and its max field
     * as the column index to slideColumn.
     */
    private lateinit var selected: Progress
    lateinit var tempSquare: Progress
    lateinit var soundPlayer: GameContext

    var level = 0
        private set
    var world = 0
        private set
    var stage = 0
        private set
    var stars = 3
    var steps = 0
    var solved = false
    var enabled = false
        private set
    var menuOpen = false
        private set
    /**
     * Only a solved board earns stars, so an unfinished level reports 0 whatever the step count.
     */
    val earnedStars: Int
        get() {
            return if (solved) stars
            else 0
        }

    /**
     * Called once per finished slide from update; for example the 19th move keeps 3 stars, the
     * 20th drops to 2 and the 51st drops to 1.
     */
    private fun onMoveMade() {
        steps++
        stars = when {
            steps < 20 -> 3
            steps in 20..50 -> 2
            else -> 1
        }
        for (listener in listeners) {
            listener.onStep()
        }
    }

    fun setLevelInfo(level: Int, world: Int, stage: Int) {
        this.level = level
        this.world = world
        this.stage = stage
    }

    /**
     * Saves only each cell's step value in grid order plus the score fields; read expects the same
     * keys.
     */
    override fun write(json: Json) {
        val gridValues = com.badlogic.gdx.utils.Array<IntArray>()
        for (aGrid in grid) {
            val vals = IntArray(aGrid.size)
            for (i in vals.indices) {
                vals[i] = aGrid[i].step
            }
            gridValues.add(vals)
        }

        json.writeValue("gameGrid", gridValues)
        json.writeValue("stars", stars)
        json.writeValue("steps", steps)
        json.writeValue("isFin", solved)
        json.writeValue("swap", swapsLeft)
    }

    override fun read(json: Json, jsonData: JsonValue) {
        solved = jsonData.get("isFin").asBoolean()
        steps = jsonData.get("steps").asInt()
        stars = jsonData.get("stars").asInt()
        swapsLeft = jsonData.get("swap").asInt()

        // initGrid rebuilds every cell and tempSquare from the saved steps with placeholder
        // positions and sizes, which layoutBoard then sets.
        val savedGrid = json.readValue(com.badlogic.gdx.utils.Array::class.java, IntArray::class.java, jsonData.get("gameGrid")) as com.badlogic.gdx.utils.Array<IntArray>
        initGrid(savedGrid)
    }

    fun toggleMenu() {
        menuOpen = !menuOpen
        // The three menu widgets are created on the first opening only and reused afterwards;
        // layoutBoard sizes them while menuOpen is true.
        if (menuOpen && menuButtons.size < 1) {
            menuButtons.add(Widget(pos.cpy(), 10f, 10f))
            menuButtons.add(Widget(pos.cpy(), 10f, 10f))
            menuButtons.add(Widget(pos.cpy(), 10f, 10f))
        }

        layoutBoard()
    }

    interface StepListener {
        fun onStep()
    }

    interface FinishListener {
        fun onFinished()
    }

    /**
     * Called when a shrink animation ends; setEnabledAnimated only replaces it when given a
     * non-null listener, so a null argument keeps the old one.
     */
    private var finishCallback: FinishListener? = null
    val menuButtons = Array<Widget>()
    val listeners = Array<StepListener>()

    fun clearFinishCallback() {
        finishCallback = null
    }

    companion object {
        /**
         * Board units per second for the final push in update, applied as moveSpeed * delta.
         */
        private const val moveSpeed = 300f
    }

    /**
     * Gap that the grow animation reaches; gap itself is animated between 0 and this value.
     */
    private var targetGap = 10f
    private var gap = 0f

    var rows = 0
        private set
    var cols = 0
        private set

    /**
     * Elapsed time of the current glide or grow/shrink animation, compared with animDuration;
     * fling presets it so weaker flings glide for less time.
     */
    private var progress = 0f
    private var flingY = 0f
    private var flingX = 0f
    private var maxFling = 3500f
    private var animDuration = 1f

    private var growing = false
    private var shrinking = false
    /**
     * Spent by trySwap; shuffle sets it back to 5.
     */
    var swapsLeft = 5
        private set

    /**
     * Moves every cell of one row by delta along x; the cell at index 0 and the last cell are
     * tested against the board's left edge pos.x and right edge pos.x + height.
     */
    fun slideRow(delta: Float, row: Int) {
        val first = grid[row][grid[row].size - 1]
        val next = grid[row][0]

        // When the last cell starts to leave on the right, the preview appears to the left of
        // index 0 showing the last cell's step; when cell 0 leaves on the left, it appears after
        // the last cell showing cell 0's step.
        if (first.pos.x + first.height - gap > pos.x + height && !tempActive) {
            tempSquare.pos.x = next.pos.x - gap - next.height
            tempSquare.pos.y = next.pos.y
            tempSquare.step = first.step
            slideDirection = 0
            tempActive = true
        } else if (next.pos.x - gap < pos.x && !tempActive) {
            tempSquare.pos.x = first.pos.x + gap + first.height
            tempSquare.pos.y = first.pos.y
            tempSquare.step = next.step
            slideDirection = 1
            tempActive = true // we now have a temp square to the left, so dont paint another
        }

        // A cell that is fully outside the board jumps to the opposite end, and the row array is
        // rotated to match, so array order always follows screen order.
        if (first.pos.x > pos.x + height) {
            soundPlayer.playSound("sounds/snap.mp3")
            first.pos.x = next.pos.x - gap - next.height
            grid[row].insert(0, grid[row].removeIndex(grid[row].size - 1))
            tempActive = false
        } else if (next.pos.x + next.height < pos.x) {
            soundPlayer.playSound("sounds/snap.mp3")
            next.pos.x = first.pos.x + gap + first.height
            // The index size - 1 is computed before removeIndex shrinks the row, so it equals the
            // new size and the removed cell is appended at the end.
            grid[row].insert(grid[row].size - 1, grid[row].removeIndex(0))
            tempActive = false
        } else if (slideDirection == 0 && next.pos.x + gap < pos.x) { // HORIZONTAL RIGHT TO LEFT
            tempActive = false
            slideDirection = -1
        } else if (slideDirection == 1) { // moving left so temp is still active
            if (first.pos.x + first.height > pos.x + height) {
                tempActive = false
                slideDirection = -1
            }
        }

        // The preview moves by the same delta as the row so it stays attached to it.
        tempSquare.pos.x = tempSquare.pos.x + delta
        for (sq in grid[row]) {
            sq.pos.x = sq.pos.x + delta
        }
    }

    /**
     * Same scheme as slideRow along y, using width as the vertical extent; row 0 holds the lowest
     * y and the last row the highest.
     */
    fun slideColumn(delta: Float, column: Int) {
        val first = grid[grid.size - 1][column]
        val next = grid[0][column]

        // draw a temp square so it looks like its wrapping around
        if (first.pos.y + first.width - gap > pos.y + width && !tempActive) {
            tempSquare.pos.y = next.pos.y - gap - next.width
            tempSquare.pos.x = next.pos.x
            tempSquare.max = next.max
            tempSquare.current = next.current
            tempSquare.step = first.step
            slideDirection = 0
            tempActive = true
        } else if (next.pos.y + gap < pos.y && !tempActive) {
            tempSquare.pos.y = first.pos.y + gap + first.width
            tempSquare.pos.x = first.pos.x
            tempSquare.max = first.max
            tempSquare.current = first.current
            tempSquare.step = next.step
            slideDirection = 1
            tempActive = true // we now have a temp square to the left, so dont paint another
        }

        // The top cell left above pos.y + width, so it moves below row 0, and the loop shifts each
        // cell up one row index, giving row 0 the old top cell.
        if (first.pos.y > pos.y + width) {
            soundPlayer.playSound("sounds/snap.mp3")
            first.pos.y = next.pos.y - gap - next.width
            val fCell = grid[grid.size - 1][column]
            for (i in grid.size - 1 downTo 0) {
                if (i == 0) {
                    grid[i].removeIndex(column)
                    grid[i].insert(column, fCell)
                    break
                }
                grid[i].removeIndex(column)
                grid[i].insert(column, grid[i - 1][column])
            }
            tempActive = false
        } else if (next.pos.y + next.width < pos.y) {
            soundPlayer.playSound("sounds/snap.mp3")
            next.pos.y = first.pos.y + gap + first.width
            val fCell = grid[0][column]
            // Opposite case: row 0's cell moved above the top, each row takes the cell of the row
            // above it, and the last row receives the old row 0 cell.
            for (i in 0 until grid.size) {
                if (i == grid.size - 1) {
                    grid[i].removeIndex(column)
                    grid[i].insert(column, fCell)
                    break
                }
                grid[i].removeIndex(column)
                grid[i].insert(column, grid[i + 1][column])
            }
            val lC = grid[grid.size - 1].removeIndex(column)
            val fC = grid[0].removeIndex(column)
            grid[grid.size - 1].insert(column, lC)
            grid[0].insert(column, fC)
            tempActive = false
        } else if (slideDirection == 0 && next.pos.y + gap < pos.y) { // VERTICAL RIGHT TO LEFT
            tempActive = false
            slideDirection = -1
        } else if (slideDirection == 1) { // moving left so temp is still active
            if (first.pos.y + first.height > pos.y + width) {
                tempActive = false
                slideDirection = -1
            }
        }

        tempSquare.pos.y = tempSquare.pos.y + delta
        for (i in 0 until grid.size) {
            grid[i][column].pos.y = grid[i][column].pos.y + delta
        }
    }

    /**
     * While dragging on an enabled board the selected line follows the finger: rows take deltaX,
     * columns take -deltaY.
     */
    override fun pan(point: Vector2, deltaX: Float, deltaY: Float): Boolean {
        return if (dragging && enabled) {
            when {
                verticalSwipe -> slideColumn(-deltaY, selected.max)
                horizontalSwipe -> slideRow(deltaX, selected.current)
            }

            if (!horizontalSwipe && !verticalSwipe) {
                // The first pan event only picks the axis, by the larger delta; for example deltaX
                // 5 and deltaY -2 pick horizontal. The axis stays locked until update clears the
                // flag when the move ends.
                if (abs(deltaX) > abs(deltaY)) horizontalSwipe = true else verticalSwipe = true
            }

            true
        } else
            false
    }

    /**
     * Sets enabled at once but animates the gap: growing takes 0.8 s and shrinking 0.4 s;
     * animating blocks touchDown and fling until update finishes.
     */
    fun setEnabledAnimated(enabled: Boolean, finish: FinishListener?) {
        if (finish != null)
            finishCallback = finish
        progress = 0f
        if (enabled) {
            animDuration = 0.8f
            growing = true
            shrinking = false
        } else {
            animDuration = 0.4f
            shrinking = true
            growing = false
        }
        this.enabled = enabled
        moving = true
        animating = true
    }

    /**
     * Stores the velocity clamped to ±maxFling, with y negated like the pan delta, and only when
     * no grow/shrink animation runs.
     */
    override fun fling(point: Vector2, velocityX: Float, velocityY: Float, button: Int): Boolean {
        if (!animating && contains(point.x, point.y)) {
            flingX = if (velocityX > 0) min(abs(velocityX), maxFling) else min(abs(velocityX), maxFling) * -1
            flingY = if (-velocityY > 0) min(abs(-velocityY), maxFling) else min(abs(-velocityY), maxFling) * -1
            // A stronger fling starts progress lower and so glides longer: velocityX 1750 gives
            // progress 0.5, half a second of glide when animDuration is 1; 3500 or more gives the
            // full second, and 0 skips straight to the final push.
            progress = 1 - max(abs(flingX), abs(flingY)) / maxFling

            return true
        }
        return false
    }

    /**
     * Outer array is rows, inner arrays are cells; slideRow and slideColumn reorder these arrays,
     * and layoutSquares then reassigns positions by index.
     */
    var grid = Array<Array<Progress>>()

    /**
     * Finds the touched row, then the touched column inside it, and makes that cell the drag
     * target; returns true for any point on an enabled board while no animation runs.
     */
    override fun touchDown(point: Vector2, pointer: Int, button: Int): Boolean {
        if (!animating && contains(point.x, point.y)) {
            if (!enabled) return false
            for (row in 0 until grid.size) {
                // Row bounds built with the board's axis convention: width is the vertical extent
                // (cell plus gap), height spans from the first cell's x to the right side of the
                // last cell.
                val checkRect = Widget(Vector2(grid[row][0].pos.x, grid[row][0].pos.y), gap + grid[row][grid[row].size - 1].width, grid[row][grid[row].size - 1].pos.x - grid[row][0].pos.x + grid[row][grid[row].size - 1].height)

                if (checkRect.contains(point.x, point.y)) {
                    for (i in 0 until grid[row].size) {
                        // Column bounds: width spans from row 0 to the top of the last row, and
                        // height is one cell plus gap; the point is tested shifted by -gap.
                        val r = Widget(Vector2(grid[0][i].pos.x, grid[0][i].pos.y), grid[grid.size - 1][i].pos.y - grid[0][i].pos.y + grid[grid.size - 1][i].width, grid[grid.size - 1][i].width + gap)

                        if (r.contains(point.x - gap, point.y - gap)) {
                            if (::selected.isInitialized) {
                                var stay = false

                                if (selected.max != grid[row][i].max) {
                                    if (verticalSwipe)
                                        stay = true
                                }

                                if (selected.current != grid[row][i].current) {
                                    if (horizontalSwipe)
                                        stay = true
                                }

                                // touching another line during a swipe resets the board layout
                                if (stay) {
                                    layoutBoard()
                                    if (verticalSwipe)
                                        tempSquare.pos.x = grid[row][i].pos.x
                                    else if (horizontalSwipe)
                                        tempSquare.pos.y = grid[row][i].pos.y
                                }
                            }

                            selected = grid[row][i]
                            selected.setProgress(row, i)

                            dragging = true
                            moving = true

                            break
                        }
                    }
                }
            }

            // Drag-and-release glides use a one-second duration, whatever the last grow/shrink
            // animation set.
            animDuration = 1f

            return true
        }

        return false
    }

    /**
     * Ending the drag hands the line over to update, which finishes the glide and push.
     */
    override fun panStop(point: Vector2, pointer: Int, button: Int): Boolean {
        if (dragging) {
            dragging = false
            return true
        }
        return false
    }

    /**
     * The first tap marks a cell and shrinks it by 10 units on each side, returning false while a
     * second tap is pending; the second tap exchanges the two step values, restores the marked
     * cell and returns true.
     */
    fun trySwap(pointX: Float, pointY: Float): Boolean {
        if(swapsLeft > 0) {
            for (row in grid) {
                for (sq in row) {
                    if (sq.contains(pointX, pointY)) {
                        if (swapSource == null) {
                            swapSource = sq

                            sq.pos.x += 10f
                            sq.pos.y += 10f
                            sq.height -= 20
                            sq.width -= 20
                            return false
                        } else {
                            // Tapping the marked cell again undoes the mark without using a swap.
                            if (sq !== swapSource) swapsLeft--

                            val step = sq.step

                            sq.step = swapSource!!.step
                            swapSource!!.step = step

                            swapSource!!.pos.x -= 10f
                            swapSource!!.pos.y -= 10f
                            swapSource!!.height += 20f
                            swapSource!!.width += 20f
                            swapSource = null
                            return true
                        }
                    }
                }
            }
        }
        // Also reached when no swaps are left or the point misses every cell.
        return true
    }

    /**
     * Undoes the shrink from trySwap's first tap; does nothing when no cell is marked.
     */
    fun cancelSwap() {
        if (swapSource != null) {
            // back to normal
            swapSource!!.pos.x = swapSource!!.pos.x - 10f
            swapSource!!.pos.y = swapSource!!.pos.y - 10f
            swapSource!!.height += 20f
            swapSource!!.width += 20f
            swapSource = null
        }
    }

    fun onTouchCancel(point: Vector2, pointer: Int, button: Int): Boolean {
        if (dragging) {
            dragging = false
            return true
        }
        return false
    }

    /**
     * Runs only after the finger is up; the states are tested in order: horizontal slide, vertical
     * slide, grow, shrink.
     */
    fun update(delta: Float) {
        if (moving && !dragging) {
            if (horizontalSwipe) {
                if (progress >= animDuration) {
                    // scroll until screen out of bounds
                    val sq = if (slideDirection == 0) tempSquare else grid[selected.current][0]
                    // True when more than half of the reference cell lies left of the board, e.g.
                    // pos.x 0, size 100, sq.pos.x -60 gives 40 < 50; the row then slides left
                    // until that cell is fully out.
                    if (sq.pos.x + sq.height < pos.x + sq.height / 2) {
                        // slide negative
                        slideRow(-moveSpeed * delta, selected.current)
                        if (sq.pos.x + sq.height + gap <= pos.x) {
                            layoutSquares()
                            horizontalSwipe = false
                            moving = false
                            tempActive = false
                            flingX = 0f
                            onMoveMade()
                        }
                    } else {
                        // slide positive
                        slideRow(moveSpeed * delta, selected.current)
                        // Reduces to sq.pos.x > pos.x: the row slides right until the reference
                        // cell's left side passes the board's left edge.
                        if (sq.pos.x + sq.height > pos.x + sq.height) {
                            layoutSquares()
                            horizontalSwipe = false
                            moving = false
                            tempActive = false
                            flingX = 0f
                            onMoveMade()
                        }
                    }
                } else {
                    // the nearer it is to progress == duration, the slower it gets
                    slideRow(((animDuration - progress) / animDuration) * (flingX * delta), selected.current)
                    progress += delta
                }
            } else if (verticalSwipe) {
                if (progress >= animDuration) { // VERTICAL
                    // scroll until screen out of bounds
                    val sq = if (slideDirection == 0) tempSquare else grid[0][selected.max]
                    if (sq.pos.y + sq.width < pos.y + sq.width / 2) {
                        // slide negative
                        slideColumn(-moveSpeed * delta, selected.max)
                        if (sq.pos.y + sq.width + gap <= pos.y) {
                            layoutSquares()
                            verticalSwipe = false
                            moving = false
                            tempActive = false
                            flingY = 0f
                            onMoveMade()
                        }
                    } else {
                        // slide positive
                        slideColumn(moveSpeed * delta, selected.max)
                        if (sq.pos.y + sq.width > pos.y + sq.width) {
                            layoutSquares()
                            verticalSwipe = false
                            tempActive = false
                            moving = false
                            flingY = 0f
                            onMoveMade()
                        }
                    }
                } else {
                    slideColumn((animDuration - progress) / animDuration * (flingY * delta), selected.max)
                    progress += delta
                }
            } else if (growing) {
                // p is taken before progress advances, so the eased gap lags one frame and the
                // final frame sets targetGap directly.
                val p = progress / animDuration
                progress += delta

                // Size before this frame's gap change, so pos can shift by half the growth and the
                // board stays centred.
                val tempWid = (grid[0][0].width + gap) * rows - gap
                val tempHei = (grid[0][0].height + gap) * cols - gap
                gap = Interpolation.exp5Out.apply(0f, targetGap, p)

                if (progress >= animDuration) {
                    gap = targetGap
                    growing = false
                    moving = false
                    animating = false
                }

                // Board size follows the cell size: cells 100, 4 rows and gap 10 give width (100 +
                // 10) * 4 - 10 = 430.
                width = (grid[0][0].width + gap) * rows - gap
                height = (grid[0][0].height + gap) * cols - gap

                pos.y -= (width - tempWid) / 2f
                pos.x -= (height - tempHei) / 2f

                layoutSquares()
            } else if (shrinking) {
                val p = progress / animDuration
                progress += delta

                // The gap eases from targetGap down to 0; the finish listener runs once the gap
                // reaches 0.
                gap = Interpolation.exp10Out.apply(targetGap, 0f, p)

                if (progress >= animDuration) {
                    gap = 0f
                    shrinking = false
                    moving = false
                    animating = false

                    if (finishCallback != null)
                        finishCallback!!.onFinished()
                }

                val tempWid = (grid[0][0].width + gap) * rows - gap
                val tempHei = (grid[0][0].height + gap) * cols - gap

                // Moving pos by half of the lost size keeps the shrinking board centred before
                // width and height are reduced.
                pos.x += (height - tempHei) / 2f
                pos.y += (width - tempWid) / 2f
                width = tempWid
                height = tempHei

                layoutSquares()
            }
        }
    }

    /**
     * Needs at least one row; cols is taken from row 0. Each call builds new cells and a new
     * tempSquare with placeholder 5x5 sizes.
     */
    fun initGrid(array: com.badlogic.gdx.utils.Array<IntArray>) {
        rows = array.size
        cols = array[0].size
        grid.clear()

        for (i in 0 until rows) {
            grid.add(Array())

            for (k in 0 until cols) {
                val square = Progress(Vector2(1f, 1f), 5f, 5f)
                square.setProgress(i, k)
                square.step = array[i][k]
                grid[i].add(square)
            }
        }
        tempSquare = Progress(Vector2(10f, 10f), 5f, 5f)
    }

    /**
     * Sets positions only, keeping cell sizes and the current gap; used after slides and during
     * grow/shrink so each cell sits at its array slot.
     */
    fun layoutSquares() {
        var y = pos.y
        for (i in 0 until grid.size) {
            var x = pos.x
            for (k in 0 until grid[i].size) {
                grid[i][k].pos.set(x, y)
                grid[i][k].setProgress(i, k)
                x += grid[i][k].height + gap
            }
            y += grid[i][0].width + gap
        }
    }

    fun layoutBoard() {
        // Cell size makes cols cells plus gaps fill the board's horizontal extent: height 430, gap
        // 10 and 4 cols give (430 - 30) / 4 = 100.
        val wid = (height - gap * (cols - 1)) / cols

        var y = pos.y
        for (i in 0 until grid.size) {
            var x = pos.x
            for (k in 0 until grid[i].size) {
                grid[i][k].pos.set(x, y)
                grid[i][k].height = wid
                grid[i][k].width = wid
                grid[i][k].setProgress(i, k)
                x += grid[i][k].height + gap
            }
            y += grid[i][0].width + gap
        }
        tempSquare.height = wid
        tempSquare.width = wid

        // - gap to take off padding at bottom
        width = y - pos.y - gap
        pos.y = y - width - gap

        if (menuOpen) {
            // The menu buttons share the board height minus 90 units: height 390 gives three
            // 100-unit buttons starting 35 units in, 10 units apart, centred vertically.
            val avail = height - 20f * 3.5f - 20f
            val per = avail / 3f
            var x = pos.x + 35f
            val y = pos.y + width / 2.0f - per / 2.0f
            for (menuButton in menuButtons) {
                menuButton.pos.x = x
                menuButton.pos.y = y
                menuButton.width = per
                menuButton.height = per
                x += per + 10f
            }
        }
    }

    /**
     * Expected step value per cell, indexed like grid; checkSolved reads it at every grid index,
     * so it needs at least the grid's dimensions.
     */
    var solution = com.badlogic.gdx.utils.Array<IntArray>()

    /**
     * Resets the score and swaps before mixing; each of the 17 random pairs may pick the same cell
     * twice, so fewer cells may change.
     */
    fun shuffle() {
        swapsLeft = 5
        stars = 3
        steps = 0
        solved = false
        var row1: Int
        var col1: Int
        var row2: Int
        var col2: Int
        for (i in 0..16) {
            row1 = MathUtils.random(0, rows - 1)
            col1 = MathUtils.random(0, cols - 1)
            row2 = MathUtils.random(0, rows - 1)
            col2 = MathUtils.random(0, cols - 1)
            val step = grid[row1][col1].step
            grid[row1][col1].step = grid[row2][col2].step
            grid[row2][col2].step = step
        }
    }

    /**
     * Returns false at the first cell whose step differs from the solution; only a full match sets
     * solved, and nothing here clears it.
     */
    fun checkSolved(): Boolean {
        for (i in 0 until grid.size) {
            for (k in 0 until grid[i].size) {
                val sq = grid[i][k]
                if (sq.step != solution[i][k])
                    return false
            }
        }
        solved = true
        return true
    }
}
