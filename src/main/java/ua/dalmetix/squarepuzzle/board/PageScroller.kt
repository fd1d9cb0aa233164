/*
 * A horizontally paged carousel of Board widgets, each page one `height` wide, driven by pan,
 * fling and tap gestures plus a per-frame update. Gestures and goToPage only set flags and timers;
 * update then runs the fling decay, the 0.3-second settle onto a page edge, or the programmatic
 * snap. Every movement goes through scroll, which shifts all item offsets, shows the views
 * overlapping the viewport and lends them one of two pooled PageCards. Each PageCard positions its
 * labels and icons from its item's offset, so it is re-laid out after each scroll. Call
 * layoutItems after all addItem calls and before any scrolling.
 */
package ua.dalmetix.squarepuzzle.board

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.utils.Array
import ua.dalmetix.squarepuzzle.GameConfig
import ua.dalmetix.squarepuzzle.GameContext
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max

class PageScroller(pos: Vector2, width: Float, height: Float, resources: GameContext) : Widget(pos, width, height) {
    /**
     * Horizontal inset added to each item's offset to get its view's x; copied from itemMargin in
     * layoutItems.
     */
    private var margin = 0f
    /**
     * Largest scroll distance, height * (items - 1), reached when the last page is aligned at
     * pos.x.
     */
    private var maxOffset = 0f
    private var minOffset = 0f
    /**
     * Scroll distance from the first page; it grows as items move left, so item offsets and this
     * value change in opposite directions.
     */
    private var offset = 0f
    /**
     * Last item in iteration order found visible by scroll, which is the rightmost visible page;
     * the settle phase decides from its left edge.
     */
    private var currentItem: ScrollItem? = null
    private var targetItem: ScrollItem? = null
    /**
     * dragging is a pan on the content, sliding a pan on the scroll bar thumb; while either is
     * set, update does not animate.
     */
    private var dragging = false
    private var sliding = false
    private var animating = false
    /**
     * Set by the first pan and cleared only when the settle phase ends, so it spans the drag, the
     * fling decay and the settle.
     */
    private var swiping = false
    /**
     * Dirty flag telling getPageIndex to recompute pageIndex from offset.
     */
    private var pageChanged = false
    private var snapping = false
    private var velocity = 0f
    private var elapsed = 0f
    private var swipeTime = 0f
    /**
     * Duration in seconds of the fling decay (at most 1) or of the goToPage snap (always 1).
     */
    private var speed = 1f
    /**
     * Item offset at which the current settle or snap animation starts; interpolation runs from
     * here to the target edge.
     */
    private var startOffset = 0f
    private var onSnapDone: Runnable? = null
    val items = Array<ScrollItem>()
    private val interpolation = Interpolation.fade
    /**
     * One-based page number, recomputed lazily by getPageIndex.
     */
    private var pageIndex = 1
    private var enabled = true
    private val context = resources
    /**
     * Pool of two cards shared by whichever items are on screen.
     */
    var cards = Array<PageCard>()
        private set
    val scrollBar: Slider

    init {
        val labelStyle = Label.LabelStyle()
        labelStyle.font = context.font
        val firstCard = PageCard(labelStyle, context)
        firstCard.setColor(Color.valueOf("#343434"))
        cards.add(firstCard)
        val secondCard = PageCard(labelStyle, context)
        secondCard.setColor(Color.valueOf("#343434"))
        cards.add(secondCard)

        // The slider is PAGE_WIDTH wide, centred under the page (pos.x + height / 2 - 300) and
        // placed 50 below pos.y.
        scrollBar = Slider(Vector2(pos.x + height / 2 - PAGE_WIDTH / 2, pos.y - 50), PAGE_WIDTH, 0)
    }

