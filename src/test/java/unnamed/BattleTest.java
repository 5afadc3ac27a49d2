/*
 * Drives BattleScreen straight from the test thread. Each test resets GameState, sets Screen.state
 * to 27, builds a stage and pages its intro tip with key 0, then paints frames and sends keys by
 * number. Private fields are read by reflection. The helpers build on each other: start() loads
 * and settles a stage; frames(), press() and hold() step it; clearWave() and winStage() push it on
 * to a win. Every wait is capped by a frame count, so a stage that never reaches the awaited state
 * fails its assertion instead of looping forever.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Battles (screen 27) as GameCanvas drives them: BattleScreen painted every frame, keys in on
 * press and release; the fighters are read from the screen's own fields.
 */
@RunWith(InEmulator.class)
public class BattleTest {

    /**
     * Every paint goes into this off-screen image, which is the size of the screen.
     */
    private final Graphics g = Image.createImage(Screen.screenWidth, Screen.screenHeight).getGraphics();
    private BattleScreen battle;
    private BattlePlayer player;
    private Soldier[] enemies;

    /**
     * Each test starts from a reset GameState, with the first entry of rangeLevels and costLevels
     * at 1 and an all-zero loadout, so equipment left by another test cannot change a battle.
     */
    @Before
    public void newGame() {
        GameState.reset();
        GameState.rangeLevels = new int[] {1, 0, 0, 0, 0, 0, 0, 0, 0};
        GameState.costLevels = new int[] {1, 0, 0, 0, 0, 0, 0, 0, 0};
        GameState.loadout = new int[6];
    }

    /**
     * Reads a private BattleScreen field of the current battle by name; primitive fields come back
     * boxed, which is why callers cast to Integer or Boolean.
     */
    private Object field(String name) throws Exception {
        Field f = BattleScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(battle);
    }

    private boolean flag(String name) throws Exception {
        return ((Boolean) field(name)).booleanValue();
    }

    /** Loads the stage and pages through the intro tip, as a player would. */
    private void start(int stage) throws Exception {
        Screen.state = 27;
        battle = new BattleScreen(stage);
        // Paints up to 200 frames for the stage to load and raise isPaused for its intro tip.
        for (int i = 0; i < 200 && !flag("isPaused"); i++) {
            battle.paint(g);
        }
        player = (BattlePlayer) field("player");
        enemies = (Soldier[]) field("enemies");
        // Pages the tip with key 0 after every three frames, at most 20 times, until the player
        // stands on the ground; ten more frames let the stage settle.
        for (int i = 0; i < 20 && !player.grounded; i++) {
            frames(3);
            press(0);
        }
        frames(10);
    }

    private void frames(int count) {
        // Stops as soon as the battle leaves screen 27, so a win, loss or withdrawal ends the loop
        // rather than painting a screen that is gone.
        for (int i = 0; i < count && Screen.state == 27; i++) {
            battle.paint(g);
        }
    }

    /**
     * One paint after the press and one after the release, so the battle sees the key down for a
     * frame and then up, as with a tap.
     */
    private void press(int key) {
        battle.keyPressed(key);
        battle.paint(g);
        battle.keyReleased(key);
        battle.paint(g);
    }

    /**
     * The key stays down for count frames, so movement tests get a known number of steps.
     */
    private void hold(int key, int count) {
        battle.keyPressed(key);
        frames(count);
        battle.keyReleased(key);
    }

    /** Brings one enemy face to face with the player and sends the others far away. */
    private Soldier faceOneEnemy() throws Exception {
        // The enemy goes 30 to the right of the player, counted from cameraX plus getX(), on the
        // player's row; the others move to posX 5000 so only this one is in reach.
        int cameraX = ((Integer) field("cameraX")).intValue();
        for (int i = 1; i < enemies.length; i++) {
            enemies[i].posX = 5000;
        }
        Soldier enemy = enemies[0];
        enemy.posX = cameraX + player.getX() + 30;
        enemy.posY = player.getY();
        return enemy;
    }

    @Test
    public void eachStageTheMapStartsLoads() throws Exception {
        // Every stage from 1 to 7 must load with the player grounded, as many enemies as the first
        // wave of ShapeTable.shapeFor(stage) lists, and full health; reset() clears the battle
        // before the next one is built.
        for (int stage = 1; stage <= 7; stage++) {
            start(stage);
            assertTrue(player.grounded);
            assertEquals(ShapeTable.shapeFor(stage)[0].length, enemies.length);
            assertEquals(GameState.maxHealth(), GameState.getHealth());
            battle.reset();
        }
    }

    @Test
    public void arrowsMoveThePlayer() throws Exception {
        start(1);
        int x = player.getX();
        int y = player.getY();
        // Ten frames of right move the player right; five of left must leave it below that start
        // plus 50; up then lowers the y value and down raises it.
        hold(4, 10);
        assertTrue(player.getX() > x);
        hold(3, 5);
        assertTrue(player.getX() < x + 50);
        hold(1, 5);
        assertTrue(player.getY() < y);
        hold(2, 10);
        assertTrue(player.getY() > y);
    }

