/*
 * Runs one battle stage as a frame-driven state machine: the host calls paint once per frame and
 * passes key events to keyPressed and keyReleased. While isPaused is false, paint acts as a loader
 * that fills one resource group per call behind a progress bar. Once loading ends, it draws the
 * map and a depth-sorted mix of enemies, the player and skill projectiles, then the HUD and
 * overlays, while advancing combat. State passes between these steps through the player, the
 * enemies, an eight-slot bullet pool and GameState statics. A cleared segment calls reset, bumps
 * stageIndex and drops back into loading for the next enemy set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Besides its own fields, the battle reads and writes static data in GameState, Screen,
 * MusicPlayer and DrawUtil. Writing Screen.state is how it hands control away when the battle ends
 * or is quit.
 */
public final class BattleScreen {
    /**
     * Column indexes into a GameState.tiers quest row: column 2 is the target id (looked up in
     * itemTable for the reward name), 3 the progress count and 4 the goal. updateEnemies reads the
     * same layout with literal indexes, plus column 0 as the quest id and column 1 as its status,
     * so both places must change together.
     */
    private byte itemIdColumn = 2, countColumn = 3,
                 goalColumn = 4;
    /**
     * Text tables indexed by selections: menuLabels by menuIndex (0 resumes, 1 opens the quest
     * list, 2 the volume view, 3 the quit prompt, per keyPressed), skillAttrNames by
     * GameState.loadout[0], magicNames by loadout[1] and taskTypeNames by listIndex. Each
     * potionRows row is {item id, label, heal amount}. findRowIndex matches column 0 against
     * loadout[5], the constructor shows column 1 and keyPressed parses column 2, so loadout[5] ==
     * 3 heals 500.
     */
    private String[] menuLabels =
        {"\u7ee7\u7eed\u6e38\u620f", "\u67e5\u770b\u4efb\u52a1",
         "\u6e38\u620f\u8bbe\u7f6e", "\u64a4\u51fa\u6218\u5f79"},
        skillAttrNames =
        {"\u9f99\u7fd4", "\u70c8\u98ce", "\u7d2b\u7535"},
        magicNames =
        {"\u96f7\u72f1", "\u5929\u6012", "\u5c60\u622e",
         "\u9f99\u70ae"},
        taskTypeNames =
        {"\u4e3b\u7ebf\u4efb\u52a1", "\u652f\u7ebf\u4efb\u52a1"},
        potionRows[] =
        {{"1", "\u70e4\u4e32", "50"},
         {"2", "\u9992\u5934", "200"},
         {"3", "\u70e4\u8089", "500"},
         {"4", "\u5305\u5b50", "1000"},
         {"5", "\u70e4\u9e21", "9999"}};

    /**
     * Quest text built in keyPressed. taskTitle holds the wrapped body with a reward-progress line
     * appended, and taskDetail the heading. An empty taskDetail tells drawPauseMenu there is no
     * quest, so it skips the scroll area.
     */
    private String taskTitle, taskDetail;
    private ItemTable itemTable;
    /**
     * Pool of eight projectiles shared by every skill: the two magic modes, the attackMode 1 ring
     * and attackMode 2 waves. Slots are reused in place through their active flag and never
     * reallocated. Starting a new skill in keyPressed deactivates them all, except for waves.
     */
    private Bullet[] bullets;
    private BattlePlayer player;
    /**
     * One Soldier per entry of stageEnemyTypes. reset sets it to null and the loading branch
     * rebuilds it for the next segment, so code reached outside paint's running branch must not
     * assume it exists.
     */
    private Soldier[] enemies;
    private SceneBackground mapRenderer;
    private DamagePopup[] popups;
    /**
     * Three slots of the sliding combo counter drawn by drawDamageNumbers; its active, x, y, count
     * and offset fields are used there.
     */
    private ItemSlot[] particles;
    private String[] shortcutLabels;
    /**
     * loadProgress runs from 0 to 100 during loading and drives the bar width. loadStep is added
     * on every loading call and grows by 2 once all resources are present, so the bar speeds up
     * toward the end.
     */
    private int loadProgress, loadStep = 2;
    private Image[] enemyHpImages;
    private Image mapUpImage, bottomBarImage, hudImage;
    private Image[] hpBarImages, skillIconImages;
    /**
     * Animation frames per distinct enemy type, in the same order as playerSkillIndexes. Each
     * Soldier's spawnDelay field holds its row here, set by loadEnemyImages.
     */
    private Image[][] enemyAnimFrames;
    private Image[] loadingImages, damageDigitImages;
    private Image shadowImage;
    private Image[] skillIcons, skillEffectImages,
                    magicImages;
    private Image winImage, menuBackImage, menuImageYumao,
                  arrowImage, tileImage, volImage,
                  mathImage;
    private Image[] skillLightImages;
    private Image coinImage, timeUpImage;
    /**
     * Paint order for one frame. first indexes the combined list: below enemies.length it is an
     * enemy, equal to it the player, above it bullet (first - enemies.length - 1). second is the y
     * used as sort key, so lower sprites are drawn later and overlap higher ones. Length is
     * enemies + 1 + bullets.
     */
    private IntPair[] drawOrder;
    /**
     * HUD bar anchor points {x, y}. drawStatusBar uses the first four rows, for the health,
     * magic-use, energy and combo-level bars in that order.
     */
    private int[][] bulletOffsets =
        {{32, 8}, {33, 17}, {79, 11}, {169, 12},
         {37, 288}, {179, 288}};
    /**
     * hpColors colours the stacked enemy health layers of 10000 each, with the layer index clamped
     * to 7. stageEnemyTypes holds the unit types of the current segment, from
     * ShapeTable.shapeFor(stageNumber)[stageIndex]. A negative type leaves that Soldier unset, and
     * -1 is the removal marker inside uniqueValues.
     */
    private int[] hpColors = {0xff0000, 0x0000ff,
                              0x00ff00, 0xf0ff00,
                              0xff00f0, 0xffffff,
                              0x00fff0, 0x9000ff},
                  stageEnemyTypes = {3};
    /**
     * Lines for the opening tip; drawStatusBar picks one at random the first time the tip shows.
     */
    private String[] tipTexts =
        {"\u8fd9\u91cc\u5c31\u7531\u6211\u6765\u653b\u7834\u5427!~",
         "\u5c14\u7b49\u4e71\u8d3c\u8fd8\u4e0d\u5feb\u5feb\u964d\u6765!~",
         "\u4eca\u5929\u5c31\u662f\u5c14\u7b49\u7684\u796d\u65e5!~"};
    /**
     * Clip widths for the four HUD bars, recomputed on every frame in drawStatusBar.
     */
    private int[] hudWidths = new int[4];
    /**
     * fieldWidth sets the player's right walking limit. cameraShakeY (0 to 2) is the vertical jolt
     * added to enemy sprites during a shake. cameraX is the world-to-screen scroll, subtracted
     * from world x values such as enemy.posX and player.lastX.
     */
    private int fieldWidth = 480, cameraShakeY,
                cameraX;
    /**
     * isPaused is false while resources load and becomes true when loading completes; paint runs
     * the battle only when it is true. showHpBar shows the enemy health bar at the top after a
     * hit.
     */
    private boolean isPaused,
                    showHpBar;
    /**
     * mapCenterX and mapCenterY, adjusted by offsetX and offsetY, serve as the top and bottom y
     * limits of the walkable band for the player, enemies and projectiles. leftBound and
     * rightBound are the x limits handed to BattlePlayer.
     */
    private int mapCenterX, mapCenterY,
                leftBound, rightBound;
    private String hpBarName;
    private int hpBarValue;
    /**
     * hitFlag marks that a hit happened in this frame, so updateEnemies refreshes the bar.
     * hpBarFlash blinks the bar for about 20 frames once the shown enemy's health reaches zero,
     * and then hides it.
     */
    private boolean hitFlag, hpBarFlash;
    /**
     * Totals from loadStats: totalAttack for plain hits, totalDefense subtracted from damage
     * taken, totalCrit as crit threshold against a 1 to 99 roll, and bonusValue subtracted from
     * the enemy's heavy-hit chance. hpBarMax and flashTimer belong to the enemy health bar.
     */
    private int flashTimer, totalAttack, totalDefense,
                totalCrit, hpBarMax, bonusValue;
    /**
     * Distinct enemy types of the segment in first-seen order, from uniqueValues; row i of
     * enemyAnimFrames holds the frames for entry i.
     */
    private int[] playerSkillIndexes;
    /**
     * Set when a unitClass 3 enemy dies. While it is set, updateEnemies knocks out every remaining
     * enemy and drawWorld flashes the screen for 16 frames before switching to isStageWon.
     */
    private boolean isBossPhase;
    private int flashStep;
    /**
     * Screen.frameDelay saved at the first flash frame, so that the slowed-down flash can restore
     * it.
     */
    private long savedFrameRate;
    /**
     * Drops fired in the current skillMode 3 cast, compared with GameState.costLevels[0] * 10 +
     * 20; updateSpawnTimer also increments it.
     */
    private int spawnedCount;
    /**
     * Strikes fired in the current skillMode 0 cast, capped at costLevels[1] * 10 + 30 and reset
     * to 0 when a cast starts.
     */
    private int arrowSpawned;
    /**
     * Frame sequence for a skillMode 0 strike, set in spawnArrow; a strike steps through it once
     * before its ground phase.
     */
    private int[] magicFrames;
    private boolean isStageWon;
    /**
     * shakeRequested starts a jolt of cameraShakeY; shakeCount counts completed 0-to-2 cycles.
     */
    private boolean shakeRequested;
    private int shakeCount;
    private boolean winAnimDone;
    /**
     * Progress of the win banner's wave-in, from 0 to 50. winAnimDone becomes true after a short
     * hold and switches to the result panel.
     */
    private int winAnimProgress;
    /**
     * Ring respawn for attackMode 1: spawnPending fills the ring on the next updateSpawnTimer
     * call, and spawnDelay counts calls before a new ring is allowed. skillBonusA and skillBonusB
     * are flat damage bonuses for busy attacks and magic.
     */
    private boolean spawnPending;
    private int spawnDelay, totalDefenseBase, skillBonusA,
                skillBonusB;
    /**
     * isMenuOpen freezes the simulation and shows the pause menu; the scene keeps being drawn
     * underneath.
     */
    private boolean isMenuOpen;
    /**
     * Highlighted row of the pause menu, from 0 to 3, wrapping in keyPressed.
     */
    private int menuIndex;
    /**
     * Pause menu handshake flags. menuSelected closes the menu, menuConfirm asks to open a view
     * and menuReady marks it open. shopOpen, helpOpen and quitOpen pick the quest, volume or quit
     * view, and subMenuOpen is the quest detail page.
     */
    private boolean subMenuOpen, menuVisible,
                    menuSelected, shopOpen, helpOpen,
                    quitOpen, menuConfirm, menuReady;
    /**
     * timeLeft is the segment countdown in seconds; listIndex selects quest row 0 or 1 in the
     * quest list.
     */
    private int timeLeft = 99, listScroll, listIndex;
    private String taskRewardText;
    private int[] taskRewardValues = new int[2];
    /**
     * textScrollY is the scroll of the quest text and is never positive. scrollUp and scrollDown
     * are held-key flags shared by the quest text and the volume view, and keyReleased clears
     * them.
     */
    private int textScrollY;
    private boolean scrollUp, scrollDown;
    /**
     * Background layout of the current segment, chosen at loadProgress 0; values 2 and 3 shift the
     * walkable band through offsetX and offsetY.
     */
    private int stageType = 3;
    /**
     * Set by updateEnemies when every enemy of the segment is inactive. paint then either wins the
     * stage or lets the player walk on to the next segment.
     */
    private boolean stageTimeUp = false;
    /**
     * mapUpOffset makes the onward arrow bob by 0 to 5 px; stageIndex is the segment within
     * ShapeTable.shapeFor(stageNumber).
     */
    private int mapUpOffset, stageIndex;
    /**
     * Set once the player's defeat animation reports skillDone; the next paint call hands control
     * away by writing Screen.state.
     */
    private boolean isGameOver;
    /**
     * True while the combo counter is counting; paint restarts it once killCount reaches 3.
     */
    private boolean isRunning = true;
    /**
     * Combo bookkeeping: killCount counts hits, killCountMark how many of them have been shown,
     * and killTimer the frames since the last hit. comboLevel is the number of full energy
     * segments.
     */
    private int killCount, killCountMark, killTimer,
                comboLevel;
    /**
     * hpFrame and hpFrameTimer animate the energy bar while the ultimate is available; secondTimer
     * counts frames toward one second of timeLeft.
     */
    private int hpFrame, hpFrameTimer, secondTimer;
    /**
     * The opening tip shows while the player is pinned at the left and showTip is true; tipShown
     * makes the random pick happen once.
     */
    private boolean tipShown;
    private int tipIndex;
    private boolean showTip = true;
    private boolean dialogOpen;
    private HelpScreen dialog;
    /**
     * Interval for attackMode 2 waves: a wave fires when skillCooldown reaches skillCooldownMax.
     */
    private int skillCooldownMax, skillCooldown;
    /**
     * bossWarning keeps the bullet pool drawn and colliding after a wave attack ends, until every
     * bullet is inactive. timeUpShown and timeUpX drive the sliding low-time banner.
     */
    private boolean bossWarning, timeUpShown;
    private int timeUpX;
    /**
     * Allows the low-time banner once per segment. It is cleared when the banner has scrolled off
     * and set again on a segment change.
     */
    private boolean timeUpPending = true;
    private ShapeTable stageData;
    /**
     * Result statistics for this battle: best combo, kill count, stage number and gold earned.
     */
    private int maxKillCount, killTotal, stageNumber,
                goldTotal;
    private boolean levelUp;
    /**
     * resultScore sums the damage taken. resultRows is how many result lines are visible, and
     * resultTimer paces their reveal; it also times the pause after the win banner.
     */
    private int resultScore, resultRows = 1,
                resultTimer;
    private boolean resultDone;
    /**
     * resultBlink paces the prompt blink. skillItemCount is the stock of the shortcut item, and
     * itemGain the heal applied last.
     */
    private int resultBlink, skillItemCount, itemGain;
    private boolean itemGainShown;
    /**
     * itemGainTimer times the heal text; offsetX and offsetY shift the walkable band for the
     * current stageType.
     */
    private int itemGainTimer, offsetX, offsetY;

    /**
     * Prepares a battle for the given stage and leaves heavy resources to paint's loading branch.
     * The player does not exist yet, so nothing here may touch player.
     */
    public BattleScreen(int stage) {
        mapCenterX = 150;
        stageData = new ShapeTable();
        stageNumber = stage;
        // Stage 0 is run as stage 1.
        if (stageNumber == 0) stageNumber = 1;
        // The first segment's enemy types; later segments replace this array when stageIndex
        // advances in paint.
        stageEnemyTypes = ShapeTable
          .shapeFor(stageNumber)[stageIndex];
        DrawUtil.reset();
        // The bottom of the walkable band sits 70 px above the screen bottom, above the 60 px
        // strip that drawStatusBar fills.
        mapCenterY = Screen.screenHeight - 70;
        leftBound = 20;
        // The right bound is 20 px inside fieldWidth (480), so it is 460.
        rightBound = fieldWidth - 20;
        secondTimer = 0;
        coinImage = DrawUtil.loadImage("/charstate/money" +
                                       ".png");
        // Health is topped up at battle start. Later changes all go through addHealth with signed
        // amounts: damage, item heals and the time-out.
        GameState
          .addHealth(GameState.maxHealth());
        // The pool is created once and reused by every skill; clearing it only toggles active
        // flags.
        bullets = new Bullet[8];
        for (int i = 0; i < bullets.length; i++) {
            bullets[i] = new Bullet();
        }
        // Three shortcut captions for the status bar: main skill, magic and item. With no item in
        // loadout[5] the slot shows a fixed placeholder string and skillItemCount stays 0, so
        // keyPressed never consumes an item.
        shortcutLabels = new String[3];
        shortcutLabels[0] =
          skillAttrNames[GameState.loadout[0]];
        shortcutLabels[1] = magicNames[GameState.loadout[1]];
        if (GameState.loadout[5] != 0){
            shortcutLabels[2] = potionRows[findRowIndex
              (GameState.loadout[5])][1];
            skillItemCount =
              GameState.getStockCount(GameState.loadout[5]);
        } else {shortcutLabels[2] = "\u65e0";}
    }

    /**
     * Drives the attackMode 1 ring. When spawnPending is set, every inactive bullet launches from
     * the player at evenly spaced angles (360 / 8 = 45 degrees apart, so slot 3 starts at 135),
     * with speed 5 and distance 0, and drawPlayerSkill then spirals them outward. A new ring is
     * allowed only after more than 30 further calls, and only once every bullet is inactive.
     */
    private void updateSpawnTimer() {
        if (spawnPending) {
            for (int i = 0; i < bullets.length; i++) {
                if (!bullets[i].active) {
                    spawnedCount++;
                    bullets[i].active = true;
                    bullets[i].distance = 0;
                    bullets[i].angle =
                      360 / bullets.length * i;
                    bullets[i].speed = 5;
                    bullets[i].timer = 0;
                    bullets[i].frameIndex = 0;
                    bullets[i].posX = player.getX();
                    bullets[i].posY = player.getY();
                }
            }
            // Cleared after one pass, so bullets still active when the ring fires are left as they
            // are.
            spawnPending = false;
            spawnDelay = 0;
        } else if (spawnDelay > 30) {
            // Returns at the first active bullet; reaching the last index means all eight are
            // free, so the next call refills the ring. spawnDelay is not reset here and stays
            // above 30 until the refill.
            for (int i = 0; i < bullets.length; i++) {
                if (bullets[i].active) return;
                if (i == bullets.length - 1) {
                    spawnPending = true;
                }
            }
        } else { spawnDelay++; }
    }

    /**
     * Feeds skillMode 3 drops. With -1 (called every frame from paint) it launches at most one
     * drop per call into the first free slot, until spawnedCount reaches costLevels[0] * 10 + 20,
     * for example 40 drops at level 2. After that it waits for every bullet to go inactive, then
     * ends the cast by clearing skillStarted and magicActive. With an index it relaunches that
     * slot if it is free and the cap is not reached.
     */
    private void spawnMagicEffect(int i) {
        if (i == -1) {
            if (spawnedCount < GameState.costLevels[0] *
                  10 + 20) {
                for (int j = 0; j < bullets.length; j++) {
                    if (!bullets[j].active) {
                        spawnedCount++;
                        bullets[j].active = true;
                        // Each drop starts a screen height away from its landing point and closes
                        // in along the 225-degree direction; drawPlayerSkill subtracts speed from
                        // distance on every frame.
                        bullets[j].distance = Screen.screenHeight;
                        bullets[j].angle =
                          225;
                        bullets[j].speed =
                          MathUtil.randomInt(15, 20);
                        bullets[j].timer = 0;
                        bullets[j].frameIndex = 0;
                        // The landing x keeps half of image 6 inside the screen on both sides, and
                        // the landing y lies inside the walkable band.
                        bullets[j].posX =
                          MathUtil.randomInt(magicImages[6]
                                               .getWidth() / 2,
                                             Screen.screenWidth - magicImages[6]
                                               .getWidth() / 2);
                        bullets[j].posY =
                          MathUtil.randomInt(mapCenterX +
                                               offsetX - 20,
                                             mapCenterY - mapCenterX + offsetY - offsetX);
                        // At most one drop per call, so drops arrive staggered rather than all at
                        // once.
                        return;
                    }
                }
            } else {
                // Cap reached: the cast ends only after the last drop has finished, since the loop
                // returns at the first active slot.
                for (int j = 0; j < bullets.length; j++) {
                    if (bullets[j].active) return;
                    if (j == bullets.length - 1) {
                        player.skillStarted = false;
                        player.magicActive = false;
                    }
                }
            }
        } else if (spawnedCount < GameState.costLevels[0] *
                     10 + 20) {
            if (!bullets[i].active) {
                spawnedCount++;
                bullets[i].active = true;
                bullets[i].distance = Screen.screenHeight;
                bullets[i].angle = 225;
                bullets[i].speed =
                  MathUtil.randomInt(15, 20);
                bullets[i].timer = 0;
                bullets[i].frameIndex = 0;
                bullets[i].posX =
                  MathUtil.randomInt(magicImages[6]
                                       .getWidth() / 2,
                                     Screen.screenWidth - magicImages[6]
                                       .getWidth() / 2);
                bullets[i].posY =
                  MathUtil.randomInt(mapCenterX +
                                       offsetX - 20,
                                     mapCenterY - mapCenterX + offsetY - offsetX);
            }
        }
    }