    private fun scroll(ox: Float) {
        // Once offset is outside the range, scroll moves nothing further.
        if (offset < minOffset || offset > maxOffset) return

        // The offset moves against the items; when it gets clamped the items only move by what is left
        val dist = ox * -1
        offset += dist
        var realDist = ox
        if (offset > maxOffset) {
            realDist = offset - maxOffset - dist

            offset = maxOffset
        } else if (offset < minOffset) {
            realDist = offset + minOffset - dist

            offset = minOffset
        }

        // An item counts as visible when its left or right edge lies within [pos.x, pos.x +
        // height]; at exact alignment the neighbours touching both ends also qualify.
        for (item in items) {
            item.offset += realDist
            if (pos.x <= item.offset && item.offset <= pos.x + height || pos.x <= item.offset + height && item.offset + height <= pos.x + height) {
                item.view.setVisible(true)
                item.view.pos.x = item.offset + margin
                (item.view as Board).layout()
                currentItem = item

                // A newly visible item takes the first free card; if both cards are in use, it
                // gets none and item.card stays null.
                if(item.card == null) {
                    if (!cards.get(0).isVisible()) {
                        cards.get(0).setVisible(true)
                        cards.get(0).setItem(item)
                        item.card = cards.get(0)
                    } else if (!cards.get(1).isVisible()) {
                        cards.get(1).setVisible(true)
                        cards.get(1).setItem(item)
                        item.card = cards.get(1)
                    }
                }
                item.card?.layoutLabels()
            } else {
                // Leaving the viewport returns the card to the pool, so a later visible item can
                // claim it.
                item.card?.setVisible(false)
                item.card = null
                item.view.setVisible(false)
            }
        }
        // Skipped while the user drags the thumb, so the bar does not fight the finger.
        if (!sliding) scrollBar.setThumbPercent(offset / maxOffset * 100f)
    }

    fun goToPage(page: Int) {
        // Pages are one-based; an out-of-range page or the current one does not animate and just
        // runs and clears any pending callback.
        if (1 <= page && items.size >= page && page != getPageIndex()) {
            elapsed = 0f
            speed = 1f
            targetItem = items.get(page - 1)
            startOffset = targetItem!!.offset
            // Input stays off until the snap in update finishes.
            enabled = false
            animating = true
            snapping = true
        } else onSnapDone?.run().let { onSnapDone = null }
    }

    /**
     * The callback runs after the snap completes, or at once if goToPage has nothing to animate.
     */
    fun goToPageThen(page: Int, runPost: Runnable) {
        onSnapDone = runPost
        goToPage(page)
    }

    fun addItem(view: Widget) {
        view.setVisible(false)
        // The item's index is its position at insertion time.
        items.add(ScrollItem(view, items.size))
    }

    override fun pan(point: Vector2, dx: Float, dy: Float): Boolean {
        // Once a thumb drag has started it continues even after the pointer leaves the bar.
        if ((sliding || scrollBar.contains(point.x, point.y)) && enabled) {
            sliding = true
            swiping = true
            // Thumb movement is scaled to content distance; with maxOffset 2160 and freeWidth 400,
            // a 10-unit thumb move scrolls 54.
            scroll(scrollBar.moveThumb(dx) * (maxOffset / scrollBar.freeWidth))
            return true
        }
        if ((dragging || contains(point.x, point.y)) && enabled) {
            dragging = true
            swiping = true
            scroll(dx)
            return true
        }
        return false
    }

    override fun fling(point: Vector2, velocityX: Float, velocityY: Float, pointer: Int): Boolean {
        if (contains(point.x, point.y) && enabled) {
            velocity = velocityX
            // Fast flings decay over a full second with a sound; slower ones decay over |v| / 1500
            // seconds, e.g. 750 gives 0.5.
            speed = if (abs(velocityX) > 1500) {
                context.playSound("sounds/swish.mp3")
                1f
            } else {
                abs(velocityX) / 1500f
            }
            elapsed = 0f
            swipeTime = 0f
            // Decay only runs in update while swiping is set, which only pan sets.
            animating = true
            return true
        }
        return false
    }

    override fun touchDown(point: Vector2, pointer: Int, button: Int): Boolean {
        return false
    }

    var isEnabled
        get() = enabled
        set(enabled) {
        this.enabled = enabled
    }

    override fun panStop(point: Vector2, pointer: Int, button: Int): Boolean {
        if ((dragging || sliding) && enabled) {
            // Requires currentItem, which layoutItems sets; the settle starts from this item's
            // present offset.
            startOffset = currentItem!!.offset
            swipeTime = 0f
            // Since speed never exceeds 1, elapsed = 1 sends update straight to the settle phase
            // unless a later fling resets elapsed to 0.
            elapsed = 1f
            dragging = false
            sliding = false
            animating = true
            return true
        }
        return false
    }