    /** Downs every enemy of the wave (their health to 0) and waits for them to go. */
    private void clearWave() throws Exception {
        // Only active enemies are downed; the 60 frames give them time to fall and leave.
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].active) {
                enemies[i].health = 0;
            }
        }
        frames(60);
    }

    /** Clears waves and walks right until the stage is won. */
    private void winStage() throws Exception {
        // At most 20 waves. For each: clear it, hold right until the player is locked into the
        // next fight or the stage is won, wait for stageIndex to change, wait for the next tip to
        // pause the battle, then page it until the player is grounded. Each wait is capped at 300
        // frames.
        for (int i = 0; i < 20 && !flag("isStageWon"); i++) {
            clearWave();
            battle.keyPressed(4);
            for (int f = 0; f < 300 && !flag("isStageWon") && !player.inBattleLock; f++) {
                battle.paint(g);
            }
            battle.keyReleased(4);
            int wave = ((Integer) field("stageIndex")).intValue();
            for (int f = 0; f < 300 && !flag("isStageWon") && wave == ((Integer) field("stageIndex")).intValue(); f++) {
                battle.paint(g);
            }
            for (int f = 0; f < 300 && !flag("isStageWon") && !flag("isPaused"); f++) {
                battle.paint(g);
            }
            // Read again because a new wave can bring a different enemies array.
            enemies = (Soldier[]) field("enemies");
            for (int f = 0; f < 20 && !flag("isStageWon") && !player.grounded; f++) {
                press(0);
            }
        }
    }

    private void waitForTheWinAnimation() throws Exception {
        // Waits up to 300 frames; the caller then checks the screen or the keys it allows.
        for (int i = 0; i < 300 && !flag("winAnimDone"); i++) {
            battle.paint(g);
        }
    }

    @Test
    public void attacksHitAdvanceTheComboAndAKillKnocksDownAndPays() throws Exception {
        start(1);
        Soldier enemy = faceOneEnemy();
        int health = enemy.health;
        boolean comboAdvanced = false;
        for (int i = 0; i < 10; i++) {
            press(0);
            // The combo can fall back between presses, so any position above 0 during the ten
            // presses counts.
            comboAdvanced |= player.getComboPosition() > 0;
        }
        assertTrue(enemy.health < health);
        assertTrue(comboAdvanced);
        // With health 1 the next hit kills, so the loop stops at the first press that sets dying.
        enemy.health = 1;
        boolean knockedDown = false;
        for (int i = 0; i < 20 && !knockedDown; i++) {
            press(0);
            knockedDown = enemy.dying;
        }
        assertTrue(knockedDown);
        boolean died = false;
        // State 5 may last only some frames, so it counts if seen in any of the 80.
        for (int i = 0; i < 80; i++) {
            battle.paint(g);
            died |= enemy.state == 5;
        }
        assertTrue(died);
        assertFalse(enemy.active);
        // The gold after the kill must equal the enemy's troopCount, so the kill paid exactly
        // that.
        assertEquals(enemy.troopCount, GameState.getGold());
    }

    @Test
    public void clearingAWaveLetsThePlayerWalkOnToTheNextMap() throws Exception {
        start(2);
        clearWave();
        // With the first wave cleared, 300 frames of right must walk the player into the next map,
        // stageIndex 1.
        hold(4, 300);
        assertEquals(1, ((Integer) field("stageIndex")).intValue());
    }

    @Test
    public void weaponSkillSpendsTenEnergyOnceTheBarIsFull() throws Exception {
        start(1);
        // Two frames after the bar is filled, key 11 must take exactly 10 energy; 40 frames later
        // the player is still busy or showing the ring.
        GameState.addEnergy(GameState.getMaxEnergy());
        frames(2);
        int energy = GameState.getEnergy();
        press(11);
        assertEquals(energy - 10, GameState.getEnergy());
        frames(40);
        assertTrue(player.busy || player.ringEffect);
    }

    @Test
    public void theLastWaveFallingWhileTheUltimateRingGrowsWinsTheStage() throws Exception {
        start(1);
        GameState.addEnergy(GameState.getMaxEnergy());
        frames(2);
        Field wave = BattleScreen.class.getDeclaredField("stageIndex");
        wave.setAccessible(true);
        // Putting stageIndex on the stage's last wave makes these enemies the final ones; they are
        // switched off while the ring grows.
        wave.setInt(battle, ShapeTable.shapeFor(1).length - 1);
        press(11);
        assertTrue(player.ringEffect);
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].active = false;
        }
        frames(20);
        assertTrue(player.dying);
        waitForTheWinAnimation();
        // After the win animation, two presses of key 0 lead back to the city map, screen 23.
        press(0);
        press(0);
        assertEquals(23, Screen.state);
    }

    @Test
    public void weaponSkillNeedsAFullBar() throws Exception {
        start(1);
        GameState.addEnergy(10);
        frames(2);
        // Ten energy is not a full bar, so key 11 must take nothing and start no ring.
        press(11);
        assertEquals(10, GameState.getEnergy());
        assertFalse(player.ringEffect);
    }

    @Test
    public void thunderAndFireballCastUpToThreeTimes() throws Exception {
        // Tries magic 0 and then 3 (the step is 3), each put in loadout slot 1 at cost level 1.
        // Each of three casts sets magicActive and counts magicUses up from 1, then gets up to 400
        // frames to end. A fourth press must cast nothing.
        for (int magic = 0; magic <= 3; magic += 3) {
            GameState.loadout[1] = magic;
            GameState.costLevels[magic] = 1;
            start(1);
            for (int cast = 1; cast <= 3; cast++) {
                press(13);
                assertTrue(player.magicActive);
                assertEquals(cast, player.magicUses);
                for (int i = 0; i < 400 && player.magicActive; i++) {
                    battle.paint(g);
                }
                assertFalse(player.magicActive);
            }
            press(13);
            assertFalse(player.magicActive);
            battle.reset();
        }
    }

    @Test
    public void spiritModeEndsAfterItsTime() throws Exception {
        GameState.loadout[1] = 2;
        GameState.costLevels[2] = 1;
        start(1);
        press(13);
        boolean spirit = false;
        // The mode can start some frames after the key, so frames are painted until it shows; it
        // must then end within GameState.getCost(2) plus five frames.
        for (int i = 0; i < 400 && !spirit; i++) {
            battle.paint(g);
            spirit = player.spiritMode;
        }
        assertTrue(spirit);
        frames(GameState.getCost(2) + 5);
        assertFalse(player.spiritMode);
    }

    @Test
    public void theItemKeyHealsAndUsesOneFromStock() throws Exception {
        // Two of stock item 1 are added and loadout slot 5 is set to it; after the player loses
        // 500 health, key 15 must bring health to 550, leave one in stock and start no ring.
        GameState.addStock(1, 1);
        GameState.addStock(1, 1);
        GameState.loadout[5] = 1;
        start(1);
        GameState.addHealth(-500);
        press(15);
        assertEquals(550, GameState.getHealth());
        assertEquals(1, GameState.getStockCount(1));
        assertFalse(player.ringEffect);
    }

    @Test
    public void enemiesWaitOffScreenThenApproachAndHitThePlayer() throws Exception {
        start(1);
        // For 50 frames every enemy stays in state 0; after 60 frames of walking right, 400 more
        // are enough for one to land a hit.
        frames(50);
        for (int i = 0; i < enemies.length; i++) {
            assertEquals(0, enemies[i].state);
        }
        hold(4, 60);
        frames(400);
        assertTrue(GameState.getHealth() < GameState.maxHealth());
    }

    @Test
    public void pauseMenuShowsHelpAndWithdrawsToTheMap() throws Exception {
        start(1);
        // Key 17 opens the pause menu, 15 opens its help dialog and 18 closes it; the entry
        // reached with key 1 then withdraws, and two confirms go back to the map.
        press(17);
        frames(20);
        assertTrue(flag("isMenuOpen"));
        press(15);
        frames(20);
        assertTrue(flag("dialogOpen"));
        press(18);
        frames(30);
        assertFalse(flag("dialogOpen"));
        press(1); // wraps to 撤出战役
        frames(5);
        press(0);
        frames(20);
        press(0);
        assertEquals(23, Screen.state);
    }

    @Test
    public void winningACityCapturesItAndGrantsExperience() throws Exception {
        // Winning with currentCity 1 must mark city 1 and make it the base; the gain may already
        // have become a level, hence the either-or check on exp.
        GameState.currentCity = 1;
        start(1);
        winStage();
        assertTrue(flag("isStageWon"));
        press(0); // the win animation is still running: this key must not leave
        assertEquals(27, Screen.state);
        waitForTheWinAnimation();
        assertEquals(1, GameState.cityStates[1]);
        assertEquals(1, GameState.baseCity);
        assertTrue(GameState.exp > 0 || GameState.level > 1);
        press(0);
        press(0);
        assertEquals(23, Screen.state);
    }

    @Test
    public void winningStageThreeShowsTheEnding() throws Exception {
        // Stage 3 won must lead on to the ending, screen 22.
        start(3);
        winStage();
        waitForTheWinAnimation();
        press(0);
        press(0);
        assertEquals(22, Screen.state);
    }

    @Test
    public void losingAllHealthEndsInGameOver() throws Exception {
        start(1);
        // Health drops to 1. The player walks right for 60 frames, then up to 1500 frames let the
        // enemies land the blow that ends in screen 9.
        GameState.addHealth(1 - GameState.maxHealth());
        hold(4, 60);
        frames(1500);
        assertEquals(9, Screen.state);
    }

    @Test
    public void timeUpEndsInGameOver() throws Exception {
        start(1);
        Field timeLeft = BattleScreen.class.getDeclaredField("timeLeft");
        timeLeft.setAccessible(true);
        // With timeLeft at 1, the clock must run out and reach game over within 300 frames.
        timeLeft.setInt(battle, 1);
        frames(300);
        assertEquals(9, Screen.state);
    }
}
