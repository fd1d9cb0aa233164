/*
 * Runs the level map screen. It builds one Board per level into a PageScroller and turns touches
 * into puzzle selection, settings toggles and tutorial steps. It also animates the moves between
 * the map and the game. All timed animations share stageTime and stageDuration: each starter
 * resets that pair and raises one flag (introPlaying, puzzleZoomingIn, puzzleZoomingOut,
 * winShowing, buttonsSliding), and update advances whichever flags are set, once per frame. A
 * usual round runs onTouch, selectPuzzle, zoom in, game screen, leavePuzzle, zoom out, then
 * solveNextSquare or completeStage, sometimes followed by the win sequence. The reset and tutorial
 * paths read levels, which only loadLevels sets.
 */
package ua.dalmetix.squarepuzzle.level

import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Array as GdxArray
import ua.dalmetix.squarepuzzle.GameConfig
import ua.dalmetix.squarepuzzle.GameContext
import ua.dalmetix.squarepuzzle.GameServices
import ua.dalmetix.squarepuzzle.LevelLoader
import ua.dalmetix.squarepuzzle.ScreenManager
import ua.dalmetix.squarepuzzle.board.Board
import ua.dalmetix.squarepuzzle.board.HelpOverlay
import ua.dalmetix.squarepuzzle.board.PageScroller
import ua.dalmetix.squarepuzzle.board.PuzzleBoard

/**
 * Construction stores the instance in resources.mapScreen, builds every button and the pager, and
 * leaves the 2-second intro fade ready to run on the first update.
 */
class LevelSelectScreen(mGameWorld: ScreenManager, assetsResource: GameContext) {
    private val gameWorld: ScreenManager = mGameWorld
    val resources: GameContext = assetsResource

    /**
     * True from selectPuzzle until the zoom-out finishes; while it is set, update stops advancing
     * the pager and the idle button animations.
     */
    var puzzleSelected = false
        private set
    private var puzzleZoomingIn = false
    /**
     * Starts true, so the first update calls run the fade using the 2-second duration set in init;
     * resetFlags clears it early if a puzzle is selected or settings are opened first.
     */
    var introPlaying = true
        private set
    /**
     * Set by showWin and cleared after the third win phase; the two stage flags below pick the
     * phase: neither set means fade, winStageOne means the winProgress count-down, winStageTwo
     * means card animations.
     */
    var winShowing = false
        private set
    private var winStageOne = false
    private var winStageTwo = false

    private var puzzleZoomingOut = false
    private var buttonsSliding = false
    private var settingsOpen = false

    /**
     * Blocks map-tile selection in handleTouch. selectPuzzle sets it, and it is cleared only by
     * completeStage, by solveNextSquare when it falls through to the next page, or at the end of
     * the win sequence.
     */
    private var inputLocked = false
    /**
     * Stored by leavePuzzle and read when the zoom-out ends: true goes on to solveNextSquare,
     * false to completeStage.
     */
    private var returnToLevels = false

    val gameServices: GameServices = gameWorld.service

    /**
     * Overlay alpha driven by the current animation: 1 to 0 during the intro, 0 to 1 while zooming
     * in, 1 to 0 while zooming out and in the first win phase.
     */
    var fadeAlpha = 0f
        private set
    /**
     * Set to 1 by showWin and counted down linearly to 0 during the second win phase.
     */
    var winProgress = 0f
        private set

    /**
     * Shared by all animations, and every starter writes its own value: 2 s for the intro and the
     * first win phase, 1 s for the later win phases, 0.5 s for zooms and the settings slide.
     */
    private var stageDuration = 0.5f
    private var stageTime = 0f

    /**
     * Running total built by recountProgress; leavePuzzle compares it with the 30, 100, 200 and
     * 411 achievement thresholds.
     */
    var progressCount = 0
        private set

    /**
     * Solved-map count that must be exceeded before an ad is shown. leavePuzzle raises it by 2
     * each time, so from 4 ads come at 5, 7, 9 solved maps, but only while resources.ratingEnabled
     * stays true, and the ad callback sets that to false.
     */
    private var adThreshold = 4

    /**
     * levels is set by loadLevels, and selectedPuzzle and selectedMap by selectPuzzle; leavePuzzle
     * and the zoom branches of update read them, so they must follow a selection.
     */
    lateinit var levels: LevelLoader
    lateinit var selectedPuzzle: PuzzleBoard
    lateinit var selectedMap: PageScroller.ScrollItem

    /**
     * Snapshots taken in selectPuzzle before play so results can be compared after leaving.
     * mapSolved is checked against the board's isSolved to catch the map turning solved,
     * startScore (stars, or 0 if unsolved) against the new stars, and startState against steps.
     */
    private var mapSolved = false
    private var startScore = 0
    private var startState = 0

