package ua.dalmetix.squarepuzzle.board;

import com.badlogic.gdx.g.a.a.a_2;
import com.badlogic.gdx.g.a.b.e;
import com.badlogic.gdx.g.a.b.h;
import com.badlogic.gdx.graphics.k;
import com.badlogic.gdx.math.m;

import ua.dalmetix.squarepuzzle.GameConfig;
import ua.dalmetix.squarepuzzle.GameContext;

public final class HelpOverlay extends e {
    public static final Companion Companion = new Companion();
    private final k pixmap = new k(1, 1, com.badlogic.gdx.graphics.k.c.RGBA8888);

    private boolean opened;

    // Position the overlay moves to for each help page
    private final m[] positions;
    private final GameContext resources;
    private final e background;
    private h text;
    private h textBg;

    private final com.badlogic.gdx.utils.k bundle;
    private boolean helpShown;

    private int currentIndex;

    private boolean built;

    private com.badlogic.gdx.g.a.a_2 currentAction;

    public HelpOverlay(GameContext aRes) {
        super(aRes.getAssetManager().a("img/help.png", com.badlogic.gdx.graphics.m.class));
        this.background = new e();

        this.resources = aRes;
        this.bundle = this.resources.getBundle();
        this.helpShown = this.resources.isHelpEnabled();
        this.positions = new m[]{new m(this.l(), this.m()), new m(GameConfig.screen.getLeft() + 40.0F, GameConfig.screen.getHeight() - 160.0F), new m(GameConfig.screen.getLeft() + 40.0F, GameConfig.screen.getHeight() - 160.0F), new m(GameConfig.screen.getRight() - 240.0F, 50.0F), new m(GameConfig.screen.getRight() - 240.0F,50.0F), new m(GameConfig.screen.getLeft() + 300.0F, 800.0F), new m(GameConfig.screen.getLeft() + 300.0F, 1000.0F), new m(GameConfig.screen.getLeft() + 250.0F, 300.0F), new m(GameConfig.screen.getLeft() + 250.0F, 300.0F), new m(GameConfig.screen.getLeft() + 310.0F, 950.0F), new m(GameConfig.screen.getLeft() + 500.0F, 220.0F), new m(GameConfig.screen.getLeft() + 310.0F, 950.0F), new m(GameConfig.screen.getLeft() + 310.0F, 1050.0F)};
        if (this.helpShown) {
            this.show();
        }

    }

