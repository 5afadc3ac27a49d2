/*
 * Unit tests of GameState's static rules for experience, the ten-slot item bag, the fifteen-kind
 * stock and gold; each starts from reset().
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class GameStateTest {

    @Before
    public void newGame() {
        GameState.reset();
    }

    @Test
    public void experienceRaisesLevelsAndStatsAndKeepsTheSurplus() {
        // 39 is one short of level 2, so gainExp returns false and the level stays 1.
        assertFalse(GameState.gainExp(39));
        assertEquals(1, GameState.level);
        // level 2 needs 40, level 3 needs 90 more: 135 gives two levels and 5 left over
        assertTrue(GameState.gainExp(96));
        assertEquals(3, GameState.level);
        assertEquals(5, GameState.exp);
        // After the two level-ups, stats and health hold the values level 3 gives.
        assertArrayEquals(new int[] {14, 12, 20, 20, 12}, GameState.stats);
        assertEquals(2000, GameState.getHealth());
    }

    @Test
    public void aboveLevelFiftyTheRequiredExperienceIsWhatLevelsUp() {
        // At level 60, one less than getRequiredExp() does not level up, and the last point does.
        GameState.level = 60;
        assertFalse(GameState.gainExp(GameState.getRequiredExp() - 1));
        assertTrue(GameState.gainExp(1));
    }

    @Test
    public void bagTakesTenItemsAndCompactsInIdOrder() {
        // Item 310 - i goes into slot i, so slot 5 holds 305. Clearing slots 0 and 2 removes 310
        // and 308, and compacting sorts the eight left by id: 301 in slot 0, 305 in slot 4 with
        // its +3, 309 in slot 7, and slot 8 empty.
        for (int i = 0; i < 10; i++) {
            assertTrue(GameState.addItem(310 - i));
        }
        assertFalse(GameState.addItem(400));
        GameState.itemSlots[5][1] = 3; // item 305 forged to +3
        GameState.clearItemSlot(0);
        GameState.clearItemSlot(2);
        GameState.compactItems();
        assertEquals(8, GameState.countItems());
        assertArrayEquals(new int[] {301, 0}, GameState.itemSlots[0]);
        assertArrayEquals(new int[] {305, 3}, GameState.itemSlots[4]);
        assertArrayEquals(new int[] {309, 0}, GameState.itemSlots[7]);
        assertArrayEquals(new int[] {0, 0}, GameState.itemSlots[8]);
    }

    @Test
    public void stockStacksUpTo99AndHoldsFifteenKinds() {
        // 99 of 401 fill one slot, and a hundredth is refused. 416 down to 403 add fourteen more
        // kinds, so 402, a sixteenth, is refused. Once 416 is gone, compacting sorts by id, which
        // puts 403 in slot 1 and leaves slot 14 empty.
        for (int i = 0; i < 99; i++) {
            assertTrue(GameState.addStock(401, 1));
        }
        assertFalse(GameState.addStock(401, 1));
        assertEquals(99, GameState.getStockCount(401));
        for (int id = 416; id > 402; id--) {
            assertTrue(GameState.addStock(id, 1));
        }
        assertFalse(GameState.addStock(402, 1));
        GameState.removeStock(1, 0); // the one 416
        GameState.compactStock();
        assertEquals(0, GameState.getStockCount(416));
        assertArrayEquals(new int[] {403, 1}, GameState.spellSlots[1]);
        assertArrayEquals(new int[] {0, 0}, GameState.spellSlots[14]);
    }

    @Test
    public void goldStaysWithinItsBounds() {
        // Gold floors at 0 and caps at 999999.
        GameState.addGold(-5);
        assertEquals(0, GameState.getGold());
        GameState.addGold(2000000);
        assertEquals(999999, GameState.getGold());
    }
}
