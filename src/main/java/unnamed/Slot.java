/*
 * Holds one slot's item id, count, bonus and selection flag.
 */
package unnamed;

final class Slot {
    public boolean selected;
    int itemId;
    int count;
    int bonus;
}
