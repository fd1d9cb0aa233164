/*
 * Runs a help walkthrough as an image pointer over a dimmed background, with a blue caption drawn
 * above it and a black copy of the caption beneath. show builds the visuals once and pulses the
 * pointer. open starts paging through the steps, showPage moves the pointer and swaps the caption,
 * and hide shrinks it away before reset clears all state and the stored help flag. act and draw do
 * nothing until built is set, and they act and draw the background and both labels themselves.
 */
package ua.dalmetix.squarepuzzle.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;

import ua.dalmetix.squarepuzzle.GameConfig;
import ua.dalmetix.squarepuzzle.GameContext;

public final class HelpOverlay extends Image {
    public static final Companion Companion = new Companion();
    /**
     * Single pixel that show fills with translucent black and turns into the stretched background
     * texture.
     */
    private final Pixmap pixmap = new Pixmap(1, 1, com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888);

    /**
     * Set by open and cleared by reset.
     */
    private boolean opened;

    // Position the overlay moves to for each help page
    private final Vector2[] positions;
    /**
     * Supplies the font, the text bundle and the persisted help-enabled flag.
     */
    private final GameContext resources;
    private final Image background;
    private Label text;
    private Label textBg;

    private final com.badlogic.gdx.utils.I18NBundle bundle;
    /**
     * Starts from the stored help flag; when true the constructor calls show at once.
     */
    private boolean helpShown;

    private int currentIndex;

    /**
     * Guards show against rebuilding, and keeps act and draw from touching the labels before they
     * exist.
     */
    private boolean built;

    /**
     * Holds only the looping move from animType 1 or 2, so the next showPage can stop it; moves
     * from other types are not stored.
     */
    private com.badlogic.gdx.scenes.scene2d.Action currentAction;

    public HelpOverlay(GameContext aRes) {
        // The help texture must already be loaded in the asset manager before this constructor
        // runs.
        super(aRes.getAssetManager().get("img/help.png", com.badlogic.gdx.graphics.Texture.class));
        this.background = new Image();

        this.resources = aRes;
        this.bundle = this.resources.getBundle();
        this.helpShown = this.resources.getHelpEnabled();
        // Index 0 is rewritten by open with the pointer's current spot; indices 1 to 12 are fixed
        // spots relative to the screen bounds, so showPage accepts pages 0 to 12 only.
        this.positions = new Vector2[]{new Vector2(this.getX(), this.getY()), new Vector2(GameConfig.screen.getLeft() + 40.0F, GameConfig.screen.getHeight() - 160.0F), new Vector2(GameConfig.screen.getLeft() + 40.0F, GameConfig.screen.getHeight() - 160.0F), new Vector2(GameConfig.screen.getRight() - 240.0F, 50.0F), new Vector2(GameConfig.screen.getRight() - 240.0F,50.0F), new Vector2(GameConfig.screen.getLeft() + 300.0F, 800.0F), new Vector2(GameConfig.screen.getLeft() + 300.0F, 1000.0F), new Vector2(GameConfig.screen.getLeft() + 250.0F, 300.0F), new Vector2(GameConfig.screen.getLeft() + 250.0F, 300.0F), new Vector2(GameConfig.screen.getLeft() + 310.0F, 950.0F), new Vector2(GameConfig.screen.getLeft() + 500.0F, 220.0F), new Vector2(GameConfig.screen.getLeft() + 310.0F, 950.0F), new Vector2(GameConfig.screen.getLeft() + 310.0F, 1050.0F)};
        if (this.helpShown) {
            this.show();
        }

    }

    /**
     * Runs at the end of hide's scale-out; clearing built stops act and draw, and clearing the
     * stored flag keeps the help from starting again.
     */
    private final void reset() {
        this.clearActions();
        this.built = false;
        this.helpShown = false;
        this.resources.setHelpEnabled(false);
        this.opened = false;
        this.currentIndex = 0;
    }

    public final boolean isHelpShown() {
        return this.helpShown;
    }

    public final boolean getOpened() {
        return this.opened;
    }

    public final int getCurrentIndex() {
        return this.currentIndex;
    }