    /**
     * Nine slide targets after layoutButtons(8, …): index 0 is the collapsed spot at screen height
     * plus 15, and indexes 1 to 8 are the open rows of the eight settings buttons in the order
     * update uses.
     */
    private val buttonPositions: GdxArray<Vector2> = GdxArray()
    /**
     * swingIn is used for the zoom in both directions.
     */
    private val interpolation: Interpolation = Interpolation.swingIn
    /**
     * startBounds holds the puzzle's target rect in the game area and endBounds its tile rect on
     * the map. Both keep the puzzle width in the height field and its height in the width field,
     * and update reads them back swapped the same way.
     */
    private val startBounds = Rectangle()
    private val endBounds = Rectangle()
    lateinit var removeAdButton: Image
    val settingButton: Image
    val soundButton: Image
    val musicButton: Image
    val achievementsButton: Image
    val leaderboardButton: Image
    val gameButton: Image
    val infoButton: Image
    val resetButton: Image
    val consentButton: Image
    val mapPager: PageScroller
    val tutorial: HelpOverlay

    init {
        resources.mapScreen = this

        // The remove-ads button exists only while ads are active, and each later use sits behind
        // the same isAdsRemoved check.
        if (!gameServices.isAdsRemoved()) {
            removeAdButton = Image(resources.assetManager.get("img/removeAd.png", Texture::class.java))
            // Placed 30 units from the right edge and 130 below the top, with a centred origin so
            // the endless pulse between 1.05 and 0.95 (2 s per step) scales around its middle.
            removeAdButton.setPosition(GameConfig.screen.width - removeAdButton.getWidth() - 30f, GameConfig.screen.height - 130f)
            removeAdButton.setOrigin(Align.center)
            removeAdButton.addAction(Actions.forever(
                    Actions.sequence(
                            Actions.scaleTo(1.05f, 1.05f, 2f, Interpolation.swingOut),
                            Actions.scaleTo(0.95f, 0.95f, 2f, Interpolation.swingOut)
                    )
            ))
        }


        settingButton = Image(resources.assetManager.get("img/bSetting.png", Texture::class.java))
        // Idle wobble that rotates +5° then −5°, one second each, forever; it advances only while
        // the idle block at the end of update runs.
        settingButton.setPosition(GameConfig.screen.margin + 30f, GameConfig.screen.height - 130f)
        settingButton.setOrigin(Align.center)
        settingButton.addAction(Actions.forever(
                Actions.sequence(
                        Actions.rotateBy(5f, 1f, Interpolation.swingOut),
                        Actions.rotateBy(-5f, 1f, Interpolation.swingOut)
                )
        ))

        // The sound, music and game buttons pick their on or off texture from the current settings
        // so they match on open; handleTouch swaps them later.
        soundButton = Image(resources.assetManager.get(if (resources.soundEnabled) "img/bSound.png" else "img/bSound_off.png", Texture::class.java))
        musicButton = Image(resources.assetManager.get(if (resources.musicEnabled) "img/bMusic.png" else "img/bMusic_off.png", Texture::class.java))
        achievementsButton = Image(resources.assetManager.get("img/bAchieves.png", Texture::class.java))
        leaderboardButton = Image(resources.assetManager.get("img/bLeaderBoard.png", Texture::class.java))
        // A centred origin makes the pulse added on tap scale around the middle.
        gameButton = Image(resources.assetManager.get(if (gameWorld.service.isGameEnabled()) "img/bGame.png" else "img/bGame_off.png", Texture::class.java))
        gameButton.setOrigin(Align.center)

        infoButton = Image(resources.assetManager.get("img/bInfo.png", Texture::class.java))
        resetButton = Image(resources.assetManager.get("img/bReset.png", Texture::class.java))
        consentButton = Image(resources.assetManager.get("img/bConsent.png", Texture::class.java))
        // Eight settings buttons. The setting button's Y is the top reference and the music
        // button's height is the row step, so rows are spaced by one button height plus 10.
        layoutButtons(8, settingButton.getY(), musicButton.getHeight())
        // all settings buttons start hidden at the collapsed position
        soundButton.setPosition(buttonPositions.get(0).x, buttonPositions.get(0).y)
        musicButton.setPosition(buttonPositions.get(0).x, buttonPositions.get(0).y)
        achievementsButton.setPosition(buttonPositions.get(0).x, buttonPositions.get(0).y)
        leaderboardButton.setPosition(buttonPositions.get(0).x, buttonPositions.get(0).y)
        gameButton.setPosition(buttonPositions.get(0).x, buttonPositions.get(0).y)
        infoButton.setPosition(buttonPositions.get(0).x, buttonPositions.get(0).y)
        resetButton.setPosition(buttonPositions.get(0).x, buttonPositions.get(0).y)
        consentButton.setPosition(buttonPositions.get(0).x, buttonPositions.get(0).y)

        // Pager origin at (margin, 220), spanning to screen width minus margin, with the shared
        // context passed last.
        mapPager = PageScroller(
                Vector2(
                        GameConfig.screen.margin,
                        220f
                ), 0f,
                GameConfig.screen.width - GameConfig.screen.margin,
                resources
        )

        // With introPlaying already true, these start the intro: the overlay fades from 1 to 0
        // over 2 seconds.
        stageDuration = 2f
        fadeAlpha = 1f

        tutorial = HelpOverlay(resources)
        // While the help overlay is up the pager stays disabled; handleTutorialTouch calls
        // showPager when help is dismissed.
        if (tutorial.isHelpShown) {
            hidePager(true)
        }
    }

