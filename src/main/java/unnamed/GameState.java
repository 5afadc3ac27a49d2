/*
 * Holds the player's whole state as static fields that every caller shares: a 10-slot item bag of
 * {id, level} pairs, a 15-slot stock of {id, count} stacks, equipment rows, five stats, gold,
 * points, experience and upgrade levels. Stock is added by id, either merged into a stack or
 * started as a new one, and removed by slot or by id. compactStock packs and sorts the stock so
 * that lookups find stacks ahead of empty slots. Gaining experience runs a level-up loop that
 * raises stats and refills health and energy, and health is derived from stats[2]. The static
 * initializer allocates the arrays, but stats stay zero until reset fills them, so maxHealth is 0
 * before then.
 */
package unnamed;

public final class GameState
{
    public static byte mode;
    static int stage = 2;
    /**
     * Ten bag rows of {item id, level}; id 0 marks an empty slot, which addItem, countItems and
     * compactItems rely on.
     */
    static int[][] itemSlots = new int[10][2];
    /**
     * Fifteen stock rows of {id, count}; id 0 marks an empty slot, and addStock clamps counts to
     * 99.
     */
    static int[][] spellSlots = new int[15][2];
    static int[] loadout = new int[6];
    public static int gold;
    public static int points;
    public static int level;
    public static int exp;
    private static int requiredExp;
    private static int health;
    private static int energy;
    private static int maxEnergy;
    /**
     * Five stats read by the bonus getters: index 0 is attack, 1 magic, 2 feeds maxHealth, 3 crit
     * and 4 evasion.
     */
    public static int[] stats;
    /**
     * Three {id, level} rows; both getters return this array itself, so writes through them change
     * the state directly.
     */
    public static int[][] equipSlots;
    static int[] cityStates;
    static int currentCity;
    static int baseCity;
    /**
     * Upgrade levels per type for getRange; the static initializer sets index 0 to 1 and leaves
     * the rest at 0.
     */
    static int[] rangeLevels;
    static int[] costLevels;
    private static int[] baseRanges;
    private static int[] baseCosts;
    static int[][] tiers;
    
    /**
     * Adds one unit of spellId by scanning slots in order. The first slot with the same id has its
     * count raised; otherwise the first empty slot starts a new stack. A stack lying after an
     * empty slot is never reached, which is why compaction keeps entries ahead of empties. A stack
     * at 99 goes to 100, is clamped back to 99 and the call returns false. If every slot holds
     * other ids, it also returns false. The second argument is not read.
     */
    public static boolean addStock(int spellId, int unused)
    {
        for (int slot = 0; slot < spellSlots.length; slot++)
        {
            if (spellSlots[slot][0] == spellId)
            {
                spellSlots[slot][1]++;
                if (spellSlots[slot][1] > 99) // Max of 99 per slot
                {
                    spellSlots[slot][1] = 99;
                    return false; // Cant add more; stock is full
                }
                return true; // Successful
            }
            else if (spellSlots[slot][0] == 0) // Empty slot: start a new stack
            {
                spellSlots[slot][0] = spellId;
                spellSlots[slot][1]++;
                if (spellSlots[slot][1] > 99) // Max of 99 per slot
                {
                    spellSlots[slot][1] = 99;
                    return false; // Cant add more; stock is full
                }
                return true; // Successful
            }
        }
        return false; // Stock is full
    }
    
