/*
 * Drives a sliding equipment screen built on the shared inventory (GameState.itemSlots) and three
 * equip slots. The constructor caches per-category inventory positions, labels and stat totals.
 * render animates the slide and draws everything each frame. handleKey and moveSelection change
 * the selection and perform swaps and discards, and after each change to GameState they refresh
 * the cached labels, totals and stat deltas that drawing reads. Keys do nothing until the slide-in
 * finishes, and the owner learns the panel has slid out through the public closed flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tab or category i, from 0 to 2, pairs equip slot i with inventory items whose catalog slot is i
 * + 3, as set up in buildIndexes and compared in updateSlots.
 */
public final class EquipPanel {
    private ItemTable itemCatalog;
    /**
     * One IntPair per stat row: first holds the selected item's stat minus the equipped item's,
     * and second is the vertical bob offset that render cycles for the arrow.
     */
    private IntPair[] slots;
    /**
     * Display name and description per equip slot, filled by refreshLabels.
     */
    private String[] slotNames;
    private String[] slotDescriptions;
    /**
     * Per category, item names in the same order as categoryIndexes; entries stay null until
     * refreshLabels runs for that category, and render skips nulls.
     */
    private String[][] itemNames;
    private String[][] itemDescriptions;
    /** 面板背景框图片 */
    private Image frameImage;
    /**
     * One icon per equip row; render indexes it by equip slot number, so it needs at least as many
     * images as getEquipSlots() has rows.
     */
    private Image[] kindIcons;
    /**
     * One icon per stat; its length sets the size of totals and the number of stat rows drawn, and
     * each of those rows also reads slots, which has five entries.
     */
    private Image[] stateIcons;
    private Image cursorImage;
    private Image digitImage;
    /**
     * Two frames stacked vertically: the top half is shown for a gain, the bottom half for a loss.
     */
    private Image selectArrowImage;
    /**
     * Y of the two lower frame halves; it starts at the screen bottom, rises to top while opening
     * and falls back while closing.
     */
    private int slideY;
    /**
     * Per-frame step of the slide, growing by 10 each frame so the motion accelerates; reset to 5
     * when the slide-in ends.
     */
    private int slideSpeed;
    /**
     * Set once the slide-in finishes; handleKey ignores every key before that.
     */
    private boolean opened;
    /**
     * Set by render when the slide-out reaches the screen bottom, for the owner to poll.
     */
    public boolean closed;
    /**
     * Same array GameState.getEquipSlots() returns; row index is the slot, column 0 is the item id,
     * column 1 is its "+" level.
     */
    private int[][] equipped;
    /**
     * Sum of each stat column over all equip slots, rebuilt by computeTotals.
     */
    private int[] totals;
    /**
     * For each of the three categories, the positions in GameState.itemSlots holding items of that
     * category, in inventory order; these go stale after compactItems until buildIndexes runs
     * again.
     */
    private int[][] categoryIndexes;
    /**
     * Horizontal cursor wiggle that cycles 0, 1, 2 once per rendered frame.
     */
    private int blinkFrame;
    /**
     * Equip slot and category currently shown, from 0 to 2, wrapping at both ends.
     */
    private int selectedTab;
    /**
     * Vertical offset of the description text; scrollDelay counts the frames waited before
     * scrolling starts.
     */
    private int textScroll;
    private int scrollDelay;
    /** 面板顶部Y坐标，面板滑入后的最终位置 */
    private int top;
    /**
     * Starts the slide-out in render.
     */
    private boolean exitRequested;
    /**
     * False while the cursor is on the equip rows, true while it is in the held-item list.
     */
    private boolean itemSelected;
    /**
     * Cursor row inside the visible window; the item it points to is worked out by currentIndex
     * from firstRow + selectedRow.
     */
    private int selectedRow;
    private int firstRow;
    private int visibleRows;
    /**
     * Set while the replace/discard menu for the selected item is open.
     */
    private boolean actionMenu;
    private boolean confirmDiscard;
    /**
     * 0 means yes and 1 means no in the discard prompt.
     */
    private int confirmIndex;
    private String[] actionLabels;
    /**
     * 0 selects replace and 1 selects discard.
     */
    private int actionIndex;
    /**
     * Name captured when the prompt opens and shown in its question.
     */
    private String discardName;