    /**
     * Only the first call after construction or reset does anything; each such call creates new
     * labels but reuses the background drawable.
     */
    public final void show() {


        if (!this.built) {
            this.helpShown = true;
            com.badlogic.gdx.graphics.Color overlayColor = com.badlogic.gdx.graphics.Color.BLACK.cpy();
            // Black at 90% opacity.
            overlayColor.a = 0.9F;
            // A single tinted pixel, stretched over the play area as a dimming background
            this.pixmap.setColor(overlayColor);
            this.pixmap.fill();
            // The texture is made only once, because the drawable survives reset.
            if (this.background.getDrawable() == null) {
                com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable drawable = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(new com.badlogic.gdx.graphics.Texture(this.pixmap)));
                this.background.setDrawable(drawable);
            }
            this.background.setWidth(GameConfig.screen.getRight() - GameConfig.screen.getLeft());
            this.background.setHeight(GameConfig.screen.getHeight());
            // Fully transparent at first; the 1.5 second fade-in below brings it up.
            this.background.getColor().a = 0.0F;

            this.background.setPosition(GameConfig.screen.getLeft(), 0.0F);
            Label.LabelStyle textStyle = new Label.LabelStyle();
            textStyle.font = this.resources.getFont();

            textStyle.fontColor = com.badlogic.gdx.graphics.Color.valueOf("#70bce7");
            this.text = new Label(this.resources.getBundle().get("help_0"), textStyle);
            // Same text and style as the caption; setColor to black tints it, so it becomes the
            // dark copy drawn first.
            this.textBg = new Label(this.resources.getBundle().get("help_0"), textStyle);
            this.text.setFontScale(0.7F);
            this.textBg.setFontScale(0.7F);
            this.text.setWidth(this.text.getPrefWidth());
            this.textBg.setWidth(this.textBg.getPrefWidth());
            this.text.getColor().a = 0.0F;
            this.textBg.setColor(com.badlogic.gdx.graphics.Color.BLACK);
            this.textBg.getColor().a = 0.0F;
            // Centres the pointer horizontally and puts it a little below mid-height.
            this.setPosition(GameConfig.screen.getCenterX() - this.getWidth() / 2.0F, GameConfig.screen.getHeight() / 2.0F - 90.0F);
            this.setOrigin(Align.center);
            // Scale goes from 1 to 0, so the swingOut scaleTo below grows it back to 1 after the 1
            // second delay.
            this.scaleBy(-1.0F);
            this.background.addAction(Actions.fadeIn(1.5F));
            this.addAction(Actions.sequence(Actions.delay(1.0F), Actions.run(new Runnable() {
                public final void run() {
                    HelpOverlay.this.text.addAction(Actions.fadeIn(1.0F));
                    HelpOverlay.this.textBg.addAction(Actions.fadeIn(1.0F));
                }
            }), Actions.scaleTo(1.0F, 1.0F, 1.0F, com.badlogic.gdx.math.Interpolation.swingOut), Actions.forever(Actions.sequence(Actions.parallel(Actions.scaleBy(0.15F, 0.15F, 0.15F), Actions.alpha(0.6F, 0.15F)), Actions.delay(0.6F), Actions.parallel(Actions.scaleBy(-0.15F, -0.15F, 0.15F), Actions.alpha(1.0F, 0.15F))))));
            this.built = true;
        }

    }

    /**
     * Shows page 0 and, two seconds later, page 1; it does not clear the running pulse.
     */
    public final void open() {
        // The first page points at the overlay's current position
        Vector2 start = this.positions[0];
        // Page 0 thus targets where the pointer already is, so its move does not shift it.
        start.set(this.getX(), this.getY());
        this.background.addAction(Actions.fadeOut(0.5F));

        this.showPage(0, 0);
        this.addAction(Actions.sequence(Actions.delay(2.0F), Actions.run(new Runnable() {
            public final void run() {
                HelpOverlay.this.showPage(1, 0);
            }
        })));

        this.opened = true;
    }

    /**
     * clearActions on this image stops the pulse and any pending move, but the fades added to the
     * labels and the background keep running because they are their own actions.
     */
    public final void hide() {
        this.textBg.addAction(Actions.fadeOut(0.5F));
        this.text.addAction(Actions.fadeOut(0.5F));
        this.background.addAction(Actions.fadeOut(1.0F));
        this.clearActions();
        this.addAction(Actions.sequence(Actions.scaleTo(0.0F, 0.0F, 1.0F, com.badlogic.gdx.math.Interpolation.swingIn), Actions.run(new Runnable() {
            public final void run() {
            reset();
            }
        })));
    }

    @Override
    public void act(float delta) {
        if (this.built) {
            // Caption sits 15 units above the pointer's top edge.
            float infoBoxY = this.getY() + this.getHeight() + 15.0F;

            this.background.act(delta);
            this.text.act(delta);
            this.textBg.act(delta);
            // Centres each label on the pointer; for example, a pointer at x 100 with width 200
            // and a caption 300 wide gives x = 200 - 150 = 50.
            float x = this.getX() + this.getWidth() / 2.0F;
            x -= this.text.getWidth() / 2.0F;
            float bgX = this.getX() + this.getWidth() / 2.0F;
            bgX -= this.textBg.getWidth() / 2.0F;
            // Keep the caption inside the screen bounds
            if(bgX < GameConfig.screen.getLeft()) {
                x = bgX = GameConfig.screen.getLeft() + 10.0F;
            } else {
                if(this.textBg.getWidth() + bgX > GameConfig.screen.getRight()) {
                    x = bgX = GameConfig.screen.getRight() - this.textBg.getWidth() - 10.0F;
                }
            }

            this.text.setPosition(x, infoBoxY);
            this.textBg.setPosition(bgX, infoBoxY);
            // Positions are computed before this frame's actions move the pointer, so the caption
            // trails it by one frame.
            super.act(delta);
        }

    }

    /**
     * Caption key is help_ plus pageNum + 1. animType 0 moves only, 1 and 2 move and then bounce
     * 200 units right or up forever, 3 moves and calls hide after a second, and any other value
     * changes only the caption.
     */
    public final void showPage(int pageNum, int animType) {
        // Stops a previous looping bounce so it cannot fight the new move.
        if(this.currentAction != null) {
            this.removeAction(this.currentAction);
            this.currentAction = null;
        }

        this.currentIndex = pageNum;

        final Vector2 position = this.positions[pageNum];
        // Text is swapped while faded out, and widths reset to the new preferred size so act
        // centres the new caption correctly.
        this.text.addAction(Actions.sequence(Actions.fadeOut(0.3F), Actions.run(new Runnable() {
            public final void run() {
                HelpOverlay.this.text.setText(HelpOverlay.this.bundle.get("help_" + (pageNum + 1)));
                HelpOverlay.this.textBg.setText(HelpOverlay.this.bundle.get("help_" + (pageNum + 1)));
                HelpOverlay.this.text.setWidth(HelpOverlay.this.text.getPrefWidth());
                HelpOverlay.this.textBg.setWidth(HelpOverlay.this.textBg.getPrefWidth());
            }
        }), Actions.fadeIn(0.3F)));
        // Matches the caption's 0.3 s fade out and in, so both labels change together.
        this.textBg.addAction(Actions.sequence(Actions.fadeOut(0.3F), Actions.fadeIn(0.3F)));
        switch (animType) {
            case 0:
                this.addAction(Actions.moveTo(position.x, position.y, 0.6F, com.badlogic.gdx.math.Interpolation.fade));
                break;
            case 1:
                this.currentAction = Actions.sequence(Actions.moveTo(position.x, position.y, 0.6F, com.badlogic.gdx.math.Interpolation.fade), Actions.forever(Actions.sequence(Actions.moveTo(position.x + 200.0F, position.y, 0.5F, com.badlogic.gdx.math.Interpolation.sineOut), Actions.moveTo(position.x, position.y, 0.5F, com.badlogic.gdx.math.Interpolation.sineOut))));
                this.addAction(this.currentAction);
                break;
            case 2:
                this.currentAction = Actions.sequence(Actions.moveTo(position.x, position.y, 0.6F, com.badlogic.gdx.math.Interpolation.fade), Actions.forever(Actions.sequence(Actions.moveTo(position.x, position.y + 200.0F, 0.5F, com.badlogic.gdx.math.Interpolation.sineOut), Actions.moveTo(position.x, position.y, 0.5F, com.badlogic.gdx.math.Interpolation.sineOut))));
                this.addAction(this.currentAction);
                break;
            case 3:
                this.addAction(Actions.sequence(Actions.moveTo(position.x, position.y, 0.6F, com.badlogic.gdx.math.Interpolation.fade), Actions.delay(1.0F), Actions.run(new Runnable() {
                    public final void run() {
                        hide();
                    }
                })));
        }

    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        // Draw order keeps the background lowest, the black copy under the blue caption, and the
        // pointer on top.
        if (this.built) {
            this.background.draw(batch, parentAlpha);
            this.textBg.draw(batch, parentAlpha);
            this.text.draw(batch, parentAlpha);
            super.draw(batch, parentAlpha);
        }

    }

    public static final class Companion {
        private Companion() {
        }
    }
}
