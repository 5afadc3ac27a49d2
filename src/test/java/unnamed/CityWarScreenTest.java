/*
 * Drives CityWarScreen straight from a reset GameState on screen 23. Keys are sent by number, with
 * 40 frames painted after each so menu slides finish; private fields, and the fields of objects
 * they hold, are read by reflection. The helpers build on each other: key() sends one key,
 * choose() picks an action of the current city, and takeQuest() accepts or hands in a quest at the
 * base. Tests start at city 0, and key 1 moves to city 1.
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

/** The city map (screen 23) as GameCanvas drives it: painted every frame, keys on press and release. */
@RunWith(InEmulator.class)
public class CityWarScreenTest {

    private final Graphics g = Image.createImage(Screen.screenWidth, Screen.screenHeight).getGraphics();
    private CityWarScreen map;

    @Before
    public void newGameOnTheMap() {
        GameState.reset();
        Screen.state = 23;
        map = new CityWarScreen();
        // A hundred frames before any key give the map time to load.
        frames(100);
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            map.paint(g);
        }
    }

    /**
     * One paint between press and release, then 40 frames, so whatever the key opened has finished
     * moving before the next key or assertion.
     */
    private void key(int key) {
        map.onKeyPressed(key);
        map.paint(g);
        map.onKeyReleased(key);
        frames(40);
    }

    /**
     * Looks the field up on the owner's own class, so it also reaches into held objects such as
     * shopPanel; getDeclaredField does not see inherited fields.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private boolean flag(String name) throws Exception {
        return ((Boolean) field(map, name)).booleanValue();
    }

    /** Opens the action menu of the current city and confirms its entry. */
    private void choose(int entry) {
        key(0);
        for (int i = 0; i < entry; i++) {
            key(2);
        }
        key(0);
    }

    /** Accepts the main quest (or side quest) from the base's task entry. */
    private void takeQuest(int line) {
        // choose(2) is the base's task entry; two confirms go through the task, and three back
        // keys close what is left open so the map is at rest.
        choose(2);
        if (line == 1) {
            key(2);
        }
        key(0);
        key(0);
        key(18);
        key(18);
        key(18);
    }

    @Test
    public void upGoesForwardOnlyFromAHeldCityAndDownGoesBack() {
        // Up reaches city 1 from the held city 0, but up again stays on city 1 because city 1 is
        // not held; down goes back.
        key(1);
        assertEquals(1, GameState.currentCity);
        key(1);
        assertEquals(1, GameState.currentCity);
        key(2);
        assertEquals(0, GameState.currentCity);
    }

    @Test
    public void observeOpensTheCityInformationAndAnyKeyClosesIt() throws Exception {
        // Entry 0 at the base opens the information panel; key 4 stands for any key.
        choose(0);
        assertTrue(flag("panelOpen"));
        key(4);
        assertFalse(flag("panelOpen"));
    }

    @Test
    public void theActionMenuSlidesInAgainEachTimeItOpens() throws Exception {
        key(0);
        key(18);
        key(0);
        Rect slot = ((Rect[]) field(map, "slots"))[0];
        assertEquals(slot.right, slot.left);
    }

    @Test
    public void attackNeedsTheMainQuestThenStartsTheBattle() {
        // Without the main quest, attacking from city 1 stays on screen 23. After backing out,
        // going down to the base and accepting the quest (tiers[0][1] becomes 1), the same choice
        // starts battle stage 1 on screen 27.
        key(1);
        choose(1);
        key(0);
        assertEquals(23, Screen.state);
        key(18);
        key(18);
        key(2);
        takeQuest(0);
        assertEquals(1, GameState.tiers[0][1]);
        key(1);
        choose(1);
        key(0);
        assertEquals(27, Screen.state);
        assertEquals(1, GameCanvas.stage);
    }

    @Test
    public void movingTheBaseHandsOverTheCities() {
        // City 1 starts in state 2; moving the base there gives city 0 the 2 and city 1 the 1, and
        // baseCity follows.
        GameState.cityStates[1] = 2;
        key(1);
        choose(0);
        assertEquals(2, GameState.cityStates[0]);
        assertEquals(1, GameState.cityStates[1]);
        assertEquals(1, GameState.baseCity);
    }

    @Test
    public void searchPaysOnceThenFindsNothing() {
        // The first search pays between 1 and 71 gold and sets mode 1; after two confirms, a
        // second search at the same city pays nothing.
        choose(1);
        int gold = GameState.getGold();
        assertTrue(gold >= 1 && gold <= 71);
        assertEquals(1, GameState.mode);
        key(0);
        key(0);
        choose(1);
        assertEquals(gold, GameState.getGold());
    }

    @Test
    public void searchWithASideQuestMeetsItsEnemy() {
        // With this side quest in tiers[1], the search at the base leads to battle stage 5 instead
        // of gold.
        GameState.tiers[1] = new int[] {1, 1, 1004, 0, 5, 1};
        choose(1);
        key(0);
        key(0);
        assertEquals(27, Screen.state);
        assertEquals(5, GameCanvas.stage);
    }

    @Test
    public void tasksAreReadAcceptedAndCompleted() {
        takeQuest(0);
        assertEquals(1, GameState.tiers[0][1]);
        assertEquals(1000, GameState.tiers[0][2]);
        GameState.tiers[0][1] = 2; // the battle reports the quest done
        int gold = GameState.getGold();
        // exp plus level times 1000 grows whether the reward adds exp or brings a level that
        // restarts exp, so at these low levels one comparison covers both.
        int exp = GameState.exp + GameState.level * 1000;
        takeQuest(0);
        // Handing the quest in sets tiers[0][0] to 1 and puts tiers[0][1] back to 0.
        assertEquals(1, GameState.tiers[0][0]);
        assertEquals(0, GameState.tiers[0][1]);
        assertTrue(GameState.getGold() > gold || GameState.exp + GameState.level * 1000 > exp);
    }

    @Test
    public void theShopSellsForGoldAndBuysBack() {
        // The expected gold comes from ItemTable's buy and sell columns for item 100: 10000 less
        // the buy price, then plus the sell price once the bag is empty again.
        ItemTable items = new ItemTable();
        GameState.addGold(10000);
        choose(3);
        key(0); // buy the first item, 100
        key(0);
        assertEquals(10000 - items.getStat(100, items.buyPriceColumn), GameState.getGold());
        assertEquals(100, GameState.itemSlots[0][0]);
        key(4); // sell tab
        key(0);
        key(0);
        key(0);
        assertEquals(0, GameState.countItems());
        assertEquals(10000 - items.getStat(100, items.buyPriceColumn) + items.getStat(100, items.sellPriceColumn), GameState.getGold());
    }

    @Test
    public void theShopSellsTheItemItAskedAboutAndDescribesEachTab() throws Exception {
        GameState.addItem(101);
        GameState.addItem(200);
        choose(3);
        key(4); // sell tab
        // The sell tab shows ItemTable's text for 101, with line breaks as spaces and trimmed.
        assertEquals(new ItemTable().getDescription(101).replace('\n', ' ').trim(), field(field(map, "shopPanel"), "description"));
        key(0); // 确定卖出 101?
        // The down key between the question and the confirm must not change what is sold: 101
        // goes, 200 moves up to slot 0, and one item is left.
        key(2);
        key(0);
        assertEquals(200, GameState.itemSlots[0][0]);
        assertEquals(1, GameState.countItems());
    }

    @Test
    public void theShopRefusesWhatTheGoldDoesNotCover() {
        // After the reset there is no gold, so the buy must fail and leave both the bag and the
        // gold empty.
        choose(3);
        key(0);
        key(0);
        assertEquals(0, GameState.countItems());
        assertEquals(0, GameState.getGold());
    }

    @Test
    public void theShopRefusesWhenTheBagIsFull() {
        GameState.addGold(100000);
        // Ten items fill the bag, so the buy is refused and the gold is untouched.
        for (int i = 0; i < 10; i++) {
            GameState.addItem(101);
        }
        choose(3);
        key(0);
        key(0);
        assertEquals(100000, GameState.getGold());
    }

    @Test
    public void forgeRaisesOrLosesTheWeaponAndSpendsTheMaterial() {
        // Ten weapons 100 and one material 600. The keys pick the last weapon and the material,
        // and 200 frames let the forging finish. The result is either slot 9's weapon raised to +1
        // or the bag down to nine, with the material spent either way.
        for (int i = 0; i < 10; i++) {
            GameState.addItem(100);
        }
        GameState.addStock(600, 1);
        choose(4);
        key(0);
        for (int i = 0; i < 9; i++) {
            key(2);
        }
        key(0); // the last weapon, scrolled to
        key(2);
        key(0);
        key(0); // the only material: its shorter list starts at the top
        key(2);
        key(2);
        key(0); // start
        frames(200);
        key(0);
        assertEquals(0, GameState.getStockCount(600));
        assertTrue(GameState.itemSlots[9][0] == 100 && GameState.itemSlots[9][1] == 1 || GameState.countItems() == 9);
    }

    @Test
    public void hashOpensHelpAndBackClosesIt() throws Exception {
        // Key 15 opens help and 18 closes it; the extra frames let it close fully before the
        // check.
        key(15);
        assertTrue(flag("helpOpen"));
        key(18);
        frames(40);
        assertFalse(flag("helpOpen"));
    }

    @Test
    public void leftSoftKeyHidesTheMapForTheMenu() {
        // Key 17 sets the map's hidden flag.
        key(17);
        assertTrue(map.hidden);
    }
}