    /**
     * Packs stock entries to the front, then orders them by ascending id, moving each count with
     * its id. Example ids [0,5,0,3]: phase one gives [5,3,0,0] and phase two swaps that to
     * [3,5,0,0].
     */
    public static void compactStock()
    {
        // Phase 1: close gaps — move non-empty entries forward over empty slots
        for (int i = 0; i < spellSlots.length; i++)
        {
            if (spellSlots[i][0] == 0) // empty slot found
            {
                // Each empty slot pulls in the nearest later entry and clears that entry's old
                // slot, so after the pass all non-empty entries are contiguous from index 0, in
                // their old order.
                for (int j = i + 1; j < spellSlots.length; j++)
                {
                    if (spellSlots[j][0] != 0) // found next non-empty
                    {
                        spellSlots[i][0] = spellSlots[j][0];
                        spellSlots[i][1] = spellSlots[j][1];
                        spellSlots[j][0] = 0;
                        spellSlots[j][1] = 0;
                        break;
                    }
                }
            }
        }

        // Phase 2: sort by spell ID
        for (int i = 0; i < spellSlots.length; i++)
        {
            if (spellSlots[i][0] == 0) continue;
            // For each position i, every later entry with a smaller id is swapped in, so i ends up
            // holding the smallest remaining id, as in a selection sort.
            for (int j = i + 1; j < spellSlots.length; j++)
            {
                if (spellSlots[j][0] == 0) continue;
                if (spellSlots[i][0] > spellSlots[j][0])
                {
                    // swap i and j
                    spellSlots[i][0] = spellSlots[i][0] ^ spellSlots[j][0];
                    spellSlots[j][0] = spellSlots[i][0] ^ spellSlots[j][0];
                    spellSlots[i][0] = spellSlots[i][0] ^ spellSlots[j][0];

                    spellSlots[i][1] = spellSlots[i][1] ^ spellSlots[j][1];
                    spellSlots[j][1] = spellSlots[i][1] ^ spellSlots[j][1];
                    spellSlots[i][1] = spellSlots[i][1] ^ spellSlots[j][1];
                }
            }
        }
    }
    
    /**
     * Runs the same two-phase pack and sort as compactStock on the item bag, moving each level
     * with its id.
     */
    public static void compactItems()
    {
        // Phase 1: close gaps —  move non-empty entries forward over empty slots
        for (int i = 0; i < itemSlots.length; i++)
        {
            if (itemSlots[i][0] == 0) // empty slot found
            {
                for (int j = i + 1; j < itemSlots.length; j++)
                {
                    if (itemSlots[j][0] != 0) // found next non-empty
                    {
                        itemSlots[i][0] = itemSlots[j][0];
                        itemSlots[i][1] = itemSlots[j][1];
                        itemSlots[j][0] = 0;
                        itemSlots[j][1] = 0;
                        break;
                    }
                }
            }
        }

        // Phase 2: sort by item ID
        for (int i = 0; i < itemSlots.length; i++)
        {
            if (itemSlots[i][0] == 0) continue;
            for (int j = i + 1; j < itemSlots.length; j++)
            {
                if (itemSlots[j][0] == 0) continue;
                if (itemSlots[i][0] > itemSlots[j][0])
                {
                    // swap i and j
                    itemSlots[i][0] = itemSlots[i][0] ^ itemSlots[j][0];
                    itemSlots[j][0] = itemSlots[i][0] ^ itemSlots[j][0];
                    itemSlots[i][0] = itemSlots[i][0] ^ itemSlots[j][0];

                    itemSlots[i][1] = itemSlots[i][1] ^ itemSlots[j][1];
                    itemSlots[j][1] = itemSlots[i][1] ^ itemSlots[j][1];
                    itemSlots[i][1] = itemSlots[i][1] ^ itemSlots[j][1];
                }
            }
        }
    }
    
    /**
     * Puts itemId into the first empty bag slot with level 0; returns false without any change
     * when all ten slots are used.
     */
    public static boolean addItem(int itemId)
    {
        for (int slot = 0; slot < itemSlots.length; slot++)
        {
            if (itemSlots[slot][0] == 0) // Next available slot
            {
                itemSlots[slot][0] = itemId;
                itemSlots[slot][1] = 0;
                return true;
            }
        }
        return false; // Bag is full
    }
       
    /**
     * Returns the player to a new-game state: empty bag and stock, zero gold and points, every
     * stat at 10, default equipment and tiers, only the first city marked, and level 1 with no
     * experience. Health is set last because maxHealth reads stats[2], here 10, giving 1000.
     * Energy and the range and cost levels are left as they are.
     */
    public static void reset()
    {
        GameState.mode = 0;
        
        for (int slot = 0; slot < itemSlots.length; slot++) { itemSlots[slot][0] = itemSlots[slot][1] = 0; }
        for (int slot = 0; slot < spellSlots.length; slot++) { spellSlots[slot][0] = spellSlots[slot][1] = 0; }
        
        GameState.gold = 0;
        GameState.points = 0;
        // stats must already exist here; the static initializer allocates it.
        GameState.stats[0] = GameState.stats[1] = GameState.stats[2] = GameState.stats[3] = GameState.stats[4] = 10;
        
        GameState.tiers = new int[][]
        {
            new int[6],
            new int[]{ -1, 0, 0, 0, 0, 0 }
        };
          
        GameState.equipSlots = new int[][]
        {
            { 100, 0 },
            { 200, 0 },
            { 300, 0 }
        };

        GameState.cityStates = new int[]{ 1, 0, 0, 0 };
        GameState.currentCity = 0;
        GameState.baseCity = 0;

        GameState.level = 1;
        GameState.exp = 0;
        // Only tryLevelUp reads requiredExp, and it recomputes the value before comparing, so this
        // 0 never decides a level.
        GameState.requiredExp = 0;
        GameState.health = GameState.maxHealth();
    }
       
