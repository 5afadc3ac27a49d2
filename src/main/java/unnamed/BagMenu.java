/*
 * Runs the inventory panel: it slides up from the bottom, lists the held items with their kind
 * icons and counts, and shows the selected item's description scrolling on the right half. Key
 * input goes through up to three modal layers (action menu, key-binding mode, discard
 * confirmation) that read and write the shared GameState.spellSlots entries of {id, count} and
 * GameState.loadout. After any change to the stock, GameState.compactStock runs first, then
 * loadItemNames and refreshSelection, so names, rows and description match the packed array. The
 * caller drives paint every frame, forwards input to onKey and moveCursor, and calls release when
 * done.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BagMenu {
    private String[] itemNames;
    private String[] slotNames;
    private String[] menuOptions;
    private String[] actionNames;
    /**
     * Item table: looks up names, descriptions and kind slots by item id, and its raw itemTable
     * rows hold per-item numeric columns.
     */
    private ItemTable itemData;
    private Image boxImage;
    private Image frameImage;
    private Image cursorImage;
    private Image mathImage;
    private Image[] kindIcons;
    private Image countIcon;

    private int rowHeight;
    private int headerHeight;
    private int panelHeight;
    private int panelY;
    private int slideSpeed;
    /**
     * Index of the first list entry shown in the top visible row.
     */
    private int scrollOffset;
    private int visibleRows;
    /**
     * Row of the cursor within the visible window, 0 to visibleRows - 1; getSelectedIndex combines
     * it with scrollOffset.
     */
    private int selectedRow;
    private int menuCursor;
    private int tabIndex;
    private int keySlot;
    /**
     * Frames counted before the description starts auto-scrolling; scrolling begins once it passes
     * 30.
     */
    private int hintTimer;
    private int scrollY;
    private boolean slideDone;
    /**
     * True while the action menu is open instead of the description.
     */
    private boolean inConfirm;
    private boolean inKeyMode;
    private boolean inDiscardConfirm;
    /**
     * Cleared while the action menu is open so that moveCursor ignores list movement.
     */
    private boolean canNavigate;
    private boolean closing;
    public boolean slideOutDone;

    private int blinkFrame;
    private int confirmCursor;
    private String selectedName;

    public BagMenu(int tabHeight) {
        actionNames = new String[]{"道具", "整理", "设置", "丢弃"};
        rowHeight = DrawUtil.lineHeight + 2;
        headerHeight = 0;
        canNavigate = true;
        inKeyMode = false;
        slideSpeed = 5;
        slotNames = new String[]{"无"};
        menuOptions = new String[]{"使用", "设置", "丢弃"};
        boxImage = DrawUtil.loadImage("/other/drawitem/kuang2.png");
        kindIcons = DrawUtil.loadImageSeries(8, 0, "/other/drawitem/itemkind", ".png");
        frameImage = DrawUtil.loadImage("/other/Frame/frame1.png");
        cursorImage = DrawUtil.loadImage("/other/drawitem/yumao0.png");
        mathImage = DrawUtil.loadImage("/other/drawitem/math.png");
        countIcon = DrawUtil.loadImage("/other/drawitem/math.png");
        panelHeight = tabHeight;
        rowHeight = DrawUtil.lineHeight + 5;
        headerHeight = boxImage.getHeight() + 5;
        // The panel starts with only its header above the screen bottom, and paint slides it up to
        // panelHeight.
        panelY = Screen.screenHeight - headerHeight;
        // Rows that fit below the panel top and the box image, minus two. For example, with screen
        // height 320, panelHeight 40, box height 30 and rowHeight 17: (320 - 40 - 30) / 17 = 14,
        // so 12 rows.
        visibleRows = (Screen.screenHeight - panelHeight - boxImage.getHeight()) / rowHeight - 2;
        itemData = new ItemTable();
        // Packs the stock before the names are built, because loadItemNames assumes every filled
        // slot comes before the first empty one.
        GameState.compactStock();
        loadSlotNames();
        loadItemNames();
        refreshSelection();
    }

    private void loadSlotNames() {
        // Slot names come from loadout entries starting at index 5, one per slotNames entry.
        for (int i = 0; i < slotNames.length; i++)
            slotNames[i] = itemData.getName(GameState.loadout[i + 5]);
    }

    private void loadItemNames() {
        int count = 0;
        itemNames = null;
        // Counts filled slots (nonzero id), then names the first count entries. The names line up
        // with spellSlots only when the stock has been compacted.
        for (int i = 0; i < GameState.spellSlots.length; i++)
            if (GameState.spellSlots[i][0] != 0) count++;
        itemNames = new String[count];
        for (int i = 0; i < itemNames.length; i++)
            itemNames[i] = itemData.getName(GameState.spellSlots[i][0]);
    }

    private void refreshSelection() {
        // getSelectedIndex is 1-based, hence the - 1. With an empty list it returns 1, so entry 0
        // is read.
        selectedName = itemData.getDescription(GameState.spellSlots[getSelectedIndex() - 1][0]);
    }

    public final void paint(Graphics g) {
        int bottom = Screen.screenHeight;

        // Slide-in accelerates: the step grows by 10 each frame (5, 15, 25...), so panelY drops 5,
        // 20, 45, 80... in total until it reaches panelHeight. slideSpeed is then reset to 5 for
        // the slide-out.
        if (!slideDone) {
            panelY -= slideSpeed;
            slideSpeed += 10;
            if (panelY <= panelHeight) {
                slideSpeed = 5;
                panelY = panelHeight;
                slideDone = true;
            }
        }

        // Slide-out uses the same acceleration downward, and slideOutDone is raised once the panel
        // reaches the screen bottom.
        if (closing) {
            panelY += slideSpeed;
            slideSpeed += 10;
            if (panelY >= bottom) {
                panelY = bottom;
                slideOutDone = true;
            }
        }

        // The top frame is positioned from bottom - panelY, so it moves down while the two lower
        // halves move up.
        DrawUtil.drawFrame(g, frameImage, 0, -panelHeight - panelY + bottom,
                Screen.screenWidth, -panelY + bottom, true);
        DrawUtil.drawFrame(g, frameImage, 0, panelY, Screen.screenWidth / 2,
                panelY + (bottom - panelHeight), true);
        DrawUtil.drawFrame(g, frameImage, Screen.screenWidth / 2, panelY,
                Screen.screenWidth, panelY + (bottom - panelHeight), true);
        DrawUtil.drawShadowText(g,
                "生命:" + GameState.getHealth() + "/" + GameState.maxHealth(),
                40, -panelHeight - panelY + bottom + 30,
                (byte) (Graphics.TOP | Graphics.LEFT), 0xffffff, 0x565656);
        DrawUtil.drawShadowText(g,
                "键D:" + slotNames[0],
                40, -panelHeight - panelY + bottom + 30 + 20,
                (byte) (Graphics.TOP | Graphics.LEFT), 0xffffff, 0x565656);
        paintItems(g);

        if (!inConfirm) {
            // Clips the description to the right half, below the panel top and above the box
            // image, so the scrolling text is cut off at both edges.
            g.setClip(Screen.screenWidth / 2, panelHeight + 20,
                    Screen.screenWidth, bottom - boxImage.getHeight());
            int textWidth = Screen.screenWidth / 2 + 10;
            int textTop = panelY + 40;
            int lineH = DrawUtil.lineHeight + 2;
            if (selectedName != null) {
                TextWrapper.drawWrappedSpaced(g, selectedName, Screen.screenWidth / 2 - 20,
                        textWidth, textTop + scrollY, lineH,
                        (byte) (Graphics.TOP | Graphics.LEFT), 0xffffff, 0);
            }
            // After the 30-frame pause the text rises 2 px per frame. When its last line,
            // (lineCount + 1) lines below its top, passes the clip top, scrollY jumps so the text
            // restarts just under the clip bottom.
            if (hintTimer > 30) {
                scrollY -= 2;
                // TextWrapper.lineCount is read right after the wrapped draw above, for the text
                // just drawn.
                if (textTop + scrollY + (TextWrapper.lineCount + 1) * lineH <= panelHeight + 20)
                    scrollY = bottom - textTop - boxImage.getHeight();
            } else {
                hintTimer++;
            }
            g.setClip(0, 0, Screen.screenWidth, bottom);
        } else {
            paintMenu(g);
        }
    }

    private void paintMenu(Graphics g) {
        int menuX = Screen.screenWidth / 2 + 40;
        int menuY = panelY + 40;
        int lineH = DrawUtil.lineHeight + 2;
        // Only one sub-view is drawn, in the same priority that onKey uses: key binding, then
        // discard confirmation, then the three action options.
        if (inKeyMode) {
            DrawUtil.drawShadowText(g, "D键", menuX, menuY,
                    (byte) (Graphics.TOP | Graphics.LEFT), 0xffffff, 0x565656);
            g.drawImage(cursorImage,
                    menuX - 5 - cursorImage.getWidth() + blinkFrame,
                    menuY + 3 + keySlot * lineH,
                    Graphics.TOP | Graphics.LEFT);
        } else if (inDiscardConfirm) {
            int confirmX = Screen.screenWidth / 2 + 10;
            DrawUtil.drawShadowText(g, "丢弃", confirmX, menuY,
                    (byte) (Graphics.TOP | Graphics.LEFT), 0xffffff, 0x565656);
            DrawUtil.drawShadowText(g,
                    itemNames[getSelectedIndex() - 1] + "?",
                    confirmX, menuY + lineH,
                    (byte) (Graphics.TOP | Graphics.LEFT), 0xffffff, 0x565656);
            int optionX = Screen.screenWidth / 2 + 40;
            DrawUtil.drawShadowText(g, "是", optionX, menuY + lineH * 2,
                    (byte) (Graphics.TOP | Graphics.LEFT), 0xffffff, 0x565656);
            DrawUtil.drawShadowText(g, "否", optionX, menuY + lineH * 3,
                    (byte) (Graphics.TOP | Graphics.LEFT), 0xffffff, 0x565656);
            // The cursor sits on "是" when confirmCursor is 0 and on "否" when it is 1, and onKey
            // discards only for 0.
            g.drawImage(cursorImage,
                    optionX - 5 - cursorImage.getWidth() + blinkFrame,
                    menuY + 3 + lineH * 2 + confirmCursor * lineH,
                    Graphics.TOP | Graphics.LEFT);
        } else {
            for (int i = 0; i < menuOptions.length; i++) {
                DrawUtil.drawShadowText(g, menuOptions[i], menuX, menuY + i * lineH,
                        (byte) (Graphics.TOP | Graphics.LEFT), 0xffffff, 0x000000);
            }
            // Each frame blinkFrame shifts the cursor by 0 to 2 pixels, which makes it bob.
            g.drawImage(cursorImage,
                    menuX - 5 - cursorImage.getWidth() + blinkFrame,
                    menuY + 3 + menuCursor * lineH,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    private void paintItems(Graphics g) {
        int startX = 0;
        DrawUtil.drawShadowText(g, "所持:", 27, 53 + panelY - 35,
                (byte) (Graphics.TOP | Graphics.LEFT), 0xffffff, 0x000000);
        int listTop = panelY + 42;
        // Shows the 1-based position over the total, such as 3/7, and only when there is at least
        // one item.
        if (itemNames.length != 0) {
            DrawUtil.drawDigits(g, countIcon, 67, listTop - 19, 7, 11,
                    getSelectedIndex() + "/" + itemNames.length);
        }
        g.setColor(0x850C00);
        // Red underline under the selected row, placed near the bottom of that row.
        g.fillRect(14, listTop + selectedRow * rowHeight + rowHeight - 5 - 4, 80, 3);
        for (int i = 0; i < visibleRows; i++) {
            int idx = scrollOffset + i;
            if (itemNames.length != 0 && idx < itemNames.length && itemNames[idx] != null) {
                DrawUtil.drawShadowText(g, itemNames[idx],
                        startX + 12 + kindIcons[0].getWidth() + 2,
                        listTop + i % visibleRows * rowHeight + rowHeight - 5,
                        (byte) (Graphics.BOTTOM | Graphics.LEFT), 0xffffff, 0x000000);
                // The icon index is the item's kind slot from the item table, so it must fall
                // inside the eight loaded kind images.
                g.drawImage(kindIcons[itemData.getSlot(GameState.spellSlots[idx][0])],
                        startX + 12,
                        listTop + i % visibleRows * rowHeight + 1,
                        Graphics.TOP | Graphics.LEFT);
                // The count is drawn as "*n" just past the name, with the name width estimated as
                // characters × wideCharWidth.
                DrawUtil.drawDigits(g, mathImage,
                        startX + 12 + kindIcons[0].getWidth() + 2 + itemNames[idx].length() * DrawUtil.wideCharWidth,
                        listTop + i % visibleRows * rowHeight + 3, 7, 11,
                        "*" + GameState.spellSlots[idx][1]);
            }
        }
        if (!inConfirm) {
            g.drawImage(cursorImage, startX + 7 - cursorImage.getWidth() + blinkFrame,
                    listTop + 4 + selectedRow * rowHeight,
                    Graphics.TOP | Graphics.LEFT);
        }
        blinkFrame++;
        // blinkFrame cycles 0, 1, 2 and is advanced once per paint here.
        if (blinkFrame > 2) blinkFrame = 0;
    }

    /**
     * Drops the image references and requests garbage collection. paint reads these images, so
     * call this only once the panel is no longer painted.
     */
    public final void release() {
        boxImage = null;
        boxImage = null;
        frameImage = null;
        cursorImage = null;
        mathImage = null;
        kindIcons = null;
        System.gc();
    }

    public final void onKey(int keyCode) {
        // All input is ignored until the slide-in has finished.
        if (!slideDone) return;

        // Discard confirmation takes priority over every other mode and consumes every key.
        if (inDiscardConfirm) {
            switch (keyCode) {
                case 0:
                case 9:
                case 17:
                    // Confirming on "是" (cursor 0) discards, and either choice closes both the
                    // confirmation and the action menu.
                    if (confirmCursor == 0) discardItem();
                    confirmCursor = 0;
                    inDiscardConfirm = false;
                    inConfirm = false;
                    break;
                case 1:
                case 6:
                    confirmCursor--;
                    // The cursor wraps between the two options; the early return only skips the
                    // shared break.
                    if (confirmCursor < 0) { confirmCursor = 1; return; }
                    break;
                case 2:
                case 12:
                    confirmCursor++;
                    if (confirmCursor > 1) { confirmCursor = 0; return; }
                    break;
                case 18:
                    // Back leaves only the confirmation, and inConfirm stays set, so the action
                    // menu remains open.
                    confirmCursor = 0;
                    inDiscardConfirm = false;
                    break;
            }
            return;
        }

        if (inKeyMode) {
            switch (keyCode) {
                case 0:
                case 9:
                case 17:
                    // The key slot index is written from the last loadout entry onward, while
                    // loadSlotNames reads slot names from loadout[5] onward; the two only agree
                    // when loadout has exactly six entries.
                    GameState.loadout[(GameState.loadout.length - 1) + keySlot] =
                            GameState.spellSlots[getSelectedIndex() - 1][0];
                    // Confirming binds the item but stays in key mode until back is pressed.
                    loadSlotNames();
                    break;
                case 1:
                case 6:
                    keySlot--;
                    if (keySlot < 0) { keySlot = 0; return; }
                    break;
                case 2:
                case 12:
                    keySlot++;
                    // keySlot is clamped to the slotNames range; with one slot name it stays 0.
                    if (keySlot > slotNames.length - 1) { keySlot = slotNames.length - 1; return; }
                    break;
                case 18:
                    inKeyMode = false;
                    keySlot = 0;
                    break;
            }
            return;
        }

        switch (keyCode) {
            case 0:
            case 9:
            case 17:
                // The first confirm opens the action menu, but only when the selected slot holds
                // an item.
                if (!inConfirm) {
                    if (GameState.spellSlots[getSelectedIndex() - 1][0] != 0) {
                        canNavigate = false;
                        inConfirm = true;
                    }
                } else {
                    switch (menuCursor) {
                        case 0:
                            // Use: requires a positive count, and the item's kind slot must not
                            // exceed GameState.stage.
                            if (GameState.spellSlots[getSelectedIndex() - 1][0] != 0 &&
                                    GameState.spellSlots[getSelectedIndex() - 1][1] > 0) {
                                if (itemData.getSlot(GameState.spellSlots[getSelectedIndex() - 1][0]) <= GameState.stage) {
                                    // column 4 of the item table holds the heal amount
                                    int itemId = GameState.spellSlots[getSelectedIndex() - 1][0];
                                    int heal = 0;
                                    if (itemId != 0) {
                                        // Scans table rows from 1 and matches column 0 against the
                                        // id in decimal. If no row matches, heal stays 0.
                                        for (int row = 1; row < itemData.itemTable.length; row++) {
                                            if (itemData.itemTable[row][0].equals(String.valueOf(itemId))) {
                                                heal = Integer.parseInt(itemData.itemTable[row][4]);
                                                break;
                                            }
                                        }
                                    }
                                    GameState.addHealth(heal);
                                    // column 5 of the item table holds the energy amount
                                    itemId = GameState.spellSlots[getSelectedIndex() - 1][0];
                                    int energy = 0;
                                    if (itemId != 0) {
                                        for (int row = 1; row < itemData.itemTable.length; row++) {
                                            if (itemData.itemTable[row][0].equals(String.valueOf(itemId))) {
                                                energy = Integer.parseInt(itemData.itemTable[row][5]);
                                                break;
                                            }
                                        }
                                    }
                                    GameState.addEnergy(energy);
                                    // Each use consumes one. At zero the slot is cleared through
                                    // discardItem, and the action menu stays open.
                                    GameState.spellSlots[getSelectedIndex() - 1][1]--;
                                    if (GameState.spellSlots[getSelectedIndex() - 1][1] == 0) {
                                        discardItem();
                                        break;
                                    }
                                }
                            }
                            break;
                        case 1:
                            // Set: enters key-binding mode under the same stage check that Use
                            // applies.
                            if (!inKeyMode && GameState.spellSlots[getSelectedIndex() - 1][0] != 0 &&
                                    itemData.getSlot(GameState.spellSlots[getSelectedIndex() - 1][0]) <= GameState.stage) {
                                inKeyMode = true;
                            }
                            break;
                        case 2:
                            // Discard: opens the yes/no confirmation and leaves the slot untouched
                            // until it is confirmed.
                            if (!inKeyMode && GameState.spellSlots[getSelectedIndex() - 1][0] != 0) {
                                inDiscardConfirm = true;
                            }
                            break;
                    }
                }
                break;

            case 1:
            case 6:
                // Up and down move the action cursor only while the menu is open, wrapping over
                // the three options 0 to 2.
                if (!canNavigate && inConfirm) {
                    menuCursor--;
                    if (menuCursor < 0) { menuCursor = 2; return; }
                }
                break;

            case 2:
            case 12:
                if (!canNavigate && inConfirm) {
                    menuCursor++;
                    if (menuCursor > 2) { menuCursor = 0; return; }
                }
                break;

            case 3:
            case 8:
                tabIndex--;
                // tabIndex wraps over the four actionNames entries, for example left from 0 goes
                // to 3.
                if (tabIndex < 0) { tabIndex = actionNames.length - 1; return; }
                break;

            case 4:
            case 10:
                tabIndex++;
                if (tabIndex > actionNames.length - 1) { tabIndex = 0; return; }
                break;

            case 18:
                if (!inConfirm) {
                    // Back with no menu open starts the slide-out in paint; with the menu open it
                    // closes the menu and restarts the description scroll.
                    closing = true;
                } else {
                    inConfirm = false;
                    canNavigate = true;
                    hintTimer = 0;
                    scrollY = 0;
                }
                break;
        }
    }

    /**
     * Clears the selected slot and rebuilds names and description from the compacted stock. For
     * example, with 3 items and row 2 selected, 2 names remain and selectedRow is pulled back to
     * 1. scrollOffset steps back one, floored at 0.
     */
    private void discardItem() {
        GameState.spellSlots[getSelectedIndex() - 1][0] = 0;
        GameState.spellSlots[getSelectedIndex() - 1][1] = 0;
        GameState.compactStock();
        loadItemNames();
        refreshSelection();
        scrollOffset--;
        if (scrollOffset < 0) scrollOffset = 0;
        if (selectedRow > itemNames.length - 1) selectedRow = itemNames.length - 1;
        // On an empty list the previous clamp gives -1, so the row is reset to 0.
        if (selectedRow < 0) selectedRow = 0;
    }

    /**
     * Moves the list selection. The description is reset and reloaded only when the selected entry
     * actually changes, so pressing against an end does not restart its scroll.
     */
    public final void moveCursor(int direction) {
        if (!slideDone) return;

        switch (direction) {
            case 1:
            case 6:
                if (canNavigate) {
                    int oldVal = getSelectedIndex() - 1;
                    selectedRow--;
                    // Moving up past the top row scrolls the window instead, down to offset 0.
                    if (selectedRow < 0) {
                        selectedRow = 0;
                        scrollOffset--;
                        if (scrollOffset < 0) scrollOffset = 0;
                    }
                    if (oldVal != getSelectedIndex() - 1) {
                        hintTimer = 0;
                        scrollY = 0;
                        refreshSelection();
                    }
                }
                break;

            case 2:
            case 12:
                if (canNavigate) {
                    int oldVal = getSelectedIndex() - 1;
                    selectedRow++;
                    // Row is clamped first to the last item, then to the last visible row, where
                    // the window scrolls. Offset is capped at length - 1 - row so the last item
                    // stays on the bottom row: with 20 items and 12 rows the cap is 8.
                    if (selectedRow > itemNames.length - 1) selectedRow = itemNames.length - 1;
                    if (selectedRow > visibleRows - 1) {
                        selectedRow = visibleRows - 1;
                        scrollOffset++;
                        if (scrollOffset > itemNames.length - 1 - selectedRow) {
                            scrollOffset = itemNames.length - 1 - selectedRow;
                            // With an empty list the cap would go negative, so the offset is
                            // forced to 0.
                            if (itemNames.length == 0) scrollOffset = 0;
                        }
                    }
                    if (selectedRow < 0) selectedRow = 0;
                    if (oldVal != getSelectedIndex() - 1) {
                        hintTimer = 0;
                        scrollY = 0;
                        refreshSelection();
                    }
                }
                break;
        }
    }

    /**
     * Returns the 1-based entry index, wrapped once past the end. With 5 items, offset 3 and row 2
     * it gives 6, then 1.
     */
    private int getSelectedIndex() {
        int result = scrollOffset + selectedRow + 1;
        if (result > itemNames.length) result -= itemNames.length;
        return result;
    }
}