    /**
     * skillMode 0 counterpart of spawnMagicEffect. Strikes appear directly at a random point with
     * no travel, up to costLevels[1] * 10 + 30 per cast and one per call with -1. The cast ends
     * once the cap is reached and every slot is idle. flipped is cleared because drawPlayerSkill
     * uses it to mark a strike's ground phase.
     */
    private void spawnArrowEffect(int k) {
        if (k == -1) {
            if (arrowSpawned < GameState.costLevels[1] *
                  10 + 30) {
                for (int l = 0; l < bullets.length; l++) {
                    if (!bullets[l].active) {
                        arrowSpawned++;
                        bullets[l].active = true;
                        bullets[l].flipped = false;
                        bullets[l].timer = 0;
                        bullets[l].frameIndex = 0;
                        // Positions use half of image 3's width as the side margin and the
                        // walkable band for y, as with the drops.
                        bullets[l].posX =
                          MathUtil.randomInt(magicImages[3].getWidth() /
                                               2, Screen.screenWidth -
                                               magicImages[3].getWidth() /
                                                 2);
                        bullets[l].posY =
                          MathUtil.randomInt(mapCenterX +
                                               offsetX - 20,
                                             mapCenterY - mapCenterX + offsetY - offsetX);
                        return;
                    }
                }
            } else {
                for (int l = 0; l < bullets.length; l++) {
                    if (bullets[l].active) return;
                    if (l == bullets.length - 1) {
                        player.skillStarted = false;
                        player.magicActive = false;
                    }
                }
            }
        } else if (arrowSpawned < GameState.costLevels[1] *
                     10 + 30) {
            if (!bullets[k].active) {
                arrowSpawned++;
                bullets[k].active = true;
                bullets[k].flipped = false;
                bullets[k].timer = 0;
                bullets[k].frameIndex = 0;
                bullets[k].posX =
                  MathUtil.randomInt(magicImages[3].getWidth() /
                                       2,
                                     Screen.screenWidth - magicImages[3].getWidth() /
                                       2);
                bullets[k].posY =
                  MathUtil.randomInt(mapCenterX +
                                       offsetX - 20,
                                     mapCenterY - mapCenterX + offsetY - offsetX);
            }
        }
    }

    /**
     * Loads the images the player's skills need, chosen by attackMode and skillMode; it runs once,
     * right after the player is created during loading. skillEffectImages serves attackMode 1 and
     * 2, and magicImages serves magic. Any other skillMode leaves magicImages unset, while the
     * magic paths index it, so they assume skillMode 0 or 3.
     */
    private void spawnArrow() {
        if (player.attackMode == 1) {
            skillEffectImages = DrawUtil.loadImageSeries(3, 15,
                                                         "/Battle/player/skill1/",
                                                         ".png");
        }
        if (player.attackMode == 2) {
            skillEffectImages =
              DrawUtil.loadImageSeries(11,
                                       0,
                                       "/Battle/player/skill2/skilleffect/",
                                       ".png");
        }
        switch (player.skillMode) {
            case 0:
                // Seven images: indexes 0 to 3 come from the thunder folder and 4 to 6 from the
                // fireball folder under the same numeric names. drawPlayerSkill case 0 uses 0 to 3
                // for the strike and 4 to 6 for the ground effect.
                magicImages = new Image[7];
                for (int i = 0; i < magicImages.length; i++) {
                    if (i < 4) {
                        magicImages[i] =
                          DrawUtil.loadImage("/Battle/player/magic/thunder/" +
                                             i + ".png");
                    } else {
                        magicImages[i] =
                          DrawUtil.loadImage("/Battle/player/magic/fireball/" +
                                             i + ".png");
                    }
                }
                // Strike frames in order: up through 0 to 3, then back through 1 and 0, six steps
                // in all.
                magicFrames = new int[]{0, 1, 2, 3, 1, 0};
                break;
            case 3:
                magicImages =
                  DrawUtil.loadImageSeries(7, 0,
                                           "/Battle/player/magic/fireball/",
                                           ".png");
                break;
        }
    }

    /**
     * Tests two {x, y, width, height} boxes with inclusive edges, so boxes that only touch count
     * as overlapping: a = {0,0,10,10} and b = {10,5,4,4} share x = 10 and return true. A zeroed
     * box {0,0,0,0} still matches any box covering the point (0, 0).
     */
    private boolean isRectOverlap(int[] a, int[] b) {
        int ax = a[0], ay = a[1], aw = a[2], ah = a[3],
            bx = b[0], by = b[1], bw = b[2], bh = b[3];
        return by + bh >= ay && by <= ay + ah &&
               bx + bw >= ax && bx <= ax + aw;
    }

    /**
     * Draws img as a banner that widens from its centre and settles out of a sideways ripple as
     * progress goes from 0 to 50; paint passes winAnimProgress, which it caps at 50.
     */
    private static void drawWaveImage(Graphics g, int progress, int maxProgress,
                                      int k, Image img, int x,
                                      int y, int waves) {
        // visibleWidth is the visible strip width, growing from 0 to the full width as progress
        // goes 0 to 50. amplitude is the sway, shrinking to 0 at progress 50. angleStep makes the
        // phase turn 2160 degrees (six cycles) over the image height. For a 100 px wide image at
        // progress 25: visibleWidth = 50, amplitude = 12, start phase 180.
        int width = img.getWidth(), rows = img.getHeight(),
            halfWidth = width / 2, visibleWidth = width * progress / 50,
            amplitude = width * (50 - progress) / 200, angle = progress * 360 / 50,
            angleStep = 2160 / rows, row = 0;
        // Draws one scanline per row: the clip is one pixel high, so each full-image draw shows
        // only that row, shifted sideways by shift.
        while (row < rows) {
            int shift =
              amplitude * MathUtil.cos(angle) >> 10;
            g.setClip(x + halfWidth - visibleWidth / 2 + shift, y + row, visibleWidth,
                      1);
            g.drawImage(img, x + shift, y, 20);
            angle += angleStep;
            row++;
        }
        // Restores the full-screen clip; without this, later drawing would be limited to the last
        // one-pixel row.
        g.setClip(0, 0, Screen.screenWidth,
                  Screen.screenHeight);
    }

    /**
     * Frame entry point. With isGameOver set it only writes Screen.state; with isPaused false it
     * performs one loading step; otherwise it updates and draws one battle frame. Simulation steps
     * are skipped while isMenuOpen is set, but the scene is still drawn under the menu.
     */
    public final void paint(Graphics g) {
        if (!isGameOver) {
            if (isPaused) {
                // Background pass first. It also moves cameraX to follow the player, and every
                // enemy sprite and hit box below is placed with that cameraX.
                drawWorld(g, false);
                if (!isMenuOpen) {
                    if (player != null) {
                        player.update();
                    }
                    // Builds the sort keys. Active enemies use posY and inactive ones 0 (sorted
                    // first and skipped when drawn), the player uses its y, and bullets use the y
                    // field of whichever skill owns them. If no bullet-using state is active, the
                    // bullet keys keep last frame's values and those entries are skipped when
                    // drawing.
                    for (int i = 0;
                             i < drawOrder.length; i++) {
                        if (i <= enemies.length - 1) {
                            if (enemies[i].active) {
                                drawOrder[i].second =
                                  enemies[i].posY;
                            } else {
                                drawOrder[i].second = 0;
                            }
                        } else if (i == enemies.length) {
                            drawOrder[i].second =
                              player.getY();
                        } else {
                            if (player.magicActive) {
                                drawOrder[i].second =
                                  bullets[i - enemies.length -
                                          1].posY + 20;
                            } else if (player.busy &&
                                         player.attackMode ==
                                         1) {
                                drawOrder[i].second =
                                  bullets[i - enemies.length -
                                          1].screenY;
                            } else if (player.busy &&
                                         player.attackMode ==
                                         2) {
                                drawOrder[i].second =
                                  bullets[i - enemies.length -
                                          1].sortY;
                            }
                        }
                        drawOrder[i].first = i;
                    }
                    // Exchange sort by ascending second, swapping both fields with XOR. The XOR
                    // swap needs j and l to differ, which the loop bounds ensure.
                    for (int j = 0;
                             j < drawOrder.length; j++) {
                        for (int l = j + 1;
                                 l < drawOrder.length;
                                 l++) {
                            if (drawOrder[j].second >
                                  drawOrder[l].second) {
                                drawOrder[j].second =
                                  drawOrder[j].second ^
                                  drawOrder[l].second;
                                drawOrder[l].second =
                                  drawOrder[j].second ^
                                  drawOrder[l].second;
                                drawOrder[j].second =
                                  drawOrder[j].second ^
                                  drawOrder[l].second;
                                drawOrder[j].first =
                                  drawOrder[j].first ^
                                  drawOrder[l].first;
                                drawOrder[l].first =
                                  drawOrder[j].first ^
                                  drawOrder[l].first;
                                drawOrder[j].first =
                                  drawOrder[j].first ^
                                  drawOrder[l].first;
                            }
                        }
                    }
                    // After the win is flagged, waits until every enemy is inactive. It then sets
                    // player.dying, which paint uses below to start the win banner, and drops the
                    // enemy frames since no enemy will be drawn again.
                    if (isStageWon && !player.dying) {
                        player.skillStarted = false;
                        player.magicActive = false;
                        for (int k1 = 0;
                                 k1 < enemies.length;
                                 k1++) {
                            if (enemies[k1].active) {
                                break;
                            }
                            if (k1 == enemies.length - 1) {
                                player.dying = true;
                                clearAttackImages();
                            }
                        }
                    }
                    // One spawn step per frame for the active skill; magic takes precedence over
                    // busy attacks.
                    if (player.magicActive) {
                        switch (player.skillMode) {
                            case 0:
                                spawnArrowEffect(-1);
                                break;
                            case 3:
                                spawnMagicEffect(-1);
                                break;
                        }
                    } else if (player.busy &&
                                 player.attackMode ==
                                 1) {
                        updateSpawnTimer();
                    } else if (player.busy &&
                                 player.attackMode ==
                                 2) {
                        spawnWaveBullet();
                    }
                }
                // Draws in sorted order. The player entry also draws its aura, shadow, heal text,
                // gold popups and hit spark, so those share the player's depth.
                for (int k = 0; k < drawOrder.length; k++) {
                    if (drawOrder[k].first == enemies.length) {
                        if (player != null) {
                            // The aura comes in pairs: image 2 * magicBlink + 1 is drawn before
                            // the player and 2 * magicBlink after it, so the player sits between
                            // the two layers.
                            if (player.magicActive ||
                                  player.spiritMode) {
                                g.drawImage(skillLightImages[(player
                                                                .magicBlink <<
                                                                1) +
                                                               1],
                                            player.getX() -
                                              skillLightImages[(player.magicBlink <<
                                                                  1) +
                                                                 1]
                                                .getWidth() / 2,
                                            player.getY() -
                                              skillLightImages[(player.magicBlink <<
                                                                  1) +
                                                                 1]
                                                .getHeight() + 10,
                                            20);
                            }
                            // The shadow disappears once the defeat animation has finished.
                            if (!player.skillDone) {
                                g.drawImage(shadowImage,
                                            player.getX() -
                                              shadowImage
                                                .getWidth() / 2,
                                            player.getY() -
                                              shadowImage
                                                .getHeight() / 2,
                                            20);
                            }
                            player.render(g, isMenuOpen);
                            // The heal text stays for 11 frames. Clearing ultimateReady at the end
                            // lets keyPressed accept the next item use.
                            if (itemGainShown) {
                                DrawUtil
                                  .drawShadowText(g,
                                                  "+" + itemGain,
                                                  player.getX(),
                                                  player.getY() - player.bodyHeight,
                                                  (byte) 17,
                                                  5701462, 0);
                                if (itemGainTimer > 10) {
                                    itemGainShown = false;
                                    itemGainTimer = 0;
                                    player.ultimateReady = false;
                                } else { itemGainTimer++; }
                            }
                            drawMoneyPopups(g);
                            if (player.magicActive ||
                                  player.spiritMode) {
                                g.drawImage(skillLightImages[player.magicBlink <<
                                                               1],
                                            player.getX() -
                                              skillLightImages[player.magicBlink <<
                                                                 1]
                                                .getWidth() / 2,
                                            player.getY() -
                                              skillLightImages[player.magicBlink <<
                                                                 1]
                                                .getHeight() + 10,
                                            20);
                            }
                            // Hit spark on the player: frame skillIndex runs from 0 to 3,
                            // advancing every second frame through the hitRangeHeight toggle, and
                            // after frame 3 it wraps to 0 and the effect ends. The draw call
                            // depends on whether the player's facing and hitFacing match.
                            if (player.hitEffect) {
                                if (player.getFacing() ==
                                      0 &&
                                      player.hitFacing ==
                                      1 || player.getFacing() ==
                                      1 &&
                                      player.hitFacing ==
                                      0) {
                                    g.drawImage(skillIconImages[player.skillIndex],
                                                player.hitRangeX -
                                                  skillIconImages[player.skillIndex]
                                                    .getWidth() /
                                                  2,
                                                player.hitRangeY -
                                                  skillIconImages[player.skillIndex]
                                                    .getHeight() /
                                                  2,
                                                20);
                                } else if (player.getFacing() ==
                                      0 &&
                                      player.hitFacing ==
                                      0 || player.getFacing() ==
                                      1 &&
                                      player.hitFacing ==
                                      1) {
                                    DirectImageRenderer
                                      .drawTransformed(g,
                                                       skillIconImages[player.skillIndex],
                                                       player.hitRangeX -
                                                         skillIconImages[player.skillIndex]
                                                           .getWidth() /
                                                         2,
                                                       player.hitRangeY -
                                                         skillIconImages[player.skillIndex]
                                                           .getHeight() /
                                                         2,
                                                       20,
                                                       1);
                                }
                                if (player.hitRangeHeight > 0) {
                                    player.skillIndex++;
                                    if (player.skillIndex >
                                          3) {
                                        player.skillIndex =
                                          0;
                                        player.hitEffect = false;
                                    }
                                    player.hitRangeHeight = 0;
                                } else { player.hitRangeHeight++; }
                            }
                            // The defeat animation is over; the next paint call leaves the battle.
                            if (player.skillDone) {
                                isGameOver = true;
                            }
                        }
                    } else if (drawOrder[k].first <
                                 enemies.length) {
                        if (enemies[drawOrder[k].first].active) {
                            drawEnemy(g,
                                      drawOrder[k].first);
                        }
                    } else {
                        // Bullet entries are skipped when no bullet-using skill is running and no
                        // wave is still in flight.
                        if (!bossWarning && !player.magicActive &&
                              (!player.busy ||
                               player.attackMode != 1 &&
                                 player.attackMode !=
                                 2)) {
                            continue;
                        }
                        if (bossWarning ||
                              player.starPhase ||
                              player.busy) {
                            drawPlayerSkill(g,
                                            drawOrder[k].first -
                                              enemies.length -
                                              1);
                        }
                        // Waves outlive the attack that fired them; bossWarning clears once the
                        // last bullet is inactive.
                        if (bossWarning) {
                            for (int l1 = 0;
                                     l1 < bullets.length;
                                     l1++) {
                                if (bullets[l1].active) {
                                    break;
                                }
                                if (l1 == bullets.length - 1) {
                                    bossWarning = false;
                                }
                            }
                        }
                    }
                }
                // Order matters: player damage numbers come first. Next is the enemy update, which
                // uses the boxes drawEnemy just computed with this frame's cameraX, then the
                // foreground layer, and finally the HUD on top.
                if (player.showDamage) { drawBullets(g); }
                if (!isMenuOpen) { updateEnemies(); }
                drawWorld(g, true);
                drawStatusBar(g);
                // Win sequence: the banner ripples in over 51 frames and holds for 11 more,
                // counted by resultTimer. Experience is then granted once, and the result panel
                // replaces the banner.
                if (isStageWon && player.dying) {
                    if (!winAnimDone) {
                        if (winImage == null) {
                            winImage =
                              DrawUtil.loadImage("/Battle/player/win/gamewin" +
                                                 ".png");
                        }
                        drawWaveImage(g,
                                      winAnimProgress, 50, 0,
                                      winImage, Screen.screenWidth /
                                        2 -
                                        winImage.getWidth() / 2,
                                      Screen.screenHeight /
                                        2 -
                                        winImage.getHeight() -
                                        40, 6);
                    } else { winImage = null; }
                    if (!isMenuOpen && !winAnimDone) {
                        winAnimProgress++;
                        if (winAnimProgress > 50) {
                            winAnimProgress = 50;
                            if (resultTimer > 10) {
                                winAnimDone = true;
                                // Experience is gold, plus 50 per kill, plus a combo bonus scaled
                                // from goldTotal by the factor (maxKillCount - 10) / 5 * 10 + 10
                                // with integer division. A best combo of 25 gives 40, 14 gives 10
                                // and 0 gives -10. drawResultPanel shows the same formula, so both
                                // must change together.
                                if (GameState.gainExp(goldTotal +
                                                        killTotal *
                                                        50 +
                                                        MathUtil.scaleRatio((maxKillCount -
                                                                               10) /
                                                                              5 *
                                                                              10 +
                                                                              10,
                                                                            100,
                                                                            goldTotal))) {
                                    levelUp = true;
                                }
                                // The city states are only written when stageNumber is below 4.
                                if (stageNumber < 4) {
                                    // The finished city is marked 1 and the previous base city 2,
                                    // and the current city becomes the new base.
                                    GameState.cityStates[GameState.currentCity] =
                                      1;
                                    GameState.cityStates[GameState.baseCity] =
                                      2;
                                    GameState.baseCity =
                                      GameState.currentCity;
                                }
                                // Reset so drawResultPanel starts its line reveal from zero.
                                resultTimer = 0;
                            } else { resultTimer++; }
                        }
                    }
                    if (winAnimDone) { drawResultPanel(g); }
                }
                // Shake: cameraShakeY counts 0, 1, 2 and wraps, each wrap adding to shakeCount,
                // and the shake stops once shakeCount exceeds 1. shakeCount is not reset here.
                if (!isMenuOpen && shakeRequested) {
                    cameraShakeY++;
                    if (cameraShakeY > 2) {
                        cameraShakeY = 0;
                        shakeCount++;
                    }
                    if (shakeCount > 1) { shakeRequested = false; }
                }
                // A cleared segment: on the last segment of ShapeTable.shapeFor(stageNumber) the
                // stage is won; otherwise an arrow at the right edge prompts the player onward.
                if (!isStageWon && stageTimeUp &&
                      !isMenuOpen &&
                      stageIndex ==
                      ShapeTable.shapeFor(stageNumber).length - 1) {
                    isStageWon = true;
                } else if (stageTimeUp && !isMenuOpen &&
                             !isStageWon) {
                    if (mapUpImage == null) {
                        mapUpImage =
                          DrawUtil.loadImage("/Battle/mapup.png");
                    }
                    g.drawImage(mapUpImage,
                                Screen.screenWidth - 10 +
                                  mapUpOffset,
                                Screen.screenHeight / 2 -
                                  mapUpImage.getHeight() - 20,
                                24);
                    mapUpOffset++;
                    if (mapUpOffset > 5) { mapUpOffset = 0; }
                    // When the idle player's right edge sits exactly on rightBound, inBattleLock
                    // is set and the walk-off passes to BattlePlayer; its atRightEdge flag then
                    // triggers the segment change below.
                    if (!player.busy &&
                          !player.magicActive && !player.attacking &&
                          player.lastX + player.halfWidth ==
                          rightBound &&
                          player.moveMode != 2 &&
                          !player.inBattleLock) {
                        player.inBattleLock = true;
                    }
                    // Next segment: timers and banner flags are reset, the new enemy types are
                    // fetched and reset() discards enemies and map. isPaused false sends paint
                    // back to loading, which rebuilds only what reset cleared. isRunning false
                    // also stops the combo counter.
                    if (player.atRightEdge) {
                        secondTimer = 0;
                        timeLeft = 99;
                        stageIndex++;
                        isRunning = false;
                        stageEnemyTypes =
                          ShapeTable.shapeFor(stageNumber)[stageIndex];
                        reset();
                        timeUpX = 0;
                        loadProgress = 0;
                        cameraX = 0;
                        timeUpShown = false;
                        timeUpPending = true;
                        stageTimeUp = false;
                        isPaused = false;
                    }
                }
                // With isRunning false, a combo of three or more hits restarts the counter.
                // Setting killCountMark one below killCount makes the next drawDamageNumbers call
                // show the current count, for example 3.
                if (isMenuOpen) {
                    drawPauseMenu(g);
                } else if (isRunning) {
                    drawDamageNumbers(g);
                } else if (killCount >= 3) {
                    killCountMark = killCount - 1;
                    isRunning = true;
                }
            } else {
                // Loading branch: draws the bar and does one step per call, until loadProgress
                // reaches 100 and isPaused turns true.
                if (loadingImages == null) {
                    loadingImages =
                      DrawUtil.loadImageSeries(2, 1,
                                               "/Battle/gameload/" +
                                               "loading", ".png");
                }
                g.setColor(0);
                g.fillRect(0, 0, Screen.screenWidth,
                           Screen.screenHeight);
                // The fill is the bar image clipped in proportion to loadProgress out of 100, laid
                // 8 px below the frame image.
                g.setClip(Screen.screenWidth / 2 -
                            loadingImages[1].getWidth() / 2,
                          Screen.screenHeight - 50 + 8,
                          MathUtil.scaleRatio(loadProgress,
                                              100,
                                              loadingImages[1]
                                                .getWidth()),
                          loadingImages[1].getHeight());
                g.drawImage(loadingImages[1],
                            Screen.screenWidth / 2,
                            Screen.screenHeight - 50 + 8,
                            17);
                g.setClip(0, 0, Screen.screenWidth,
                          Screen.screenHeight);
                g.drawImage(loadingImages[0],
                            Screen.screenWidth / 2,
                            Screen.screenHeight - 50,
                            17);
                g.setColor(0);
                // loadProgress * 100 / 100 equals loadProgress, so the text shows it directly as a
                // percentage.
                g.drawString("\u8bfb\u53d6\u4e2d..." +
                               loadProgress * 100 /
                               100 + "%",
                             Screen.screenWidth / 2,
                             Screen.screenHeight - 50,
                             33);
                // First step of a segment: choose the background type. Stages 1 to 3 read it from
                // a per-stage table by stageIndex (stage 1, segment 1 gives 1), and higher stages
                // pick one with MathUtil.randomInt.
                if (loadProgress == 0) {
                    if (stageNumber < 4) {
                        int[] stageTypes;
                        if (stageNumber == 1) {
                            stageTypes = new int[]{0, 1, 0, 0, 1};
                        } else if (stageNumber == 2) {
                            stageTypes = new int[]{2, 2, 0, 0, 1};
                        } else if (stageNumber == 3) {
                            stageTypes = new int[]{3, 3, 2, 0, 1};
                        } else if (stageNumber == 4) {
                            stageTypes = new int[4];
                        } else if (stageNumber == 5) {
                            stageTypes = new int[]{1, 1, 1, 1, 1};
                        } else if (stageNumber == 6) {
                            stageTypes = new int[]{2, 2, 2, 2, 2};
                        } else if (stageNumber == 7) {
                            stageTypes = new int[]{3, 3, 3, 3, 3};
                        } else {
                            stageTypes = null;
                        }
                        stageType = stageTypes[stageIndex];
                    } else stageType =
                      MathUtil.randomInt(2, 1);
                    // Types 3 and 2 move the band. Type 3 lifts both limits by 18 px, so the top
                    // of 150 becomes 132. Type 2 lowers the top limit to 165 while the bottom
                    // stays put.
                    if (stageType == 3) {
                        offsetX = -18;
                        offsetY = -18;
                    } else if (stageType == 2) {
                        offsetX = 15;
                        offsetY = 0;
                    } else {offsetX = 0;offsetY = 0;}
                    // The player survives reset, so its band is updated here for the new segment.
                    if (player != null) {
                        player.minY = mapCenterX +
                                      offsetX;
                        player.maxY = mapCenterY +
                                      offsetY;
                    }
                }
                // loadProgress rises by loadStep on every call, while the else-if chain below
                // creates at most one missing resource group per call; the digit images ride along
                // with the next item. reset clears only enemies, map, enemy frames and some menu
                // images, so later segments skip most steps.
                loadProgress += loadStep;
                if (popups == null) {
                    popups =
                      new DamagePopup[3];
                    for (int i2 = 0;
                             i2 < popups.length; i2++) {
                        popups[i2] =
                          new DamagePopup();
                    }
                } else if (skillLightImages == null) {
                    // Aura images come in pairs per magicBlink and enemy auraFrame value (even
                    // index in front, odd behind), six images in all.
                    skillLightImages =
                      DrawUtil.loadImageSeries(6,
                                               0,
                                               "/Battle/player/magic/skilllight/",
                                               ".png");
                } else if (enemyHpImages == null) {
                    enemyHpImages =
                      DrawUtil.loadImageSeries(2,
                                               0, "/Battle/battle",
                                               ".png");
                    particles =
                      new ItemSlot[3];
                    for (int i2 = 0;
                             i2 < particles.length;
                             i2++) {
                        particles[i2] =
                          new ItemSlot();
                    }
                } else if (itemTable == null) {
                    itemTable =
                      new ItemTable();
                    loadStats();
                } else if (shadowImage == null) {
                    shadowImage =
                      DrawUtil.loadImage("/Battle/shadow.png");
                } else if (skillIconImages == null) {
                    skillIconImages =
                      DrawUtil.loadImageSeries(4,
                                               0,
                                               "/Battle/atkeffect/",
                                               ".png");
                } else if (hpBarImages == null) {
                    hpBarImages =
                      DrawUtil.loadImageSeries(6,
                                               0,
                                               "/Battle/UI/hpui/",
                                               ".png");
                    // Maximum energy is four widths of the energy bar image, matching comboLevel =
                    // energy / width in drawStatusBar. The following call subtracts that maximum
                    // to empty the energy. This runs once per battle because reset leaves
                    // hpBarImages loaded.
                    GameState
                      .setMaxEnergy(hpBarImages[2]
                                      .getWidth() <<
                                      2);
                    GameState
                      .addEnergy(-GameState.getMaxEnergy());
                } else if (hudImage == null) {
                    hudImage =
                      DrawUtil.loadImage("/Battle/UI/ui.png");
                } else if (bottomBarImage == null) {
                    bottomBarImage =
                      DrawUtil.loadImage("/Battle/UI/jineng" +
                                         ".png");
                } else {
                    // the digit images are loaded in the same step as the next pending item
                    if (damageDigitImages == null) {
                        damageDigitImages =
                          DrawUtil.loadImageSeries(3,
                                                   0,
                                                   "/Battle/atknum/",
                                                   ".png");
                    }
                    // The player is created once per battle at the top of the band. spawnArrow
                    // reads its attack and skill modes, so it must follow creation.
                    if (player == null) {
                        player = new
                          BattlePlayer(mapCenterX +
                                         offsetX, mapCenterY +
                                         offsetY,
                                       leftBound, rightBound,
                                       showTip);
                        spawnArrow();
                    } else if (mapRenderer == null) {
                        // The map is rebuilt on every segment for the current stageType.
                        mapRenderer =
                          new SceneBackground(stageType);
                    } else if (enemies == null) {
                        // Enemies and drawOrder are sized together; drawOrder must keep
                        // enemies.length + 1 + bullets.length entries for paint's index mapping.
                        enemies = new
                          Soldier[stageEnemyTypes.length];
                        drawOrder =
                          new IntPair[enemies.length + 1 +
                                        bullets.length];
                        for (int i2 = 0;
                                 i2 < drawOrder.length; i2++) {
                            drawOrder[i2] = new
                              IntPair();
                        }
                        // Frames are loaded once per distinct type and shared. loadEnemyImages
                        // stores each enemy's row in spawnDelay before radius and extent are read
                        // from frame 0 of that row.
                        playerSkillIndexes =
                          uniqueValues(stageEnemyTypes);
                        enemyAnimFrames =
                          new
                            Image[playerSkillIndexes.length][];
                        for (int j2 = 0;
                                 j2 < enemies.length; j2++) {
                            if (enemies[j2] == null) {
                                enemies[j2] = new
                                  Soldier();
                                enemies[j2].unitType =
                                  stageEnemyTypes[j2];
                                // Negative types are parked at (0, 0) without setup or frames.
                                if (enemies[j2].unitType >=
                                      0) {
                                    enemies[j2].setupForLevel(stageNumber);
                                    loadEnemyImages(j2);
                                    enemies[j2].radius =
                                      enemyAnimFrames[enemies[j2].spawnDelay][0].getWidth() /
                                        2;
                                    enemies[j2].extent =
                                      enemyAnimFrames[enemies[j2].spawnDelay][0].getHeight();
                                    enemies[j2].facing = 0;
                                    // Enemies start off-screen to the right, 20 px apart per index
                                    // plus a random extra, at a random y inside the band.
                                    enemies[j2].posX =
                                      Screen.screenWidth +
                                        j2 * 20 +
                                        MathUtil.randomInt(20,
                                                           20);
                                    enemies[j2].posY =
                                      mapCenterX +
                                        offsetX +
                                        MathUtil.randomInt(0,
                                                           mapCenterY -
                                                             mapCenterX +
                                                             offsetY -
                                                             offsetX);
                                } else {enemies[j2].posX = 0;enemies[j2].posY = 0;}
                            }
                        }
                    } else if (skillIcons == null) {
                        skillIcons =
                          DrawUtil.loadImageSeries(2,
                                                   0,
                                                   "/Battle/player/skillicon/",
                                                   ".png");
                    } else {
                        // All resources are present: the step grows by 2 per call (2, 4, 6, ...),
                        // speeding the bar toward 100. At 100 the music starts looping, the
                        // loading images are dropped and isPaused true starts the battle; loadStep
                        // is set back to 2 for the next segment.
                        loadStep += 2;
                        if (loadProgress >= 100) {
                            loadStep = 2;
                            MusicPlayer
                              .play("/mid/1.mid", -1);
                            MusicPlayer.resume();
                            loadingImages = null;
                            loadProgress = 100;
                            isPaused = true;
                        }
                    }
                }
            }
        } else { Screen.state = 9; }
    }