    public static int getHealth()
    {
        return GameState.health;
    }
    
    public static int getEnergy()
    {
        return GameState.energy;
    }
    
    public static int getGold()
    {
        return GameState.gold;
    }
    
    /**
     * Compares exp with the next level's requirement. On success it spends that much experience,
     * raises the level and the stats by band, refills health and energy, then calls itself so one
     * large gain can yield several levels. Returns true when at least one level was gained.
     * Example: at level 1 with 50 exp the requirement is 40, so the player reaches level 2 with 10
     * left; the recursive call needs 90 and stops.
     */
    private static boolean tryLevelUp()
    {
        // Experience needed for the next level
        GameState.requiredExp = GameState.getRequiredExp();

        if (GameState.exp >= GameState.requiredExp)
        {
            if (GameState.level < 100) 
            {
                GameState.exp -= GameState.requiredExp; // Keep surplus experience
                GameState.level++; // Level up

                // Bands apply to the new level. Levels 2 to 30 add 2/1/5/5/1 to stats 0 to 4,
                // levels 31 to 60 add 4/1/10/5/1, and levels 61 and up add 6/2/15/5/1.
                if (GameState.level <= 30)
                {
                    GameState.stats[0] += 2;
                    GameState.stats[1] += 1;
                    GameState.stats[2] += 5;
                    GameState.stats[3] += 5;
                    GameState.stats[4] += 1;
                }
                else if (GameState.level > 30 && GameState.level <= 60)
                {
                    GameState.stats[0] += 4;
                    GameState.stats[1] += 1;
                    GameState.stats[2] += 10;
                    GameState.stats[3] += 5;
                    GameState.stats[4] += 1;
                }
                else
                {
                    GameState.stats[0] += 6;
                    GameState.stats[1] += 2;
                    GameState.stats[2] += 15;
                    GameState.stats[3] += 5;
                    GameState.stats[4] += 1;
                }

                // The refill comes after the stat gains, so health uses the raised stats[2]; at
                // stats[2] of 15 this gives 1500.
                GameState.health = GameState.maxHealth();
                GameState.energy = GameState.maxEnergy;
                GameState.tryLevelUp(); // Recursive for multiple level-ups
            }
            else
            {
                // At level 100, exp is held at the level-100 requirement, 101 * 101 * 70 = 714070,
                // and no level is gained.
                GameState.exp = GameState.requiredExp; // Cap at level 100: no level gained
                return false;
            }

            return true;
        }
        return false;
    }
    
    /**
     * The health ceiling is stats[2] times 100, capped at 9999, so any stats[2] of 100 or more
     * gives 9999.
     */
    public static int maxHealth()
    {
        int health = stats[2] * 100;
        if (health > 9999) health = 9999;
        return health;
    }
    
    public static int getMaxEnergy()
    {
        return GameState.maxEnergy;
    }
    
    public static void setMaxEnergy(int max)
    {
        GameState.maxEnergy = max;
    }
    
    public static int attackBonus()
    {
        return GameState.stats[0];
    }
    
    public static int[][] getEquipTable()
    {
        return GameState.equipSlots;
    }
    
    public static int critBonus()
    {
        return GameState.stats[3];
    }
    
    public static int evasion()
    {
        return GameState.stats[4];
    }
    
    /**
     * Adds delta, which may be negative, then clamps health into the range 0 to maxHealth.
     */
    public static void addHealth(int delta)
    {
        GameState.health += delta;
        if (GameState.health > GameState.maxHealth()) GameState.health = GameState.maxHealth();
        if (GameState.health <= 0) GameState.health = 0; 
    }
    