    fun update(delta: Float) {
        cards.get(0).act(delta)
        cards.get(1).act(delta)
        // The else-if below belongs to the inner if (swiping), so a snap also needs animating and
        // no drag, and a swipe in progress takes precedence over it.
        if (animating && !dragging && !sliding) if (swiping) {
            if (elapsed >= speed) {
                val current = currentItem!!
                // If the rightmost visible page's left edge is left of the viewport centre, it
                // eases to pos.x; otherwise it eases to pos.x + height, revealing the page before
                // it. With pos.x 0 and height 1080, an offset of 600 goes to 1080.
                if (current.offset < pos.x + height / 2) {
                    val currentPos = startOffset + interpolation.apply(swipeTime / 0.3f) * (pos.x - startOffset)
                    // Scrolling by the difference between the eased target and the current offset
                    // moves every item by the same amount.
                    scroll(currentPos - current.offset)
                    // swipeTime is checked before it is incremented, so the last frame is drawn at
                    // or past 0.3 seconds.
                    if (swipeTime >= 0.3f) {
                        animating = false
                        swiping = false
                        pageChanged = true
                        velocity = 0f
                    }
                    swipeTime += delta
                } else {
                    val currentPos = startOffset + interpolation.apply(swipeTime / 0.3f) * (pos.x + height - startOffset)
                    scroll(currentPos - current.offset)
                    if (swipeTime >= 0.3f) {
                        animating = false
                        swiping = false
                        pageChanged = true
                        velocity = 0f
                    }
                    swipeTime += delta
                }
            } else {
                // Fling decay: the step shrinks linearly with elapsed time, e.g. with speed 0.5
                // and elapsed 0.25 the item moves at half the fling velocity.
                scroll((speed - elapsed) / speed * (velocity * delta))
                elapsed = elapsed + delta
                // Tracks where the decay leaves the item so the settle begins from there.
                startOffset = currentItem!!.offset
            }
        } else if (snapping) {
            val currentPos = startOffset + Interpolation.swing.apply(elapsed / speed) * (pos.x - startOffset)
            scroll(currentPos - targetItem!!.offset)
            if (elapsed >= speed) {
                // Final exact step removes any rounding left by the interpolation.
                scroll(pos.x - targetItem!!.offset)
                snapping = false
                enabled = true
                animating = false
                pageChanged = true
                onSnapDone?.run().let { onSnapDone = null }
            }
            elapsed += delta
        }
    }

    override fun tap(point: Vector2, pointer: Int, button: Int): Boolean {
        if (scrollBar.contains(point.x, point.y)) {
            goToPage(scrollBar.indexAt(point.x, point.y))
            return true
        }
        return false
    }

    fun getPageIndex(): Int {
        if (pageChanged) {
            pageChanged = false
            // Rounds offset to the nearest page: height 1080 and offset 1700 give floor(2240 /
            // 1080) + 1 = 3.
            pageIndex = floor((offset + height / 2) / height).toInt() + 1
        }
        return pageIndex
    }

    fun layoutItems() {
        // With no items nothing is laid out and currentItem stays null.
        if (items.size == 0) return
        margin = itemMargin
        maxOffset = height * (items.size - 1)
        currentItem = items.get(0)

        items.get(0).view.pos.y = pos.y
        items.get(0).offset = pos.x
        // Each page's span equals the widget's height, and offsets are spaced by it, so item i
        // starts at pos.x + i * height.
        items.get(0).width = height
        items.get(0).view.setVisible(true)
        items.get(0).view.pos.x = items.get(0).offset + margin
        // Only the first page is shown at once and bound to card 0; the rest stay hidden until
        // scroll reveals them.
        items.get(0).card = cards.get(0)
        val board = items.get(0).view as Board
        cards.get(0).nameLabel.setText(board.title)
        cards.get(0).setItem(items.get(0))
        cards.get(0).layoutLabels()
        cards.get(0).setVisible(true)
        (items.get(0).view as Board).layout()
        scrollBar.setItemCount(items.size)
        // width becomes the widest of the current width and all item views.
        width = max(items.get(0).view.width, width)
        if (items.size > 1) {
            for (i in 1 until items.size) {
                items.get(i).view.pos.y = pos.y
                items.get(i).offset = items.get(i - 1).offset + items.get(i - 1).width
                items.get(i).width = height
                width = max(items.get(i).view.width, width)
            }
        }

        updateScrollBar()
    }