    private final void reset() {
        this.b();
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

    public final void show() {


        if (!this.built) {
            this.helpShown = true;
            com.badlogic.gdx.graphics.b overlayColor = com.badlogic.gdx.graphics.b.e;
            overlayColor.M = 0.9F;
            // A single tinted pixel, stretched over the play area as a dimming background
            this.pixmap.a(overlayColor);
            this.pixmap.a();
            com.badlogic.gdx.g.a.c.n drawable = new com.badlogic.gdx.g.a.c.n(new com.badlogic.gdx.graphics.g2d.m(new com.badlogic.gdx.graphics.m(this.pixmap)));
            this.background.a((com.badlogic.gdx.g.a.c.g)drawable);
            this.background.d(GameConfig.screen.getRight() - GameConfig.screen.getLeft());
            this.background.e(GameConfig.screen.getHeight());
            this.background.z().M = 0.0F;

            this.background.a(GameConfig.screen.getLeft(), 0.0F);
            h.a_2 textStyle = new h.a_2();
            textStyle.a = this.resources.getFont();

            textStyle.b = com.badlogic.gdx.graphics.b.a("#70bce7");
            this.text = new h(this.resources.getBundle().a("help_0"), textStyle);
            this.textBg = new h((CharSequence)this.resources.getBundle().a("help_0"), textStyle);
            this.text.j(0.7F);
            this.textBg.j(0.7F);
            this.text.d(this.text.N());
            this.textBg.d(this.textBg.N());
            this.text.z().M = 0.0F;
            this.textBg.a(com.badlogic.gdx.graphics.b.e);
            this.textBg.z().M = 0.0F;
            this.a(GameConfig.screen.getCenterX() - this.n() / 2.0F, GameConfig.screen.getHeight() / 2.0F - 90.0F);
            this.c(1);
            this.g(-1.0F);
            this.background.a(a_2.c(1.5F));
            this.a(a_2.a(a_2.d(1.0F), a_2.a(new Runnable() {
                public final void run() {
                    HelpOverlay.this.text.a(a_2.c(1.0F));
                    HelpOverlay.this.textBg.a(a_2.c(1.0F));
                }
            }), a_2.d(1.0F, 1.0F, 1.0F, com.badlogic.gdx.math.f.O), a_2.a(a_2.a(a_2.b(a_2.c(0.15F, 0.15F, 0.15F), a_2.a(0.6F, 0.15F)), a_2.d(0.6F), a_2.b(a_2.c(-0.15F, -0.15F, 0.15F), a_2.a(1.0F, 0.15F))))));
            this.built = true;
        }

    }

    public final void open() {
        // The first page points at the overlay's current position
        m start = this.positions[0];
        start.a(this.l(), this.m());
        this.background.a(a_2.b(0.5F));

        this.showPage(0, 0);
        this.a(a_2.a(a_2.d(2.0F), a_2.a(new Runnable() {
            public final void run() {
                HelpOverlay.this.showPage(1, 0);
            }
        })));

        this.opened = true;
    }

    public final void hide() {
        this.textBg.a(a_2.b(0.5F));
        this.text.a(a_2.b(0.5F));
        this.background.a(a_2.b(1.0F));
        this.b();
        this.a(a_2.a(a_2.d(0.0F, 0.0F, 1.0F, com.badlogic.gdx.math.f.N), a_2.a(new Runnable() {
            public final void run() {
            reset();
            }
        })));
    }

    @Override
    public void a(float delta) {
        if (this.built) {
            float infoBoxY = this.m() + this.o() + 15.0F;

            this.background.a(delta);
            this.text.a(delta);
            this.textBg.a(delta);
            float x = this.l() + this.n() / 2.0F;
            x -= this.text.n() / 2.0F;
            float bgX = this.l() + this.n() / 2.0F;
            bgX -= this.textBg.n() / 2.0F;
            // Keep the caption inside the screen bounds
            if(bgX < GameConfig.screen.getLeft()) {
                x = bgX = GameConfig.screen.getLeft() + 10.0F;
            } else {
                if(this.textBg.n() + bgX > GameConfig.screen.getRight()) {
                    float right = GameConfig.screen.getRight();
                    x = bgX = right - this.textBg.n() - 10.0F;
                }
            }

            this.text.a(x, infoBoxY);
            this.textBg.a(bgX, infoBoxY);
            super.a(delta);
        }

    }

    public final void showPage(int pageNum, int animType) {
        if(this.currentAction != null) {
            this.b(this.currentAction);
            this.currentAction = null;
        }

        this.currentIndex = pageNum;

        final m position = this.positions[pageNum];
        this.text.a(a_2.a(a_2.b(0.3F), a_2.a(new Runnable() {
            public final void run() {
                HelpOverlay.this.text.a((CharSequence)HelpOverlay.this.bundle.a("help_" + (pageNum + 1)));
                HelpOverlay.this.textBg.a((CharSequence) HelpOverlay.this.bundle.a("help_" + (pageNum + 1)));
                HelpOverlay.this.text.d(HelpOverlay.this.text.N());
                HelpOverlay.this.textBg.d(HelpOverlay.this.textBg.N());
            }
        }), a_2.c(0.3F)));
        this.textBg.a(a_2.a(a_2.b(0.3F), a_2.c(0.3F)));
        switch (animType) {
            case 0:
                this.a(a_2.a(position.d, position.e, 0.6F, com.badlogic.gdx.math.f.e));
                break;
            case 1:
                this.currentAction = a_2.a(a_2.a(position.d, position.e, 0.6F, com.badlogic.gdx.math.f.e), a_2.a(a_2.a(a_2.a(position.d + 200.0F, position.e, 0.5F, com.badlogic.gdx.math.f.z), a_2.a(position.d, position.e, 0.5F, com.badlogic.gdx.math.f.z))));
                this.a(this.currentAction);
                break;
            case 2:
                this.currentAction = a_2.a(a_2.a(position.d, position.e, 0.6F, com.badlogic.gdx.math.f.e), a_2.a(a_2.a(a_2.a(position.d, position.e + 200.0F, 0.5F, com.badlogic.gdx.math.f.z), a_2.a(position.d, position.e, 0.5F, com.badlogic.gdx.math.f.z))));
                this.a(this.currentAction);
                break;
            case 3:
                this.a(a_2.a(a_2.a(position.d, position.e, 0.6F, com.badlogic.gdx.math.f.e), a_2.d(1.0F), a_2.a(new Runnable() {
                    public final void run() {
                        hide();
                    }
                })));
        }

    }

    @Override
    public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
        if (this.built) {
            this.background.a(batch, parentAlpha);
            this.textBg.a(batch, parentAlpha);
            this.text.a(batch, parentAlpha);
            super.a(batch, parentAlpha);
        }

    }

    public static final class Companion {
        private Companion() {
        }
    }
}