    /**
     * Fires attackMode 2 waves. Each call counts skillCooldown up, and when it reaches
     * skillCooldownMax (5) one wave launches into the first free slot and the count restarts, so a
     * wave leaves on every sixth call. keyPressed primes skillCooldown at 20, which makes the
     * first call fire at once.
     */
    private void spawnWaveBullet() {
        skillCooldownMax = 5;
        if (skillCooldown >= skillCooldownMax) {
            // Keeps the pool processed after the player's attack ends, until every wave is gone.
            if (!bossWarning) {
                bossWarning = true;
            }
            for (int i = 0; i < bullets.length; i++) {
                if (!bullets[i].active) {
                    // Each wave owns three trail segments, allocated on first use and switched off
                    // at every launch.
                    if (bullets[i].trail == null) {
                        bullets[i].trail = new Bullet[3];
                    }
                    for (int j = 0; j < bullets[i].trail.length; j++) {
                        if (bullets[i].trail[j] == null) {
                            bullets[i].trail[j] = new Bullet();
                        }
                        bullets[i].trail[j].active = false;
                    }
                    bullets[i].facing = player.getFacing();
                    bullets[i].active = true;
                    bullets[i].speed = 8;
                    bullets[i].burst = false;
                    // With rangeLevels[2] at 5 or more the wave animates through frames 0 to 2;
                    // below that it uses the fixed frame 4.
                    if (GameState.rangeLevels[2] >= 5) {
                        bullets[i].frameBase = 0;
                        bullets[i].frameIndex = 0;
                    } else {
                        bullets[i].frameBase = 4;
                    }
                    // The wave starts half a frame width ahead of the player on its facing side.
                    if (bullets[i].facing == 0) {
                        bullets[i].screenX = player.getX() - skillEffectImages[bullets[i].frameBase].getWidth() / 2;
                    } else {
                        bullets[i].screenX = player.getX() + skillEffectImages[bullets[i].frameBase].getWidth() / 2;
                    }
                    // sortY stays at the player's y and serves both as the depth key and the base
                    // for the wave's drawn y.
                    bullets[i].sortY = player.getY();
                    break;
                }
            }
            skillCooldown = 0;
            return;
        }
        skillCooldown++;
    }

    // combo counter sliding in from the right edge
    private void drawDamageNumbers(Graphics g) {
        // Tracks the best combo for the result panel.
        if (maxKillCount < killCount) {
            maxKillCount = killCount;
        }
        // A hit not yet shown claims the first free slot at the right edge and advances
        // killCountMark by one. Several hits in one frame are therefore shown one per frame
        // afterwards.
        if (killCount > killCountMark) {
            int i = 0;
            while (i < particles.length) {
                if (particles[i].active) {
                    i++;
                    continue;
                }
                particles[i].active = true;
                particles[i].x = Screen.screenWidth;
                particles[i].y = hudImage.getHeight() + 5;
                killCountMark++;
                particles[i].count = killCountMark;
                // Start offsets differ per slot (10, 15 and 20), so stacked entries start apart.
                particles[i].offset = 10 + i * 5;
                break;
            }
            killTimer = 0;
        } else {
            // No new hits: after 20 unpaused frames every slot is cleared and the combo resets.
            // isRunning false then stops drawing until paint restarts it.
            if (!isMenuOpen) {
                killTimer++;
            }
            if (killTimer >= 20) {
                for (int i = 0; i < particles.length; i++) {
                    if (particles[i].active) {
                        particles[i].active = false;
                    }
                    killCount = 0;
                    killCountMark = 0;
                    isRunning = false;
                }
            }
        }
        // Each active slot slides left as offset grows by 25 + 5 * i per frame, until its right
        // end reaches 5 px from the screen edge. It then snaps to that spot and copies each later
        // slot's x and count into the slot before it. Slots other than 0 then switch off, leaving
        // the newest count in slot 0.
        for (int i = 0; i < particles.length; i++) {
            if (particles[i].active) {
                // The badge image sits after the digits, each digit being a tenth of the digit
                // strip's width.
                g.drawImage(enemyHpImages[0], particles[i].x
                        + String.valueOf(particles[i].count).length() * enemyHpImages[1].getWidth() / 10 + 2
                        - particles[i].offset, particles[i].y, 20);
                DrawUtil.drawDigits(g, enemyHpImages[1], particles[i].x - particles[i].offset, particles[i].y + 5,
                        enemyHpImages[1].getWidth() / 10, enemyHpImages[1].getHeight(),
                        String.valueOf(particles[i].count));
                if (particles[i].x + enemyHpImages[0].getWidth()
                        + String.valueOf(particles[i].count).length() * enemyHpImages[1].getWidth() / 10 + 2
                        - particles[i].offset <= Screen.screenWidth - 5) {
                    particles[i].x = Screen.screenWidth - 5
                            - (String.valueOf(particles[i].count).length() * enemyHpImages[1].getWidth() / 10 + 2
                            - particles[i].offset + enemyHpImages[0].getWidth());
                    for (int j = 0; j < i; j++) {
                        particles[j].x = particles[j + 1].x;
                        particles[j].count = particles[j + 1].count;
                    }
                    if (i != 0) {
                        particles[i].active = false;
                    }
                    continue;
                }
                particles[i].offset += 25 + i * 5;
            }
        }
    }

    /**
     * Result screen after a win. It reveals one more of its five lines every fourth call, as
     * resultTimer counts past 2, or shows all at once when a key press has set resultDone.
     */
    private void drawResultPanel(Graphics g) {
        String grade = null;
        String[] labels = {"\u6240\u53d7\u4f24\u5bb3:", "\u8fde\u51fb\u6570:", "\u51fb\u5012\u6570:",
                "\u83b7\u5f97\u7ecf\u9a8c:", "\u8bc4\u4ef7:"};
        DrawUtil.drawFrame(g, null, 0, 0, Screen.screenWidth, Screen.screenHeight, true);
        int centerX = Screen.screenWidth / 2;
        int lineHeight = DrawUtil.lineHeight + 2;
        // Centres the block: labels.length / 2 is 2, so the text starts two lines above
        // mid-screen.
        int top = Screen.screenHeight / 2 - labels.length / 2 * lineHeight;
        int value = 0;
        if (resultDone) {
            resultRows = labels.length;
        } else if (resultTimer > 2) {
            if (resultRows >= labels.length) {
                resultRows = labels.length;
                resultDone = true;
            } else {
                resultRows++;
            }
            resultTimer = 0;
        } else {
            resultTimer++;
        }
        for (int row = 0; row < resultRows; row++) {
            if (row == 0) {
                if ((value = MathUtil.scaleRatio(resultScore, GameState.maxHealth(), 100)) <= 50) {
                    grade = "\u7279\u7b49";
                } else if (value <= 100) {
                    grade = "\u4e0a\u7b49";
                } else if (value <= 150) {
                    grade = "\u4e2d\u7b49";
                } else {
                    grade = "\u4e0b\u7b49";
                }
            } else if (row == 1) {
                value = maxKillCount;
            } else if (row == 2) {
                value = killTotal;
            } else if (row == 3) {
                // Uses the same formula as the award in paint, so the figure shown matches what
                // was granted.
                value = goldTotal + killTotal * 50
                        + MathUtil.scaleRatio((maxKillCount - 10) / 5 * 10 + 10, 100, goldTotal);
            }
            if (row == 0) {
                DrawUtil.drawShadowText(g, labels[row] + value + "%", centerX, top + lineHeight * row, (byte) 17,
                        16777215, 0);
            } else if (row < labels.length - 1) {
                DrawUtil.drawShadowText(g, labels[row] + value, centerX, top + lineHeight * row, (byte) 17,
                        16777215, 0);
            } else {
                DrawUtil.drawShadowText(g, labels[row] + grade, centerX, top + lineHeight * row, (byte) 17,
                        16777215, 0);
            }
        }
        // Shown when the award in paint reported a level gain.
        if (levelUp) {
            DrawUtil.drawShadowText(g, "\u5347\u7ea7\u4e86!", centerX, top + lineHeight * labels.length, (byte) 17,
                    16777215, 0);
        }
        if (resultDone) {
            // The prompt blinks, visible while resultBlink % 10 is below 4. resultBlink then
            // sticks at 20, where 20 % 10 = 0 keeps the prompt on.
            if (resultBlink % 10 < 4) {
                DrawUtil.drawShadowText(g, "\u6309\u4efb\u610f\u952e\u8fd4\u56de", Screen.screenWidth / 2,
                        Screen.screenHeight - lineHeight - 5, (byte) 17, 16777215, 0);
            }
            resultBlink++;
            if (resultBlink > 20) {
                resultBlink = 20;
            }
        }
    }

