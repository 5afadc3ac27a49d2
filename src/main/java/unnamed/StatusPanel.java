/*
 * Slides a status panel up from the bottom until it reaches limit. It shows five stats with
 * equipment bonuses, an experience bar, a portrait, level and health, and slides back down on the
 * back key. The constructor reads stats and equipped items from GameState once and precomputes the
 * bonuses, so changes made later appear only in a newly built panel. paint advances the slide by
 * one step per call and sets finished when the closing slide ends.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StatusPanel {
    private ItemTable itemTable;
    /**
     * Rows of equipped items: column 0 is the item id and column 1 the upgrade level, as the bonus
     * sum reads them.
     */
    private int[][] equipped;
    private Image frameImage;             // frame/frame1.png
    private Image[] iconImages;           // 5 stat icons
    private Image[] wordImages;           // 5 stat words
    private Image mathImage;              // math digit sprite set
    private int[]  stats;
    private int[] bonuses;

    private Image[] expImages;            // experience bar images
    private Image headImage;              // /State/head.png
    private int panelY;
    /**
     * Starts at 0 and grows by 10 per frame, so the slide accelerates.
     */
    private int speed;
    /**
     * The y at which the upward slide stops.
     */
    private int limit;
    private boolean moveDone;
    private boolean closing;
    public boolean finished;

    public StatusPanel(int n) {
        this.panelY = Screen.screenHeight;
        this.limit = n;
        this.itemTable = new ItemTable();
        this.frameImage = DrawUtil.loadImage("/other/Frame/frame1.png");
        this.iconImages = DrawUtil.loadImageSeries(5, 0, "/State/icon", ".png");
        this.wordImages = DrawUtil.loadImageSeries(5, 0, "/State/word", ".png");
        this.mathImage = DrawUtil.loadImage("/other/drawitem/math.png");
        this.headImage = DrawUtil.loadImage("/State/head.png");
        this.expImages = DrawUtil.loadImageSeries(2, 0, "/State/exp", ".png");
        this.stats = GameState.getStats();
        this.equipped = GameState.getEquipSlots();
        this.bonuses = new int[this.stats.length];
        // Each stat's bonus sums, over every equipped item, that item's value in column
        // strengthColumn + i plus 5 per upgrade level. For example, values 8 and 0 with levels 2
        // and 1 give 8 + 10 + 0 + 5 = 23.
        for (int i = 0; i < this.bonuses.length; ++i) {
            for (int j = 0; j < this.equipped.length; ++j) {
                this.bonuses[i] = this.bonuses[i] + (this.itemTable.getStat(this.equipped[j][0], this.itemTable.strengthColumn + i) + this.equipped[j][1] * 5);
            }
        }
    }

    public final void paint(Graphics g) {
        // Same accelerating slide as the forge screen: it stops at limit and resets speed to 5 for
        // the closing slide.
        if (!this.moveDone) {
            this.panelY -= this.speed;
            this.speed += 10;
            if (this.panelY <= this.limit) {
                this.speed = 5;
                this.panelY = this.limit;
                this.moveDone = true;
            }
        }
        if (this.closing) {
            this.panelY += this.speed;
            this.speed += 10;
            if (this.panelY >= Screen.screenHeight) {
                this.panelY = Screen.screenHeight;
                this.finished = true;
            }
        }
        // top and bottom panel frames
        DrawUtil.drawFrame(g, this.frameImage, 0, -this.limit - this.panelY + Screen.screenHeight, Screen.screenWidth, -this.panelY + Screen.screenHeight, true);
        DrawUtil.drawFrame(g, this.frameImage, 0, this.panelY, Screen.screenWidth, this.panelY + (Screen.screenHeight - this.limit), true);
        // stats icons and values
        int statY = this.panelY + 33;
        // Row spacing comes from the first word image's width minus 10.
        int spacing = this.wordImages[0].getWidth() - 10;
        int i;
        for (i = 0; i < this.iconImages.length; ++i) {
            g.drawImage(this.iconImages[i], 40, statY + i * spacing, 20);
            g.drawImage(this.wordImages[i], 40 + this.iconImages[0].getWidth() + 10, statY - 2 + i * spacing, 20);
            // Shows "stat+bonus" when a bonus exists, otherwise just the stat.
            if (this.bonuses[i] != 0) {
                DrawUtil.drawDigits(g, this.mathImage, Screen.screenWidth / 2, statY - 2 + i * spacing + 2, 7, 11, String.valueOf(this.stats[i]) + "+" + this.bonuses[i]);
                continue;
            }
            DrawUtil.drawDigits(g, this.mathImage, Screen.screenWidth / 2, statY - 2 + i * spacing + 2, 7, 11, String.valueOf(this.stats[i]));
        }
        // experience bar
        int expY = -64 - this.panelY + Screen.screenHeight;
        DrawUtil.drawShadowText(g, "经验条", this.headImage.getWidth(), expY, (byte) 20, 16773516, 0);
        int barY = -84 - this.panelY + Screen.screenHeight;
        g.drawImage(this.expImages[0], 19, barY, 20);
        // Clips the fill image to a width scaled from current and required experience, then resets
        // the clip to the full screen so later drawing is not cut off.
        g.setClip(19 + 5 + 1, barY + 5, MathUtil.scaleRatio(GameState.exp, GameState.getRequiredExp(), this.expImages[1].getWidth()), this.expImages[1].getHeight());
        g.drawImage(this.expImages[1], 19 + 5 + 1, barY + 5, 20);
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        // head and personal info
        int headY = -this.headImage.getHeight() - 100 - this.panelY + Screen.screenHeight;
        g.drawImage(this.headImage, 19, headY, 20);
        int infoY = -this.headImage.getHeight() - 100 - this.panelY + Screen.screenHeight;
        DrawUtil.drawShadowText(g, "貂蝉", this.headImage.getWidth() + 30, infoY, (byte) 20, 16773516, 0);
        DrawUtil.drawShadowText(g, "等级", this.headImage.getWidth() + 30, infoY + 20, (byte) 20, 16773516, 0);
        DrawUtil.drawDigits(g, this.mathImage, this.headImage.getWidth() + 30 + 40, infoY + 24, 7, 11, String.valueOf(GameState.getLevel()));
        DrawUtil.drawShadowText(g, "生命", this.headImage.getWidth() + 30 + 80, infoY, (byte) 20, 16773516, 0);
        DrawUtil.drawDigits(g, this.mathImage, this.headImage.getWidth() + 30 + 80 + 40, infoY + 4, 7, 11, String.valueOf(GameState.maxHealth()));
    }

    /**
     * Only code 18, the right soft key in Screen.mapKey, starts closing; repeated presses while
     * closing change nothing.
     */
    public final void onKeyPressed(int n) {
        switch (n) {
            case 18: {
                if (!this.closing) {
                    this.closing = true;
                    break;
                }
                break;
            }
        }
    }

    /**
     * Drops the images and requests garbage collection; paint must not run afterwards, since it
     * uses them.
     */
    public final void release() {
        this.frameImage = null;
        this.iconImages = null;
        this.wordImages = null;
        this.mathImage = null;
        this.expImages = null;
        this.headImage = null;
        System.gc();
    }
}