    public EquipPanel(int panelTop) {
        // The panel starts below the screen and slides up during render.
        slideY = Screen.screenHeight;
        slideSpeed = 5;
        actionLabels = new String[]{"替换", "丢弃"};
        top = panelTop;
        frameImage = DrawUtil.loadImage("/other/Frame/frame1.png");
        kindIcons = DrawUtil.loadImageSeries(3, 3, "/other/drawitem/itemkind", ".png");
        stateIcons = DrawUtil.loadImageSeries(5, 0, "/State/icon", ".png");
        cursorImage = DrawUtil.loadImage("/other/drawitem/yumao0.png");
        digitImage = DrawUtil.loadImage("/other/drawitem/math.png");
        selectArrowImage = DrawUtil.loadImage("/other/drawitem/weaponarrow.png");
        itemCatalog = new ItemTable();
        // buildIndexes records positions in GameState.itemSlots, so compactItems is called before
        // it, as the discard path also does.
        GameState.compactItems();
        equipped = GameState.getEquipSlots();
        totals = new int[stateIcons.length];
        slotNames = new String[3];
        slotDescriptions = new String[3];
        itemDescriptions = new String[3][];
        itemNames = new String[3][];
        // Order matters: buildIndexes allocates the name arrays and categoryIndexes that
        // refreshLabels fills, and refreshLabels(-1) fills only the current tab's list.
        buildIndexes();
        refreshLabels(-1);
        computeTotals();
        // Five delta entries; render reads slots[row] for each stat icon row.
        slots = new IntPair[5];

        for (int index = 0; index < slots.length; index++) {
            slots[index] = new IntPair();
        }

        // Rows that fit below the list header: screen height minus top and 42 px of margins,
        // divided by lineHeight + 2; e.g. height 320, top 40 and lineHeight 16 give 238 / 18 = 13.
        visibleRows = (Screen.screenHeight - top - 22 - 20) / (DrawUtil.lineHeight + 2);
    }

    /**
     * Sums each stat over the equip slots, reading catalog column strengthColumn + stat; stat 0
     * also gains 5 per "+" level, so a base of 12 at +3 counts 27.
     */
    private void computeTotals() {
        int slot;
        for (int stat = 0; stat < totals.length; stat++) {
            for (slot = 0; slot < equipped.length; slot++) {
                totals[stat] = 0;
            }
        }

        for (int stat = 0; stat < totals.length; stat++) {
            for (slot = 0; slot < equipped.length; slot++) {
                if (stat == 0) {
                    totals[stat] += itemCatalog.getStat(equipped[slot][0], itemCatalog.strengthColumn + stat) + equipped[slot][1] * 5;
                } else {
                    totals[stat] += itemCatalog.getStat(equipped[slot][0], itemCatalog.strengthColumn + stat);
                }
            }
        }
    }