    /**
     * Starts the win sequence. Over 4 seconds in total, update drives fadeAlpha from 1 to 0 over
     * the 2-second first phase, then winProgress over 1 s, then card animations over 1 s.
     */
    private fun showWin() {
        fadeAlpha = 0f
        winProgress = 1f
        stageTime = 0f
        stageDuration = 2f
        resources.playSound("sounds/win.mp3")
        winShowing = true
        winStageOne = false
        winStageTwo = false
        // The pager stays disabled, and inputLocked stays as selectPuzzle left it, until the last
        // win phase re-enables both.
        mapPager.isEnabled = false

        // During the tutorial a win unlocks achievement 0 and moves help to page 12.
        if (tutorial.isHelpShown) {
            gameServices.unlockAchievement(0)
            tutorial.showPage(12, 3)
        }
    }

    /**
     * Runs when a zoom-out ends with returnToLevels false. The board's current isSolved is
     * compared with the snapshot from selection, so the win plays only when this puzzle changed
     * it; otherwise cards are refreshed and input is released.
     */
    private fun completeStage() {
        val selectedLevel = selectedMap.view as Board
        if (selectedLevel.isSolved != mapSolved) {
            showWin()
        } else {
            for (card in mapPager.cards) {
                card.refresh()
            }
            inputLocked = false
        }

    }

    // Opens the next unsolved square after the current one, wrapping to the start of the map
    private fun solveNextSquare() {
        val lvl = selectedMap.view as Board
        val start = selectedPuzzle.world
        val rowCount = lvl.rows.size
        // Rows are scanned from index rowCount − world − 1 downward; e.g. 5 rows and world 1 start
        // at row 3, then 2, 1, 0. In that first row scanning starts at the current stage column,
        // so the current square is checked too and reopened if still unsolved.
        val row = rowCount - start - 1
        for (j in row downTo 0) {
            val sqr = if (row == j) selectedPuzzle.stage else 0
            for (k in sqr until lvl.rows.get(j).size) {
                if (!lvl.rows.get(j).get(k).solved) {
                    selectPuzzle(lvl.rows.get(j).get(k))
                    return
                }
            }
        }

        // The second, full pass runs only when the map's solved state did not change; it goes from
        // the last row to the first, each from column 0, and a change shows the win instead. If no
        // pass finds an unsolved square, the pager moves on and input is released.
        if (lvl.isSolved == mapSolved) {
            for (j in lvl.rows.size - 1 downTo 0) {
                for (k in 0 until lvl.rows.get(j).size) {
                    if (!lvl.rows.get(j).get(k).solved) {
                        selectPuzzle(lvl.rows.get(j).get(k))
                        return
                    }
                }
            }
        } else {
            showWin()
            return
        }
        mapPager.nextPage()
        inputLocked = false
    }

    private fun showPager() {
        mapPager.isEnabled = true
    }

    /**
     * Each card's updateWon gets the total so far, and only cards that return false add their
     * total. Example: totals 10, 20 and 30 with the middle card returning true give 40.
     */
    private fun recountProgress() {
        progressCount = 0
        for (item in mapPager.items) {
            val card = item.asComposite()
            if (!card.updateWon(progressCount)) {
                progressCount += card.total
            }
        }
    }

    // Index 0 is the collapsed position, the rest are stacked below the given top edge
    private fun layoutButtons(size: Int, start: Float, distance: Float) {
        // A size of 1 or less leaves the list empty. Example: start 1000 and distance 100 put
        // index 1 at 890 and index 2 at 780, each later row 110 lower; size 8 yields indexes 0 to
        // 8.
        if (size > 1) {
            buttonPositions.add(Vector2(GameConfig.screen.margin + 15f, GameConfig.screen.height + 15f))
            buttonPositions.add(Vector2(buttonPositions.get(0).x, start - distance - 10f))
            for (i in 0 until size - 1) {
                buttonPositions.add(
                        Vector2(
                                buttonPositions.get(0).x,
                                buttonPositions.get(i + 1).y - distance - 10f
                        )
                )
            }
        }
    }