    /**
     * Draws the pause menu and whichever view it has opened. The first block settles flags set by
     * the previous keyPressed: menuSelected alone closes the menu and resumes, and menuConfirm
     * becomes menuReady so the chosen view draws below. The help dialog, when open, is painted
     * last, over everything.
     */
    private void drawPauseMenu(Graphics g) {
        if (!menuVisible) {
            menuVisible = true;
        }
        if ((menuSelected || menuConfirm) && !menuReady) {
            if (!menuConfirm) {
                menuVisible = false;
                isMenuOpen = false;
                menuSelected = false;
            } else {
                menuReady = true;
            }
        }
        int lineHeight = DrawUtil.lineHeight + 5;
        DrawUtil.drawFrame(g, null, 10, 10, Screen.screenWidth - 10, Screen.screenHeight - 20, true);
        // The row matching menuIndex is highlighted; rows are lineHeight + 5 apart and start two
        // rows above the centre.
        for (int i = 0; i < menuLabels.length; i++) {
            int color = 16777215;
            if (menuIndex == i) {
                color = 16763904;
            }
            DrawUtil.drawShadowText(g, menuLabels[i], Screen.screenWidth / 2,
                    Screen.screenHeight / 2 - lineHeight * 2 + i * lineHeight, (byte) 17, color, 0);
        }
        DrawUtil.drawShadowText(g, "D\u952e \u5e2e\u52a9", Screen.screenWidth / 2, 15, (byte) 17, 16777215, 0);
        if (menuReady) {
            if (shopOpen) {
                // quest view
                if (tileImage == null) {
                    // The arrow and thumb images load on first entry and are dropped again when
                    // the quest view closes in keyPressed.
                    arrowImage = DrawUtil.loadImage("/other/drawitem/jiantou.png");
                    tileImage = DrawUtil.loadImage("/other/drawitem/tile.png");
                }
                int rowHeight = DrawUtil.lineHeight + 2;
                // List page of two quest rows with the selected one highlighted. listScroll is a 0
                // to 2 counter advanced here.
                if (!subMenuOpen) {
                    DrawUtil.drawFrame(g, null, 0, Screen.screenHeight / 2 - rowHeight * 2 / 2 - 5,
                            Screen.screenWidth, Screen.screenHeight / 2 + 5 + rowHeight * 4 / 2, true);
                    for (int i = 0; i < taskTypeNames.length; i++) {
                        if (i == listIndex) {
                            DrawUtil.drawShadowText(g, taskTypeNames[i], Screen.screenWidth / 2,
                                    Screen.screenHeight / 2 - rowHeight + i * rowHeight, (byte) 17, 16769416, 0);
                        } else {
                            DrawUtil.drawShadowText(g, taskTypeNames[i], Screen.screenWidth / 2,
                                    Screen.screenHeight / 2 - rowHeight + i * rowHeight, (byte) 17, 16777215, 0);
                        }
                    }
                    DrawUtil.drawShadowText(g, "\u786e\u5b9a", 5, Screen.screenHeight / 2 - rowHeight + rowHeight * 2,
                            (byte) 20, 16777215, 0);
                    DrawUtil.drawShadowText(g, "\u8fd4\u56de", Screen.screenWidth - 5,
                            Screen.screenHeight / 2 - rowHeight + rowHeight * 2, (byte) 24, 16777215, 0);
                    listScroll++;
                    if (listScroll > 2) {
                        listScroll = 0;
                    }
                } else {
                    // Detail page: the text area is clipped to the frame minus one row at the top
                    // and bottom, and textScrollY shifts the wrapped body inside it.
                    int top = Screen.screenHeight / 2 - rowHeight * 8 / 2 - 5;
                    int bottom = Screen.screenHeight / 2 + 5 + rowHeight * 6 / 2;
                    DrawUtil.drawFrame(g, null, 0, top, Screen.screenWidth, bottom, true);
                    if (!taskDetail.equals("")) {
                        g.setClip(0, top + rowHeight, Screen.screenWidth, bottom - top - (rowHeight << 1));
                        g.setColor(16777215);
                        TextWrapper.drawWrapped(g, taskTitle, Screen.screenWidth - 10 - 30, 8,
                                top + rowHeight + textScrollY, rowHeight);
                        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                        if (scrollDown) {
                            // TextWrapper.lineCount comes from the drawWrapped call just above, so
                            // wrapping must precede this check. Scrolling down moves 8 px per
                            // frame while the text's bottom lies below the area's bottom, then
                            // clamps so the last line sits exactly on it.
                            if (top + rowHeight + textScrollY + (TextWrapper.lineCount + 1) * rowHeight
                                    > bottom - rowHeight) {
                                textScrollY -= 8;
                                if (top + rowHeight + textScrollY + (TextWrapper.lineCount + 1) * rowHeight
                                        < bottom - rowHeight) {
                                    textScrollY = bottom - rowHeight
                                            - (top + rowHeight + (TextWrapper.lineCount + 1) * rowHeight);
                                }
                            }
                        } else if (scrollUp && textScrollY < 0) {
                            // Scrolling up moves back by 8 px per frame and stops at 0, the
                            // unscrolled position.
                            textScrollY += 8;
                            if (textScrollY > 0) {
                                textScrollY = 0;
                            }
                        }
                        DrawUtil.drawShadowText(g, taskDetail, Screen.screenWidth / 2, top + 5, (byte) 17, 16769416,
                                0);
                        // The arrow image holds both arrows stacked; its top half is drawn at the
                        // top of the track and its bottom half at the bottom.
                        DrawUtil.drawImageClipped(g, arrowImage, Screen.screenWidth - 8 - arrowImage.getWidth(), top + 5,
                                arrowImage.getWidth(), arrowImage.getHeight() / 2, 0, 0, (byte) 20);
                        // The scrollbar thumb moves in proportion to textScrollY over the most
                        // negative scroll value, mapped onto the track between the two arrow
                        // halves.
                        int thumbOffset = MathUtil.scaleRatio(textScrollY,
                                bottom - rowHeight - (top + rowHeight + (TextWrapper.lineCount + 1) * rowHeight),
                                bottom - arrowImage.getHeight() / 2 - 5 - tileImage.getHeight()
                                        - (top + 5 + arrowImage.getHeight() / 2));
                        g.drawImage(tileImage,
                                Screen.screenWidth - 8 - 1 - arrowImage.getWidth() / 2 - tileImage.getWidth() / 2,
                                top + 5 + arrowImage.getHeight() / 2 + thumbOffset, 20);
                        DrawUtil.drawImageClipped(g, arrowImage, Screen.screenWidth - 8 - arrowImage.getWidth(),
                                bottom - arrowImage.getHeight() / 2 - 5, arrowImage.getWidth(),
                                arrowImage.getHeight() / 2, 0, arrowImage.getHeight() / 2, (byte) 20);
                    }
                    DrawUtil.drawShadowText(g, "\u8fd4\u56de", Screen.screenWidth - 5 - 3 - arrowImage.getWidth(),
                            bottom, (byte) 40, 16769416, 0);
                }
            } else if (helpOpen) {
                // volume settings
                int rowHeight = DrawUtil.lineHeight + 2;
                DrawUtil.drawFrame(g, null, 0, Screen.screenHeight / 2 - rowHeight * 2 / 2 - 5, Screen.screenWidth,
                        Screen.screenHeight / 2 + 5 + rowHeight * 5 / 2, true);
                int centerY = Screen.screenHeight / 2;
                if (volImage == null) {
                    mathImage = DrawUtil.loadImage("/other/drawitem/math.png");
                    volImage = DrawUtil.loadImage("/other/Frame/vol.png");
                    menuImageYumao = DrawUtil.loadImage("/other/drawitem/yumao0.png");
                }
                // The volume value is drawn with the digit strip between two copies of one image,
                // one through drawTransformed and one drawn directly.
                g.drawImage(volImage, 30, centerY, 20);
                DrawUtil.drawShadowText(g, "\u8fd4\u56de", Screen.screenWidth - 5,
                        Screen.screenHeight / 2 - rowHeight + rowHeight * 3 - 2, (byte) 24, 16769416, 0);
                int rowY = Screen.screenHeight / 2 + 10;
                DirectImageRenderer.drawTransformed(g, menuImageYumao, 50 + volImage.getWidth(), rowY, 20, 1);
                DrawUtil.drawDigits(g, mathImage, 50 + volImage.getWidth() + 5 + menuImageYumao.getWidth(), rowY, 7,
                        11, String.valueOf(MusicPlayer.volume));
                g.drawImage(menuImageYumao, 50 + volImage.getWidth() + menuImageYumao.getWidth() + 10
                        + String.valueOf(MusicPlayer.volume).length() * 7 + 2, rowY, 20);
                // Volume changes by 1 per frame while a key is held and is clamped to 0..100. The
                // player hears the change only when keyReleased calls MusicPlayer.setVolume.
                if (scrollUp) {
                    if (--MusicPlayer.volume < 0) {
                        MusicPlayer.volume = 0;
                    }
                } else if (scrollDown && ++MusicPlayer.volume > 100) {
                    MusicPlayer.volume = 100;
                }
            } else if (quitOpen) {
                // Quit prompt: three text lines and two soft-key captions; confirming it in
                // keyPressed leaves the battle.
                int rowHeight = DrawUtil.lineHeight + 2;
                int textY = Screen.screenHeight / 2 - rowHeight + 5;
                DrawUtil.drawFrame(g, null, 0, Screen.screenHeight / 2 - rowHeight * 2 / 2 - 5, Screen.screenWidth,
                        Screen.screenHeight / 2 + 5 + rowHeight * 6 / 2, true);
                DrawUtil.drawShadowText(g, "\u7559\u5f97\u9752\u5c71\u5728,", Screen.screenWidth / 2, textY - 2,
                        (byte) 17, 16777215, 0);
                DrawUtil.drawShadowText(g, "\u4e0d\u6015\u6ca1\u67f4\u70e7!", Screen.screenWidth / 2,
                        textY + rowHeight - 2, (byte) 17, 16777215, 0);
                DrawUtil.drawShadowText(g, "\u6682\u4e14\u64a4\u9000\u5427!?", Screen.screenWidth / 2,
                        textY + rowHeight * 2 - 2, (byte) 17, 16777215, 0);
                DrawUtil.drawShadowText(g, "\u786e\u5b9a", 5, textY + 3 * rowHeight - 2, (byte) 20, 16777215, 0);
                DrawUtil.drawShadowText(g, "\u8fd4\u56de", Screen.screenWidth - 5, textY + rowHeight * 3 - 2,
                        (byte) 24, 16777215, 0);
            }
        }
        // The help dialog exists only while open; it is released and dropped as soon as it reports
        // finished.
        if (dialogOpen) {
            if (dialog == null) {
                dialog = new HelpScreen(true, 1);
            }
            dialog.paint(g);
            if (dialog.finished) {
                dialog.release();
                dialog = null;
                dialogOpen = false;
            }
        }
    }

    /**
     * Drops every enemy frame array so the images can be collected. Drawing and updating read
     * frames only for active enemies, and the callers run this when none remain active or the
     * enemies are being discarded.
     */
    private void clearAttackImages() {
        for (int i = 0; i < enemyAnimFrames.length; i++) {
            enemyAnimFrames[i] = null;
        }
    }