    /**
     * Makes two passes over the inventory. The first counts items with catalog slot 3, 4 or 5 so
     * the arrays are sized exactly, and the second records each item's inventory position. Empty
     * entries (id 0) and items with any other catalog slot are skipped. It replaces itemNames and
     * itemDescriptions with fresh arrays of nulls, so refreshLabels must follow.
     */
    private void buildIndexes() {
        int firstCount = 0;
        int secondCount = 0;
        int thirdCount = 0;

        int slot;
        for (slot = 0; slot < GameState.itemSlots.length; slot++) {
            if (GameState.itemSlots[slot][0] != 0) {
                switch (itemCatalog.getSlot(GameState.itemSlots[slot][0])) {
                    case 3:
                        firstCount++;
                        break;
                    case 4:
                        secondCount++;
                        break;
                    case 5:
                        thirdCount++;
                }
            }
        }

        categoryIndexes = new int[3][];
        categoryIndexes[0] = new int[firstCount];
        categoryIndexes[1] = new int[secondCount];
        categoryIndexes[2] = new int[thirdCount];
        itemDescriptions[0] = new String[firstCount];
        itemDescriptions[1] = new String[secondCount];
        itemDescriptions[2] = new String[thirdCount];
        itemNames[0] = new String[firstCount];
        itemNames[1] = new String[secondCount];
        itemNames[2] = new String[thirdCount];
        int firstPos = 0;
        int secondPos = 0;
        int thirdPos = 0;

        // Same filter and order as the counting pass, so each position counter ends exactly at its
        // array length.
        for (slot = 0; slot < GameState.itemSlots.length; slot++) {
            if (GameState.itemSlots[slot][0] != 0) {
                switch (itemCatalog.getSlot(GameState.itemSlots[slot][0])) {
                    case 3:
                        categoryIndexes[0][firstPos] = slot;
                        firstPos++;
                        break;
                    case 4:
                        categoryIndexes[1][secondPos] = slot;
                        secondPos++;
                        break;
                    case 5:
                        categoryIndexes[2][thirdPos] = slot;
                        thirdPos++;
                }
            }
        }
    }

    /**
     * With -1, relabels all three equip slots plus the item list of selectedTab only; with a tab
     * number, relabels that one equip slot and that tab's list. A positive level is appended after
     * "+", so level 2 gives name+2. Lists of tabs not yet relabeled keep null names.
     */
    private void refreshLabels(int tab) {
        int index;
        if (tab == -1) {
            for (index = 0; index < slotNames.length; index++) {
                if (GameState.getEquipSlots()[index][1] > 0) {
                    slotNames[index] = itemCatalog.getName(GameState.getEquipSlots()[index][0]) + "+" + GameState.getEquipSlots()[index][1];
                } else {
                    slotNames[index] = itemCatalog.getName(GameState.getEquipSlots()[index][0]);
                }

                slotDescriptions[index] = itemCatalog.getDescription(GameState.getEquipSlots()[index][0]);
            }

            for (index = 0; index < itemNames[selectedTab].length; index++) {
                if (GameState.itemSlots[categoryIndexes[selectedTab][index]][1] >= 1) {
                    itemNames[selectedTab][index] = itemCatalog.getName(GameState.itemSlots[categoryIndexes[selectedTab][index]][0]) + "+" + GameState.itemSlots[categoryIndexes[selectedTab][index]][1];
                } else {
                    itemNames[selectedTab][index] = itemCatalog.getName(GameState.itemSlots[categoryIndexes[selectedTab][index]][0]);
                }

                itemDescriptions[selectedTab][index] = itemCatalog.getDescription(GameState.itemSlots[categoryIndexes[selectedTab][index]][0]);
            }
        } else {
            if (slotNames != null) {
                if (GameState.getEquipSlots()[tab][1] > 0) {
                    slotNames[tab] = itemCatalog.getName(GameState.getEquipSlots()[tab][0]) + "+" + GameState.getEquipSlots()[tab][1];
                } else {
                    slotNames[tab] = itemCatalog.getName(GameState.getEquipSlots()[tab][0]);
                }

                slotDescriptions[tab] = itemCatalog.getDescription(GameState.getEquipSlots()[tab][0]);
            }

            for (index = 0; index < itemNames[tab].length; index++) {
                if (GameState.itemSlots[categoryIndexes[tab][index]][1] == 0) {
                    itemNames[tab][index] = itemCatalog.getName(GameState.itemSlots[categoryIndexes[tab][index]][0]);
                } else {
                    itemNames[tab][index] = itemCatalog.getName(GameState.itemSlots[categoryIndexes[tab][index]][0]) + "+" + GameState.itemSlots[categoryIndexes[tab][index]][1];
                }

                itemDescriptions[tab][index] = itemCatalog.getDescription(GameState.itemSlots[categoryIndexes[tab][index]][0]);
            }
        }

    }

