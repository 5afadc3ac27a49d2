/*
 * Runs the title screen: a cover image with a blinking prompt, then a six-entry menu whose start
 * button slides in with a wave, plus up to eight animated petals drawn on top. The owner calls
 * paint once per frame and forwards key presses and releases. paint both draws and advances every
 * timer, so animation and menu scrolling speed follow the frame rate. keyPressed moves through
 * stages kept in ready and menuShown, and on confirm changes Screen.state, creates a PayGate,
 * loads a saved game into GameState, or exits. releaseImages drops all images and must follow the
 * last paint.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MainMIDlet;
import main.PayGate;
import main.PurchaseChecker;

public final class TitleScreen {

    /**
     * Each petal image is a strip of four frames side by side; paint shows one quarter of its
     * width at a time through a clip.
     */
    private Image[] frameImages;
    private Image background;
    private Image startButton;
    private Image selectionBar;
    private Image arrowImage;
    /**
     * Eight reusable petal slots. Attributes fields act as motion state: mp is the angle in
     * degrees, maxHp the radius, maxMp the angle step per frame, attack the image index, defense
     * the frame column, hp a tick counter, and speed and level the drawn x and y.
     */
    private Attributes[] petals;

    /**
     * The six entries set the wrap range of selectedIndex and match cases 0 to 5 in keyPressed,
     * while paint spaces the selection bar by a fixed sixth of the button height, so all three
     * must change together.
     */
    private String[] menuItems = {"\u521d\u5165\u6c5f\u6e56",
                                  "\u524d\u5c18\u65e7\u68a6",
                                  "\u6e38\u620f\u8bbe\u7f6e",
                                  "\u6e38\u620f\u5e2e\u52a9",
                                  "\u6e38\u620f\u5173\u4e8e",
                                  "\u5f52\u9690\u5c71\u6797"};
    private int selectedIndex;
    private boolean scrollingUp;
    private boolean scrollingDown;

    /**
     * Counts frames between menu steps while a direction key is held; with scrollDelay 10 the
     * first step comes on the next frame and later steps every 11 frames.
     */
    private int scrollTimer;
    private int scrollDelay = 10;

    private boolean menuShown = false;

    private int blinkTimer;
    private int slideTarget = 50;
    /**
     * painted turns true on the first paint and ready on the second, so the prompt and menu keys
     * wait one frame after the cover first shows; a key pressed before ready sets both at once.
     */
    private boolean painted;
    /**
     * Rises by 2 per frame toward slideTarget, so with 50 the start button opens fully after 25
     * frames.
     */
    private int slideProgress;
    private boolean ready;

    /**
     * Loads every image paint uses and starts the title music, so construction must come before
     * the first paint.
     */
    public TitleScreen() {
        petals = new Attributes[8];
        background = DrawUtil.loadImage("/GameBegin/fengmian.png");
        arrowImage = DrawUtil.loadImage("/GameBegin/jx.png");
        startButton = DrawUtil.loadImage("/GameBegin/kaishi.png");
        selectionBar = DrawUtil.loadImage("/GameBegin/xuantiao.png");
        frameImages = DrawUtil.loadImageSeries(4, 0,
                "/GameBegin/flower/", ".png");
        MusicPlayer.play("/mid/2.mid", -1);
        MusicPlayer.resume();
    }

    public final void paint(Graphics graphics) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the image's top-left corner sits at the
        // given point.
        graphics.drawImage(background, 0, 0, 20);
        if (painted) {
            ready = true;
        }
        painted = true;
        graphics.setClip(0, 0, Screen.screenWidth,
                Screen.screenHeight);

        if (menuShown) {
            int baseY = Screen.screenHeight - 5;
            // The clamp keeps slideProgress exactly at slideTarget, which the keyPressed stage
            // check and the zero amplitude both rely on; the bar only appears once the slide has
            // finished.
            if (slideProgress >= slideTarget) {
                slideProgress = slideTarget;
                // The bar's y is screenHeight minus the button height plus one sixth of that
                // height per index; with a 120-pixel button and selectedIndex 2 it sits at
                // screenHeight - 80.
                graphics.setClip(0, baseY + 5 - startButton.getHeight() + selectedIndex * startButton.getHeight() / 6, selectionBar.getWidth(), selectionBar.getHeight());
                graphics.drawImage(selectionBar, 0, baseY + 5 - startButton.getHeight() + selectedIndex * startButton.getHeight() / 6, 20);
            } else {
                slideProgress += 2;
            }
            int top = baseY - startButton.getHeight();
            int left = 10;
            int width = startButton.getWidth();
            int halfWidth = width / 2;
            int rows = startButton.getHeight();
            // For example, with width 100, slideTarget 50 and slideProgress 10, visibleWidth is 20,
            // amplitude is 100*40/200 = 20 and angle starts at 72. At slideProgress == slideTarget
            // the full width shows and the amplitude is 0.
            int visibleWidth = (width * slideProgress) / slideTarget;
            int amplitude = (width * (slideTarget - slideProgress)) / (slideTarget << 2);
            int angle = (slideProgress * 360) / slideTarget;
            // Spreads six full turns over the button's rows, e.g. 2160 / 120 = 18 degrees per row;
            // integer division can leave the total slightly short of 2160.
            int angleStep = 2160 / rows;
            // draw the button one row at a time, shifted by a wave that flattens as the slide completes
            for (int row = 0; row < rows; row++) {
                // The cosine product is shifted right by 10, dividing it by 1024 to give a pixel
                // offset.
                int shift = (amplitude * MathUtil.cos(angle)) >> 10;
                // A clip one row high and visibleWidth wide, centred on the button plus the shift,
                // makes the full-image draw below show just that row.
                graphics.setClip(left + halfWidth - visibleWidth / 2 + shift, top + row, visibleWidth, 1);
                graphics.drawImage(startButton, left + shift, top, 20);
                angle += angleStep;
            }
            graphics.setClip(0, 0, Screen.screenWidth,
                    Screen.screenHeight);
            // Scrolling advances here rather than in keyPressed, so a held direction key keeps
            // stepping the selection each time scrollTimer reaches scrollDelay.
            if (scrollingDown) {
                if (scrollTimer >= scrollDelay) {
                    selectedIndex++;
                    if (selectedIndex > menuItems.length - 1) {
                        // Wraps past the last entry back to the first; the up branch wraps from 0
                        // to 5 the same way.
                        selectedIndex = 0;
                    }
                    scrollTimer = 0;
                } else {
                    scrollTimer++;
                }
            }
            if (scrollingUp) {
                if (scrollTimer >= scrollDelay) {
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = menuItems.length - 1;
                    }
                    scrollTimer = 0;
                } else {
                    scrollTimer++;
                }
            }
        } else {
            // Tracing the counter gives values 0 to 21 at this check; the arrow is hidden only at
            // 16 to 19, about four frames of each cycle.
            if (blinkTimer % 20 < 16) {
                if (ready) {
                    graphics.drawImage(arrowImage, Screen.screenWidth / 2,
                            Screen.screenHeight - 25 - arrowImage.getHeight(), 17);
                }
            }
            if (blinkTimer > 20) {
                blinkTimer = 0;
            }
            blinkTimer++;
        }
        if (painted) {
            // spawn at most one new petal per frame into a free slot
            for (int i = 0; i < petals.length; i++) {
                // The loop breaks after filling one empty or dead slot, so at most one petal
                // starts per frame.
                if (petals[i] == null || petals[i] != null && !petals[i].alive) {
                    if (petals[i] == null) {
                        petals[i] = new Attributes();
                    }
                    // Each petal starts at an angle from 225 upward with a random radius between a
                    // third of and the full screen width.
                    petals[i].mp = 225 + MathUtil.randomInt(0, 30);
                    petals[i].maxHp = MathUtil.randomInt(Screen.screenWidth / 3, Screen.screenWidth);
                    petals[i].attack = MathUtil.randomInt(0, 3);
                    petals[i].defense = MathUtil.randomInt(0, 3);
                    petals[i].maxMp = MathUtil.randomInt(1, 1);
                    petals[i].alive = true;
                    break;
                }
            }
            for (int i = 0; i < petals.length; i++) {
                if (petals[i] != null && petals[i].alive) {
                    // x is screenWidth plus radius times the cosine over 1024, y is radius times
                    // the sine over 1024, so petals move along arcs centred on the point
                    // (screenWidth, 0).
                    petals[i].speed = Screen.screenWidth + ((petals[i].maxHp * MathUtil.cos(petals[i].mp)) >> 10);
                    petals[i].level = (petals[i].maxHp * MathUtil.sin(petals[i].mp)) >> 10;
                    // Clips to one frame's width so subtracting defense quarters from x brings the
                    // chosen frame under the clip.
                    graphics.setClip(petals[i].speed, petals[i].level, frameImages[petals[i].attack].getWidth() / 4, frameImages[petals[i].attack].getHeight());
                    graphics.drawImage(frameImages[petals[i].attack], petals[i].speed - frameImages[petals[i].attack].getWidth() / 4 * petals[i].defense, petals[i].level, 20);
                    // The angle steps down each frame and wraps below 0: mp 0 with step 1 gives
                    // -1, then 360 - 1 = 359.
                    petals[i].mp -= petals[i].maxMp;
                    if (petals[i].mp < 0) {
                        petals[i].mp = 360 + petals[i].mp;
                    }
                    // hp counts 0 to 4 and the frame column advances on every fifth frame, cycling
                    // through columns 0 to 3.
                    if (petals[i].hp > 3) {
                        petals[i].defense++;
                        if (petals[i].defense > 3) {
                            petals[i].defense = 0;
                        }
                        petals[i].hp = 0;
                    } else {
                        petals[i].hp++;
                    }
                    // A petal dies once it passes the right or bottom edge; the spawn loop reuses
                    // its slot on a later frame.
                    if (petals[i].speed > Screen.screenWidth) {
                        petals[i].alive = false;
                    } else if (petals[i].level > Screen.screenHeight) {
                        petals[i].alive = false;
                    }
                }
            }
        }
    }

    /**
     * Clears every image and the petal array before asking for garbage collection; any paint after
     * this call would dereference null fields.
     */
    public final void releaseImages() {
        background = null;
        arrowImage = null;
        frameImages = null;
        startButton = null;
        selectionBar = null;
        petals = null;
        System.gc();
    }

    public final void keyPressed(int key) {
        // Before ready, a key only skips the wait; once ready, the first key opens the menu, a key
        // during the slide finishes it at once, and only then do keys act on entries.
        if (menuShown || ready) {
            if (ready) {
                if (!menuShown) {
                    menuShown = true;
                } else if (slideProgress < slideTarget) {
                    slideProgress = slideTarget;
                } else {
                    switch (key) {
                        case 0:
                        case 9:
                        case 17:
                            switch (selectedIndex) {
                                case 0:
                                    // The first entry starts a game only when
                                    // PurchaseChecker.isPurchased is true; otherwise it creates a
                                    // PayGate and the title screen stays.
                                    if (PurchaseChecker.isPurchased()) {
                                        GameState.reset();
                                        Screen.state = 23;
                                    } else {
                                        new PayGate();
                                    }
                                    break;
                                case 1:
                                    // With no "sanguo" record, or one that cannot be read
                                    // whole, this entry does nothing, and the title screen stays.
                                    if (RecordStoreUtil.exists("sanguo")) {
                                        if (!PurchaseChecker.isPurchased()) {
                                            new PayGate();
                                        } else {
                                            GameState.reset();
                                            try {
                                                // Reads record 1 of "sanguo" as ints in a fixed
                                                // order, filling each GameState array to its current
                                                // length, so the stored layout is bound to these
                                                // lengths and this order; a short record throws
                                                // EOFException.
                                                ByteArrayInputStream byteStream = new ByteArrayInputStream(RecordStoreUtil.readData("sanguo", 1));
                                                DataInputStream dataStream = new DataInputStream(byteStream);
                                                int i;
                                                int j;
                                                for (i = 0; i < GameState.itemSlots.length; i++) {
                                                    for (j = 0; j < GameState.itemSlots[i].length; j++) {
                                                        GameState.itemSlots[i][j] = dataStream.readInt();
                                                    }
                                                }

                                                for (i = 0; i < GameState.spellSlots.length; i++) {
                                                    for (j = 0; j < GameState.spellSlots[i].length; j++) {
                                                        GameState.spellSlots[i][j] = dataStream.readInt();
                                                    }
                                                }

                                                for (i = 0; i < GameState.loadout.length; i++) {
                                                    GameState.loadout[i] = dataStream.readInt();
                                                }

                                                for (i = 0; i < GameState.rangeLevels.length; i++) {
                                                    GameState.rangeLevels[i] = dataStream.readInt();
                                                }

                                                for (i = 0; i < GameState.costLevels.length; i++) {
                                                    GameState.costLevels[i] = dataStream.readInt();
                                                }

                                                for (i = 0; i < GameState.tiers.length; i++) {
                                                    for (j = 0; j < GameState.tiers[i].length; j++) {
                                                        GameState.tiers[i][j] = dataStream.readInt();
                                                    }
                                                }

                                                // Three single ints follow the arrays, in this
                                                // order: points, level, then exp.
                                                GameState.points = dataStream.readInt();
                                                GameState.level = dataStream.readInt();
                                                GameState.exp = dataStream.readInt();
                                                for (i = 0; i < GameState.stats.length; i++) {
                                                    GameState.stats[i] = dataStream.readInt();
                                                }

                                                for (i = 0; i < GameState.equipSlots.length; i++) {
                                                    for (j = 0; j < GameState.equipSlots[i].length; j++) {
                                                        GameState.equipSlots[i][j] = dataStream.readInt();
                                                    }
                                                }

                                                for (i = 0; i < GameState.cityStates.length; i++) {
                                                    GameState.cityStates[i] = dataStream.readInt();
                                                }

                                                GameState.currentCity = dataStream.readInt();
                                                GameState.baseCity = dataStream.readInt();
                                                GameState.gold = dataStream.readInt();
                                                // mode is stored as one byte, the only non-int value
                                                // in the record.
                                                GameState.mode = dataStream.readByte();
                                                dataStream.close();
                                                byteStream.close();
                                                // Reached only after every read succeeds; on an
                                                // exception GameState has already been reset and may
                                                // be partly overwritten, but the screen state does
                                                // not change.
                                                Screen.state = 23;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    break;

                                case 2:
                                    Screen.state = 5;
                                    break;
                                case 3:
                                    Screen.state = 6;
                                    break;
                                case 4:
                                    Screen.state = 7;
                                    break;
                                case 5:
                                    MainMIDlet.exit();
                                    break;
                                default:
                            }

                            return;
                        case 1:
                        case 6:
                            scrollingUp = true;
                            scrollingDown = false;
                            // Setting the timer to scrollDelay makes the next paint step at once
                            // instead of waiting a full delay; the opposite flag is cleared so
                            // only one direction moves.
                            scrollTimer = scrollDelay;
                            return;
                        case 2:
                        case 12:
                            scrollingUp = false;
                            scrollingDown = true;
                            scrollTimer = scrollDelay;
                            return;
                        default:
                    }
                }
            }
        } else {
            // An early key counts as having seen the cover, so the prompt shows on the next paint.
            painted = true;
            ready = true;
        }
    }

    /**
     * Only the direction keys matter: releasing one stops scrolling in that direction, and
     * scrollTimer is left as is because the next press sets it again.
     */
    public final void keyReleased(int key) {
        switch (key) {
            case 1:
            case 6:
                if (scrollingUp) {
                    scrollingUp = false;
                }
                break;
            case 2:
            case 12:
                if (scrollingDown) {
                    scrollingDown = false;
                }
                break;
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            default:
        }
    }
}