    fun updateScrollBar() {
        // With a single item the bar states are left untouched.
        if (items.size > 1) {
            for ((i, item) in items.withIndex()) {
                val composite = item.asComposite()
                scrollBar.setItemState(
                        i, when {
                    // isWon is tested first, so a board both won and solved gets state 0.
                    composite.isWon() -> 0
                    composite.isSolved() -> 2
                    else -> 1
                }
                )
            }
        }
    }

    fun isMoving(): Boolean {
        // True from the first pan through the end of the settle, or for the whole goToPage snap.
        return swiping || snapping
    }

    fun nextPage() {
        // Past the last page nothing moves; only a pending callback runs.
        goToPage(getPageIndex() + 1)
    }

    /**
     * offset is the page's left edge x on screen; width is set to the scroller's height by
     * layoutItems.
     */
    class ScrollItem constructor(val view: Widget, private val index: Int) {
        var offset = 0f
        var width = 0f
        var card: PageCard? = null

        fun asComposite(): Board {
            return view as Board
        }
    }

    class PageCard(labelStyle: Label.LabelStyle, res: GameContext) {
        lateinit var scrollItem: ScrollItem
        private var visible = false
        private var nameX = 0f
        private var lockX = 0f
        private var starX = 0f
        private var locked = false
        private val resources = res
        val nameLabel = Label("Test", labelStyle)
        private val pointsLabel = Label("0", labelStyle)

        val progressLabel = Label("0/6", labelStyle)
        private val lockIcon = Image(res.assetManager.get("img/lock.png", Texture::class.java))
        val starIcon = Image(res.assetManager.get("img/star.png", Texture::class.java))
        val scoreIcon = Image(res.assetManager.get("img/score.png", Texture::class.java))

        companion object {}

        init {
            // The lock icon sits just below the vertical centre of the screen; name at the top and
            // score row at y 50 are fixed.
            lockIcon.setY(GameConfig.Screen.height / 2f - lockIcon.getHeight() * 0.3f)
            scoreIcon.setY(50f)
            nameLabel.setY(1060f)
            pointsLabel.setY(50f)
        }

        /**
         * The caller draws each card twice, once with lockedPass true and once false, so locked
         * and unlocked parts land in their own passes.
         */
        fun draw(batch: Batch, lockedPass: Boolean, parentAlpha: Float) {
            if (visible) {
                // The lock icon is drawn in its own pass; star and progress are drawn in both passes
                if (lockedPass) {
                    if (locked) lockIcon.draw(batch, parentAlpha)
                } else {
                    if (!locked) {
                        scoreIcon.draw(batch, parentAlpha)
                        pointsLabel.draw(batch, parentAlpha)
                        nameLabel.draw(batch, parentAlpha)
                    }
                }
                starIcon.draw(batch, parentAlpha)
                progressLabel.draw(batch, parentAlpha)
            }
        }

        fun setColor(color: Color) {
            nameLabel.setColor(color)
            progressLabel.setColor(color)
            pointsLabel.setColor(color)
        }

        fun setVisible(visible: Boolean) {
            this.visible = visible
        }

        /**
         * Must be called before layoutLabels, since scrollItem is lateinit; a won board switches
         * the card to its locked layout.
         */
        fun setItem(item: ScrollItem) {
            this.scrollItem = item
            this.locked = item.asComposite().isWon()
            if (locked) fillLockedLabels() else fillLabels()
        }

        fun act(delta: Float) {
            lockIcon.act(delta)
            scoreIcon.act(delta)
            starIcon.act(delta)
            pointsLabel.act(delta)
            progressLabel.act(delta)
            nameLabel.act(delta)
        }

        fun isVisible(): Boolean {
            return visible
        }