    /**
     * Advances both slide animations by one frame, then draws the equip rows, the stat totals with
     * deltas and the held-item list, and finally the description or menu column via paintDetails.
     * It also advances blinkFrame and the arrow bob, so it is meant to be called once per frame.
     */
    public final void render(Graphics graphics) {
        if (!opened) {
            // The speed grows 5, 15, 25, ..., so on a 320 px screen slideY goes 315, 300, 275,
            // 240, ... until clamped at top.
            slideY -= slideSpeed;
            slideSpeed += 10;
            if (slideY <= top) {
                slideSpeed = 5;
                slideY = top;
                opened = true;
            }
        }

        // slideSpeed was reset to 5 when opening finished, so the slide-out also starts slowly and
        // accelerates.
        if (exitRequested) {
            slideY += slideSpeed;
            slideSpeed += 10;
            if (slideY >= Screen.screenHeight) {
                slideY = Screen.screenHeight;
                closed = true;
            }
        }

        // The upper frame spans screenHeight - top - slideY to screenHeight - slideY, so it moves
        // down while the two lower halves move up; the equip and stat rows use the same
        // screenHeight - slideY base and travel with it.
        DrawUtil.drawFrame(graphics, frameImage, 0, Screen.screenHeight + -top - slideY, Screen.screenWidth, Screen.screenHeight + -slideY, true);
        DrawUtil.drawFrame(graphics, frameImage, 0, slideY, Screen.screenWidth / 2, slideY + (Screen.screenHeight - top), true);
        DrawUtil.drawFrame(graphics, frameImage, Screen.screenWidth / 2, slideY, Screen.screenWidth, slideY + (Screen.screenHeight - top), true);
        int equipStep = 5 + DrawUtil.lineHeight;
        DrawUtil.drawShadowText(graphics, "现装备:", 30, Screen.screenHeight + (-100 - slideY) - 20, (byte) 20, 16777215, 0);
        graphics.setColor(8719360);
        // Underline beneath the selected equip row.
        graphics.fillRect(30 + kindIcons[0].getWidth() + 5, -slideY + Screen.screenHeight + (-100 + selectedTab * equipStep) + equipStep - 5 - 5, 80, 3);

        for (int row = 0; row < GameState.getEquipSlots().length; row++) {
            graphics.drawImage(kindIcons[row], 30, -slideY + Screen.screenHeight + 2 + (-100 + row * equipStep), 20);
            if (row < slotNames.length) {
                DrawUtil.drawShadowText(graphics, slotNames[row], 30 + kindIcons[0].getWidth() + 5, -slideY + Screen.screenHeight + (-100 + row * equipStep) + equipStep - 5, (byte) 36, 16777215, 0);
            }
        }

        if (!itemSelected) {
            // The equip-row cursor shows only while focus is on the equip rows.
            graphics.drawImage(cursorImage, 25 - cursorImage.getWidth() + blinkFrame, -slideY + Screen.screenHeight + (-100 + 4) + selectedTab * equipStep, 20);
        }

        ++blinkFrame;
        if (blinkFrame > 2) {
            blinkFrame = 0;
        }

        int stateX = Screen.screenWidth / 2 + 20;
        int stateStep = 3 + stateIcons[0].getHeight();

        for (int row = 0; row < stateIcons.length; row++) {
            int x = stateX;
            graphics.drawImage(stateIcons[row], x, -slideY + Screen.screenHeight + 2 + (-100 + row * stateStep), 20);
            x += 30;
            DrawUtil.drawDigits(graphics, digitImage, x, -slideY + Screen.screenHeight + 2 + (-100 + row * stateStep), 7, 11, String.valueOf(totals[row]));
            x += 20;
            // 选中物品时显示与当前装备的属性差值及升降箭头
            if (itemSelected && slots[row].first != 0) {
                // The magnitude is drawn as digits; the sign is shown by the arrow frame instead.
                int delta = slots[row].first;
                if (delta < 0) {
                    delta = -delta;
                }

                int arrowFrame = 0;
                if (slots[row].first < 0) {
                    arrowFrame = 1;
                }

                // Bob cycle: second drops to -1, then to -2, which resets it to 0, so the arrow
                // alternates between two offsets one pixel apart.
                --slots[row].second;
                if (slots[row].second < -1) {
                    slots[row].second = 0;
                }

                x += 10;
                // The clip is half the arrow image's height so only one frame shows; arrowFrame 1
                // shifts the image up by half its height to expose the lower frame.
                graphics.setClip(x - 5 - selectArrowImage.getWidth(), -slideY + Screen.screenHeight + slots[row].second + 2 + (-100 + row * stateStep), selectArrowImage.getWidth(), selectArrowImage.getHeight() / 2);
                graphics.drawImage(selectArrowImage, x - selectArrowImage.getWidth() - 5, -slideY + Screen.screenHeight + 2 + (-100 + slots[row].second + row * stateStep) - arrowFrame * selectArrowImage.getHeight() / 2, 20);
                DrawUtil.drawDigits(graphics, digitImage, x, -slideY + Screen.screenHeight + 2 + (-100 + row * stateStep), 7, 11, String.valueOf(delta));
            }
        }

        int rowHeight = DrawUtil.lineHeight + 2;
        // The list header and rows are placed from slideY, so they travel with the lower frame
        // halves.
        DrawUtil.drawShadowText(graphics, "所持:", 25, 53 + slideY - 35, (byte) 20, 16777215, 0);
        if (itemNames[selectedTab].length != 0) {
            // Shows the 1-based position and the list size, such as 3/7.
            DrawUtil.drawDigits(graphics, digitImage, 70, 53 + slideY - 32, 7, 11, currentIndex() + "/" + itemNames[selectedTab].length);
        }

        if (itemSelected) {
            graphics.setColor(8719360);
            // The underline sits on the window row selectedRow % visibleRows.
            graphics.fillRect(30, 38 + slideY + selectedRow % visibleRows * rowHeight + rowHeight - 5, 80, 3);
        }

        for (int row = 0; row < visibleRows; row++) {
            int itemIndex = firstRow + row;
            // Rows past the end of the list, or not yet labeled, are left blank.
            if (itemNames[selectedTab].length != 0 && itemIndex < itemNames[selectedTab].length && itemNames[selectedTab][itemIndex] != null) {
                DrawUtil.drawShadowText(graphics, itemNames[selectedTab][itemIndex], 30, 38 + slideY + row % visibleRows * rowHeight + rowHeight, (byte) 36, 16777215, 0);
            }
        }

        if (itemSelected && !actionMenu) {
            graphics.drawImage(cursorImage, 25 - cursorImage.getWidth() + blinkFrame, 53 + slideY - 15 + 4 + selectedRow * rowHeight, 20);
        }

        paintDetails(graphics);
    }