    private fun selectPuzzle(puzzle: PuzzleBoard) {
        // Clears any running intro, win or settings slide, because the zoom reuses the shared
        // stage timer.
        resetFlags()
        inputLocked = true
        mapPager.isEnabled = false
        puzzleSelected = true
        selectedPuzzle = puzzle
        // Map items are indexed by the puzzle's level field; the snapshots below feed the
        // comparisons in leavePuzzle.
        selectedMap = mapPager.items.get(selectedPuzzle.level)
        // The banner is hidden only when the map card's selected value is non-zero.
        if (selectedMap.asComposite().selected != 0) {
            gameServices.hideBanner()
        }
        mapSolved = (selectedMap.view as Board).isSolved
        startScore = if (selectedPuzzle.solved) selectedPuzzle.stars else 0
        startState = selectedPuzzle.steps
        // fit the puzzle into the game area keeping its aspect ratio and centre it
        val bounds = gameWorld.gameScreen.layout
        var offsetY = 0f
        var offsetX = 0f
        // Example: with bounds.width 600, a 6-row by 4-column puzzle takes the first branch, so
        // startBounds.height = 600, startBounds.width = 600 / 6 * 4 = 400 and offsetX =
        // (bounds.height − 400) / 2. The other branch does the same with bounds.height as the
        // base.
        if (puzzle.rows > puzzle.cols) {
            startBounds.height = bounds.width
            startBounds.width = startBounds.height / puzzle.rows * puzzle.cols
            offsetY = 0f
            offsetX = (bounds.height - startBounds.width) / 2
        } else {
            startBounds.width = bounds.height
            startBounds.height = startBounds.width / puzzle.cols * puzzle.rows
            offsetY = (bounds.width - startBounds.height) / 2
            offsetX = 0f
        }
        startBounds.x = offsetX + bounds.pos.x
        startBounds.y = offsetY + bounds.pos.y
        // Tile rectangle the zoom starts from and returns to, stored with width and height
        // exchanged like startBounds.
        endBounds.set(
                selectedPuzzle.pos.x,
                selectedPuzzle.pos.y,
                selectedPuzzle.height,
                selectedPuzzle.width
        )

        fadeAlpha = 0f
        stageTime = 0f
        stageDuration = 0.5f
        resources.playSound("sounds/openLvl.mp3")
        // update now zooms over 0.5 s and fades the overlay from 0 to 1; the switch to the game
        // screen happens on its last frame.
        puzzleZoomingIn = true
    }

    /**
     * Disables the pager so it ignores scrolling; init calls it while help is shown.
     */
    private fun hidePager(now: Boolean) {
        mapPager.isEnabled = false
    }

