/*
 * Runs a sliding forge panel where the player puts a weapon and up to two materials into three
 * slots, sees a computed success rate, and on confirm watches a progress bar before a success,
 * failure or material-error popup appears. paint advances the slide, the forging progress and the
 * cursor blink by one step per call, so all timing depends on how often it is called. onKeyPressed
 * moves the selection, fills slots from the list that loadItemList builds out of GameState for the
 * highlighted slot, and rolls the outcome. The outcome is written back to GameState only when the
 * popup is dismissed, using the inventory indices stored in slotData.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ForgeScreen {
    /**
     * Shown in the lower-left box while no item list is open; drawItemList wraps it into that
     * area.
     */
    private String hintText = "选择升级所需要的材料,失败武器将消失.";
    private String forgeButtonText = "开始铸造";
    /**
     * An empty string marks an unfilled slot; paint then skips the slot icon and shows a
     * placeholder label instead.
     */
    private String[] slotNames = {"", "", ""};  // 3 slot names
    private String[] ownedItemNames;             // owned items currently in inventory
    /**
     * One row per entry of ownedItemNames: column 0 is the inventory index, column 1 is the
     * weapon's upgrade level or the material's count, and column 2 (material lists only) is the
     * forge power read from ItemTable.
     */
    private int[][] ownedItemInfo;
    /**
     * Index -1 marks an empty slot. The weapon row has only two columns, so column 2 is written
     * for slots 1 and 2 only; the outcome code passes these indices straight to GameState.
     */
    private int[][] slotData = {{-1, 0}, {-1, 0, 0}, {-1, 0, 0}};  // weapon {index, level}, materials {index, -, stat}
    private ItemTable itemTable;
    private Image[] slotIcons;

    private Image  panelImage;          // frame border image
    private Image  cursorImage;         // yumao0 cursor
    private Image  slotFrameImage;      // proitem/frame
    private int[] slotLimits = {2, 1, 0};    // only its length is used, as the forging animation frame count
    private boolean slideInDone;
    /**
     * Starts at 0 and grows by 10 per frame while sliding, so the panel accelerates.
     */
    private int  slideSpeed;
    /**
     * Starting at the screen height puts the whole panel below the screen; every drawn y is offset
     * by this value.
     */
    private int   slideY = Screen.screenHeight;
    private boolean closing;
    public boolean closed;
    /**
     * Starts true so that the first list opened is rebuilt from GameState.
     */
    private boolean needRefresh = true;
    private int   animFrame = 0;

    /**
     * Percentage from 0 to 100, recomputed whenever a slot is filled and reset to 0 after a result
     * is dismissed.
     */
    private int successRate;
    private int  selectedSlot;              // currently highlighted slot (0-2, 3 = forge button)
    private int listCursor;                // cursor in owned items list
    private int  blinkFrame;
    private boolean selectingItem;          // true when selecting an item to fill slot
    private boolean forging;                // true during forging animation
    private int resultCode;                 // 0=success, 1=fail, 2=no weapon selected
    private boolean showResult;             // show result popup
    private int progress;                   // forging progress 0-50
    /**
     * Written by drawItemList on every paint; the down-key handler reads the last painted value.
     */
    private int visibleRows;                // how many item rows can display
    /**
     * Index of the first entry drawn; getListIndex adds listCursor to it.
     */
    private int scrollOffset;
    private Image mathImage;                // digit sprite

    /**
     * Builds the weapon list here because selectedSlot starts at 0.
     */
    public ForgeScreen() {
        this.panelImage = DrawUtil.loadImage("/other/Frame/frame1.png");
        this.slotFrameImage = DrawUtil.loadImage("/proitem/frame.png");
        this.cursorImage = DrawUtil.loadImage("/other/drawitem/yumao0.png");
        this.mathImage = DrawUtil.loadImage("/other/drawitem/math.png");
        this.slotIcons = new Image[2];
        this.slotIcons[0] = DrawUtil.loadImage("/other/drawitem/itemkind3.png");
        this.slotIcons[1] = DrawUtil.loadImage("/other/drawitem/itemkind6.png");
        this.itemTable = new ItemTable();
        this.loadItemList();
    }

    /**
     * One call is one frame: the slide, the forging progress and the cursor blink each step once
     * per call.
     */
    public final void paint(Graphics g) {
        // Slide-in trace on a 320-pixel screen: slideY goes 320, 310, 290, 260, 220, 170, 110, 40,
        // then -40, which is clamped to 0 on the ninth frame. The speed is reset to 5 to seed the
        // closing slide.
        if (!this.slideInDone) {
            this.slideY -= this.slideSpeed;
            this.slideSpeed += 10;
            if (this.slideY <= 0) {
                this.slideSpeed = 5;
                this.slideY = 0;
                this.slideInDone = true;
            }
        }
        // Moves the panel back down and sets closed once it is fully off screen; slideY is clamped
        // so later frames keep it there.
        if (this.closing) {
            this.slideY += this.slideSpeed;
            this.slideSpeed += 10;
            if (this.slideY >= Screen.screenHeight) {
                this.slideY = Screen.screenHeight;
                this.closed = true;
            }
        }
        // draw 3 frame sections
        DrawUtil.drawFrame(g, this.panelImage, 0, 30 + this.slideY, Screen.screenWidth,
                           Screen.screenHeight / 2 + this.slideY, true);
        // The frame above spans the upper half at full width; this one and the next split the
        // lower half into right and left boxes.
        DrawUtil.drawFrame(g, this.panelImage, Screen.screenWidth / 2, Screen.screenHeight / 2 + this.slideY,
                           Screen.screenWidth, Screen.screenHeight - 30 + this.slideY, true);
        DrawUtil.drawFrame(g, this.panelImage, 0, Screen.screenHeight / 2 + this.slideY,
                           Screen.screenWidth / 2, Screen.screenHeight - 30 + this.slideY, true);

        // draw 3 material slots
        int slotY = 40 + this.slideY;
        // Rows are one frame image tall plus a 5-pixel gap; row 3 of this grid holds the forge
        // button text, which is why selectedSlot 3 means the button.
        int slotSpacing = this.slotFrameImage.getHeight() + 5;
        int i;
        for (i = 0; i < 3; ++i) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            g.drawImage(this.slotFrameImage, 35, slotY + i * slotSpacing, 20);
            // Slot 0 gets the weapon icon and slots 1 and 2 get the material icon, but only once
            // they are filled.
            if (!this.slotNames[i].equals("")) {
                switch (i) {
                    case 0: {
                        g.drawImage(this.slotIcons[0], 39, slotY + 4 + i * slotSpacing, 20);
                        break;
                    }
                    case 1: 
                    case 2: {
                        g.drawImage(this.slotIcons[1], 39, slotY + 4 + i * slotSpacing, 20);
                        break;
                    }
                }
            }
            // Unfilled slots show their role instead: weapon, material one, material two.
            String string = this.slotNames[i];
            if (this.slotNames[i].equals("")) {
                switch (i) {
                    case 0: {
                        string = "武器";
                        break;
                    }
                    case 1: {
                        string = "材料一";
                        break;
                    }
                    case 2: {
                        string = "材料二";
                        break;
                    }
                }
            }
            DrawUtil.drawShadowText(g, string, 40 + this.slotFrameImage.getWidth(), slotY + i * slotSpacing + this.slotFrameImage.getHeight() - 2, (byte) 36, 16777215, 0);
        }
        if (!this.selectingItem && !this.forging) {
            // The cursor is hidden while a list is open or forging runs; blinkFrame shifts it 0 to
            // 2 pixels to the right so it jiggles.
            g.drawImage(this.cursorImage, 40 + this.blinkFrame - this.cursorImage.getWidth() - 8, slotY + 5 + this.selectedSlot * slotSpacing, 20);
        }
        if (this.forging) {
            this.forgeButtonText = "铸造中";
        } else {
            this.forgeButtonText = "开始铸造";
        }
        // The button label switches to the "forging" text while the animation runs.
        DrawUtil.drawShadowText(g, this.forgeButtonText, 40, slotY - 2 + this.slotFrameImage.getHeight() + slotSpacing * 3, (byte) 36, 16769416, 0);

        // right side: success rate
        int infoY = Screen.screenHeight / 2 + 20 + this.slideY;
        int lineHeight = DrawUtil.lineHeight + 2;
        DrawUtil.drawShadowText(g, "成功率:", Screen.screenWidth / 2 + 20, infoY + lineHeight, (byte) 20, 16777215, 0);
        // The shift doubles lineHeight, so the percentage sits on the second line of the info box.
        DrawUtil.drawShadowText(g, this.successRate + "%", Screen.screenWidth / 2 + 50, infoY + (lineHeight << 1), (byte) 20, 16777215, 0);

        // draw owned item list
        this.drawItemList(g);

        // forge progress bar
        int barX = Screen.screenWidth - 52 - 48;
        int barY = 65 + this.slideY;
        int barPad = 5;
        barX += barPad;
        g.setColor(16777215);
        // The outline is 51 pixels wide, so a fill of up to 50 pixels fits inside its border.
        g.drawRect(barX, barY + 50 + barPad, 51, 5);
        g.setColor(44800);
        g.fillRect(barX + 1, barY + 50 + 1 + barPad, this.progress, 4);

        // Forging lasts 51 frames: progress counts up from 0, and once it passes 50 the bar
        // empties and the result popup opens. animFrame cycles through 1 and 2, bounded by the
        // length of slotLimits.
        if (this.forging) {
            ++this.animFrame;
            if (this.animFrame > this.slotLimits.length - 1) {
                this.animFrame = 1;
            }
            ++this.progress;
            if (this.progress > 50) {
                this.animFrame = 0;
                this.progress = 0;
                this.forging = false;
                this.showResult = true;
            }
        }

        // The popup stays up until onKeyPressed dismisses it and applies the outcome.
        if (this.showResult) {
            DrawUtil.drawFrame(g, this.panelImage, 0, Screen.screenHeight / 2 - 10, Screen.screenWidth, Screen.screenHeight / 2 + 20, true);
            Object object = null;
            // Code 2, set when no weapon is chosen, is reported as a material error.
            switch (this.resultCode) {
                case 0: {
                    object = "锻造成功";
                    break;
                }
                case 1: {
                    object = "锻造失败";
                    break;
                }
                case 2: {
                    object = "材料错误";
                    break;
                }
            }
            DrawUtil.drawShadowText(g, (String) object, Screen.screenWidth / 2, Screen.screenHeight / 2, (byte) 17, 16777215, 0);
        }

        // blinkFrame cycles through 0, 1 and 2.
        ++this.blinkFrame;
        if (this.blinkFrame > 2) {
            this.blinkFrame = 0;
        }
    }

    /**
     * Draws the lower-left box: either the list for the highlighted slot or the hint.
     */
    private void drawItemList(Graphics g) {
        int listY = Screen.screenHeight / 2 + 20 + this.slideY;
        int lineHeight = DrawUtil.lineHeight + 2;
        // Counts the rows that fit between listY and 30 pixels above the bottom. For example, a
        // 320-pixel screen, slideY 0 and a line height of 20 give (320 - 180 - 30) / 20 = 5 rows.
        this.visibleRows = (Screen.screenHeight - listY - 30) / lineHeight;
        // With no list open, the method skips to the wrapped hint text below.
        if (this.selectingItem) {
            // The list is rebuilt at most once per opening, because loadItemList also resets the
            // cursor and the scroll.
            if (this.needRefresh) {
                this.loadItemList();
                this.needRefresh = false;
            }
            DrawUtil.drawShadowText(g, "所持:", 18, listY + this.slideY - lineHeight + 4, (byte) 20, 16777215, 0);
            if (this.ownedItemNames.length != 0) {
                // Shows "position/total" with the digit sprite, for example "3/7".
                DrawUtil.drawDigits(g, this.mathImage, 58, listY + this.slideY + 3 + 4 - lineHeight, 7, 11, String.valueOf(this.getListIndex()) + "/" + String.valueOf(this.ownedItemNames.length));
            }
            for (int i = 0; i < this.visibleRows; ++i) {
                int itemIdx = this.scrollOffset + i;
                // Skips rows past the end of the list and entries that loadItemList left null.
                if (this.ownedItemNames == null || itemIdx >= this.ownedItemNames.length || this.ownedItemNames[itemIdx] == null) continue;
                DrawUtil.drawShadowText(g, this.ownedItemNames[itemIdx], 18, listY + i * lineHeight + lineHeight, (byte) 36, 16777215, 0);
                // The "X count" suffix is drawn only for material lists, where column 1 is a count
                // rather than a weapon level.
                if (this.selectedSlot == 0 || this.selectedSlot == this.slotNames.length || this.ownedItemInfo == null) continue;
                DrawUtil.drawShadowText(g, "X" + String.valueOf(this.ownedItemInfo[itemIdx][1]), 40 + this.slotFrameImage.getWidth() + 8, listY + i * lineHeight + this.slotFrameImage.getHeight() - 3, (byte) 36, 16777215, 0);
            }
            g.drawImage(this.cursorImage, 18 + this.blinkFrame - this.cursorImage.getWidth() - 8, listY + 5 + this.listCursor * lineHeight, 20);
            return;
        }
        // hint text
        TextWrapper.drawWrappedSpaced(g, this.hintText, Screen.screenWidth / 2 - 20, 10, listY + this.slideY, lineHeight, (byte) 20, 16777215, 0);
    }

    /**
     * Returns the cursor's 1-based list position, which callers use as "index - 1" into the list
     * arrays. For example, scrollOffset 6 and listCursor 3 in a 10-entry list give 10. A sum above
     * the length wraps back by one length, and an empty list gives 1.
     */
    private int getListIndex() {
        int idx = this.scrollOffset + this.listCursor + 1;
        if (idx > this.ownedItemNames.length) {
            idx -= this.ownedItemNames.length;
        }
        return idx;
    }

    /**
     * Rebuilds the list for selectedSlot and resets the cursor and scroll. ownedItemInfo[i][0] holds the
     * source slot index. Entries follow inventory order, because each entry must take a slot index
     * greater than the previous entry's.
     */
    private void loadItemList() {
        // Resetting here stops a cursor left over from another slot's list from pointing past the
        // new list's end.
        this.listCursor = 0;
        this.scrollOffset = 0;
        switch (this.selectedSlot) {
            case 0: {
                // weapons (item ids 100-199)
                this.ownedItemNames = new String[GameState.countPotions()];
                // Rows in the weapon list have two columns: inventory index and upgrade level.
                this.ownedItemInfo = new int[this.ownedItemNames.length][2];
                for (int i = 0; i < this.ownedItemNames.length; ++i) {
                    for (int j = 0; j < GameState.itemSlots.length; ++j) {
                        if (GameState.itemSlots[j][0] < 100 || GameState.itemSlots[j][0] >= 200) continue;
                        if (i != 0 && (i <= 0 || j <= this.ownedItemInfo[i - 1][0])) continue;
                        this.ownedItemInfo[i][0] = j;
                        this.ownedItemInfo[i][1] = GameState.itemSlots[j][1];
                        // A level-0 weapon shows its plain name; otherwise "+level" is appended,
                        // the same label a successful forge builds.
                        if (GameState.itemSlots[j][1] == 0) {
                            this.ownedItemNames[i] = this.itemTable.getName(GameState.itemSlots[j][0]);
                        } else {
                            this.ownedItemNames[i] = this.itemTable.getName(GameState.itemSlots[j][0]) + "+" + GameState.itemSlots[j][1];
                        }
                        break;
                    }
                }
                break;
            }
            case 1: {
                // materials (item ids 600-699)
                this.ownedItemNames = new String[GameState.countSpells()];
                // Material rows have three columns: stock index, count (shown as the X suffix) and
                // forge power.
                this.ownedItemInfo = new int[this.ownedItemNames.length][3];
                for (int i = 0; i < this.ownedItemNames.length; ++i) {
                    for (int j = 0; j < GameState.spellSlots.length; ++j) {
                        if (GameState.spellSlots[j][0] < 600 || GameState.spellSlots[j][0] >= 700) continue;
                        if (i != 0 && (i <= 0 || j <= this.ownedItemInfo[i - 1][0])) continue;
                        this.ownedItemInfo[i][0] = j;
                        this.ownedItemInfo[i][1] = GameState.spellSlots[j][1];
                        // Forge power reaches the success-rate formula through slotData column 2.
                        this.ownedItemInfo[i][2] = this.itemTable.getStat(GameState.spellSlots[j][0], this.itemTable.forgePowerColumn);
                        this.ownedItemNames[i] = this.itemTable.getName(GameState.spellSlots[j][0]);
                        break;
                    }
                }
                break;
            }
            case 2: {
                // materials (item ids 700 and up)
                this.ownedItemNames = new String[GameState.countRelics()];
                this.ownedItemInfo = new int[this.ownedItemNames.length][3];
                for (int i = 0; i < this.ownedItemNames.length; ++i) {
                    for (int j = 0; j < GameState.spellSlots.length; ++j) {
                        // Reads the same stock array as slot 1, but with the id range of 700 and
                        // up.
                        if (GameState.spellSlots[j][0] < 700) continue;
                        if (i != 0 && (i <= 0 || j <= this.ownedItemInfo[i - 1][0])) continue;
                        this.ownedItemInfo[i][0] = j;
                        this.ownedItemInfo[i][1] = GameState.spellSlots[j][1];
                        this.ownedItemInfo[i][2] = this.itemTable.getStat(GameState.spellSlots[j][0], this.itemTable.forgePowerColumn);
                        this.ownedItemNames[i] = this.itemTable.getName(GameState.spellSlots[j][0]);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * These codes match Screen.mapKey: 0, 9 and 17 are fire, key 5 and the left soft key; 1 and 6
     * move up; 2 and 12 move down; 18 is the right soft key. Other codes are ignored.
     */
    public final void onKeyPressed(int n) {
        // Input is ignored while the panel slides or forging runs, so a result cannot be dismissed
        // mid-animation.
        if (this.closing || !this.slideInDone || this.forging) {
            return;
        }
        // Any key dismisses the popup; the outcome is applied here rather than when forging
        // starts.
        if (this.showResult) {
            // dismiss result popup and apply the outcome
            this.showResult = false;
            // Nothing is consumed; the slots are only cleared.
            if (this.resultCode == 2) {
                // material error - clear all slots
                this.slotData = new int[][]{{-1, 0}, {-1, 0, 0}, {-1, 0, 0}};
                this.slotNames = new String[]{"", "", ""};
            } else if (this.resultCode == 1) {
                // fail - lose weapon and materials
                GameState.clearItemSlot(this.slotData[0][0]);
                GameState.compactItems();
                if (this.slotData[1][0] != -1) {
                    GameState.removeStock(this.slotData[1][0], 1);
                }
                if (this.slotData[2][0] != -1) {
                    GameState.removeStock(this.slotData[2][0], 1);
                }
                // Both materials are removed before compacting, so each stored index still refers
                // to the entry chosen earlier.
                GameState.compactStock();
                this.slotData = new int[][]{{-1, 0}, {-1, 0, 0}, {-1, 0, 0}};
                this.slotNames = new String[]{"", "", ""};
            } else if (this.resultCode == 0) {
                // success - upgrade weapon, consume materials
                this.slotData[0][1]++;
                GameState.itemSlots[this.slotData[0][0]][1]++;
                if (this.slotData[1][0] != -1) {
                    GameState.removeStock(this.slotData[1][0], 1);
                }
                if (this.slotData[2][0] != -1) {
                    GameState.removeStock(this.slotData[2][0], 1);
                }
                GameState.compactStock();
                // The weapon stays in slot 0 with its new level so it can be forged again with
                // fresh materials; needRefresh makes the next list show the new "+level" name.
                this.slotData = new int[][]{{this.slotData[0][0], this.slotData[0][1]}, {-1, 0, 0}, {-1, 0, 0}};
                this.slotNames[0] = this.itemTable.getName(GameState.itemSlots[this.slotData[0][0]][0]) + "+" + this.slotData[0][1];
                this.slotNames[1] = "";
                this.slotNames[2] = "";
                this.needRefresh = true;
            }
            this.successRate = 0;
        } else {
            switch (n) {
                case 0: case 9: case 17: {
                    // OK - select slot or start forge
                    if (!this.selectingItem) {
                        // Slots 0 to 2 open their item list; index 3, equal to slotNames.length,
                        // is the forge button.
                        if (this.selectedSlot != this.slotNames.length) {
                            this.selectingItem = true;
                            this.needRefresh = true;
                        } else {
                            // The outcome is decided here but applied only when the popup is later
                            // dismissed.
                            if (this.slotData[0][0] != -1) {
                                this.forging = true;
                                if (MathUtil.randomInt(0, 100) < this.successRate) {
                                    this.resultCode = 0;
                                } else {
                                    this.resultCode = 1;
                                }
                            } else {
                                // Without a weapon the error popup opens at once and skips the
                                // animation.
                                this.showResult = true;
                                this.resultCode = 2;
                            }
                        }
                    } else {
                        // selecting item from list
                        if (this.ownedItemNames == null || this.ownedItemNames.length == 0 || this.ownedItemNames[this.getListIndex() - 1] == null) {
                            // An empty list or a null entry clears this slot's name but leaves
                            // slotData and the open list as they are.
                            this.slotNames[this.selectedSlot] = "";
                        } else {
                            this.slotNames[this.selectedSlot] = this.ownedItemNames[this.getListIndex() - 1];
                            // Copies the inventory index plus the value that matters for this slot
                            // type: the level for the weapon, the forge power for a material.
                            this.slotData[this.selectedSlot][0] = this.ownedItemInfo[this.getListIndex() - 1][0];
                            if (this.selectedSlot != 0) {
                                this.slotData[this.selectedSlot][2] = this.ownedItemInfo[this.getListIndex() - 1][2];
                            } else {
                                this.slotData[this.selectedSlot][1] = this.ownedItemInfo[this.getListIndex() - 1][1];
                            }
                            // Material one's power is scaled against the weapon's sell price,
                            // raised 10% per level; material two's power adds flat points.
                            // Example: power 30, level 2 and price 50 give 30*100*100 / (120*50) =
                            // 50, and a second power of 10 makes 60. The total is capped at 100.
                            if (this.slotData[0][0] != -1) {
                                this.successRate = (this.slotData[1][0] == -1 ? 0 : this.slotData[1][2] * 100 * 100 / ((100 + this.slotData[0][1] * 10) * this.itemTable.getStat(GameState.itemSlots[this.slotData[0][0]][0], this.itemTable.sellPriceColumn))) + (this.slotData[2][0] == -1 ? 0 : this.slotData[2][2]);
                                if (this.successRate > 100) {
                                    this.successRate = 100;
                                }
                            } else {
                                this.successRate = 0;
                            }
                            // The list closes only after a real item was placed.
                            this.selectingItem = false;
                        }
                    }
                    break;
                }
                case 1: case 6: {
                    // up - navigate slots/list
                    if (!this.selectingItem) {
                        // Slot navigation wraps over four positions, 0 to 3, which include the
                        // button.
                        --this.selectedSlot;
                        if (this.selectedSlot < 0) {
                            this.selectedSlot = this.slotNames.length;
                        }
                    } else {
                        // At the top row the list scrolls back by one entry, down to offset 0.
                        --this.listCursor;
                        if (this.listCursor < 0) {
                            this.listCursor = 0;
                            --this.scrollOffset;
                            if (this.scrollOffset < 0) {
                                this.scrollOffset = 0;
                            }
                        }
                    }
                    break;
                }
                case 2: case 12: {
                    // down - navigate slots/list
                    if (!this.selectingItem) {
                        ++this.selectedSlot;
                        if (this.selectedSlot > this.slotNames.length) {
                            this.selectedSlot = 0;
                        }
                    } else {
                        ++this.listCursor;
                        // Clamps to the last entry; on an empty list the cursor stays at 0.
                        if (this.listCursor > this.ownedItemNames.length - 1) {
                            this.listCursor = this.ownedItemNames.length - 1;
                            if (this.listCursor < 0) {
                                this.listCursor = 0;
                            }
                        } else if (this.listCursor > this.visibleRows - 1) {
                            this.listCursor = this.visibleRows - 1;
                            ++this.scrollOffset;
                            if (this.scrollOffset > this.ownedItemNames.length - 1 - this.listCursor) {
                                this.scrollOffset = this.ownedItemNames.length - 1 - this.listCursor;
                                if (this.ownedItemNames.length == 0) {
                                    this.scrollOffset = 0;
                                }
                            }
                        }
                    }
                    break;
                }
                // Back first closes an open list, and starts the closing slide only when no list
                // is open.
                case 18: {
                    // back - cancel selection or close
                    if (this.selectingItem) {
                        this.selectingItem = false;
                    } else {
                        this.closing = true;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Drops image references and requests garbage collection; paint dereferences panelImage, so it
     * must not run afterwards.
     */
    public final void release() {
        this.panelImage = null;
        this.cursorImage = null;
        this.slotFrameImage = null;
        System.gc();
    }
}