    /**
     * Clamps energy the same way, into 0 to maxEnergy; maxEnergy is set only through setMaxEnergy.
     */
    public static void addEnergy(int delta)
    {
        GameState.energy += delta;
        if (GameState.energy > GameState.maxEnergy) GameState.energy = GameState.maxEnergy;
        if (GameState.energy < 0) GameState.energy = 0;
    }
    
    public static int getLevel()
    {
        return GameState.level;
    }
    
    /**
     * Gold is clamped into 0 to 999999 after each change, while addPoints applies no clamp to
     * points.
     */
    public static void addGold(int delta)
    {
        GameState.gold += delta;
        if (GameState.gold > 999999) GameState.gold = 999999;
        if (GameState.gold < 0) GameState.gold = 0;
    }
    
    public static int[][] getEquipSlots()
    {
        return equipSlots;
    }
    
    public static int[] getStats()
    {
        return GameState.stats;
    }
    
    /**
     * Overwrites a bag slot directly; slot must be 0 to 9, and clearItemSlot is the way to empty
     * one.
     */
    public static void setItemSlot(int slot, int id, int level)
    {
        GameState.itemSlots[slot][0] = id;
        GameState.itemSlots[slot][1] = level;
    }
    
    public static void setEquipSlot(int slot, int id, int level)
    {
        GameState.equipSlots[slot][0] = id;
        GameState.equipSlots[slot][1] = level;
    }
    
    public static int magicBonus()
    {
        return GameState.stats[1];
    }
    
    /**
     * Range at level L is base * L - (L - 1) * 15, so each level adds base - 15. Type 0 with base
     * 30 gives 30 at level 1 and 45 at level 2. A type of -1 means no selection.
     */
    public static int getRange(int type)
    {
        if (type == -1) return 0; // No selection
        return baseRanges[type] * GameState.rangeLevels[type] - (GameState.rangeLevels[type] - 1) * 15;
    }
    
    /**
     * Types 0 and 3 grow like getRange, by base - 15 per level (type 0 gives 35, then 55). Type 1
     * adds 5 per level from 20, type 2 adds 25 per level from 75, and any other type gives 0.
     */
    public static int getCost(int type)
    {
        if (type == -1) return 0; // No selection
        switch (type)
        {
            case 0: return baseCosts[type] * GameState.costLevels[type] - (GameState.costLevels[type] - 1) * 15;
            case 1: return baseCosts[type] + (GameState.costLevels[type] - 1) * 5;
            case 2: return baseCosts[type] + (GameState.costLevels[type] - 1) * 25;
            case 3: return baseCosts[type] * GameState.costLevels[type] - (GameState.costLevels[type] - 1) * 15;
        }
        return 0;
    }
    
    public static int getPoints()
    {
        return GameState.points;
    }
    
    public static void addPoints(int delta)
    {
        GameState.points += delta;
    }
    
    public static int countItems()
    {
        int count = 0;
        for (int slot = 0; slot < itemSlots.length; slot++)
        {
            if (itemSlots[slot][0] != 0) count++;
        }
        return count;
    }
    
    /**
     * Takes the range formula at L + 1 minus the formula at L, which reduces to base - 15: 15 for
     * type 0, 20 for type 1 and 25 for type 2.
     */
    public static int getRangeGain(int type)
    {
        return (baseRanges[type] * (GameState.rangeLevels[type] + 1) - GameState.rangeLevels[type] * 15) 
                - (baseRanges[type] * GameState.rangeLevels[type] - (GameState.rangeLevels[type] - 1) * 15);
    }
    
    /**
     * Cost gain per level: by the same reduction this is 20 for type 0 and 30 for type 3, and type
     * 1 returns 5 to match getCost.
     */
    public static int getCostGain(int type)
    {
        switch (type)
        {
            case 0: return (baseCosts[type] * (GameState.costLevels[type] + 1) - GameState.costLevels[type] * 15)
                    - (baseCosts[type] * GameState.costLevels[type] - (GameState.costLevels[type] - 1) * 15);
            case 1: return 5;
            // getCost for type 2 rises by 25 frames per level: 1 second, the unit SkillPanel shows.
            case 2: return 1;
            case 3: return (baseCosts[type] * (GameState.costLevels[type] + 1) - GameState.costLevels[type] * 15) 
                    - (baseCosts[type] * GameState.costLevels[type] - (GameState.costLevels[type] - 1) * 15);
        }
        return (baseCosts[type] * (GameState.costLevels[type] + 1) - GameState.costLevels[type] * 15) 
                - (baseCosts[type] * GameState.costLevels[type] - (GameState.costLevels[type] - 1) * 15);
    }
    
