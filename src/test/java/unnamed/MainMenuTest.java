package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The in-game menu as GameCanvas drives it: paint every frame, keys in on press and release. */
@RunWith(InEmulator.class)
public class MainMenuTest {

    /**
     * Records every string drawn, for the description checks.
     */
    private final VisibleText g = new VisibleText();
    private MainMenu menu;

    @Before
    public void openTheMenu() {
        GameState.reset();
        // Only the first skill and the first strategy are at level 1 and the loadout is empty, so
        // the costs and slots below are known values.
        GameState.rangeLevels = new int[] {1, 0, 0, 0, 0, 0, 0, 0, 0};
        GameState.costLevels = new int[] {1, 0, 0, 0, 0, 0, 0, 0, 0};
        GameState.loadout = new int[6];
        // The map screen that the menu opens over. The quit test checks that it stays 23 or
        // changes to the title, 1.
        Screen.state = 23;
        menu = new MainMenu();
        frames();
    }

    private void frames() {
        // Sixty paints give the menu's slides time to finish before the next key.
        for (int i = 0; i < 60; i++) {
            menu.paint(g);
        }
    }

    /**
     * The codes are Screen.mapKey results: 0 fire, 1 up, 2 down, 3 left, 4 right, 9 '5', 17 left
     * soft, 18 right soft.
     */
    private void key(int key) {
        menu.onKeyPressed(key);
        menu.onKeyHeld(key);
        frames();
    }

    /** Moves down to a grid cell and confirms it. */
    private void open(int cell) {
        for (int i = 0; i < cell; i++) {
            key(2);
        }
        key(0);
    }

    /** Back out of a panel, then close the menu from the grid: proves the panel handed back. */
    private void assertBackOnTheGridAfter(int backPresses) {
        for (int i = 0; i < backPresses; i++) {
            key(18);
        }
        // The menu must still be open here. A back press that closed it instead would mean the
        // panel never handed control back to the grid.
        assertFalse(menu.slideDone);
        key(18);
        assertTrue(menu.slideDone);
    }

    @Test
    public void backClosesTheMenu() {
        assertFalse(menu.slideDone);
        key(18);
        assertTrue(menu.slideDone);
    }

    @Test
    public void equipSwapsTheWeaponThenDiscardsTheOldOne() {
        GameState.addItem(101);
        open(0);
        key(0); // into the weapon list
        key(0); // 替换 / 丢弃
        key(0); // 替换
        // Weapon 101 goes into the first equip slot, and the old weapon 100 takes its place in the
        // bag.
        assertArrayEquals(new int[] {101, 0}, GameState.equipSlots[0]);
        assertEquals(100, GameState.itemSlots[0][0]);
        key(0);
        key(2); // 丢弃
        key(0);
        key(0); // 是
        assertEquals(0, GameState.countItems());
        assertBackOnTheGridAfter(2);
    }

    @Test
    public void bagUsesAssignsAndDiscardsAnItem() {
        GameState.addStock(1, 1);
        GameState.addStock(1, 1);
        // With health at 500 after this, the heal of 50 must give exactly 550.
        GameState.addHealth(-500);
        open(1);
        key(0);
        key(0); // 使用: 烤串 heals 50
        assertEquals(550, GameState.getHealth());
        assertEquals(1, GameState.getStockCount(1));
        key(2); // 设置
        key(0);
        key(0);
        // Setting the item puts it in the last loadout slot.
        assertEquals(1, GameState.loadout[5]);
        key(18);
        key(2); // 丢弃
        key(0);
        key(0); // 是
        assertEquals(0, GameState.getStockCount(1));
        assertBackOnTheGridAfter(1);
    }

    @Test
    public void statusOpensAndCloses() {
        GameState.equipSlots[0][1] = 2;
        open(2);
        assertBackOnTheGridAfter(1);
    }

    @Test
    public void skillsUpgradeWithPointsAndSetTheActiveStrategy() {
        GameState.points = 100;
        open(3);
        key(0);
        key(0); // 升级 the skill at level 1 for 45 points
        assertEquals(2, GameState.rangeLevels[0]);
        // 100 − 45 = 55.
        assertEquals(55, GameState.points);
        // Makes the third strategy learned, so it can be set. Two DOWNs reach it, and the loadout
        // keeps its index, 2.
        GameState.costLevels[2] = 1;
        key(4); // strategies
        key(2);
        key(2);
        key(0);
        key(2); // 设置
        key(0);
        key(0);
        assertEquals(2, GameState.loadout[1]);
        assertBackOnTheGridAfter(2);
    }

    @Test
    public void eachStrategyShowsItsOwnDescription() {
        open(3);
        key(4);
        key(2);
        // Only text drawn after moving to the second strategy counts.
        g.clear();
        frames();
        assertTrue(g.showed("恢复人物生命值."));
    }

