package unnamed;

/**
 * Grid position, on-screen position and active flag of one slot.
 */
public final class ItemSlot
{
    int rowIndex;
    int colIndex;
    boolean active;
    public int posX;
    public int posY;
}