    /**
     * Returns the 1-based list position firstRow + selectedRow + 1, minus the list length if it
     * overshoots; e.g. firstRow 3, selectedRow 4 and length 7 give 8, wrapped to 1. With an empty
     * list the sum is returned unchanged, so callers check the list length before using
     * currentIndex() - 1 as an index.
     */
    private int currentIndex() {
        int index;
        if ((index = firstRow + selectedRow + 1) > itemNames[selectedTab].length) {
            index -= itemNames[selectedTab].length;
        }

        return index;
    }

    /**
     * Draws in the right half, clipped from top + 20: the description for the focused equip row or
     * held item, otherwise the action menu or the discard prompt, and then resets the clip to the
     * whole screen.
     */
    private void paintDetails(Graphics graphics) {
        graphics.setClip(Screen.screenWidth / 2, top + 20, Screen.screenWidth, Screen.screenHeight - 22);
        int textX = Screen.screenWidth / 2 + 30;
        int textY = slideY + 40;
        int rowHeight = DrawUtil.lineHeight + 2;
        if (!actionMenu) {
            if (!itemSelected) {
                if (selectedTab < slotDescriptions.length) {
                    TextWrapper.drawWrappedSpaced(graphics, slotDescriptions[selectedTab], Screen.screenWidth / 2 - 20, textX, textY + textScroll, rowHeight, (byte) 20, 16777215, 0);
                }
            } else if (selectedRow < itemDescriptions[selectedTab].length) {
                // The selectedRow guard skips drawing when the list is empty or shorter than the
                // cursor row.
                TextWrapper.drawWrappedSpaced(graphics, itemDescriptions[selectedTab][currentIndex() - 1], Screen.screenWidth / 2 - 20, textX, textY + textScroll, rowHeight, (byte) 20, 16777215, 0);
            }

            // 停顿一段时间后向上滚动说明文字，滚出顶部后从底部重新开始
            if (scrollDelay > 30) {
                textScroll -= 2;
                // The text height is taken as (TextWrapper.lineCount + 1) rows; once its bottom
                // passes the clip top, the offset is set so the text restarts at y = screenHeight
                // - 22.
                if (textY + textScroll + (TextWrapper.lineCount + 1) * rowHeight <= top + 20) {
                    textScroll = Screen.screenHeight - textY - 22;
                }
            } else {
                ++scrollDelay;
            }
        } else {
            // Zeroing here makes the description restart with a fresh pause when the menu closes.
            scrollDelay = 0;
            textScroll = 0;
            if (!confirmDiscard) {
                for (int label = 0; label < actionLabels.length; label++) {
                    DrawUtil.drawShadowText(graphics, actionLabels[label], textX, textY + label * rowHeight, (byte) 20, 16777215, 0);
                }

                graphics.drawImage(cursorImage, textX - 5 - cursorImage.getWidth() + blinkFrame, textY + 3 + actionIndex * rowHeight, 20);
            } else {
                int promptX = Screen.screenWidth / 2 + 10;
                DrawUtil.drawShadowText(graphics, "丢弃", promptX, textY, (byte) 20, 16777215, 5658198);
                DrawUtil.drawShadowText(graphics, discardName + "?", promptX, textY + rowHeight, (byte) 20, 16777215, 5658198);
                int answerX = Screen.screenWidth / 2 + 40;
                DrawUtil.drawShadowText(graphics, "是", answerX, textY + rowHeight * 2, (byte) 20, 16777215, 5658198);
                DrawUtil.drawShadowText(graphics, "否", answerX, textY + rowHeight * 3, (byte) 20, 16777215, 5658198);
                // The cursor sits beside yes for confirmIndex 0 and beside no for 1, matching
                // handleKey.
                graphics.drawImage(cursorImage, answerX - 5 - cursorImage.getWidth() + blinkFrame, 3 + textY + 2 * rowHeight + confirmIndex * rowHeight, 20);
            }
        }

        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
    }