    @Test
    public void tasksListScrollsAndCloses() {
        open(4);
        key(2);
        key(1);
        assertBackOnTheGridAfter(1);
    }

    @Test
    public void volumeRisesWhileHeldAndFallsWhileHeld() {
        MusicPlayer.volume = 20;
        open(5);
        // The volume must change only while the key is held between paints: from 20 it ends at 30,
        // and the held left stops at 0.
        menu.onKeyPressed(4);
        for (int i = 0; i < 10; i++) {
            menu.paint(g);
        }
        menu.onKeyHeld(4);
        frames();
        assertEquals(30, MusicPlayer.volume);
        menu.onKeyPressed(3);
        for (int i = 0; i < 40; i++) {
            menu.paint(g);
        }
        menu.onKeyHeld(3);
        assertEquals(0, MusicPlayer.volume);
        frames();
        assertBackOnTheGridAfter(1);
    }

    @Test
    public void saveWritesRecordOneInTheOrderContinueReadsIt() throws Exception {
        GameState.itemSlots[0] = new int[] {101, 2};
        GameState.spellSlots[0] = new int[] {1, 5};
        GameState.loadout[5] = 1;
        GameState.rangeLevels[1] = 3;
        GameState.costLevels[2] = 4;
        GameState.tiers[1] = new int[] {2, 1, 1005, 3, 10, 2};
        GameState.points = 7;
        GameState.gainExp(45);
        GameState.equipSlots[1] = new int[] {201, 1};
        GameState.cityStates[2] = 2;
        GameState.currentCity = 2;
        GameState.baseCity = 1;
        GameState.gold = 1234;
        GameState.mode = 1;
        open(7);
        // Record 1 of the store "sanguo" is the same record that Continue reads.
        byte[] record = RecordStoreUtil.readData("sanguo", 1);
        // 107 ints of 4 bytes each plus the mode byte: 107 × 4 + 1 = 429.
        assertEquals(429, record.length);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        assertArrayEquals(new int[] {101, 2}, ints(in, 2));
        // The other nine item slot pairs.
        ints(in, 18);
        assertArrayEquals(new int[] {1, 5}, ints(in, 2));
        // The other fourteen spell slot pairs.
        ints(in, 28);
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 1}, ints(in, 6));
        assertArrayEquals(new int[] {1, 3, 0, 0, 0, 0, 0, 0, 0}, ints(in, 9));
        assertArrayEquals(new int[] {1, 0, 4, 0, 0, 0, 0, 0, 0}, ints(in, 9));
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 2, 1, 1005, 3, 10, 2}, ints(in, 12));
        // gainExp(45) after a reset leaves 2 and 5 after the points.
        assertArrayEquals(new int[] {7, 2, 5}, ints(in, 3));
        assertArrayEquals(new int[] {12, 11, 15, 15, 11}, ints(in, 5));
        assertArrayEquals(new int[] {100, 0, 201, 1, 300, 0}, ints(in, 6));
        // The set city state, then currentCity, baseCity and gold.
        assertArrayEquals(new int[] {1, 0, 2, 0, 2, 1, 1234}, ints(in, 7));
        assertEquals(1, in.readByte());
        key(0); // clears 保存完毕
        assertBackOnTheGridAfter(0);
    }

    private static int[] ints(DataInputStream in, int count) throws Exception {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    @Test
    public void quitWrapsUpToExitAndGoesToTheTitleOnLeftSoftKeyOnly() {
        key(1); // wraps from 装备 to 退出
        key(0);
        key(0); // swallowed by the prompt
        key(18); // cancels
        assertEquals(23, Screen.state);
        key(0);
        key(17);
        assertEquals(1, Screen.state);
    }

    @Test
    public void bagDiscardPromptAnswersOnlyOnConfirmKeys() {
        GameState.addStock(1, 1);
        open(1);
        key(0);
        key(2);
        key(2);
        key(0); // 丢弃?
        // Left neither answers nor dismisses the prompt; '5' (9) confirms it.
        key(3);
        assertEquals(1, GameState.getStockCount(1));
        key(9);
        assertEquals(0, GameState.getStockCount(1));
    }

    @Test
    public void bagRefusesToUseGear() {
        GameState.addStock(600, 1);
        GameState.addHealth(-500);
        open(1);
        key(0);
        key(0);
        // Using gear changes neither health nor stock.
        assertEquals(500, GameState.getHealth());
        assertEquals(1, GameState.getStockCount(600));
    }

    @Test
    public void skillUpgradeNeedsPoints() {
        // One point short of the 45 that the upgrade costs.
        GameState.points = 44;
        open(3);
        key(0);
        key(0);
        assertEquals(1, GameState.rangeLevels[0]);
        assertEquals(44, GameState.points);
    }
}