    /**
     * Id 0 returns 0 at once, because empty slots carry id 0 and would otherwise match; any other
     * id returns the count of the first stack with that id.
     */
    public static int getStockCount(int spellId)
    {
        if (spellId == 0) return 0;
        for (int slot = 0; slot < spellSlots.length; slot++)
        {
            if (spellSlots[slot][0] == spellId)
            {
                return spellSlots[slot][1];
            }
        }
        return 0;
    }
    
    /**
     * Adds the amount, then runs the level-up check; returns true if a level was gained.
     */
    public static boolean gainExp(int amount)
    {
        exp += amount;
        return GameState.tryLevelUp();
    }

    public static void clearItemSlot(int slot)
    {
        itemSlots[slot][0] = itemSlots[slot][1] = 0;
    } 

    /**
     * Takes one unit from the stack at the given slot index and empties the slot when the count
     * reaches 0. Unlike useItem it does not compact, so a gap is left behind. The second argument
     * is not read.
     */
    public static void removeStock(int slot, int unused)
    {
        spellSlots[slot][1]--;

        if (spellSlots[slot][1] <= 0)
        {
            spellSlots[slot][0] = spellSlots[slot][1] = 0;
        }
    }
    
    /**
     * Subtracts count from the first stock stack with this id; a stack that empties is cleared and
     * the stock is recompacted. An unknown id changes nothing.
     */
    public static void useItem(int itemId, int count)
    {
        for (int slot = 0; slot < spellSlots.length; slot++)
        {
            if (spellSlots[slot][0] == itemId)
            {
                spellSlots[slot][1] -= count;
                if (spellSlots[slot][1] <= 0)
                {
                    spellSlots[slot][0] = spellSlots[slot][1] = 0;
                    compactStock();
                }
                return;
            }
        }
    }
    
    /**
     * Counts bag slots holding ids 100 to 199.
     */
    public static int countPotions()
    {
        int result = 0;
        for (int slot = 0; slot < itemSlots.length; slot++)
        {
            if (itemSlots[slot][0] >= 100 && itemSlots[slot][0] < 200) result++;
        }
        return result;
    }
    
    /**
     * Counts stock stacks with ids 600 to 699; countRelics counts those with ids of 700 or above.
     */
    public static int countSpells()
    {
        int result = 0;
        for (int slot = 0; slot < spellSlots.length; slot++)
        {
            if (spellSlots[slot][0] >= 600 && spellSlots[slot][0] < 700) result++;
        }
        return result;
    }
    
    public static int countRelics()
    {
        int result = 0;
        for (int slot = 0; slot < spellSlots.length; slot++)
        {
            if (spellSlots[slot][0] >= 700) result++;
        }
        return result;
    }
    
    /**
     * Up to level 50 the requirement is (level + 1)^2 * 10; above that the multiplier becomes 20 +
     * level - 50. Level 50 needs 26010, and level 51 needs 52 * 52 * 21 = 56784.
     */
    public static int getRequiredExp()
    {
        if (level <= 50) return (level + 1) * (level + 1) * 10;
        return (level + 1) * (level + 1) * (20 + level - 50);
    }
    
    /**
     * Runs once when the class loads: allocates the upgrade, stat, equipment and city arrays and
     * sets the first requirement to 40 for level 1. stats stay all zero here.
     */
    static 
    {
        rangeLevels = new int[9];
        rangeLevels[0] = 1;
        
        costLevels = new int[9];
        costLevels[0] = 1;
        
        baseRanges = new int[]{30, 35, 40};
        baseCosts = new int[]{35, 20, 75, 45};
        
        tiers = new int[][]
        {
            new int[]{ 0, 0, 1000, 0, 1, 0 },
            new int[]{ -1, 0, 0, 0, 0, 0 }
        };
        
        level = 1;
        requiredExp = (level + 1) * (level + 1) * 10;
        stats = new int[5];
        
        equipSlots = new int[][]
        {
            { 100, 0 },
            { 200, 0 },
            { 300, 0 }
        };
        
        cityStates = new int[4];
        cityStates[0] = 1;
        mode = 0;
    }
}