    /** 计算所选物品与当前装备之间各项属性的差值 */
    private void updateSlots() {
        // Compares the item at currentIndex() - 1 in this tab's list with equip slot selectedTab,
        // and stat 0 adds 5 per level on both sides. For example, a candidate with base 20 at +1
        // (25) against an equipped base 12 at +3 (27) stores -2, drawn as a down arrow and 2. With
        // no item at that position, every delta becomes 0, so no arrows are drawn.
        if (currentIndex() - 1 < categoryIndexes[selectedTab].length) {
            for (int stat = 0; stat < slots.length; stat++) {
                int itemBonus = 0;
                int equippedBonus = 0;
                if (stat == 0) {
                    itemBonus = GameState.itemSlots[categoryIndexes[selectedTab][currentIndex() - 1]][1] * 5;
                    equippedBonus = GameState.getEquipSlots()[selectedTab][1] * 5;
                }

                slots[stat].first = itemCatalog.getStat(GameState.itemSlots[categoryIndexes[selectedTab][currentIndex() - 1]][0], itemCatalog.strengthColumn + stat) + itemBonus - (itemCatalog.getStat(GameState.getEquipSlots()[selectedTab][0], itemCatalog.strengthColumn + stat) + equippedBonus);
            }
        } else {
            for (int stat = 0; stat < slots.length; stat++) {
                slots[stat].first = 0;
            }
        }

    }