    /**
     * Returns true when the touch is consumed. With settings open every touch is consumed: a
     * button acts, and anything else closes the panel. With settings closed it tests, in order,
     * the settings button, the remove-ads button, a card's star or progress label and then a map
     * tile; false means nothing was hit.
     */
    private fun handleTouch(pos: Vector2, pointer: Int, button: Int): Boolean {
        if (settingsOpen) {
            if (TouchArea.contains(soundButton, pos.x, pos.y)) {
                resources.playSound("sounds/click.mp3")
                resources.soundEnabled = !resources.soundEnabled
                if (resources.soundEnabled) {
                    // The drawable's region is pointed at the other texture in place rather than
                    // replacing the drawable.
                    val drawable = soundButton.drawable as TextureRegionDrawable
                    drawable.region.setRegion(
                            resources.assetManager.get(
                                    "img/bSound.png",
                                    Texture::class.java
                            )
                    )
                } else {
                    val drawable = soundButton.drawable as TextureRegionDrawable
                    drawable.region.setRegion(
                            resources.assetManager.get(
                                    "img/bSound_off.png",
                                    Texture::class.java
                            )
                    )
                }
            } else if (TouchArea.contains(musicButton, pos.x, pos.y)) {
                resources.playSound("sounds/click.mp3")
                resources.musicEnabled = !resources.musicEnabled
                if (resources.musicEnabled) {
                    val drawable = musicButton.drawable as TextureRegionDrawable
                    drawable.region.setRegion(
                            resources.assetManager.get(
                                    "img/bMusic.png",
                                    Texture::class.java
                            )
                    )
                } else {
                    val drawable = musicButton.drawable as TextureRegionDrawable
                    drawable.region.setRegion(
                            resources.assetManager.get(
                                    "img/bMusic_off.png",
                                    Texture::class.java
                            )
                    )
                }
            } else if (TouchArea.contains(achievementsButton, pos.x, pos.y)) {
                gameWorld.service.showAchievements()
            } else if (TouchArea.contains(leaderboardButton, pos.x, pos.y)) {
                gameWorld.service.showLeaderboard()
            } else if (TouchArea.contains(gameButton, pos.x, pos.y)) {
                resources.playSound("sounds/click.mp3")
                // The endless pulse is removed only by the callback handed to the service, which
                // swaps the texture, clears the pulse, resets the scale and stores the auto
                // sign-in choice.
                gameButton.addAction(
                        Actions.forever(
                                Actions.sequence(
                                        Actions.scaleTo(1.1f, 1.1f, 0.5f),
                                        Actions.scaleTo(0.9f, 0.9f, 0.5f)
                                )
                        )
                )
                if (gameWorld.service.isGameEnabled()) {
                    gameWorld.service.disableGame(
                            Runnable {
                                gameButton.setDrawable(
                                        TextureRegionDrawable(
                                                resources.assetManager.get(
                                                        "img/bGame_off.png",
                                                        Texture::class.java
                                                )
                                        )
                                )
                                gameButton.clearActions()
                                gameButton.setScale(1f)
                                resources.autoSignEnabled = false
                            }
                    )
                } else {
                    gameWorld.service.enableGame(
                            Runnable {
                                gameButton.setDrawable(
                                        TextureRegionDrawable(
                                                resources.assetManager.get(
                                                        "img/bGame.png",
                                                        Texture::class.java
                                                )
                                        )
                                )
                                gameButton.clearActions()
                                gameButton.setScale(1f)
                                resources.autoSignEnabled = true
                            },
                            null
                    )
                }
            } else if (TouchArea.contains(infoButton, pos.x, pos.y)) {
                resources.playSound("sounds/click.mp3")
                // Jumps to page 1 and disables the pager once there, then shows the tutorial and
                // logs the event.
                mapPager.goToPageThen(
                        1,
                        Runnable {
                            mapPager.isEnabled = false
                        }
                )
                tutorial.show()
                gameServices.logEvent("help", "run", "")
            } else if (TouchArea.contains(resetButton, pos.x, pos.y)) {
                resources.playSound("sounds/click.mp3")
                // Reports progress to id 21, calls levels.saveAllGrids, recomputes progressCount
                // and returns the pager to page 1 with a refreshed scroll bar and cards.
                gameServices.reportProgress(21, 1)
                levels.saveAllGrids()
                recountProgress()
                mapPager.goToPage(1)
                mapPager.updateScrollBar()
                for (card in mapPager.cards) {
                    card.refresh()
                }
            } else if (TouchArea.contains(consentButton, pos.x, pos.y)) {
                resources.playSound("sounds/click.mp3")
                gameServices.showConsent()
            } else {
                closeSettings()
            }
            return true
        } else {
            if (TouchArea.contains(settingButton, pos.x, pos.y)) {
                openSettings()
                return true
            } else if (!gameServices.isAdsRemoved()) {
                if (TouchArea.contains(removeAdButton, pos.x, pos.y)) {
                    resources.playSound("sounds/click.mp3")
                    gameServices.buyRemoveAds()
                    return true
                }
            }
            for (card in mapPager.cards) {
                if (TouchArea.contains(
                                card.starIcon,
                                pos.x,
                                pos.y
                        ) || (TouchArea.contains(
                                card.progressLabel,
                                pos.x,
                                pos.y
                        ))
                ) {
                    // Touching the star or progress label of an unlocked card toggles every board,
                    // not only that card's.
                    if (!card.isLocked()) {
                        resources.playSound("sounds/click.mp3")

                        for (scrollItem in mapPager.items) {
                            (scrollItem.view as Board).toggleAll()
                        }
                        return true
                    }
                }
            }
            // Tiles ignore touches while inputLocked is held or while the pager is scrolling, and
            // only visible boards are searched.
            if (!inputLocked && !mapPager.isMoving()) {
                for (mapItems in mapPager.items) {
                    if (mapItems.view.isVisible) {
                        val items = mapItems.view as Board
                        for (sqrs in items.rows) {
                            for (sqr in sqrs) {
                                if (sqr.contains(pos.x, pos.y)) {
                                    // A board that is already won rejects selection with a pulse
                                    // on its card and a lock sound.
                                    if ((mapItems.view as Board).isWon) {
                                        mapItems.card?.runPulse()
                                        resources.playSound("sounds/isLock.mp3")
                                    } else {
                                        selectPuzzle(sqr)
                                    }
                                    return true
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }
    }

    // Touch handling while the tutorial is active; only the step's expected target reacts
    private fun handleTutorialTouch(pos: Vector2, pointer: Int, button: Int): Boolean {
        // currentIndex picks the one expected action. A touch that doesn't match, or any index
        // other than 1 to 5, falls through to return false.
        if (tutorial.opened) {
            when (tutorial.currentIndex) {
                1, 2 -> {
                    if (!settingsOpen) {
                        if (TouchArea.contains(settingButton, pos.x, pos.y)) {
                            tutorial.showPage(2, 0)
                            openSettings()
                            return true
                        }
                    } else {
                        // With settings already open any touch advances to page 3 and closes them;
                        // this branch then falls through to return false.
                        tutorial.showPage(3, 0)
                        closeSettings()
                    }
                }
                3, 4 -> {
                    for (card in mapPager.cards) {
                        if (TouchArea.contains(
                                        card.starIcon,
                                        pos.x,
                                        pos.y
                                ) || (TouchArea.contains(
                                        card.progressLabel,
                                        pos.x,
                                        pos.y
                                ))
                        ) {
                            // Step 3 advances to page 4 and step 4 to page 5, each also toggling
                            // every board as in normal play.
                            if (tutorial.currentIndex == 3) {
                                tutorial.showPage(4, 0)
                            } else {
                                tutorial.showPage(5, 0)
                            }
                            resources.playSound("sounds/click.mp3")

                            for (scrollItem in mapPager.items) {
                                (scrollItem.view as Board).toggleAll()
                            }
                            return true
                        }
                    }
                }
                5 -> {
                    for (mapItems in mapPager.items) {
                        if (mapItems.view.isVisible) {
                            val items = mapItems.view as Board
                            for (sqrs in items.rows) {
                                for (sqr in sqrs) {
                                    if (sqr.contains(pos.x, pos.y)) {
                                        // At step 5 only squares whose world is 0 are accepted.
                                        if (sqr.world == 0) {
                                            tutorial.showPage(6, 0)
                                            selectPuzzle(sqr)
                                            return true
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return false
        } else {
            // The tutorial is shown but not opened. Touching it refreshes level 0 through
            // refreshLevel, refreshes the cards and opens it; touching elsewhere hides it and
            // re-enables the pager. Either way the touch is consumed.
            if (TouchArea.contains(tutorial, pos.x, pos.y)) {
                levels.refreshLevel(0, false)
                for (card in mapPager.cards) {
                    card.refresh()
                }
                tutorial.open()
            } else {
                tutorial.hide()
                showPager()
            }
            return true
        }
    }

    /**
     * Entry point for touches; the help flag decides which handler runs, so normal input is off
     * while help is shown.
     */
    fun onTouch(point: Vector2, pointer: Int, button: Int): Boolean {
        return if (tutorial.isHelpShown) {
            handleTutorialTouch(point, pointer, button)
        } else {
            handleTouch(point, pointer, button)
        }
    }


    /**
     * Starts the 0.5 s zoom back to the tile and reports results by comparing with the selection
     * snapshots; toLevels picks what runs when the zoom ends. It must follow selectPuzzle, since
     * it reads selectedPuzzle and selectedMap.
     */
    fun leavePuzzle(toLevels: Boolean) {
        fadeAlpha = 0f
        stageTime = 0f
        stageDuration = 0.5f

        returnToLevels = toLevels

        puzzleZoomingOut = true
        // Disables the puzzle with its own animation, which advances through selectedPuzzle.update
        // during the zoom-out.
        if (selectedPuzzle.enabled) {
            selectedPuzzle.setEnabledAnimated(false, null)
        }
        if (selectedPuzzle.solved) {
            if (selectedPuzzle.stars > startScore) {
                // Star bounce over 1 second: it grows by 50 while moving by −25 on both axes, so
                // it expands around its centre, then shrinks back the same way.
                selectedMap.card?.starIcon?.addAction(
                        Actions.sequence(
                                Actions.parallel(
                                        Actions.sizeBy(50f, 50f, 0.5f, Interpolation.bounceOut),
                                        Actions.moveBy(-25f, -25f, 0.5f, Interpolation.bounceOut)
                                ),
                                Actions.parallel(
                                        Actions.sizeBy(-50f, -50f, 0.5f, Interpolation.swingOut),
                                        Actions.moveBy(25f, 25f, 0.5f, Interpolation.swingOut)
                                )
                        )
                )
                recountProgress()
                mapPager.updateScrollBar()
                // Event code is level=stagexworld, e.g. level 3, stage 2, world 1 gives "3=2x1".
                val code = String.format(
                        "%s=%sx%s",
                        selectedPuzzle.level,
                        selectedPuzzle.stage,
                        selectedPuzzle.world
                )
                gameServices.logEvent("map_part", "finished", code)
                // Reports only the stars gained: 3 stars over a previous 1 reports 2.
                gameServices.reportProgress(20, selectedPuzzle.stars - startScore)
                gameServices.reportProgress(22, 1)

                // Counts maps whose composite reports solved; the count drives ad timing and two
                // achievements.
                var solvedStages = 0
                for (mapItems in mapPager.items) {
                    solvedStages += if (mapItems.asComposite().isSolved) 1 else 0
                }

                if (solvedStages > adThreshold && resources.ratingEnabled) {
                    adThreshold += 2
                    gameServices.showAd(Runnable {
                        resources.ratingEnabled = false
                    })
                }

                // Thresholds: more than 13 solved maps unlocks 6 and 26 or more unlocks 1; a card
                // selected value of 11 or more unlocks 5; progress of 30, 100, 200 and 411 unlocks
                // 2, 3, 4 and 8. All are checked on every star improvement.
                if (solvedStages > 13) gameServices.unlockAchievement(6)
                if (solvedStages >= 26) gameServices.unlockAchievement(1)
                if (selectedMap.asComposite().selected >= 11) gameServices.unlockAchievement(5)
                if (progressCount >= 411) gameServices.unlockAchievement(8)
                if (progressCount >= 30) gameServices.unlockAchievement(2)
                if (progressCount >= 100) gameServices.unlockAchievement(3)
                if (progressCount >= 200) gameServices.unlockAchievement(4)
            }
        }
        // A changed step count bounces the score icon with a sound, even when the stars did not
        // improve.
        if (selectedPuzzle.steps != startState) {
            selectedMap.card?.scoreIcon?.addAction(
                    Actions.sequence(
                            Actions.run(
                                    Runnable {
                                        resources.playSound("sounds/update_state.mp3")
                                    }
                            ),
                            Actions.parallel(
                                    Actions.sizeBy(50f, 50f, 0.5f, Interpolation.bounceOut),
                                    Actions.moveBy(-25f, -25f, 0.5f, Interpolation.bounceOut)
                            ),
                            Actions.parallel(
                                    Actions.sizeBy(-50f, -50f, 0.5f, Interpolation.swingOut),
                                    Actions.moveBy(25f, 25f, 0.5f, Interpolation.swingOut)
                            )
                    )
            )
        }
        // Saves one more than the puzzle's level, the index used for selectedMap; loadLevels later
        // opens resources.currentLevel with goToPage.
        resources.saveCurrentLevel(selectedPuzzle.level + 1)
    }

    /**
     * Called every frame. The tutorial always acts, then each raised flag advances its animation.
     * Progress is computed before stageTime grows, so it stays below 1, and the zoom branches set
     * their end values on the finishing frame.
     */
    fun update(deltaTime: Float) {
        tutorial.act(deltaTime)
        // fade in on first show
        if (introPlaying) {
            val progress = stageTime / stageDuration
            fadeAlpha = Interpolation.fade.apply(1f, 0f, progress)
            stageTime += deltaTime
            if (stageTime >= stageDuration) {
                introPlaying = false
            }
        }
        // grow the selected puzzle from its map tile to the game area
        if (puzzleZoomingIn) {
            val progress = stageTime / stageDuration
            // Grows from the tile rect to the game rect with swingIn; width reads the height field
            // and height the width field because of the swapped storage.
            selectedPuzzle.width = interpolation.apply(endBounds.height, startBounds.height, progress)
            selectedPuzzle.height = interpolation.apply(endBounds.width, startBounds.width, progress)
            selectedPuzzle.pos.x = interpolation.apply(endBounds.x, startBounds.x, progress)
            selectedPuzzle.pos.y = interpolation.apply(endBounds.y, startBounds.y, progress)
            fadeAlpha = Interpolation.fade.apply(0f, 1f, progress)
            stageTime += deltaTime
            if (stageTime >= stageDuration) {
                selectedPuzzle.width = startBounds.height
                selectedPuzzle.height = startBounds.width
                selectedPuzzle.pos.x = startBounds.x
                selectedPuzzle.pos.y = startBounds.y

                // Hands the puzzle, now at its final size, to the game screen and switches
                // screens.
                gameWorld.gameScreen.startLevel(selectedPuzzle)
                gameWorld.screen = ScreenManager.ScreenType.Game
                puzzleZoomingIn = false
            }
            selectedPuzzle.layoutBoard()
        }
        // shrink the puzzle back to its map tile
        if (puzzleZoomingOut) {
            // Keeps the puzzle's own disable animation running during the zoom-out.
            selectedPuzzle.update(deltaTime)
            val progress = stageTime / stageDuration
            selectedPuzzle.width = interpolation.apply(startBounds.height, endBounds.height, progress)
            selectedPuzzle.height = interpolation.apply(startBounds.width, endBounds.width, progress)
            selectedPuzzle.pos.x = interpolation.apply(startBounds.x, endBounds.x, progress)
            selectedPuzzle.pos.y = interpolation.apply(startBounds.y, endBounds.y, progress)
            fadeAlpha = Interpolation.fade.apply(1f, 0f, progress)
            stageTime += deltaTime
            if (stageTime >= stageDuration) {
                selectedPuzzle.width = endBounds.height
                selectedPuzzle.height = endBounds.width
                selectedPuzzle.pos.x = endBounds.x
                selectedPuzzle.pos.y = endBounds.y
                selectedPuzzle.layoutBoard()
                puzzleZoomingOut = false
                // The pager is re-enabled before the follow-up, so a selectPuzzle called from
                // solveNextSquare can disable it again.
                mapPager.isEnabled = true
                puzzleSelected = false

                if (returnToLevels) {
                    solveNextSquare()
                } else {
                    completeStage()
                }
            } else {
                selectedPuzzle.layoutBoard()
            }
        }
        // three-stage map completion animation
        if (winShowing) {
            // Phase order: fade for 2 s, then the winProgress count-down for 1 s after
            // winStageOne, then card actions for 1 s after refresh and winStageTwo. The final
            // phase re-enables pager and input and moves to the next page.
            val progress = stageTime / stageDuration
            if (!winStageTwo) {
                if (winStageOne) {
                    winProgress = Interpolation.linear.apply(1f, 0f, progress)
                } else {
                    fadeAlpha = Interpolation.circle.apply(1f, 0f, progress)
                }
            } else {
                for (item in mapPager.cards) {
                    item.act(deltaTime)
                }
            }
            stageTime += deltaTime
            if (stageTime >= stageDuration) {
                if (winStageTwo) {
                    winShowing = false
                    winStageOne = false
                    winStageTwo = false
                    mapPager.isEnabled = true
                    inputLocked = false
                    mapPager.nextPage()
                } else if (!winStageOne) {
                    winStageOne = true
                    stageTime = 0f
                    stageDuration = 1f
                } else {
                    for (card in mapPager.cards) {
                        card.refresh()
                    }
                    stageTime = 0f
                    stageDuration = 1f
                    winStageTwo = true
                }
            }
        }
        // slide the settings buttons out or back in
        if (buttonsSliding) {
            // Each button's Y moves between collapsed index 0 and its own index, overshooting
            // through swingOut, while the setting button turns to −180°. Closing runs the same
            // paths in reverse, and X never changes.
            val progress = stageTime / stageDuration
            if (settingsOpen) {
                soundButton.setY(
                        Interpolation.swingOut.apply(
                                buttonPositions.get(0).y,
                                buttonPositions.get(1).y, progress
                        )
                )
                musicButton.setY(
                        Interpolation.swingOut.apply(
                                buttonPositions.get(0).y,
                                buttonPositions.get(2).y, progress
                        )
                )
                achievementsButton.setY(
                        Interpolation.swingOut.apply(
                                buttonPositions.get(0).y,
                                buttonPositions.get(3).y, progress
                        )
                )
                leaderboardButton.setY(
                        Interpolation.swingOut.apply(
                                buttonPositions.get(0).y,
                                buttonPositions.get(4).y, progress
                        )
                )
                gameButton.setY(
                        Interpolation.swingOut.apply(
                                buttonPositions.get(0).y,
                                buttonPositions.get(5).y, progress
                        )
                )
                infoButton.setY(
                        Interpolation.swingOut.apply(
                                buttonPositions.get(0).y,
                                buttonPositions.get(6).y, progress
                        )
                )
                resetButton.setY(
                        Interpolation.swingOut.apply(
                                buttonPositions.get(0).y,
                                buttonPositions.get(7).y, progress
                        )
                )
                consentButton.setY(
                        Interpolation.swingOut.apply(
                                buttonPositions.get(0).y,
                                buttonPositions.get(8).y, progress
                        )
                )
                settingButton.setRotation(Interpolation.swingOut.apply(0f, -180f, progress))
            } else {
                soundButton.setY(
                        Interpolation.swingOut.apply(
                                buttonPositions.get(1).y,
                                buttonPositions.get(0).y, progress
                        )
                )
                musicButton.setY(
                        Interpolation.swingOut.apply(
                                buttonPositions.get(2).y,
                                buttonPositions.get(0).y, progress
                        )
                )
                achievementsButton.setY(
                        Interpolation.swingOut.apply(
                                buttonPositions.get(3).y,
                                buttonPositions.get(0).y, progress
                        )
                )
                leaderboardButton.setY(
                        Interpolation.swingOut.apply(
                                buttonPositions.get(4).y,
                                buttonPositions.get(0).y, progress
                        )
                )
                gameButton.setY(
                        Interpolation.swingOut.apply(
                                buttonPositions.get(5).y,
                                buttonPositions.get(0).y, progress
                        )
                )
                infoButton.setY(
                        Interpolation.swingOut.apply(
                                buttonPositions.get(6).y,
                                buttonPositions.get(0).y, progress
                        )
                )
                resetButton.setY(
                        Interpolation.swingOut.apply(
                                buttonPositions.get(7).y,
                                buttonPositions.get(0).y, progress
                        )
                )
                consentButton.setY(
                        Interpolation.swingOut.apply(
                                buttonPositions.get(8).y,
                                buttonPositions.get(0).y, progress
                        )
                )
                settingButton.setRotation(Interpolation.swingOut.apply(-180f, 0f, progress))
            }
            stageTime += deltaTime
            if (stageTime >= stageDuration) buttonsSliding = false
        }

        // Idle animations and pager updates run only when no puzzle is open and no win is playing;
        // the wobble and the pulses freeze otherwise.
        if (!puzzleSelected && !winShowing && !winStageOne) {
            settingButton.act(deltaTime)
            if (!gameServices.isAdsRemoved()) {
                removeAdButton.act(deltaTime)
            }
            mapPager.update(deltaTime)
            gameButton.act(deltaTime)
        }
    }

    /**
     * Clears the intro, zoom-out, win and slide flags; zoom-in, selection, settings and input-lock
     * state are kept.
     */
    private fun resetFlags() {
        winShowing = false
        puzzleZoomingOut = false
        introPlaying = false
        winStageOne = false
        winStageTwo = false
        buttonsSliding = false
    }

    /**
     * Opening stops the other animations first; the slide lasts 0.5 s and the pager stays disabled
     * until closeSettings.
     */
    private fun openSettings() {
        resetFlags()
        stageTime = 0f
        stageDuration = 0.5f
        resources.playSound("sounds/setting.mp3")
        mapPager.isEnabled = false
        buttonsSliding = true
        settingsOpen = true
    }

    /**
     * Restarts the shared timer for a 0.5 s slide back to index 0 and re-enables the pager.
     */
    private fun closeSettings() {
        stageTime = 0f
        stageDuration = 0.5f
        resources.playSound("sounds/setting.mp3")
        mapPager.isEnabled = true
        buttonsSliding = true
        settingsOpen = false
    }

    /**
     * Builds one Board per loaded level, taking columns from the first row's size and rows from
     * the row count, followed by two fixed size values.
     */
    fun loadLevels() {
        levels = resources.assetManager.get(
                "levels",
                LevelLoader::class.java
        )
        for (levelData in levels.levels) {
            val board = Board(
                    levelData.rows.get(0).size,
                    levelData.rows.size,
                    Vector2(1f, 1f),
                    800f,
                    GameConfig.screen.width - 100f - GameConfig.screen.margin
            )
            for (row in 0 until levelData.rows.size) {
                for (col in 0 until levelData.rows.get(row).size) {
                    board.addTile(
                            levelData.rows.get(row).get(col),
                            row
                    )
                }
            }
            board.setSelected(levelData.id)
            board.setLevel(levelData.category)
            // The title key is l_ plus the id, e.g. id 7 looks up "l_7".
            board.setTitle(resources.bundle.get(String.format("l_%d", levelData.id)))
            mapPager.addItem(board)
        }
        // Once all boards exist it recounts progress, lays out the pages and jumps to the saved
        // page.
        recountProgress()
        mapPager.layoutItems()
        mapPager.goToPage(resources.currentLevel)
    }

    companion object
}