        fun isLocked(): Boolean {
            return locked
        }

        fun refresh() {
            // Cards that never received an item are skipped.
            if (this::scrollItem.isInitialized) {
                this.locked = scrollItem.asComposite().isWon()
                if (locked) fillLockedLabels() else fillLabels()
                layoutLabels()
            }
        }

        /**
         * Positions are relative to the item's offset, so this runs after every scroll to keep the
         * card on its page.
         */
        fun layoutLabels() {
            val current = scrollItem
            if (locked) {
                lockIcon.setX(current.offset + lockX)
                starIcon.setX(current.offset + starX)
                // In the locked layout the progress text sits 50 right of the star, the pair
                // centred by starX.
                progressLabel.setX(starIcon.getX() + starIcon.getWidth() + 50f)
            } else {
                nameLabel.setX(current.offset + nameX)
                pointsLabel.setX(current.offset + 130f)
                // Progress is right-aligned 50 inside the page's right edge, with the star 15 to
                // its left.
                progressLabel.setX(current.offset + current.width - progressLabel.getWidth() - 50f)
                starIcon.setX(progressLabel.getX() - starIcon.getWidth() - 15)
                scoreIcon.setX(current.offset + 50f)
            }
        }

        fun runPulse() {
            // Growing by 50 while moving by -25 keeps the icon centred; the second half undoes
            // both, so after 1 second the icon is back to its size and place.
            lockIcon.addAction(
                    Actions.sequence(
                            Actions.parallel(Actions.sizeBy(50f, 50f, 0.5f, Interpolation.bounceOut),
                                    Actions.moveBy(-25f, -25f, 0.5f, Interpolation.bounceOut)),
                            Actions.parallel(Actions.sizeBy(-50f, -50f, 0.5f, Interpolation.swingOut),
                                    Actions.moveBy(25f, 25f, 0.5f, Interpolation.swingOut))
                    )
            )
        }

        private fun fillLabels() {
            val board = scrollItem.view as Board
            val stats = board.getStats()
            nameLabel.setText(board.title)
            // stats[1] of stats[0] forms the progress text and stats[2] the points.
            val progress = "%d/%d".format(stats[1], stats[0])
            progressLabel.setText(progress)
            pointsLabel.setText(stats[2].toString())
            // Resets the enlarged star and font scales that fillLockedLabels may have applied.
            starIcon.setScale(1f)
            progressLabel.setFontScale(1f)
            nameLabel.setWidth(nameLabel.getPrefWidth())
            pointsLabel.setWidth(pointsLabel.getPrefWidth())
            progressLabel.setWidth(progressLabel.getPrefWidth())
            progressLabel.setHeight(progressLabel.getPrefHeight())
            // Centres the name on the page: page width 1080 and label width 300 give 390.
            nameX = scrollItem.width / 2f - nameLabel.getWidth() / 2f
            starIcon.setY(50f)
            progressLabel.setY(50f)
        }

        private fun fillLockedLabels() {
            // Locked progress compares the map screen's progressCount with this board's
            // starThreshold.
            val progress = "%d/%d".format(resources.mapScreen.progressCount, scrollItem.asComposite().starThreshold)
            progressLabel.setText(progress)
            starIcon.setScale(1.5f)
            progressLabel.setFontScale(1.8f)
            progressLabel.setWidth(progressLabel.getPrefWidth())
            progressLabel.setHeight(progressLabel.getPrefHeight())
            lockX = scrollItem.width / 2f - lockIcon.getWidth() / 2f
            // The star row is placed 100 below the lock icon's bottom edge.
            starIcon.setY(lockIcon.getY() - starIcon.getHeight() - 100f)
            progressLabel.setY(starIcon.getY())
            // Centres the star, a 50 gap and the label as one group: width 1080, star 64 and label
            // 100 give 433.
            starX = scrollItem.width / 2f - (starIcon.getWidth() + progressLabel.getWidth() + 50f) / 2f
        }
    }

    companion object {
        /**
         * Copied into margin by layoutItems.
         */
        private var itemMargin = 50f
        /**
         * Width of the scroll bar slider.
         */
        private const val PAGE_WIDTH = 600f
    }
}