    /**
     * Acts only after the slide-in. Codes 0, 9 and 17 confirm, 1 and 6 move up, 2 and 12 move
     * down, and 18 goes back; while the discard prompt is open it takes every key. Moving through
     * the item list is handled by moveSelection instead.
     */
    public final void handleKey(int gameCode) {
        if (opened) {
            if (confirmDiscard) {
                switch (gameCode) {
                    case 0:
                    case 9:
                    case 17:
                        if (confirmIndex == 0) {
                            // Clearing both id and level empties the inventory entry. compactItems
                            // runs next, then categoryIndexes is rebuilt from the new positions,
                            // followed by labels and totals.
                            GameState.itemSlots[categoryIndexes[selectedTab][currentIndex() - 1]][0] = 0;
                            GameState.itemSlots[categoryIndexes[selectedTab][currentIndex() - 1]][1] = 0;
                            GameState.compactItems();
                            buildIndexes();
                            refreshLabels(-1);
                            computeTotals();
                            // The list just lost one entry, so the window steps back one row and
                            // the cursor is clamped into the shorter list, or to 0 when it is
                            // empty.
                            --firstRow;
                            if (firstRow < 0) {
                                firstRow = 0;
                            }

                            if (selectedRow > itemNames[selectedTab].length - 1) {
                                selectedRow = itemNames[selectedTab].length - 1;
                            }

                            if (selectedRow < 0) {
                                selectedRow = 0;
                            }

                            updateSlots();
                        }

                        // Either answer closes both the prompt and the action menu.
                        confirmDiscard = false;
                        actionMenu = false;
                        actionIndex = 0;
                        confirmIndex = 0;
                        return;
                    case 1:
                    case 6:
                        --confirmIndex;
                        if (confirmIndex < 0) {
                            confirmIndex = 1;
                        }
                        break;
                    case 2:
                    case 12:
                        ++confirmIndex;
                        if (confirmIndex > 1) {
                            confirmIndex = 0;
                        }
                        break;
                    // Back leaves only the prompt; the action menu stays open.
                    case 18:
                        confirmDiscard = false;
                        confirmIndex = 0;
                        break;
                    default:
                        break;
                }
                return;
            }

            switch (gameCode) {
                case 0:
                case 9:
                case 17:
                    // The first confirm moves focus into this tab's held-item list at the top row.
                    if (!itemSelected) {
                        itemSelected = true;
                        selectedRow = 0;
                        scrollDelay = 0;
                        textScroll = 0;
                        updateSlots();
                        return;
                    }

                    if (!actionMenu) {
                        // The action menu opens only when this tab has items.
                        if (categoryIndexes[selectedTab].length != 0) {
                            actionMenu = true;
                        }
                        return;
                    }

                    switch (actionIndex) {
                        case 0:
                            if (categoryIndexes[selectedTab].length != 0) {
                                int[] previous;
                                (previous = new int[2])[0] = GameState.getEquipSlots()[selectedTab][0];
                                previous[1] = GameState.getEquipSlots()[selectedTab][1];
                                GameState.setEquipSlot(selectedTab, GameState.itemSlots[categoryIndexes[selectedTab][currentIndex() - 1]][0], GameState.itemSlots[categoryIndexes[selectedTab][currentIndex() - 1]][1]);
                                GameState.setItemSlot(categoryIndexes[selectedTab][currentIndex() - 1], previous[0], previous[1]);
                                actionMenu = false;
                                refreshLabels(selectedTab);
                                computeTotals();
                                updateSlots();
                            }
                            break;
                        case 1:
                            if (!confirmDiscard) {
                                // Opens the yes/no prompt without closing the action menu; the
                                // confirm branch above closes both.
                                confirmDiscard = true;
                                discardName = itemCatalog.getName(GameState.itemSlots[categoryIndexes[selectedTab][currentIndex() - 1]][0]);
                            }
                    }
                    break;
                case 1:
                case 6:
                    if (!itemSelected) {
                        // On the equip rows, up and down cycle selectedTab through 0, 1 and 2 and
                        // relabel that tab, which also fills its item list the first time.
                        --selectedTab;
                        if (selectedTab < 0) {
                            selectedTab = 2;
                        }

                        refreshLabels(selectedTab);
                        scrollDelay = 0;
                        textScroll = 0;
                        return;
                    }

                    if (actionMenu) {
                        // In the action menu, up and down toggle between the two entries.
                        --actionIndex;
                        if (actionIndex < 0) {
                            actionIndex = 1;
                        }
                    }
                    break;
                case 2:
                case 12:
                    if (!itemSelected) {
                        ++selectedTab;
                        if (selectedTab > 2) {
                            selectedTab = 0;
                        }

                        refreshLabels(selectedTab);
                        scrollDelay = 0;
                        textScroll = 0;
                        return;
                    }

                    if (actionMenu) {
                        ++actionIndex;
                        if (actionIndex > 1) {
                            actionIndex = 0;
                        }
                    }
                    break;
                case 18:
                    // Back from the equip rows starts the slide-out, and from the action menu it
                    // closes the menu. From the item list it returns focus to the equip rows with
                    // the window reset to the top.
                    if (!itemSelected) {
                        if (!exitRequested) {
                            exitRequested = true;
                        }
                    } else {
                        if (actionMenu) {
                            actionMenu = false;
                            actionIndex = 0;
                            return;
                        }

                        firstRow = 0;
                        selectedRow = 0;
                        itemSelected = false;
                    }
            }
        }
    }

