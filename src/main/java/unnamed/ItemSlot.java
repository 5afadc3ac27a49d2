/*
 * Mutable record of a count, offset, active flag and position.
 */
package unnamed;

public final class ItemSlot
{
    int count;
    int offset;
    boolean active;
    public int x;
    public int y;
}