    /**
     * Advances and draws one pool bullet for the running skill and stores its hit box {x, y, w, h}
     * in screen space for updateEnemies. Magic (skillMode 0 or 3) takes priority; otherwise busy
     * attacks or lingering waves use attackMode 1 or 2. Movement and animation steps are skipped
     * while the menu is open, so the bullet stays frozen but visible.
     */
    private void drawPlayerSkill(Graphics g, int i) {
        if (player.magicActive) {
            switch (player.skillMode) {
                // Strike: drawn at its random point, with the height of image 3 as the vertical
                // reference. While not flipped it steps through magicFrames and has a hit box.
                // Once the six steps end it turns flipped, with its hit box zeroed, and requests a
                // shake.
                case 0:
                    if (bullets[i].active) {
                        bullets[i].screenX = bullets[i].posX;
                        bullets[i].screenY = bullets[i].posY - magicImages[3].getHeight();
                        bullets[i].sortY = bullets[i].posY;
                        if (!bullets[i].flipped) {
                            Image frame = magicImages[magicFrames[bullets[i].frameIndex]];
                            bullets[i].hitBox[0] = bullets[i].screenX - frame.getWidth() / 2;
                            bullets[i].hitBox[1] = bullets[i].screenY + 20;
                            bullets[i].hitBox[2] = frame.getWidth();
                            bullets[i].hitBox[3] = frame.getHeight();
                            g.drawImage(frame, bullets[i].screenX - frame.getWidth() / 2, bullets[i].screenY + 20,
                                    20);
                        } else {
                            bullets[i].hitBox[0] = 0;
                            bullets[i].hitBox[1] = 0;
                            bullets[i].hitBox[2] = 0;
                            bullets[i].hitBox[3] = 0;
                        }
                        // From step 4 on, the ground images are drawn under the strike. Tracing
                        // frameIndex: 0 to 3 strike only; 4 and 5 strike plus ground images 4 and
                        // 5; 6 ground image only, with no hit box. At 7 the bullet ends and
                        // spawnArrowEffect is asked to refill slot 0.
                        if (bullets[i].frameIndex > 3) {
                            g.drawImage(magicImages[bullets[i].frameIndex],
                                    bullets[i].screenX - magicImages[bullets[i].frameIndex].getWidth() / 2,
                                    bullets[i].screenY + magicImages[3].getHeight(), 20);
                        }
                        if (!isMenuOpen) {
                            // Every spawn here sets timer to 0, and each step sets it to 0 again,
                            // so the frame advances on every unpaused call.
                            if (bullets[i].timer >= 0) {
                                bullets[i].frameIndex++;
                                if (!bullets[i].flipped) {
                                    if (bullets[i].frameIndex > magicFrames.length - 1) {
                                        bullets[i].flipped = true;
                                        shakeRequested = true;
                                    }
                                } else if (bullets[i].frameIndex > magicImages.length - 1) {
                                    bullets[i].active = false;
                                    spawnArrowEffect(0);
                                }
                                bullets[i].timer = 0;
                                return;
                            }
                            bullets[i].timer++;
                        }
                    }
                    return;
                // Drop: distance shrinks by speed each frame, and the sprite is placed along the
                // 225-degree direction from its landing point. At distance 0 it lands and requests
                // a shake.
                case 3:
                    if (bullets[i].active) {
                        if (!isMenuOpen) {
                            bullets[i].distance -= bullets[i].speed;
                            if (bullets[i].distance < 0) {
                                bullets[i].distance = 0;
                                shakeRequested = true;
                            }
                        }
                        bullets[i].screenX = bullets[i].posX + DrawUtil.scaledCos(bullets[i].angle, bullets[i].distance);
                        bullets[i].screenY = bullets[i].posY + DrawUtil.scaledSin(bullets[i].angle, bullets[i].distance);
                        bullets[i].sortY = bullets[i].screenY;
                        Image frame = magicImages[bullets[i].frameIndex];
                        bullets[i].hitBox[0] = bullets[i].screenX - frame.getWidth() / 2;
                        bullets[i].hitBox[1] = bullets[i].screenY - frame.getHeight() + 20;
                        bullets[i].hitBox[2] = frame.getWidth();
                        bullets[i].hitBox[3] = frame.getHeight();
                        g.drawImage(frame, bullets[i].screenX - frame.getWidth() / 2,
                                bullets[i].screenY - frame.getHeight() + 20, 20);
                        if (!isMenuOpen) {
                            if (bullets[i].timer >= 0) {
                                bullets[i].frameIndex++;
                                int lastFrame = magicImages.length - 1;
                                // In flight the drop loops frames 0 to 2. After landing it jumps
                                // to at least frame 2 and plays through the last image, 6 of the 7
                                // loaded. It then ends and requests a refill through
                                // spawnMagicEffect(0).
                                if (bullets[i].distance > 0) {
                                    lastFrame = 2;
                                } else if (bullets[i].frameIndex < 2) {
                                    bullets[i].frameIndex = 2;
                                }
                                if (bullets[i].frameIndex > lastFrame) {
                                    if (bullets[i].distance > 0) {
                                        bullets[i].frameIndex = 0;
                                    } else {
                                        bullets[i].active = false;
                                        spawnMagicEffect(0);
                                    }
                                }
                                bullets[i].timer = 0;
                                return;
                            }
                            bullets[i].timer++;
                            return;
                        }
                    }
                    return;
                default:
                    break;
            }
            return;
        }
        // Non-magic bullets: attackMode 1 ring shots and attackMode 2 waves, kept running while
        // bossWarning is set even after the attack ends.
        if (player.busy || bossWarning) {
            switch (player.attackMode) {
                // Ring shot: distance and angle both grow by speed (5) per frame, and the y offset
                // uses half the distance, so the shots spiral outward on a flattened path. A shot
                // leaving the band or the screen is deactivated but still drawn in this frame.
                case 1:
                    if (bullets[i].active) {
                        bullets[i].screenX = bullets[i].posX + DrawUtil.scaledCos(bullets[i].angle, bullets[i].distance);
                        bullets[i].screenY = bullets[i].posY
                                + DrawUtil.scaledSin(bullets[i].angle, bullets[i].distance / 2);
                        bullets[i].sortY = bullets[i].screenY;
                        if (!isMenuOpen) {
                            bullets[i].distance += bullets[i].speed;
                            bullets[i].angle += bullets[i].speed;
                        }
                        Image frame = skillEffectImages[bullets[i].frameIndex];
                        bullets[i].hitBox[0] = bullets[i].screenX - frame.getWidth() / 2;
                        bullets[i].hitBox[1] = bullets[i].screenY - frame.getHeight();
                        bullets[i].hitBox[2] = frame.getWidth();
                        bullets[i].hitBox[3] = frame.getHeight();
                        if (bullets[i].screenY < mapCenterX + offsetX || bullets[i].screenY > mapCenterY + offsetY
                                || bullets[i].screenX < 0 || bullets[i].screenX > Screen.screenWidth) {
                            bullets[i].active = false;
                        }
                        g.setColor(5131854);
                        g.fillArc(bullets[i].screenX - 2, bullets[i].screenY, 10, 5, 0, 360);
                        g.drawImage(frame, bullets[i].screenX - frame.getWidth() / 2,
                                bullets[i].screenY - frame.getHeight(), 20);
                        if (!isMenuOpen) {
                            bullets[i].frameIndex++;
                            if (bullets[i].frameIndex > skillEffectImages.length - 1) {
                                bullets[i].frameIndex = 0;
                                return;
                            }
                        }
                    }
                    break;
                // Wave: it first coasts with speed falling by 1 per frame, 8 frames from 8 to 0,
                // then bursts. In the burst it accelerates by 4 per frame up to 20 while its trail
                // segments appear one after another. It is removed once it is more than 60 px
                // beyond either screen edge.
                case 2:
                    if (bullets[i].active) {
                        // frameBase 4 selects the fixed frame used below rangeLevels[2] 5;
                        // frameBase 0 selects the animated frames 0 to 2.
                        Image frame = skillEffectImages[bullets[i].frameBase + bullets[i].frameIndex];
                        bullets[i].screenY = bullets[i].sortY - frame.getHeight() + 5;
                        if (bullets[i].facing == 0) {
                            DirectImageRenderer.drawTransformed(g, frame, bullets[i].screenX - frame.getWidth(),
                                    bullets[i].screenY, 20, 1);
                            bullets[i].hitBox[0] = bullets[i].screenX - frame.getWidth();
                            if (bullets[i].burst) {
                                for (int j = 0; j < bullets[i].trail.length; j++) {
                                    if (bullets[i].trail[j].active) {
                                        // Trail segment j sits j image-5 widths from the wave, on
                                        // the side opposite its travel, at the wave's ground line.
                                        bullets[i].trail[j].screenX = bullets[i].screenX
                                                + j * skillEffectImages[5].getWidth();
                                        bullets[i].trail[j].screenY = bullets[i].sortY;
                                        g.drawImage(skillEffectImages[5 + bullets[i].trail[j].subFrame],
                                                bullets[i].trail[j].screenX, bullets[i].trail[j].screenY + 5, 3);
                                    }
                                }
                            }
                        } else {
                            g.drawImage(frame, bullets[i].screenX, bullets[i].screenY, 20);
                            bullets[i].hitBox[0] = bullets[i].screenX;
                            if (bullets[i].burst) {
                                for (int j = 0; j < bullets[i].trail.length; j++) {
                                    if (bullets[i].trail[j].active) {
                                        bullets[i].trail[j].screenX = bullets[i].screenX
                                                - j * skillEffectImages[5].getWidth();
                                        bullets[i].trail[j].screenY = bullets[i].sortY;
                                        DirectImageRenderer.drawTransformed(g,
                                                skillEffectImages[5 + bullets[i].trail[j].subFrame],
                                                bullets[i].trail[j].screenX, bullets[i].trail[j].screenY + 5, 3, 1);
                                    }
                                }
                            }
                        }
                        bullets[i].hitBox[1] = bullets[i].screenY;
                        bullets[i].hitBox[2] = frame.getWidth();
                        bullets[i].hitBox[3] = frame.getHeight();
                        if (!isMenuOpen) {
                            if (bullets[i].facing == 0) {
                                bullets[i].screenX -= bullets[i].speed;
                            } else {
                                bullets[i].screenX += bullets[i].speed;
                            }
                            if (bullets[i].burst) {
                                if (bullets[i].active && bullets[i].burst) {
                                    for (int j = 0; j < bullets[i].trail.length; j++) {
                                        // A segment switches on when the previous one has passed
                                        // subFrame j - 1, so segments start in order, at most one
                                        // per frame. The last segment starts at subFrame 2.
                                        if (!bullets[i].trail[j].active && (j == 0
                                                || j > 0 && bullets[i].trail[j - 1].subFrame > j - 1)) {
                                            bullets[i].trail[j].active = true;
                                            if (j != bullets[i].trail.length - 1) {
                                                bullets[i].trail[j].subFrame = 0;
                                            } else {
                                                bullets[i].trail[j].subFrame = 2;
                                            }
                                            bullets[i].trail[j].stepTimer = 0;
                                            break;
                                        }
                                    }
                                }
                                bullets[i].speed += 4;
                                if (bullets[i].speed > 20) {
                                    bullets[i].speed = 20;
                                }
                                // Each active segment advances subFrame every second frame.
                                // Segments 0 and 1 loop from 0 to j + 1 and the last loops from 0
                                // to 5, so image 5 + subFrame stays within the 11 loaded images.
                                for (int j = 0; j < bullets[i].trail.length; j++) {
                                    if (bullets[i].trail[j].active && !isMenuOpen) {
                                        if (bullets[i].trail[j].stepTimer > 0) {
                                            bullets[i].trail[j].subFrame++;
                                            if (j < 2) {
                                                if (bullets[i].trail[j].subFrame > j + 1) {
                                                    bullets[i].trail[j].subFrame = 0;
                                                }
                                            } else if (bullets[i].trail[j].subFrame > 5) {
                                                bullets[i].trail[j].subFrame = 0;
                                            }
                                            bullets[i].trail[j].stepTimer = 0;
                                        } else {
                                            bullets[i].trail[j].stepTimer++;
                                        }
                                    }
                                }
                            } else {
                                // Coasting phase: animated waves step frameIndex every second
                                // frame and stop at 2; fixed waves stay on frame 0 of their base.
                                if (GameState.rangeLevels[2] >= 5) {
                                    if (bullets[i].stepTimer > 0) {
                                        bullets[i].frameIndex++;
                                        if (bullets[i].frameIndex > 2) {
                                            bullets[i].frameIndex = 2;
                                        }
                                        bullets[i].stepTimer = 0;
                                    } else {
                                        bullets[i].stepTimer++;
                                    }
                                } else {
                                    bullets[i].frameIndex = 0;
                                }
                                bullets[i].speed--;
                                if (bullets[i].speed <= 0) {
                                    bullets[i].speed = 0;
                                    bullets[i].burst = true;
                                }
                            }
                            // A wave more than 60 px off-screen, measured with image 4's width on
                            // the left, is retired.
                            if (bullets[i].screenX >= -skillEffectImages[4].getWidth() - 60
                                    && bullets[i].screenX <= Screen.screenWidth + 60) {
                                break;
                            }
                            bullets[i].active = false;
                            for (int j = 0; j < bullets[i].trail.length; j++) {
                                if (!bullets[i].trail[j].active) {
                                    bullets[i].trail[j].active = false;
                                    bullets[i].trail[j].subFrame = 0;
                                    bullets[i].trail[j].stepTimer = 0;
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs after drawEnemy in paint, so each enemy's hitBox and attackBox are this frame's. For
     * each active enemy it settles death and moves it through Soldier.update. It then tests player
     * melee, bullets and the enemy's own attack through depth and box overlap, and refreshes the
     * health bar. After the loop it flags the segment as cleared when no enemy is active.
     */
    private void updateEnemies() {
        for (int i = 0; i < enemies.length; i++) {
            Soldier enemy = enemies[i];
            if (enemy.active) {
                // Boss defeated: every enemy still standing is knocked into the dying state,
                // keeping its facing, with health 0.
                if (isBossPhase) {
                    if (!enemy.dying) {
                        enemy.state = 3;
                        killEnemy(i, true);
                    }
                    enemy.health = 0;
                }
                // This bookkeeping runs once per enemy because it sets dead. Gold and kills are
                // credited only outside boss phase and before the win. Boss kills are credited in
                // hitEnemy instead, which also starts boss phase, so a boss is never counted here
                // as well.
                if (!enemy.dying && enemy.health <= 0 && !enemy.dead) {
                    if (!isBossPhase && !isStageWon) {
                        spawnMoneyPopup(enemy.troopCount);
                        killTotal++;
                        goldTotal += enemy.attackBonus;
                    }
                    enemy.health = 0;
                    enemy.dead = true;
                    // quest progress for tracked enemies
                    if (enemy.unitId >= 1000) {
                        // A quest row counts this kill when its status column 1 is 1 and its
                        // target id in column 2 equals unitId; row 1 also needs quest id column 0
                        // not to be -1. Progress column 3 rises, and on reaching goal column 4 it
                        // is capped there and the status becomes 2.
                        for (int q = 0; q < GameState.tiers.length; q++) {
                            if (GameState.tiers[q][1] == 1
                                    && (q == 0 && GameState.tiers[q][1] != 0
                                    || q == 1 && GameState.tiers[q][0] != -1)
                                    && GameState.tiers[q][2] == enemy.unitId) {
                                GameState.tiers[q][3]++;
                                if (GameState.tiers[q][3] >= GameState.tiers[q][4]) {
                                    GameState.tiers[q][3] = GameState.tiers[q][4];
                                    GameState.tiers[q][1] = 2;
                                }
                            }
                        }
                    }
                    // Dust puffs are created only in empty slots, starting at the enemy's feet and
                    // moving at angle 270; drawEnemy animates and frees them.
                    for (int d = 0; d < enemy.dust.length; d++) {
                        if (enemy.dust[d] == null) {
                            enemy.dust[d] = new HitSpark();
                            enemy.dust[d].centerX = MathUtil.randomInt(
                                    enemy.posX - enemyAnimFrames[enemy.spawnDelay][enemy.frameBase()].getWidth() / 2,
                                    enemyAnimFrames[enemy.spawnDelay][enemy.frameBase()].getWidth());
                            enemy.dust[d].centerY = enemy.posY;
                            enemy.dust[d].angle = 270;
                            enemy.dust[d].distance = MathUtil.randomInt(0, 5);
                            enemy.dust[d].radius = MathUtil.randomInt(1, 5);
                            enemy.dust[d].speed = MathUtil.randomInt(1, 2);
                            enemy.dust[d].counter = 0;
                            enemy.dust[d].limit = 5;
                        }
                    }
                }
                // The enemy's own movement and AI step; the last argument differs per index (10,
                // 7, 4, ...).
                enemy.update(player.getX(), player.getY(), player.halfWidth, player.bodyHeight, cameraX,
                        mapCenterY + offsetY, mapCenterX + offsetX, player.magicActive, 10 - i * 3);
                // Player melee reaches the enemy only within 10 px of depth and with overlapping
                // boxes. It is blocked while the player is down (skillPending) or in the fall set
                // when health runs out (skillActive), and while the enemy is dying, dead or
                // charging.
                if ((player.attacking || player.busy) && !player.skillActive && !enemy.dying && !player.skillPending
                        && !enemy.dead && !enemy.charging && Math.abs(player.getY() - enemy.posY) <= 10
                        && isRectOverlap(player.attackBox(), enemy.hitBox)) {
                    hitEnemy(i);
                }
                // Bullets hit under the same depth rule. Each overlapping bullet calls hitEnemy,
                // which ignores an enemy already in hit state 3 or blinking.
                if ((bossWarning || player.magicActive && player.starPhase
                        || (player.attackMode == 1 || player.attackMode == 2) && player.busy) && !enemy.dead) {
                    for (int j = 0; j < bullets.length; j++) {
                        if (bullets[j].active && Math.abs(bullets[j].sortY - enemy.posY) <= 10
                                && isRectOverlap(bullets[j].hitBox, enemy.hitBox)) {
                            hitEnemy(i);
                        }
                    }
                }
                // An enemy attack lands when the enemy is recovering (its attack box is live only
                // then), the player is neither using a skill nor down, depth is within 10 px and
                // the attack box overlaps the player's body. attackLocked then blocks repeats from
                // the same attack; a unitClass 1 shot is consumed instead by clearing its
                // projectile and box.
                if (enemy.recovering && !player.magicActive && !player.busy && !player.skillPending && !player.skillActive
                        && !enemy.dead && Math.abs(player.getY() - enemy.posY) <= 10 && !enemy.attackLocked
                        && isRectOverlap(player.bodyBox(), enemy.attackBox)) {
                    if (player.ringEffect) {
                        player.ringEffect = false;
                    }
                    if (enemy.unitClass == 1) {
                        enemy.projectileActive = false;
                        enemy.attackBox[0] = 0;
                        enemy.attackBox[1] = 0;
                        enemy.attackBox[2] = 0;
                        enemy.attackBox[3] = 0;
                    } else {
                        enemy.attackLocked = true;
                    }
                    player.showDamage = true;
                    if (!hitFlag) {
                        hitFlag = true;
                    }
                    // A unitClass 3 enemy in state 4 knocks the player down: fall(0) when the
                    // enemy is at or left of the player, fall(1) otherwise.
                    if (enemy.state == 4 && enemy.unitClass == 3) {
                        player.skillPending = true;
                        if (enemy.posX - cameraX <= player.getX()) {
                            player.fall(0);
                        } else {
                            player.fall(1);
                        }
                    }
                    // hitFacing is 0 when the enemy's and the player's facings match and 1 when
                    // they differ; paint uses it to pick the spark's draw call.
                    if (!player.skillPending) {
                        if (enemy.facing == 0) {
                            if (player.getFacing() != 1) {
                                player.hitFacing = 0;
                            } else {
                                player.hitFacing = 1;
                            }
                        } else if (enemy.facing == 1) {
                            if (player.getFacing() == 1) {
                                player.hitFacing = 0;
                            } else {
                                player.hitFacing = 1;
                            }
                        }
                        player.hurt = true;
                    }
                    int critChance;
                    // Heavy-hit threshold is the enemy's attackPower minus bonusValue, floored at
                    // 0, against a roll of 1 to 99; attackPower 30 with bonusValue 10 gives a
                    // threshold of 20.
                    if ((critChance = enemy.attackPower - bonusValue) < 0) {
                        critChance = 0;
                    }
                    if (MathUtil.randomInt(1, 99) <= critChance) {
                        player.pendingHit = true;
                    }
                    if (!player.hitEffect) {
                        player.hitEffect = true;
                        player.hitRangeX = player.getX();
                        player.hitRangeY = player.getY() - player.bodyHeight / 2;
                    }
                    // Damage starts from enemy.range, times 1.5 when the player is down and 1.5
                    // again on a heavy hit. totalDefense is subtracted, then a random spread of up
                    // to 10% either way, floored at 0. Base 40 on a heavy hit against defense 15
                    // gives 60 - 15 = 45 before the spread.
                    int attack = enemy.range;
                    if (player.skillPending) {
                        attack = attack * 150 / 100;
                    }
                    if (player.pendingHit) {
                        player.damageTaken = attack * 150 / 100 - totalDefense;
                        player.hitDirection = enemy.critDir;
                    } else {
                        player.damageTaken = attack - totalDefense;
                        player.hitDirection = (byte) MathUtil.randomInt(0, 1);
                    }
                    player.damageTaken += MathUtil.scaleRatio(MathUtil.randomInt(-10, 10), 100, player.damageTaken);
                    if (player.damageTaken < 0) {
                        player.damageTaken = 0;
                    }
                    // Damage taken feeds the result grade, and half of it goes to energy, so
                    // taking 45 adds 22.
                    resultScore += player.damageTaken;
                    GameState.addHealth(-player.damageTaken);
                    GameState.addEnergy(player.damageTaken / 2);
                    // Health gone: hurt is cleared, skillActive is set, and the player falls away
                    // from the enemy's side as above.
                    if (GameState.getHealth() <= 0) {
                        player.hurt = false;
                        player.skillActive = true;
                        if (enemy.posX - cameraX <= player.getX()) {
                            player.fall(0);
                        } else {
                            player.fall(1);
                        }
                    }
                    // queue the damage number above the player
                    int damage = player.damageTaken;
                    // Takes the first idle damage-number slot. When every slot is busy, the value
                    // goes into the first slot not yet queued, and it is dropped if all are
                    // queued.
                    int slot = 0;
                    while (slot < player.damageNumbers.length) {
                        if (player.damageNumbers[slot].active) {
                            if (slot == player.damageNumbers.length - 1) {
                                for (int k = 0; k < player.damageNumbers.length; k++) {
                                    if (!player.damageNumbers[k].queued) {
                                        player.damageNumbers[k].queued = true;
                                        player.damageNumbers[k].value = damage;
                                        player.damageNumbers[k].direction = player.hitDirection;
                                        player.damageNumbers[k].x = player.hitRangeX + cameraX;
                                        player.damageNumbers[k].y = player.hitRangeY;
                                        player.damageNumbers[k].velocity = 18;
                                        break;
                                    }
                                }
                            }
                            slot++;
                            continue;
                        }
                        player.damageNumbers[slot].active = true;
                        player.damageNumbers[slot].value = damage;
                        player.damageNumbers[slot].direction = player.hitDirection;
                        player.damageNumbers[slot].x = player.hitRangeX + cameraX;
                        player.damageNumbers[slot].y = player.hitRangeY;
                        player.damageNumbers[slot].velocity = 18;
                        break;
                    }
                    player.onHit();
                }
                // The bar shows whichever enemy is being handled when hitFlag is consumed: the one
                // just struck, or the one that struck the player. Once that enemy's health is 0,
                // barShown is set once and the bar starts blinking.
                if (hitFlag) {
                    hitFlag = false;
                    showHpBar = true;
                    hpBarFlash = enemy.barShown;
                    if (enemy.health <= 0) {
                        enemy.health = 0;
                        if (!enemy.barShown) {
                            enemy.health = 0;
                            enemy.barShown = true;
                            if (!hpBarFlash) {
                                flashTimer = 0;
                                hpBarFlash = true;
                            }
                        }
                    }
                    hpBarMax = enemy.maxHealth;
                    hpBarValue = enemy.health;
                    hpBarName = enemy.displayName;
                }
            }
        }
        // Segment clear check: the loop stops at the first active enemy, so stageTimeUp is set
        // only when every enemy is inactive. The check runs only during battle and outside boss
        // phase.
        if (!isBossPhase && !stageTimeUp && !isStageWon && isPaused) {
            for (int i = 0; i < enemies.length && !enemies[i].active; i++) {
                if (i == enemies.length - 1) {
                    stageTimeUp = true;
                }
            }
        }
    }

    /**
     * Applies one player hit to enemy i, ignored while it is already in state 3 or blinking.
     * Otherwise it adds to the combo, rolls a crit and computes damage against the enemy's damage
     * field. It then applies knockback or a knock-down, credits a boss kill, places the hit spark
     * and queues the damage number.
     */
    private void hitEnemy(int i) {
        Soldier enemy = enemies[i];
        if (enemy.state != 3 && !enemy.blinking) {
            killCount++;
            if (!hitFlag) {
                hitFlag = true;
            }
            // A unitClass 3 enemy in state 2 hit by a plain attack only blinks; every other hit
            // puts the enemy into state 3.
            if (enemy.unitClass == 3 && !player.magicActive && enemy.state == 2 && !player.busy) {
                enemy.blinking = true;
            } else {
                enemy.state = 3;
            }
            player.comboAdvance = true;
            // The crit roll is halved during busy attacks, which doubles the chance: with
            // totalCrit 20, any roll up to 40 crits.
            int roll = MathUtil.randomInt(1, 99);
            if (!player.busy && !player.magicActive) {
                enemy.cooldownMax = 5;
            } else {
                enemy.cooldownMax = 0;
            }
            if (player.busy) {
                roll /= 2;
            }
            // Base attack is totalAttack for plain hits. Magic modes 0 and 3 use half of
            // totalDefenseBase plus skillBonusB, and busy attacks half of it plus skillBonusA.
            int attack = totalAttack;
            if (player.magicActive && (player.skillMode == 0 || player.skillMode == 3)) {
                attack = totalDefenseBase / 2 + skillBonusB;
            } else if (player.busy) {
                attack = totalDefenseBase / 2 + skillBonusA;
            }
            // A crit deals 1.5 times damage and marks the enemy flashing. Plain hits add 3 energy
            // on a crit and 1 otherwise; busy attacks add none.
            if (roll <= totalCrit) {
                enemy.flashing = true;
                attack = attack * 150 / 100;
                if (!player.busy) {
                    GameState.addEnergy(3);
                }
            } else if (!player.busy) {
                GameState.addEnergy(1);
            }
            // Adds a spread of up to 20% either way, then subtracts enemy.damage, floored at 0. A
            // crit on a base of 100 is 150, and with no spread against 30 it deals 120.
            int rolled = attack + MathUtil.scaleRatio(MathUtil.randomInt(-20, 20), 100, attack);
            enemy.hitDamage = rolled - enemy.damage;
            if (enemy.hitDamage < 0) {
                enemy.hitDamage = 0;
            }
            enemy.showDamage = true;
            if (!enemy.flashing) {
                enemy.damageDir = (byte) MathUtil.randomInt(0, 1);
            } else {
                enemy.damageDir = enemy.critDir;
            }
            if (enemy.hitDamage <= 0) {
                enemy.hitDamage = 0;
            }
            enemy.health -= enemy.hitDamage;
            // Some hits knock the enemy down at once: the attackMode 0 busy attack from
            // actionIndex 13, or combo position 3 and beyond. Earlier combo steps push the enemy
            // away from the player by knockback, or by 1 px during magic.
            if (player.busy && player.attackMode == 0 && player.actionIndex >= 13 && !enemy.dying) {
                killEnemy(i, false);
            }
            if (player.getComboPosition() < 3) {
                int push = enemy.knockback;
                if (player.magicActive) {
                    push = 1;
                }
                if (player.getX() < enemy.posX - cameraX) {
                    enemy.posX += push;
                } else {
                    enemy.posX -= push;
                }
            } else if (!enemy.dying) {
                killEnemy(i, false);
            }
            if (enemy.health <= 0 && !enemy.dying) {
                killEnemy(i, false);
            }
            // A boss kill credits its gold and the kill here and starts boss phase.
            if (enemy.health <= 0 && enemy.unitClass == 3 && !isBossPhase) {
                spawnMoneyPopup(enemy.troopCount);
                goldTotal += enemy.attackBonus;
                killTotal++;
                isBossPhase = true;
            }
            enemy.finished = true;
            if (player.getX() > enemy.posX - cameraX) {
                enemy.hitEffectDir = 1;
            } else {
                enemy.hitEffectDir = 0;
            }
            enemy.hitEffectFrame = 0;
            enemy.finishDelay = 0;
            // The spark sits at the enemy's screen x, half a frame height up. The damage number
            // stores world x (cameraX added back), so it stays in place while the camera scrolls.
            enemy.hitEffectX = enemy.posX - cameraX;
            enemy.hitEffectY = enemy.posY - enemyAnimFrames[enemy.spawnDelay][enemy.frameBase()].getHeight() / 2;
            // queue the damage number above the enemy
            for (int j = 0; j < enemy.damageNumbers.length; j++) {
                // The first idle slot starts a number at speed 30; when every slot is busy, the
                // first unqueued slot is queued at speed 18 instead.
                if (!enemy.damageNumbers[j].active) {
                    enemy.damageNumbers[j].active = true;
                    enemy.damageNumbers[j].value = enemy.hitDamage;
                    enemy.damageNumbers[j].direction = enemy.damageDir;
                    enemy.damageNumbers[j].x = enemy.hitEffectX + cameraX;
                    enemy.damageNumbers[j].y = enemy.hitEffectY;
                    enemy.damageNumbers[j].velocity = 30;
                    enemy.damageNumbers[j].ticks = 0;
                    return;
                }
                if (j == enemy.damageNumbers.length - 1) {
                    for (int k = 0; k < enemy.damageNumbers.length; k++) {
                        if (!enemy.damageNumbers[k].queued) {
                            enemy.damageNumbers[k].queued = true;
                            enemy.damageNumbers[k].value = enemy.hitDamage;
                            enemy.damageNumbers[k].direction = enemy.damageDir;
                            enemy.damageNumbers[k].x = enemy.hitEffectX + cameraX;
                            enemy.damageNumbers[k].y = enemy.hitEffectY;
                            enemy.damageNumbers[k].velocity = 18;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Puts enemy i into its dying knock-down, with knockback and bounceSpeed both 15. Unless
     * keepFacing is set, it first turns so that facing is 1 when the player's x is greater than
     * its screen x, and 0 otherwise.
     */
    private void killEnemy(int i, boolean keepFacing) {
        if (!keepFacing) {
            if (player.getX() > enemies[i].posX - cameraX) {
                enemies[i].facing = 1;
            } else {
                enemies[i].facing = 0;
            }
        }
        enemies[i].dying = true;
        enemies[i].knockback = 15;
        enemies[i].bounceSpeed = 15;
        enemies[i].bouncing = true;
    }

    /**
     * Draws enemy i in its current state, then recomputes its boxes for updateEnemies. Enemy x
     * values are world coordinates shifted by cameraX, and cameraShakeY jolts most body sprites.
     * The death state, the living states, the hit spark and the damage numbers are checked
     * independently, so one call can draw several of them.
     */
    private void drawEnemy(Graphics g, int i) {
        Soldier enemy = enemies[i];
        // The frame row is picked through spawnDelay before the active check; it is null after
        // clearAttackImages, which matters only for active enemies.
        Image[] frames = enemyAnimFrames[enemy.spawnDelay];
        if (!enemy.active) {
            return;
        }
        // The boss aura sandwiches the sprite like the player's: the odd image is drawn here,
        // behind, and the even image in front at the end.
        if (enemy.unitClass == 3) {
            g.drawImage(skillLightImages[(enemy.auraFrame << 1) + 1],
                    enemy.posX - cameraX - skillLightImages[(enemy.auraFrame << 1) + 1].getWidth() / 2,
                    enemy.posY - skillLightImages[(enemy.auraFrame << 1) + 1].getHeight() + 10 + cameraShakeY, 20);
        }
        g.drawImage(shadowImage, enemy.posX - cameraX - shadowImage.getWidth() / 2,
                enemy.posY - shadowImage.getHeight() / 2, 20);
        // State 4: unitClass 3 draws two extra copies of the next frame, offset by 20 and 10 px
        // (positive for facing 0, negative for facing 1), before its own frame.
        if (enemy.state == 4) {
            if (enemy.facing == 0) {
                if (enemy.unitClass == 3) {
                    g.drawImage(frames[enemy.frameBase() + 1],
                            enemy.posX + 20 - cameraX - frames[enemy.frameBase()].getWidth() / 2,
                            enemy.posY - frames[enemy.frameBase()].getHeight() + cameraShakeY, 20);
                    g.drawImage(frames[enemy.frameBase() + 1],
                            enemy.posX + 10 - cameraX - frames[enemy.frameBase()].getWidth() / 2,
                            enemy.posY - frames[enemy.frameBase()].getHeight() + cameraShakeY, 20);
                }
                g.drawImage(frames[enemy.frameBase()], enemy.posX - cameraX - frames[enemy.frameBase()].getWidth() / 2,
                        enemy.posY - frames[enemy.frameBase()].getHeight() + cameraShakeY, 20);
            } else {
                if (enemy.unitClass == 3) {
                    DirectImageRenderer.drawTransformed(g, frames[enemy.frameBase() + 1],
                            enemy.posX - 20 - cameraX - frames[enemy.frameBase()].getWidth() / 2,
                            enemy.posY - frames[enemy.frameBase()].getHeight() + cameraShakeY, 20, 1);
                    DirectImageRenderer.drawTransformed(g, frames[enemy.frameBase() + 1],
                            enemy.posX - 10 - cameraX - frames[enemy.frameBase()].getWidth() / 2,
                            enemy.posY - frames[enemy.frameBase()].getHeight() + cameraShakeY, 20, 1);
                }
                DirectImageRenderer.drawTransformed(g, frames[enemy.frameBase()],
                        enemy.posX - cameraX - frames[enemy.frameBase()].getWidth() / 2,
                        enemy.posY - frames[enemy.frameBase()].getHeight() + cameraShakeY, 20, 1);
            }
        }
        // State 5 blinks on deathTimer, shown for 2 of every 4 frames, and draws classes 2, 3 and
        // 4 lower by 8 or 10 px.
        if (enemy.state == 5) {
            int dropY = 0;
            if (enemy.unitClass == 3) {
                dropY = 8;
            }
            if (enemy.unitClass != 2) {
                if (enemy.unitClass == 4) {
                    dropY = 10;
                }
            } else {
                dropY = 10;
            }
            if (enemy.deathTimer % 4 < 2) {
                if (enemy.facing == 0) {
                    g.drawImage(frames[enemy.frameBase()],
                            enemy.posX - cameraX - frames[enemy.frameBase()].getWidth() / 2,
                            enemy.posY + dropY - frames[enemy.frameBase()].getHeight() + cameraShakeY, 20);
                } else {
                    DirectImageRenderer.drawTransformed(g, frames[enemy.frameBase()],
                            enemy.posX - cameraX - frames[enemy.frameBase()].getWidth() / 2,
                            enemy.posY + dropY - frames[enemy.frameBase()].getHeight() + cameraShakeY, 20, 1);
                }
            }
            if (!isBossPhase) {
                for (int d = 0; d < enemy.dust.length; d++) {
                    if (enemy.dust[d] != null) {
                        g.setColor(16777215);
                        // Dust moves out along its angle using a fixed-point polar offset, the
                        // product shifted right by 10. Each puff shrinks by 1 px every 7 frames
                        // and is freed below radius 1; puffs are not drawn during boss phase.
                        g.fillArc(enemy.dust[d].centerX - cameraX - enemy.dust[d].radius / 2
                                + (enemy.dust[d].distance * MathUtil.cos(enemy.dust[d].angle) >> 10),
                                enemy.dust[d].centerY + (enemy.dust[d].distance * MathUtil.sin(enemy.dust[d].angle) >> 10)
                                - enemy.dust[d].radius / 2, enemy.dust[d].radius, enemy.dust[d].radius, 0, 360);
                        enemy.dust[d].distance += enemy.dust[d].speed;
                        if (enemy.dust[d].counter > enemy.dust[d].limit) {
                            enemy.dust[d].radius--;
                            enemy.dust[d].counter = 0;
                            if (enemy.dust[d].radius < 1) {
                                enemy.dust[d] = null;
                            }
                        } else {
                            enemy.dust[d].counter++;
                        }
                    }
                }
            }
        }
        // Living poses draw while the enemy is alive or still dying.
        if (!enemy.dead && enemy.health > 0 || enemy.dying) {
            if (enemy.state == 0) {
                if (enemy.facing == 0) {
                    g.drawImage(frames[enemy.frameBase()],
                            enemy.posX - cameraX - frames[enemy.frameBase()].getWidth() / 2,
                            enemy.posY - frames[enemy.frameBase()].getHeight() + cameraShakeY, 20);
                } else {
                    DirectImageRenderer.drawTransformed(g, frames[enemy.frameBase()],
                            enemy.posX - cameraX - frames[enemy.frameBase()].getWidth() / 2,
                            enemy.posY - frames[enemy.frameBase()].getHeight() + cameraShakeY, 20, 1);
                }
            }
            if (enemy.state == 1 || enemy.state == 2) {
                // A flying shot accelerates by 1 px per frame and its attack box follows it. For
                // savedFacing 0 the box sits one and a half widths left of the shot's x.
                if (enemy.projectileActive) {
                    Image shot = frames[enemy.effectFrameBase() + enemy.projectileFrame];
                    enemy.attackBox[1] = enemy.projectileY - enemy.extent / 2 - 20 - shot.getHeight()
                            - shot.getHeight() / 2 + cameraShakeY + 25;
                    enemy.attackBox[2] = shot.getWidth();
                    enemy.attackBox[3] = shot.getHeight();
                    if (enemy.savedFacing == 0) {
                        enemy.attackBox[0] = enemy.projectileX - cameraX
                                - frames[enemy.effectFrameBase() + enemy.projectileFrame].getWidth() / 2
                                - frames[enemy.effectFrameBase() + enemy.projectileFrame].getWidth();
                        g.drawImage(shot, enemy.projectileX - cameraX - shot.getWidth() / 2,
                                enemy.projectileY - enemy.extent / 2 - 20 - shot.getHeight() / 2 + cameraShakeY + 25,
                                40);
                        enemy.projectileX -= enemy.projectileSpeed;
                        enemy.projectileSpeed++;
                    } else {
                        enemy.attackBox[0] = enemy.projectileX - cameraX + shot.getWidth() / 2;
                        DirectImageRenderer.drawTransformed(g, shot, enemy.projectileX - cameraX + shot.getWidth() / 2,
                                enemy.projectileY - enemy.extent / 2 - 20 - shot.getHeight() / 2 + cameraShakeY + 25,
                                36, 1);
                        enemy.projectileX += enemy.projectileSpeed;
                        enemy.projectileSpeed++;
                    }
                }
                // While recovering, the pose frame is frameBase + attackFrame. A dashing unitClass
                // 3 adds an effect sprite, offset by 30 px for unitType 5.
                if (enemy.recovering) {
                    Image pose = frames[enemy.frameBase() + enemy.attackFrame];
                    if (enemy.facing == 0) {
                        g.drawImage(pose, enemy.posX - cameraX - pose.getWidth() / 2,
                                enemy.posY - pose.getHeight() + cameraShakeY, 20);
                        if (enemy.dashing && enemy.unitClass == 3) {
                            Image effect = frames[enemy.effectFrameBase() + enemy.projectileFrame];
                            if (enemy.unitType == 5) {
                                g.drawImage(effect, enemy.posX - 30 - cameraX - effect.getWidth() / 2,
                                        enemy.posY - frames[enemy.effectFrameBase() + 1].getHeight() + cameraShakeY,
                                        24);
                            } else {
                                g.drawImage(effect, enemy.posX - cameraX - effect.getWidth() / 2,
                                        enemy.posY - effect.getHeight() / 2 + cameraShakeY + 25, 40);
                            }
                        }
                    } else {
                        DirectImageRenderer.drawTransformed(g, pose, enemy.posX - cameraX - pose.getWidth() / 2,
                                enemy.posY - pose.getHeight() + cameraShakeY, 20, 1);
                        if (enemy.dashing && enemy.unitClass == 3) {
                            Image effect = frames[enemy.effectFrameBase() + enemy.projectileFrame];
                            if (enemy.unitType == 5) {
                                DirectImageRenderer.drawTransformed(g, effect,
                                        enemy.posX + 30 - cameraX + effect.getWidth() / 2,
                                        enemy.posY - frames[enemy.effectFrameBase() + 1].getHeight() + cameraShakeY,
                                        20, 1);
                            } else {
                                DirectImageRenderer.drawTransformed(g, effect,
                                        enemy.posX - cameraX + effect.getWidth() / 2,
                                        enemy.posY - effect.getHeight() / 2 + cameraShakeY + 25, 36, 1);
                            }
                        }
                    }
                } else {
                    // Otherwise enemy.frames serves as a lookup table from frameBase + frameIndex
                    // to an image index.
                    Image pose = frames[enemy.frames[enemy.frameBase() + enemy.frameIndex]];
                    if (enemy.facing == 0) {
                        g.drawImage(pose, enemy.posX - cameraX - pose.getWidth() / 2,
                                enemy.posY - pose.getHeight() + cameraShakeY, 20);
                    } else {
                        DirectImageRenderer.drawTransformed(g, pose, enemy.posX - cameraX - pose.getWidth() / 2,
                                enemy.posY - pose.getHeight() + cameraShakeY, 20, 1);
                    }
                }
            }
            // State 3 adds animFrame to x and offsetY to y, as Soldier sets them, and draws dying
            // classes 2 and 4 10 px lower.
            if (enemy.state == 3) {
                int dropY = 0;
                if (enemy.unitClass == 3) {
                    dropY = 8;
                }
                if ((enemy.unitClass == 2 || enemy.unitClass == 4) && enemy.dying) {
                    dropY = 10;
                }
                if (enemy.facing == 0) {
                    g.drawImage(frames[enemy.frameBase()],
                            enemy.posX + enemy.animFrame - cameraX - frames[enemy.frameBase()].getWidth() / 2,
                            enemy.posY + dropY + enemy.offsetY - frames[enemy.frameBase()].getHeight() + cameraShakeY,
                            20);
                } else {
                    DirectImageRenderer.drawTransformed(g, frames[enemy.frameBase()],
                            enemy.posX + enemy.animFrame - cameraX - frames[enemy.frameBase()].getWidth() / 2,
                            enemy.posY + dropY + enemy.offsetY - frames[enemy.frameBase()].getHeight() + cameraShakeY,
                            20, 1);
                }
            }
        }
        // The spark image hitEffectFrame is drawn directly for hitEffectDir 0 and through
        // drawTransformed for 1, at the screen point stored by hitEnemy.
        if (enemy.finished) {
            if (enemy.hitEffectDir == 0) {
                g.drawImage(skillIconImages[enemy.hitEffectFrame],
                        enemy.hitEffectX - skillIconImages[enemy.hitEffectFrame].getWidth() / 2,
                        enemy.hitEffectY - skillIconImages[enemy.hitEffectFrame].getHeight() / 2, 20);
            } else if (enemy.hitEffectDir == 1) {
                DirectImageRenderer.drawTransformed(g, skillIconImages[enemy.hitEffectFrame],
                        enemy.hitEffectX - skillIconImages[enemy.hitEffectFrame].getWidth() / 2,
                        enemy.hitEffectY - skillIconImages[enemy.hitEffectFrame].getHeight() / 2, 20, 1);
            }
        }
        // Damage numbers rise by velocity, which drops by 8 per unpaused frame (30, 22, 14, 6).
        // They then hold at 0 for 9 ticks before the slot frees. Directions 0 and 1 drift sideways
        // with digit set 0; any other direction uses set 2 and stays in place.
        if (enemy.showDamage) {
            for (int d = 0; d < enemy.damageNumbers.length; d++) {
                if (enemy.damageNumbers[d].active || enemy.damageNumbers[d].queued) {
                    int digits = 0;
                    if (enemy.damageNumbers[d].direction == 0) {
                        enemy.damageNumbers[d].x -= enemy.damageNumbers[d].velocity / 2;
                    } else if (enemy.damageNumbers[d].direction == 1) {
                        enemy.damageNumbers[d].x += enemy.damageNumbers[d].velocity / 2;
                    } else {
                        digits = 2;
                    }
                    enemy.damageNumbers[d].y -= enemy.damageNumbers[d].velocity;
                    DrawUtil.drawDigits(g, damageDigitImages[digits], enemy.damageNumbers[d].x - cameraX,
                            enemy.damageNumbers[d].y, damageDigitImages[digits].getWidth() / 10,
                            damageDigitImages[digits].getWidth(), String.valueOf(enemy.damageNumbers[d].value));
                    if (!isMenuOpen) {
                        enemy.damageNumbers[d].velocity -= 8;
                        if (enemy.damageNumbers[d].velocity <= 0) {
                            enemy.damageNumbers[d].ticks++;
                            enemy.damageNumbers[d].velocity = 0;
                            if (enemy.damageNumbers[d].ticks > 8) {
                                enemy.damageNumbers[d].active = false;
                                enemy.damageNumbers[d].queued = false;
                            }
                        }
                    }
                }
            }
            // showDamage clears only when the scan reaches the last slot with every slot idle.
            for (int d = 0; d < enemy.damageNumbers.length
                    && (!enemy.damageNumbers[d].active && !enemy.damageNumbers[d].queued); d++) {
                if (d == enemy.damageNumbers.length - 1) {
                    enemy.showDamage = false;
                }
            }
        }
        if (enemy.unitClass == 3) {
            g.drawImage(skillLightImages[enemy.auraFrame << 1],
                    enemy.posX - cameraX - skillLightImages[enemy.auraFrame << 1].getWidth() / 2,
                    enemy.posY - skillLightImages[enemy.auraFrame << 1].getHeight() + 10 + cameraShakeY, 20);
        }
        // Boxes are recomputed after drawing, so updateEnemies, run later in paint, sees this
        // frame's boxes.
        updateEnemyBoxes(enemy, frames);
    }

    // hit and attack boxes for the enemy's current pose
    private void updateEnemyBoxes(Soldier enemy, Image[] frames) {
        // Outside an attack the attack box is zeroed, including any box a flying shot set above;
        // updateEnemies tests the attack box only while recovering anyway.
        if (!enemy.recovering) {
            enemy.attackBox[0] = 0;
            enemy.attackBox[1] = 0;
            enemy.attackBox[2] = 0;
            enemy.attackBox[3] = 0;
        }
        // Boxes are screen-space {x, y, w, h}, trimmed from the current frame's size per unit
        // class, unit type and facing; the constants are per-sprite insets.
        switch (enemy.state) {
            case 0:
            case 1:
            case 2:
                // States 0 to 2 without an attack: body box only.
                if (!enemy.recovering) {
                    if (enemy.unitClass == 0) {
                        enemy.hitBox[0] = enemy.posX - cameraX - frames[enemy.frameBase()].getWidth() / 2 + 40;
                        enemy.hitBox[1] = enemy.posY - frames[enemy.frameBase()].getHeight() + cameraShakeY;
                        enemy.hitBox[2] = frames[enemy.frameBase()].getWidth() - 70;
                        enemy.hitBox[3] = frames[enemy.frameBase()].getHeight();
                        break;
                    }
                    if (enemy.unitClass == 3) {
                        // For unitClass 3, type 5 gets insets that depend on facing, and types 3
                        // and 10 share the inset below; other types leave the box untouched here.
                        if (enemy.unitType != 3 && enemy.unitType != 10) {
                            if (enemy.unitType == 5) {
                                enemy.hitBox[0] = enemy.posX - cameraX - frames[enemy.frameBase()].getWidth() / 2 + 60;
                                enemy.hitBox[1] = enemy.posY - frames[enemy.frameBase()].getHeight() + cameraShakeY;
                                if (enemy.facing == 0) {
                                    enemy.hitBox[2] = frames[enemy.frameBase()].getWidth() - 90;
                                } else {
                                    enemy.hitBox[2] = frames[enemy.frameBase()].getWidth() - 120;
                                }
                                enemy.hitBox[3] = frames[enemy.frameBase()].getHeight();
                            }
                            break;
                        }
                        enemy.hitBox[0] = enemy.posX - cameraX - frames[enemy.frameBase()].getWidth() / 2;
                        enemy.hitBox[1] = enemy.posY - frames[enemy.frameBase()].getHeight() + cameraShakeY + 20;
                        enemy.hitBox[2] = frames[enemy.frameBase()].getWidth() - 30;
                        enemy.hitBox[3] = frames[enemy.frameBase()].getHeight() - 20;
                        if (enemy.facing == 0) {
                            enemy.hitBox[0] = enemy.posX - cameraX - frames[enemy.frameBase()].getWidth() / 2 + 30;
                            enemy.hitBox[2] = frames[enemy.frameBase()].getWidth() - 30;
                        }
                        break;
                    }
                    if (enemy.unitClass != 1 && enemy.unitClass != 2 && enemy.unitClass != 4) {
                        break;
                    }
                    enemy.hitBox[0] = enemy.posX - cameraX - frames[enemy.frameBase()].getWidth() / 2;
                    enemy.hitBox[1] = enemy.posY - frames[enemy.frameBase()].getHeight() + cameraShakeY + 20;
                    if (enemy.unitClass == 1) {
                        enemy.hitBox[1] = enemy.posY - frames[enemy.frameBase()].getHeight() + cameraShakeY;
                    }
                    enemy.hitBox[2] = frames[enemy.frameBase()].getWidth() - 10;
                    if (enemy.unitClass == 1) {
                        enemy.hitBox[3] = frames[enemy.frameBase()].getHeight();
                    } else if (enemy.unitClass == 2 || enemy.unitClass == 4) {
                        enemy.hitBox[3] = frames[enemy.frameBase()].getHeight() - 20;
                    }
                    if (enemy.facing == 0) {
                        enemy.hitBox[0] = enemy.posX - cameraX - frames[enemy.frameBase()].getWidth() / 2 + 10;
                        enemy.hitBox[2] = frames[enemy.frameBase()].getWidth() - 10;
                    }
                    break;
                }
                // States 0 to 2 while recovering: classes 0, 2, 3 and 4 get a body box plus an
                // attack box on their active frame, and class 1 gets only a body box.
                if (enemy.unitClass != 0 && enemy.unitClass != 3 && enemy.unitClass != 2 && enemy.unitClass != 4) {
                    if (enemy.unitClass == 1) {
                        enemy.hitBox[0] = enemy.posX - cameraX - frames[enemy.frameBase()].getWidth() / 2;
                        enemy.hitBox[1] = enemy.posY - frames[enemy.frameBase()].getHeight() + cameraShakeY + 20;
                        enemy.hitBox[2] = frames[enemy.frameBase()].getWidth() - 10;
                        enemy.hitBox[3] = frames[enemy.frameBase()].getHeight() - 20;
                        if (enemy.facing == 0) {
                            enemy.hitBox[0] = enemy.posX - cameraX - frames[enemy.frameBase()].getWidth() / 2 + 10;
                            enemy.hitBox[2] = frames[enemy.frameBase()].getWidth() - 10;
                        }
                    }
                    break;
                }
                switch (enemy.unitClass) {
                    case 0:
                        enemy.hitBox[0] = enemy.posX - cameraX
                                - frames[enemy.frameBase() + enemy.attackFrame].getWidth() / 2 + 20;
                        enemy.hitBox[1] = enemy.posY - frames[enemy.frameBase() + enemy.attackFrame].getHeight()
                                + cameraShakeY;
                        enemy.hitBox[2] = frames[enemy.frameBase() + enemy.attackFrame].getWidth() - 20;
                        enemy.hitBox[3] = frames[enemy.frameBase() + enemy.attackFrame].getHeight();
                        // Class 0 strikes on attackFrame 2 with a fixed 55 x 82 box at the frame's
                        // left, or ending 55 px inside its right edge for facing 1.
                        if (enemy.attackFrame == 2) {
                            enemy.attackBox[0] = enemy.posX - cameraX
                                    - frames[enemy.frameBase() + enemy.attackFrame].getWidth() / 2;
                            enemy.attackBox[1] = enemy.posY - frames[enemy.frameBase() + enemy.attackFrame].getHeight()
                                    + cameraShakeY;
                            enemy.attackBox[2] = 55;
                            enemy.attackBox[3] = 82;
                            if (enemy.facing == 1) {
                                enemy.attackBox[0] = enemy.posX - cameraX + frames[enemy.frameBase()].getWidth() / 2
                                        - 55;
                            }
                        }
                        break;
                    case 2:
                        enemy.hitBox[0] = enemy.posX - cameraX
                                - frames[enemy.frameBase() + enemy.attackFrame].getWidth() / 2 + 20;
                        if (enemy.facing == 1) {
                            enemy.hitBox[0] = enemy.posX - cameraX
                                    - frames[enemy.frameBase() + enemy.attackFrame].getWidth() / 2 + 40;
                        }
                        enemy.hitBox[1] = enemy.posY - frames[enemy.frameBase() + enemy.attackFrame].getHeight()
                                + cameraShakeY;
                        enemy.hitBox[2] = frames[enemy.frameBase() + enemy.attackFrame].getWidth() - 60;
                        enemy.hitBox[3] = frames[enemy.frameBase() + enemy.attackFrame].getHeight();
                        // Class 2 strikes on attackFrame 1 with a thin 50 x 6 box, 22 px below the
                        // frame top.
                        if (enemy.attackFrame == 1) {
                            enemy.attackBox[0] = enemy.posX - cameraX
                                    - frames[enemy.frameBase() + enemy.attackFrame].getWidth() / 2;
                            enemy.attackBox[1] = enemy.posY - frames[enemy.frameBase() + enemy.attackFrame].getHeight()
                                    + cameraShakeY + 22;
                            enemy.attackBox[2] = 50;
                            enemy.attackBox[3] = 6;
                            if (enemy.facing == 1) {
                                enemy.attackBox[0] = enemy.posX - cameraX + frames[enemy.frameBase()].getWidth() / 2
                                        - 25;
                            }
                        }
                        break;
                    case 3:
                        if (enemy.unitType == 3 || enemy.unitType == 10) {
                            enemy.hitBox[0] = enemy.posX - cameraX - frames[enemy.frameBase()].getWidth() / 2;
                            enemy.hitBox[1] = enemy.posY - frames[enemy.frameBase()].getHeight() + cameraShakeY + 40;
                            enemy.hitBox[2] = frames[enemy.frameBase()].getWidth();
                            enemy.hitBox[3] = frames[enemy.frameBase()].getHeight() - 40;
                            if (enemy.facing == 0) {
                                enemy.hitBox[0] = enemy.posX - cameraX - frames[enemy.frameBase()].getWidth() / 2;
                            }
                        }
                        if (enemy.unitType == 5) {
                            enemy.hitBox[0] = enemy.posX - cameraX - frames[enemy.frameBase()].getWidth() / 2;
                            enemy.hitBox[1] = enemy.posY - frames[enemy.frameBase()].getHeight() + cameraShakeY;
                            enemy.hitBox[2] = frames[enemy.frameBase()].getWidth();
                            enemy.hitBox[3] = frames[enemy.frameBase()].getHeight();
                        }
                        // unitType 5 shifts the attack box by 20 px. attackFrame 1 uses a 40 x 30
                        // box, and attackFrame 2 follows the effect sprite's size and position.
                        int shift = 0;
                        if (enemy.unitType == 5) {
                            shift = 20;
                        }
                        if (enemy.attackFrame == 1) {
                            enemy.attackBox[0] = enemy.posX + shift - cameraX
                                    + frames[enemy.frameBase()].getWidth() / 2 - 170;
                            enemy.attackBox[1] = enemy.posY - frames[enemy.frameBase()].getHeight() + cameraShakeY
                                    + 55;
                            enemy.attackBox[2] = 40;
                            enemy.attackBox[3] = 30;
                            if (enemy.facing == 0) {
                                enemy.attackBox[0] = enemy.posX - shift - cameraX
                                        + frames[enemy.frameBase()].getWidth() / 2 + 20;
                            }
                            break;
                        }
                        if (enemy.attackFrame == 2) {
                            Image effect = frames[enemy.effectFrameBase() + enemy.projectileFrame];
                            enemy.attackBox[0] = enemy.posX + shift - cameraX + effect.getWidth() / 2;
                            enemy.attackBox[1] = enemy.posY - effect.getHeight() - effect.getHeight() / 2
                                    + cameraShakeY + 25;
                            enemy.attackBox[2] = effect.getWidth();
                            enemy.attackBox[3] = effect.getHeight();
                            if (enemy.facing == 0) {
                                enemy.attackBox[0] = enemy.posX - shift - cameraX - effect.getWidth()
                                        - effect.getWidth() / 2;
                            }
                        }
                        break;
                    case 4:
                        enemy.hitBox[0] = enemy.posX - cameraX
                                - frames[enemy.frameBase() + enemy.attackFrame].getWidth() / 2 + 30;
                        enemy.hitBox[1] = enemy.posY - frames[enemy.frameBase() + enemy.attackFrame].getHeight()
                                + cameraShakeY;
                        enemy.hitBox[2] = frames[enemy.frameBase() + enemy.attackFrame].getWidth() - 60;
                        enemy.hitBox[3] = frames[enemy.frameBase() + enemy.attackFrame].getHeight();
                        // Class 4 strikes on attackFrame 1 with a 36 x 18 box at the frame top.
                        if (enemy.attackFrame == 1) {
                            enemy.attackBox[0] = enemy.posX - cameraX
                                    - frames[enemy.frameBase() + enemy.attackFrame].getWidth() / 2;
                            enemy.attackBox[1] = enemy.posY - frames[enemy.frameBase() + enemy.attackFrame].getHeight()
                                    + cameraShakeY;
                            enemy.attackBox[2] = 36;
                            enemy.attackBox[3] = 18;
                            if (enemy.facing == 1) {
                                enemy.attackBox[0] = enemy.posX - cameraX + frames[enemy.frameBase()].getWidth() / 2
                                        - 36;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            // State 3: body boxes only, per class.
            case 3:
                if (enemy.unitClass == 0) {
                    enemy.hitBox[0] = enemy.posX - cameraX - frames[enemy.frameBase()].getWidth() / 2;
                    enemy.hitBox[1] = enemy.posY - frames[enemy.frameBase()].getHeight() + cameraShakeY + 40;
                    enemy.hitBox[2] = frames[enemy.frameBase()].getWidth() - 40;
                    enemy.hitBox[3] = frames[enemy.frameBase()].getHeight() - 40;
                    if (enemy.facing == 0) {
                        enemy.hitBox[0] = enemy.posX - cameraX - frames[enemy.frameBase()].getWidth() / 2 + 20;
                        enemy.hitBox[2] = frames[enemy.frameBase()].getWidth() - 60;
                    }
                    break;
                }
                if (enemy.unitClass == 3) {
                    enemy.hitBox[0] = enemy.posX - cameraX - frames[enemy.frameBase()].getWidth() / 2;
                    enemy.hitBox[1] = enemy.posY - frames[enemy.frameBase()].getHeight() + cameraShakeY;
                    enemy.hitBox[2] = frames[enemy.frameBase()].getWidth() - 40;
                    enemy.hitBox[3] = frames[enemy.frameBase()].getHeight();
                    if (enemy.facing == 0) {
                        enemy.hitBox[0] = enemy.posX - cameraX - frames[enemy.frameBase()].getWidth() / 2 + 40;
                    }
                    break;
                }
                if (enemy.unitClass != 1 && enemy.unitClass != 2 && enemy.unitClass != 4) {
                    break;
                }
                enemy.hitBox[0] = enemy.posX - cameraX - frames[enemy.frameBase()].getWidth() / 2 + 10;
                enemy.hitBox[1] = enemy.posY - frames[enemy.frameBase()].getHeight() + cameraShakeY - 5;
                enemy.hitBox[2] = frames[enemy.frameBase()].getWidth() - 10;
                enemy.hitBox[3] = frames[enemy.frameBase()].getHeight();
                break;
            // State 4 of types 3 and 5: the hit box is zeroed and a 62 x 120 attack box covers the
            // frame, from its left edge or ending at its right edge for facing 1.
            case 4:
                if (enemy.unitType == 3 || enemy.unitType == 5) {
                    enemy.hitBox[0] = 0;
                    enemy.hitBox[1] = 0;
                    enemy.hitBox[2] = 0;
                    enemy.hitBox[3] = 0;
                    enemy.attackBox[0] = enemy.posX - cameraX - frames[enemy.frameBase()].getWidth() / 2;
                    enemy.attackBox[1] = enemy.posY - frames[enemy.frameBase()].getHeight() + cameraShakeY;
                    enemy.attackBox[2] = 62;
                    enemy.attackBox[3] = 120;
                    if (enemy.facing == 1) {
                        enemy.attackBox[0] = enemy.posX - cameraX + frames[enemy.frameBase()].getWidth() / 2 - 62;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a gold popup above the player and credits the gold through GameState.addGold; both
     * happen only when one of the three slots is free.
     */
    private void spawnMoneyPopup(int money) {
        for (int i = 0; i < popups.length; i++) {
            if (!popups[i].active) {
                popups[i].active = true;
                popups[i].amount = money;
                GameState.addGold(money);
                popups[i].y = player.getY() - player.bodyHeight;
                // The popup rises 20 then 10 px and then holds for 11 frames in drawMoneyPopups.
                popups[i].velocity = 20;
                popups[i].timer = 0;
                return;
            }
        }
    }

    /**
     * Draws the HUD and runs the per-second countdown and the opening tip. Besides drawing, it
     * sets player.canUltimate and showTip and can end the player on time-out, so it must run on
     * every battle frame.
     */
    private void drawStatusBar(Graphics g) {
        g.setColor(0);
        // Black strip behind the 60 px bottom area.
        g.fillRect(0, Screen.screenHeight - 60, Screen.screenWidth, 60);
        if (showHpBar) {
            int barTop = hudImage.getHeight();
            // Enemy bar: when blinking it is hidden on 2 of every 4 frames. Health of 10000 or
            // more shows in layers: the fill covers hp % 10000 of the bar in layer colour hp /
            // 10000, over a full bar in the colour below. So 25000 of 30000 shows half a bar of
            // colour 2 over a full bar of colour 1.
            if (!hpBarFlash || hpBarFlash && flashTimer % 4 < 2) {
                int max = hpBarMax;
                int fill = MathUtil.scaleRatio(hpBarValue, max, Screen.screenWidth / 2 - 10 - 16);
                if (max >= 10000) {
                    fill = MathUtil.scaleRatio(hpBarValue % 10000, 10000, Screen.screenWidth / 2 - 10 - 16);
                }
                // A cross at the bar's left marks an enemy at 0 health.
                if (hpBarValue <= 0) {
                    g.drawLine(9, barTop + 4, 26, barTop + 4 + 16 + 1);
                    g.drawLine(9, barTop + 4 + 16 + 1, 26, barTop + 4);
                }
                g.setColor(16777215);
                g.drawRect(30, barTop + 5 - 1 + 16 - 4, Screen.screenWidth / 2 + 1 - 10 - 16, 5);
                // bars above 10000 hp are drawn in stacked colour layers
                if (hpBarValue >= 10000) {
                    int layer;
                    if ((layer = hpBarValue / 10000 - 1) > hpColors.length - 1) {
                        layer = hpColors.length - 1;
                    }
                    g.setColor(hpColors[layer]);
                    g.fillRect(31, barTop + 5 + 16 - 4, Screen.screenWidth / 2 - 10 - 16, 4);
                }
                int layer;
                if ((layer = hpBarValue / 10000) > hpColors.length - 1) {
                    layer = hpColors.length - 1;
                }
                g.setColor(hpColors[layer]);
                g.fillRect(31, barTop + 5 + 16 - 4, fill, 4);
                DrawUtil.drawShadowText(g, hpBarName, 31, barTop + 5 + 16 - 4, (byte) 36, 16777215, 0);
            }
            // flashTimer counts 21 frames of blinking, then the bar hides.
            if (hpBarFlash) {
                flashTimer++;
                if (flashTimer > 20) {
                    flashTimer = 0;
                    hpBarFlash = false;
                    showHpBar = false;
                }
            }
        }
        g.drawImage(hudImage, 0, 0, 20);
        // Bar widths: health scaled to its image, and magic losing a third per use, so three uses
        // empty it.
        hudWidths[0] = MathUtil.scaleRatio(GameState.getHealth(), GameState.maxHealth(), hpBarImages[0].getWidth());
        hudWidths[1] = hpBarImages[1].getWidth() - player.magicUses * hpBarImages[1].getWidth() / 3;
        int energy = GameState.getEnergy();
        // Energy shows in segments of one bar width W, with comboLevel = energy / W and the bar
        // showing the remainder. With W = 100, energy 250 gives level 2 with 50 showing; energy
        // exactly 100 gives level 1 with a full bar, since the subtraction needs energy above W.
        // Above level 3 the bar is left full.
        comboLevel = energy / hpBarImages[2].getWidth();
        if (comboLevel <= 3 && energy > hpBarImages[2].getWidth()) {
            energy -= comboLevel * hpBarImages[2].getWidth();
        }
        if (comboLevel > 3 && comboLevel * hpBarImages[2].getWidth() - energy > hpBarImages[2].getWidth()) {
            energy = hpBarImages[2].getWidth();
        }
        // While the ultimate is offered, the energy bar cycles through images 2, 4, 5 and 4, one
        // step per four frames.
        int[] energyFrames = {2, 4, 5, 4};
        // The ultimate is offered once total energy exceeds W - 30; below that, the animation
        // resets.
        if (GameState.getEnergy() > hpBarImages[2].getWidth() - 30) {
            player.canUltimate = true;
        } else {
            player.canUltimate = false;
            hpFrame = 0;
            hpFrameTimer = 0;
        }
        if (player.canUltimate) {
            if (hpFrameTimer > 2) {
                hpFrame++;
                if (hpFrame > energyFrames.length - 1) {
                    hpFrame = 0;
                }
                hpFrameTimer = 0;
            } else {
                hpFrameTimer++;
            }
        }
        hudWidths[2] = MathUtil.scaleRatio(energy, hpBarImages[2].getWidth(), hpBarImages[2].getWidth());
        // The combo bar fills in thirds of its image per comboLevel.
        hudWidths[3] = comboLevel * hpBarImages[3].getWidth() / 3;
        // Each bar is its image clipped to hudWidths[i] at bulletOffsets[i]; bar 2 swaps in the
        // animated image.
        for (int i = 0; i < bulletOffsets.length - 2; i++) {
            g.setClip(bulletOffsets[i][0], bulletOffsets[i][1], hudWidths[i], hpBarImages[i].getHeight());
            if (i == 2) {
                g.drawImage(hpBarImages[energyFrames[hpFrame]], bulletOffsets[i][0], bulletOffsets[i][1], 20);
            } else {
                g.drawImage(hpBarImages[i], bulletOffsets[i][0], bulletOffsets[i][1], 20);
            }
        }
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        // The bottom bar is anchored by its bottom-left corner (BOTTOM | LEFT, 36) to the screen
        // bottom; icons and captions are placed relative to its height.
        g.drawImage(bottomBarImage, 0, Screen.screenHeight, 36);
        int iconY = Screen.screenHeight - bottomBarImage.getHeight() + 41;
        // The item count is appended only while stock remains.
        String count = "";
        if (skillItemCount != 0) {
            count = "x" + skillItemCount;
        }
        DrawUtil.drawShadowText(g, "D\u952e:" + shortcutLabels[2] + count, 27, iconY - 31, (byte) 36, 16777215, 0);
        g.drawImage(skillIcons[0], 37, iconY, 20);
        g.drawImage(skillIcons[1], 179, iconY, 20);
        int labelY = Screen.screenHeight - 6;
        DrawUtil.drawShadowText(g, shortcutLabels[0], 37 + skillIcons[0].getWidth() + 4, labelY, (byte) 36, 16777215,
                0);
        DrawUtil.drawShadowText(g, shortcutLabels[1], 175, labelY, (byte) 40, 16777215, 0);
        // The low-time banner slides in from the right at 4 px per frame and is released once
        // fully past the left edge, once per segment.
        if (timeUpPending && timeUpShown) {
            if (timeUpImage == null) {
                timeUpImage = DrawUtil.loadImage("/Battle/timeup.png");
            }
            g.drawImage(timeUpImage, Screen.screenWidth - timeUpX, Screen.screenHeight / 2, 36);
            timeUpX += 4;
            if (Screen.screenWidth - timeUpX < -timeUpImage.getWidth()) {
                timeUpX = 0;
                timeUpShown = false;
                timeUpPending = false;
                timeUpImage = null;
            }
        }
        // Countdown digits, centred using a tenth of the digit strip's width per character.
        DrawUtil.drawDigits(g, enemyHpImages[1],
                Screen.screenWidth / 2 - String.valueOf(timeLeft).length() / 2 * enemyHpImages[1].getWidth() / 10,
                Screen.screenHeight - bottomBarImage.getHeight() + 25, enemyHpImages[1].getWidth() / 10,
                enemyHpImages[1].getHeight(), String.valueOf(timeLeft));
        // The clock runs only while the player is grounded and the battle is live. 1000 /
        // frameDelay frames make one second, for example 20 frames at a 50 ms delay.
        if (player.grounded && !isMenuOpen && !isBossPhase && !isStageWon) {
            secondTimer++;
        }
        if (secondTimer >= 1000L / Screen.frameDelay) {
            timeLeft--;
            if (timeUpPending && !timeUpShown && timeLeft <= 20) {
                timeUpShown = true;
            }
            // At zero the player loses a full max health and starts the fall once, in its current
            // facing.
            if (timeLeft < 1) {
                timeLeft = 0;
                GameState.addHealth(-GameState.maxHealth());
                if (GameState.getHealth() <= 0 && !player.skillActive) {
                    player.skillActive = true;
                    if (player.getFacing() == 0) {
                        player.fall(0);
                    } else {
                        player.fall(1);
                    }
                }
            }
            secondTimer = 0;
        }
        // The opening tip replaces the bottom bar while the player is pinned at the left.
        // DrawUtil.reset is called once when the tip is picked, before drawTypewriterText starts
        // on it.
        if (player.pinnedLeft && showTip) {
            if (!tipShown) {
                tipIndex = MathUtil.randomInt(0, tipTexts.length - 1);
                tipShown = true;
                DrawUtil.reset();
            }
            g.setColor(0);
            g.fillRect(0, Screen.screenHeight - bottomBarImage.getHeight(), Screen.screenWidth - 1,
                    bottomBarImage.getHeight() - 1);
            g.setColor(16777215);
            g.drawRect(0, Screen.screenHeight - bottomBarImage.getHeight(), Screen.screenWidth - 1,
                    bottomBarImage.getHeight() - 1);
            int textY = Screen.screenHeight - bottomBarImage.getHeight() + 20;
            DrawUtil.drawImageClipped(g, hudImage, 5, textY - 10, 31, 32, 0, 0, (byte) 20);
            DrawUtil.drawTypewriterText(g, 40, textY, Screen.screenWidth,
                    bottomBarImage.getHeight() - DrawUtil.lineHeight, 16777215, 0, tipTexts[tipIndex]);
        }
        // Once the player is grounded and free, the tip is gone for the rest of the battle;
        // showTip false also unlocks the pause key in keyPressed.
        if (player.grounded && showTip && !player.pinnedLeft) {
            showTip = false;
        }
    }

    /**
     * The background pass (foreground false) moves the camera and draws the map behind everything;
     * the foreground pass draws the map's front layer over the sprites.
     */
    private void drawWorld(Graphics g, boolean foreground) {
        if (foreground) {
            mapRenderer.drawForeground(g, cameraX, 0, cameraShakeY, bottomBarImage.getHeight());
            return;
        }
        // Camera follow keeps the player's right edge 20 px inside the screen and its left edge at
        // leftBound, never scrolling below 0. With a 240 px screen, lastX 300 and halfWidth 15,
        // cameraX becomes 300 - 240 + 20 + 15 = 95.
        if (player.lastX - cameraX + player.halfWidth >= Screen.screenWidth - 20) {
            cameraX = player.lastX - Screen.screenWidth + 20 + player.halfWidth;
        }
        if (player.lastX - cameraX - player.halfWidth <= leftBound) {
            cameraX = player.lastX - leftBound - player.halfWidth;
            if (cameraX < 0) {
                cameraX = 0;
            }
        }
        if (isBossPhase) {
            // boss defeated: flash the screen and slow the game down
            if (flashStep % 2 < 1) {
                g.setColor(16711680);
            } else {
                g.setColor(16777215);
            }
            // Boss phase replaces the map with a full-screen fill alternating red and white each
            // frame. frameDelay is saved on the first frame; frames 1 to 9 run four times slower,
            // and then the saved delay returns.
            if (flashStep == 0) {
                savedFrameRate = Screen.frameDelay;
            }
            flashStep++;
            if (flashStep < 10) {
                Screen.frameDelay = savedFrameRate << 2;
            } else {
                Screen.frameDelay = savedFrameRate;
            }
            // After 16 frames boss phase ends and the stage counts as won.
            if (flashStep > 15) {
                isBossPhase = false;
                isStageWon = true;
            }
            g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
            return;
        }
        bottomBarImage.getHeight();
        mapRenderer.drawBackground(g, cameraX, 0, cameraShakeY);
    }

    /**
     * Animates the damage numbers above the player: velocity drops by 3 per frame and the slot
     * frees at 0, so a number starting at 18 moves six steps. Directions 0 and 1 drift sideways by
     * the same velocity using digit set 1; any other direction stays in place with set 2.
     * showDamage clears once every slot is idle.
     */
    private void drawBullets(Graphics g) {
        if (player.showDamage) {
            for (int i = 0; i < player.damageNumbers.length; i++) {
                if (player.damageNumbers[i].active || player.damageNumbers[i].queued) {
                    int digits = 1;
                    if (player.damageNumbers[i].direction == 0) {
                        player.damageNumbers[i].x -= player.damageNumbers[i].velocity;
                    } else if (player.damageNumbers[i].direction == 1) {
                        player.damageNumbers[i].x += player.damageNumbers[i].velocity;
                    } else {
                        digits = 2;
                    }
                    player.damageNumbers[i].y -= player.damageNumbers[i].velocity;
                    DrawUtil.drawDigits(g, damageDigitImages[digits], player.damageNumbers[i].x - cameraX,
                            player.damageNumbers[i].y, damageDigitImages[digits].getWidth() / 10,
                            damageDigitImages[digits].getWidth(), String.valueOf(player.damageNumbers[i].value));
                    player.damageNumbers[i].velocity -= 3;
                    if (player.damageNumbers[i].velocity <= 0) {
                        player.damageNumbers[i].velocity = 0;
                        player.damageNumbers[i].active = false;
                        player.damageNumbers[i].queued = false;
                    }
                }
            }
            for (int i = 0; i < player.damageNumbers.length
                    && (!player.damageNumbers[i].active && !player.damageNumbers[i].queued); i++) {
                if (i == player.damageNumbers.length - 1) {
                    player.showDamage = false;
                }
            }
        }
    }

    /**
     * Draws gold popups at the player's x, the coin left of the amount. They rise by 20 then 10 px
     * as velocity drops by 10 per unpaused frame, then hold and vanish after 11 more frames. Once
     * a popup settles, every popup in a lower slot is switched off.
     */
    private void drawMoneyPopups(Graphics g) {
        for (int i = 0; i < popups.length; i++) {
            if (popups[i].active) {
                g.drawImage(coinImage, player.getX() - coinImage.getWidth(), popups[i].y, 20);
                DrawUtil.drawDigits(g, damageDigitImages[0], player.getX(), popups[i].y,
                        damageDigitImages[0].getWidth() / 10, damageDigitImages[0].getHeight(),
                        String.valueOf(popups[i].amount));
                if (!isMenuOpen) {
                    popups[i].y -= popups[i].velocity;
                    popups[i].velocity -= 10;
                }
                if (popups[i].velocity <= 0) {
                    popups[i].velocity = 0;
                    if (!isMenuOpen) {
                        popups[i].timer++;
                    }
                    if (popups[i].timer > 10) {
                        popups[i].active = false;
                    }
                    for (int j = 0; j < i; j++) {
                        popups[j].active = false;
                    }
                }
            }
        }
    }

    /**
     * Routes a key by screen state, in priority order: the result screen after a win, nothing on
     * game over, normal play, then the help dialog, an open menu view and finally the main pause
     * list. Normal play covers player input, skill start and item use. Key codes are compared as
     * plain numbers, and several codes share one action, for example 0, 9 and 17 confirm.
     */
    public final void keyPressed(int key) {
        // Keys are ignored until the win banner finishes. The first key then completes the result
        // reveal, and the second leaves the battle, to Screen.state 22 after stage 3 and 23
        // otherwise.
        if (isStageWon) {
            if (!winAnimDone) {
                return;
            }
            if (resultDone) {
                if (stageNumber == 3) {
                    Screen.state = 22;
                } else {
                    Screen.state = 23;
                }
                GameState.mode = 0;
                return;
            }
            resultDone = true;
            return;
        }
        if (isGameOver) {
            return;
        }
        if (!isMenuOpen && !dialogOpen) {
            // The pause menu opens on key 17 only during live battle: the tip gone, no cleared
            // segment waiting, no boss phase and the player not in its fall.
            if (key == 17 && !showTip && isPaused && !stageTimeUp && !isMenuOpen && !isBossPhase && player != null
                    && !player.skillActive) {
                isMenuOpen = true;
                menuIndex = 0;
            }
            if (player != null) {
                // The player handles the key first; the block below reacts to a skill it has just
                // started.
                player.keyPressed(key);
                // A new magic cast or busy attack starts once, guarded by skillStarted. The whole
                // block needs magicUses below 3, though only magic adds to it. The pool is cleared
                // for a fresh cast, except for waves, which instead prime the cooldown (20 >= 5)
                // so spawnWaveBullet fires on its first call.
                if (player.magicUses < 3 && (player.magicActive
                        || player.busy && (player.attackMode == 1 || player.attackMode == 2))
                        && !player.skillStarted) {
                    if (!player.busy) {
                        player.magicUses++;
                    }
                    player.skillStarted = true;
                    if (!player.busy || player.attackMode != 2) {
                        for (int i = 0; i < bullets.length; i++) {
                            bullets[i].active = false;
                            bullets[i].flipped = false;
                        }
                    } else {
                        skillCooldownMax = 20;
                        skillCooldown = skillCooldownMax;
                    }
                    // Ring attacks request a ring on the next updateSpawnTimer call; magic resets
                    // its own spawn counter for the new cast.
                    if (player.busy && player.attackMode == 1) {
                        spawnPending = true;
                    } else if (player.magicActive) {
                        switch (player.skillMode) {
                            case 0:
                                arrowSpawned = 0;
                                break;
                            case 3:
                                spawnedCount = 0;
                                break;
                            default:
                                break;
                        }
                    }
                }
                if (player.ultimateReady) {
                    // Using the item heals by the amount in the third column of its table row and
                    // uses one from stock. The return skips clearing ultimateReady until the
                    // "+amount" display ends.
                    if (skillItemCount > 0 && !itemGainShown) {
                        itemGain = Integer.parseInt(potionRows[findRowIndex(GameState.loadout[5])][2]);
                        itemGainTimer = 0;
                        GameState.addHealth(itemGain);
                        itemGainShown = true;
                        GameState.useItem(GameState.loadout[5], 1);
                        skillItemCount--;
                        return;
                    }
                    // With no stock, or while the heal text is still showing, the request is
                    // dropped.
                    player.ultimateReady = false;
                }
            }
            return;
        }
        // With the menu or the dialog open, keys go to the help dialog first, then to the open
        // view (menuReady), then to the main list.
        if (dialogOpen) {
            if (dialog != null) {
                dialog.onKey(key);
            }
        } else if (menuReady) {
            if (shopOpen) {
                switch (key) {
                    case 0:
                    case 9:
                    case 17:
                        // Confirm on the list opens the detail page and builds its text. A row has
                        // a quest when status column 1 is positive and, for row 1, quest id column
                        // 0 is above -1; otherwise a fixed no-quest line is shown and taskDetail
                        // is emptied.
                        if (!subMenuOpen) {
                            textScrollY = 0;
                            subMenuOpen = true;
                            if (GameState.tiers[listIndex][1] > 0 && (listIndex == 1
                                    && GameState.tiers[listIndex][0] > -1 || listIndex == 0)) {
                                taskTitle = new QuestTable().getText(listIndex, GameState.tiers[listIndex][0], 3);
                                taskDetail = new QuestTable().getText(listIndex, GameState.tiers[listIndex][0], 1);
                                taskRewardText = itemTable.getName(GameState.tiers[listIndex][itemIdColumn]);
                                taskRewardValues[0] = GameState.tiers[listIndex][countColumn];
                                taskRewardValues[1] = GameState.tiers[listIndex][goalColumn];
                                // The reward line appended to the body reads item name, progress
                                // and goal, for example name:3/10.
                                taskTitle = taskTitle + "\n" + taskRewardText + ":" + taskRewardValues[0] + "/"
                                        + taskRewardValues[1];
                                break;
                            }
                            taskTitle = "\u6ca1\u6709\u4efb\u52a1";
                            taskDetail = "";
                        }
                        break;
                    case 1:
                    case 6:
                        // Up and down wrap over the two list rows; on the detail page they set the
                        // held scroll flags instead.
                        if (!subMenuOpen) {
                            listIndex--;
                            if (listIndex < 0) {
                                listIndex = 1;
                            }
                            break;
                        }
                        scrollUp = true;
                        scrollDown = false;
                        break;
                    case 2:
                    case 12:
                        if (!subMenuOpen) {
                            listIndex++;
                            if (listIndex > 1) {
                                listIndex = 0;
                            }
                            break;
                        }
                        scrollUp = false;
                        scrollDown = true;
                        break;
                    // Back from the list closes the quest view and frees its images; back from the
                    // detail page returns to the list.
                    case 18:
                        if (!subMenuOpen) {
                            arrowImage = null;
                            tileImage = null;
                            menuImageYumao = null;
                            shopOpen = false;
                            closeSubMenu();
                            listIndex = 0;
                            break;
                        }
                        subMenuOpen = false;
                        break;
                    default:
                        break;
                }
                return;
            }
            // Volume view: keys 3 or 8 and 4 or 10 hold the volume down or up, and back frees the
            // view's images and returns to the main list.
            if (helpOpen) {
                switch (key) {
                    case 0:
                    case 9:
                    case 17:
                        break;
                    case 3:
                    case 8:
                        scrollUp = true;
                        scrollDown = false;
                        break;
                    case 4:
                    case 10:
                        scrollUp = false;
                        scrollDown = true;
                        break;
                    case 18:
                        mathImage = null;
                        volImage = null;
                        menuImageYumao = null;
                        helpOpen = false;
                        closeSubMenu();
                        break;
                    default:
                        break;
                }
                return;
            }
            // Quit prompt: confirm leaves the battle through Screen.state 23, and back returns to
            // the list.
            if (quitOpen) {
                if (key == 9 || key == 0 || key == 17) {
                    Screen.state = 23;
                    return;
                }
                if (key == 18) {
                    quitOpen = false;
                    closeSubMenu();
                }
            }
        } else if (menuVisible && !menuSelected) {
            // Main list: confirm on row 0 resumes through menuSelected, and on other rows opens
            // that view through menuConfirm. Up and down wrap over the four rows, 15 opens the
            // help dialog and 18 resumes.
            switch (key) {
                case 0:
                case 9:
                case 17:
                    if (menuIndex == 0) {
                        menuSelected = true;
                    } else if (menuIndex == 1) {
                        shopOpen = true;
                    } else if (menuIndex == 2) {
                        helpOpen = true;
                    } else if (menuIndex == 3) {
                        quitOpen = true;
                    }
                    if (menuIndex != 0) {
                        menuConfirm = true;
                    }
                    break;
                case 1:
                case 6:
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = menuLabels.length - 1;
                    }
                    break;
                case 2:
                case 12:
                    menuIndex++;
                    if (menuIndex > menuLabels.length - 1) {
                        menuIndex = 0;
                    }
                    break;
                case 15:
                    if (!subMenuOpen) {
                        dialogOpen = true;
                    }
                    break;
                case 18:
                    if (!subMenuOpen) {
                        menuSelected = true;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns from a view to the main list. menuVisible goes false until drawPauseMenu sets it
     * again, and clearing menuReady and menuConfirm sends keys back to the list branch.
     */
    private void closeSubMenu() {
        menuVisible = false;
        menuConfirm = false;
        menuReady = false;
        menuBackImage = null;
    }

    /**
     * Releases the held scroll flags and applies the new volume when a volume key is let go. Every
     * release also reaches the player, including while menus are open.
     */
    public final void keyReleased(int key) {
        if (dialogOpen && dialog != null) {
            dialog.onKeyRelease(key);
        }
        if (shopOpen && subMenuOpen || helpOpen) {
            switch (key) {
                case 1:
                case 6:
                    scrollUp = false;
                    break;
                case 2:
                case 12:
                    scrollDown = false;
                    break;
                case 3:
                case 8:
                    if (helpOpen) {
                        scrollUp = false;
                        MusicPlayer.setVolume(MusicPlayer.volume);
                    }
                    break;
                case 4:
                case 10:
                    if (helpOpen) {
                        scrollDown = false;
                        MusicPlayer.setVolume(MusicPlayer.volume);
                    }
                    break;
                default:
                    break;
            }
        }
        if (player != null) {
            player.keyReleased(key);
        }
    }

    /**
     * Returns the distinct entries of values in first-seen order, using -1 as the removal marker,
     * so -1 entries are dropped. For {3, 5, 3} the first pass marks the later 3 and counts two
     * values, and the second collects 3 and 5. The copy into remaining iterates
     * stageEnemyTypes.length, which equals values.length for the call in paint.
     */
    private int[] uniqueValues(int[] values) {
        int[] remaining = new int[values.length];
        int count = 0;
        int[] marked = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            marked[i] = values[i];
        }
        for (int i = 0; i < marked.length; i++) {
            if (marked[i] != -1) {
                for (int j = i + 1; j < marked.length; j++) {
                    if (marked[i] == marked[j]) {
                        marked[j] = -1;
                    }
                }
            }
        }
        for (int i = 0; i < marked.length; i++) {
            if (marked[i] != -1) {
                count++;
            }
        }
        int[] result = new int[count];
        for (int i = 0; i < stageEnemyTypes.length; i++) {
            remaining[i] = values[i];
        }
        for (int i = 0; i < result.length; i++) {
            result[i] = -1;
        }
        // Result slot i searches from index i; the i-th distinct value first appears at index i or
        // later, so nothing is missed. Each pick erases all its copies from remaining.
        for (int i = 0; i < result.length; i++) {
            for (int j = i; j < remaining.length; j++) {
                if (remaining[j] != -1 && result[i] != remaining[j]) {
                    result[i] = remaining[j];
                    for (int k = j; k < remaining.length; k++) {
                        if (result[i] == remaining[k]) {
                            remaining[k] = -1;
                        }
                    }
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Finds the row of the enemy's type in playerSkillIndexes and loads that row's frames if it is
     * still empty. It then stores the row in spawnDelay; a type not found leaves spawnDelay
     * unchanged.
     */
    private void loadEnemyImages(int index) {
        for (int i = 0; i < playerSkillIndexes.length; i++) {
            if (playerSkillIndexes[i] != -1 && enemies[index].unitType == playerSkillIndexes[i]) {
                // Types 0 and 8, 1 and 6, 2, 4, 7 and 9, 3 and 10, and 5 share sprite sets of 10,
                // 10, 9, 13 and 17 frames.
                switch (enemies[index].unitType) {
                    case 0:
                    case 8:
                        if (enemyAnimFrames[i] == null) {
                            enemyAnimFrames[i] = DrawUtil.loadImageSeries(10, 0, "/Battle/Enemy/npc0/", ".png");
                        }
                        break;
                    case 1:
                    case 6:
                        if (enemyAnimFrames[i] == null) {
                            enemyAnimFrames[i] = DrawUtil.loadImageSeries(10, 0, "/Battle/Enemy/npc1/", ".png");
                        }
                        break;
                    case 2:
                    case 4:
                    case 7:
                    case 9:
                        if (enemyAnimFrames[i] == null) {
                            enemyAnimFrames[i] = DrawUtil.loadImageSeries(9, 0, "/Battle/Enemy/npc2/", ".png");
                        }
                        break;
                    case 3:
                    case 10:
                        if (enemyAnimFrames[i] == null) {
                            enemyAnimFrames[i] = DrawUtil.loadImageSeries(13, 0, "/Battle/Enemy/boss0/", ".png");
                        }
                        break;
                    case 5:
                        if (enemyAnimFrames[i] == null) {
                            enemyAnimFrames[i] = DrawUtil.loadImageSeries(17, 0, "/Battle/Enemy/boss1/", ".png");
                        }
                        break;
                    default:
                        break;
                }
                enemies[index].spawnDelay = i;
                return;
            }
        }
    }

    /**
     * Sums equipment into the combat totals. Each slot's strength stat plus five times its second
     * entry goes to totalAttack, and its intellect, physique and crit stats to totalDefenseBase,
     * totalDefense and totalCrit; GameState bonuses follow. It is called once, when itemTable is
     * created during loading.
     */
    private void loadStats() {
        int[][] items = GameState.getEquipSlots();
        for (int i = 0; i < items.length; i++) {
            totalAttack += itemTable.getStat(items[i][0], itemTable.strengthColumn) + items[i][1] * 5;
            totalDefenseBase += itemTable.getStat(items[i][0], itemTable.intellectColumn);
            totalDefense += itemTable.getStat(items[i][0], itemTable.physiqueColumn);
            totalCrit += itemTable.getStat(items[i][0], itemTable.critColumn);
        }
        totalAttack += GameState.attackBonus();
        totalDefenseBase += GameState.magicBonus();
        totalCrit += GameState.critBonus();
        bonusValue += GameState.evasion();
        skillBonusA = GameState.getRange(GameState.loadout[0]);
        // The magic bonus applies only to magic 0 and 3, the two modes this class fires.
        if (GameState.loadout[1] == 0 || GameState.loadout[1] == 3) {
            skillBonusB = GameState.getCost(GameState.loadout[1]);
        }
    }

    /**
     * Tears down a finished segment while keeping the player, bullets, HUD images and stats. Enemy
     * frames, enemies, map and menu images are dropped, and the player moves to x -50 with its
     * edge flags cleared; paint then reloads what was dropped. player must already exist.
     */
    public final void reset() {
        clearAttackImages();
        menuBackImage = null;
        menuImageYumao = null;
        arrowImage = null;
        tileImage = null;
        volImage = null;
        mathImage = null;
        enemies = null;
        player.atRightEdge = false;
        player.inBattleLock = false;
        player.grounded = false;
        player.lastX = 0;
        mapRenderer = null;
        player.moveTo(-50);
        killCount = 0;
        killCountMark = 0;
        // Requests a collection now that the segment's images are no longer referenced.
        System.gc();
    }

    /**
     * Finds the potionRows row whose id column equals id. An id without a row falls back to row 0,
     * so an unknown item shows and heals as the first row.
     */
    private int findRowIndex(int id) {
        for (int i = 0; i < potionRows.length; i++) {
            if (id == Integer.parseInt(potionRows[i][0])) {
                return i;
            }
        }
        return 0;
    }
}