    /**
     * Moves the cursor in the held-item list for up codes 1 and 6 and down codes 2 and 12, only
     * while the list has focus and no action menu is open. The cursor stays inside the visible
     * window, and firstRow scrolls the window when the cursor reaches an edge.
     */
    public final void moveSelection(int gameCode) {
        switch (gameCode) {
            case 1:
            case 6:
                if (itemSelected && !actionMenu) {
                    int previousIndex = currentIndex() - 1;
                    // On the top window row, moving up scrolls the list by lowering firstRow,
                    // stopping at 0.
                    --selectedRow;
                    if (selectedRow < 0) {
                        selectedRow = 0;
                        --firstRow;
                        if (firstRow < 0) {
                            firstRow = 0;
                        }
                    }

                    // Deltas and the text scroll are refreshed only if the selected item actually
                    // changed.
                    if (previousIndex != currentIndex() - 1) {
                        scrollDelay = 0;
                        textScroll = 0;
                        updateSlots();
                    }
                    return;
                }
                break;
            case 2:
            case 12:
                if (itemSelected && !actionMenu) {
                    int previousIndex = currentIndex() - 1;
                    ++selectedRow;
                    scrollDelay = 0;
                    textScroll = 0;
                    // In a list shorter than the window, the cursor stops on the last item.
                    if (selectedRow > itemNames[selectedTab].length - 1) {
                        selectedRow = itemNames[selectedTab].length - 1;
                        if (selectedRow < 0) {
                            selectedRow = 0;
                        }
                    } else if (selectedRow > visibleRows - 1) {
                        selectedRow = visibleRows - 1;
                        ++firstRow;
                        if (firstRow > itemNames[selectedTab].length - 1 - selectedRow) {
                            firstRow = itemNames[selectedTab].length - 1 - selectedRow;
                            if (itemNames[selectedTab].length == 0) {
                                firstRow = 0;
                            } else {
                                updateSlots();
                            }
                        }
                    }

                    // Deltas are recomputed on every down move while the list is not empty.
                    if (itemNames[selectedTab].length != 0) {
                        updateSlots();
                    }

                    if (previousIndex != currentIndex() - 1) {
                        scrollDelay = 0;
                        textScroll = 0;
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Drops every image reference and asks for garbage collection; render dereferences these
     * images, so it must not be called afterwards.
     */
    public final void releaseImages() {
        frameImage = null;
        kindIcons = null;
        stateIcons = null;
        cursorImage = null;
        digitImage = null;
        selectArrowImage = null;
        System.gc();
    }
}
