/*
 * Draws and runs a sliding panel for learning, upgrading and equipping skills (category 0) and
 * strategies (category 1), paid for with the points held by GameState. The owner must call render
 * each frame and pass key presses to handleKey; the two share the selection, the confirm/edit mode
 * flags and the scroll counters. The panel slides up from the bottom of the screen until it
 * reaches topOffset, and slides back down after a close key. It sets the public finished flag once
 * it is fully off screen again. Levels run from 0 (not learned) to 10 (maximum).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkillPanel {
   private String[] skillNames = new String[]{"龙翔"};
   private String[] strategyNames = new String[]{"雷狱", "天怒", "屠戮", "龙炮"};
   /**
    * Base upgrade prices: row 0 is indexed like rangeLevels and is used by getBasicCost, row 1
    * like costLevels and is used by getStrategyCost.
    */
   private static int[][] upgradeCosts = new int[][]{{45, 50, 55}, {40, 25, 55, 50}};
   /**
    * Indexed as [category][selected]; the length of each row is also what up/down navigation wraps
    * around.
    */
   private String[][] descriptions = new String[][]{{"宛如黄龙出山，在天空飞翔，将周围的敌人如灰尘一般击飞."}, {"从天而降的落雷,将整个战场变成地狱.", "恢复人物生命值.", "一定时间内无双槽不减.", "后方的几十门龙袍一齐发射,将目标变成一片焦土."}};
   private Image frameImage;
   private Image featherImage;
   private boolean opened;
   private int panelY;
   private int slideSpeed;
   private int topOffset;
   private boolean closing;
   public boolean finished;
   private int maxRows;
   private int category;
   private int featherFrame;
   private int textScroll;
   private int textDelay;
   private int selected;
   private boolean confirming;
   private int detailRow;
   private boolean editing;
   private int nameScroll;
   private int nameDelay;

   public SkillPanel(int topOffset) {
      this.panelY = Screen.screenHeight;
      this.topOffset = topOffset;
      this.frameImage = DrawUtil.loadImage("/other/Frame/frame1.png");
      this.featherImage = DrawUtil.loadImage("/other/drawitem/yumao0.png");
      // Number of list rows that fit below topOffset, after 42 pixels of margins. For example,
      // screen height 320, topOffset 40 and lineHeight 16 give (320-40-42)/18 = 13 rows.
      this.maxRows = (Screen.screenHeight - this.topOffset - 22 - 20) / (DrawUtil.lineHeight + 2);
   }

   /**
    * Also advances the per-frame animations: the slide, the description ticker, the feather jitter
    * and the next-level ticker. Calling it more or less often changes their speed.
    */
   public final void render(Graphics g) {
      if (!this.opened) {
         // slideSpeed starts at 0 and grows by 10 each frame, so the panel accelerates upward: it
         // moves 0, 10, 20, ... pixels until it is clamped at topOffset.
         this.panelY -= this.slideSpeed;
         this.slideSpeed += 10;
         if (this.panelY <= this.topOffset) {
            // Resetting to 5 gives the closing slide below a small initial speed, which then
            // accelerates by 10 per frame.
            this.slideSpeed = 5;
            this.panelY = this.topOffset;
            this.opened = true;
         }
      }

      if (this.closing) {
         this.panelY += this.slideSpeed;
         this.slideSpeed += 10;
         if (this.panelY >= Screen.screenHeight) {
            this.panelY = Screen.screenHeight;
            this.finished = true;
         }
      }

      // This frame's y is measured from screenHeight - panelY, so it moves opposite to the two
      // half-width frames drawn below it, which track panelY directly.
      DrawUtil.drawFrame(g, this.frameImage, 0, Screen.screenHeight - this.topOffset - this.panelY, Screen.screenWidth, Screen.screenHeight - this.panelY, true);
      DrawUtil.drawFrame(g, this.frameImage, 0, this.panelY, Screen.screenWidth / 2, this.panelY + (Screen.screenHeight - this.topOffset), true);
      DrawUtil.drawFrame(g, this.frameImage, Screen.screenWidth / 2, this.panelY, Screen.screenWidth, this.panelY + (Screen.screenHeight - this.topOffset), true);
      DrawUtil.drawShadowText(g, "(左右键切换武技/计策)", Screen.screenWidth / 2, Screen.screenHeight - 100 - 60 - this.panelY + DrawUtil.lineHeight + 5, (byte)17, 16777215, 0);
      DrawUtil.drawShadowText(g, "技能点:" + GameState.getPoints(), Screen.screenWidth / 2, Screen.screenHeight - 100 - 40 - this.panelY + DrawUtil.lineHeight + 5, (byte)17, 16777215, 0);
      if (this.category == 0) {
         DrawUtil.drawShadowText(g, "等级:" + GameState.rangeLevels[this.selected], 30, Screen.screenHeight - 100 - 20 - this.panelY + DrawUtil.lineHeight + 5, (byte)20, 16777215, 0);
      } else if (this.category == 1) {
         DrawUtil.drawShadowText(g, "等级:" + GameState.costLevels[this.selected], 30, Screen.screenHeight - 100 - 20 - this.panelY + DrawUtil.lineHeight + 5, (byte)20, 16777215, 0);
      }

      DrawUtil.drawShadowText(g, "技能说明", 30, Screen.screenHeight - 100 - this.panelY + DrawUtil.lineHeight + 5, (byte)20, 16777215, 0);
      // The clip restricts the scrolling description to a 20-pixel strip starting at x=30, so the
      // text that scrolls off the left is hidden.
      g.setClip(30, Screen.screenHeight - 100 + 20 - this.panelY + DrawUtil.lineHeight + 5, Screen.screenWidth - 30 - DrawUtil.wideCharWidth, 20);
      DrawUtil.drawShadowText(g, this.descriptions[this.category][this.selected], 30 + 20 + this.textScroll, Screen.screenHeight - 100 + 20 - this.panelY + DrawUtil.lineHeight + 5, (byte)20, 16777215, 0);
      // Scroll the description as a ticker after a short delay
      if (this.textDelay > 30) {
         this.textScroll -= 2;
         // The text width is estimated as character count times wideCharWidth. Once the right end
         // passes x=30, the text restarts from the right edge. For example, 20 characters at width
         // 12 wrap when 50 + textScroll + 240 < 30, which is when textScroll falls below -260.
         if (30 + 20 + this.textScroll + this.descriptions[this.category][this.selected].length() * DrawUtil.wideCharWidth < 30) {
            this.textScroll = Screen.screenWidth - 20;
         }
      } else {
         ++this.textDelay;
      }

      // Restores the full-screen clip before the feathers and the list, which would otherwise be
      // cut to the text strip.
      g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
      // featherFrame cycles 0, 1, 2 and is used as a pixel offset, so the mirrored left feather
      // and the plain right feather jitter by up to 2 pixels.
      DirectImageRenderer.drawTransformed(g, this.featherImage, this.featherFrame, Screen.screenHeight - 100 + 4 + 2 - this.panelY, 20, 1);
      g.drawImage(this.featherImage, Screen.screenWidth - this.featherImage.getWidth() - this.featherFrame, Screen.screenHeight - 100 + 4 + 2 - this.panelY, 20);
      ++this.featherFrame;
      if (this.featherFrame > 2) {
         this.featherFrame = 0;
      }

      this.drawSkillList(g);
      int startX = Screen.screenWidth / 2 + 10;
      int startY = DrawUtil.lineHeight + 2;
      // Outside the confirm menu, the stats column is shown only for a learned entry (level above
      // 0) of the current category. Otherwise the method returns right after the list.
      if (!this.confirming) {
         if (this.category != 0 || GameState.rangeLevels[this.selected] <= 0) {
            if (this.category != 1 || GameState.costLevels[this.selected] <= 0) {
               return;
            }
         }

         switch(this.category) {
         case 0:
            DrawUtil.drawShadowText(g, "基础伤害:", startX, 55 + this.panelY + startY, (byte)36, 16777215, 0);
            DrawUtil.drawShadowText(g, String.valueOf(GameState.getRange(this.selected)), startX + 30, 75 + this.panelY + startY, (byte)36, 16777215, 0);
            // At level 10 the entry is maxed, so "---" replaces the upgrade cost and no next-level
            // gain is shown.
            if (GameState.rangeLevels[this.selected] >= 10) {
               DrawUtil.drawShadowText(g, "---", startX + 30, 95 + this.panelY + startY * 2, (byte)36, 16777215, 0);
            } else {
               // Clips the next-level ticker to the right column, ending wideCharWidth plus 5
               // pixels short of the screen edge.
               g.setClip(startX, 55, Screen.screenWidth - startX - 5 - DrawUtil.wideCharWidth, Screen.screenHeight);
               DrawUtil.drawShadowText(g, "下一级伤害增加" + GameState.getRangeGain(this.selected), startX + this.nameScroll, 55 + this.panelY, (byte)36, 16777215, 0);
               g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
               // Uses the same delay-then-scroll scheme as the description ticker, but with
               // nameScroll and nameDelay. Those two are reset on selection change, not on
               // category change.
               if (this.nameDelay > 30) {
                  this.nameScroll -= 2;
                  if (startX + this.nameScroll + ("下一级伤害增加" + GameState.getRangeGain(this.selected)).length() * DrawUtil.wideCharWidth < startX) {
                     this.nameScroll = Screen.screenWidth - 5 - DrawUtil.wideCharWidth - startX;
                  }
               } else {
                  ++this.nameDelay;
               }

               // getBasicCost reads the current level, so this shows the price of going from this
               // level to the next.
               DrawUtil.drawShadowText(g, String.valueOf(getBasicCost(this.selected)), startX + 30, 95 + this.panelY + startY * 2, (byte)36, 16777215, 0);
            }
            break;
         case 1:
            switch(this.selected) {
            case 1:
               DrawUtil.drawShadowText(g, "恢复生命:", startX, 55 + this.panelY + startY, (byte)36, 16777215, 0);
               DrawUtil.drawShadowText(g, String.valueOf(GameState.getCost(this.selected)) + "%", startX + 30, 75 + this.panelY + startY, (byte)36, 16777215, 0);
               break;
            case 2:
               DrawUtil.drawShadowText(g, "持续时间:", startX, 55 + this.panelY + startY, (byte)36, 16777215, 0);
               // The stored value is divided by 25 and shown as whole seconds. Integer division
               // drops the remainder, so 60 displays as 2.
               DrawUtil.drawShadowText(g, String.valueOf(GameState.getCost(this.selected) / 25) + "秒", startX + 30, 75 + this.panelY + startY, (byte)36, 16777215, 0);
               break;
            case 0:
            case 3:
               DrawUtil.drawShadowText(g, "基础伤害:", startX, 55 + this.panelY + startY, (byte)36, 16777215, 0);
               DrawUtil.drawShadowText(g, String.valueOf(GameState.getCost(this.selected)), startX + 30, 75 + this.panelY + startY, (byte)36, 16777215, 0);
            }

            // Each strategy index chooses its own wording for the gain, but all of them share the
            // nameScroll/nameDelay ticker and the level-10 cap.
            if (GameState.costLevels[this.selected] >= 10) {
               DrawUtil.drawShadowText(g, "---", startX + 30, 95 + this.panelY + startY * 2, (byte)36, 16777215, 0);
            } else {
               g.setClip(startX, 55, Screen.screenWidth - startX - 5 - DrawUtil.wideCharWidth, Screen.screenHeight);
               switch(this.selected) {
               case 1:
                  DrawUtil.drawShadowText(g, "下一级提升恢复生命" + GameState.getCostGain(this.selected) + "%", startX + this.nameScroll, 55 + this.panelY, (byte)36, 16777215, 0);
                  if (this.nameDelay > 30) {
                     this.nameScroll -= 2;
                     if (startX + this.nameScroll + ("下一级提升恢复生命" + GameState.getCostGain(this.selected) + "%").length() * DrawUtil.wideCharWidth < startX) {
                        this.nameScroll = Screen.screenWidth - 5 - DrawUtil.wideCharWidth - startX;
                     }
                  } else {
                     ++this.nameDelay;
                  }
                  break;
               case 2:
                  DrawUtil.drawShadowText(g, "下一级持续时间增加" + GameState.getCostGain(this.selected) + "秒", startX + this.nameScroll, 55 + this.panelY, (byte)36, 16777215, 0);
                  if (this.nameDelay > 30) {
                     this.nameScroll -= 2;
                     if (startX + this.nameScroll + ("下一级持续时间增加" + GameState.getCostGain(this.selected) + "秒").length() * DrawUtil.wideCharWidth < startX) {
                        this.nameScroll = Screen.screenWidth - 5 - DrawUtil.wideCharWidth - startX;
                     }
                  } else {
                     ++this.nameDelay;
                  }
                  break;
               case 0:
               case 3:
                  DrawUtil.drawShadowText(g, "下一级伤害增加" + GameState.getCostGain(this.selected), startX + this.nameScroll, 55 + this.panelY, (byte)36, 16777215, 0);
                  if (this.nameDelay > 30) {
                     this.nameScroll -= 2;
                     if (startX + this.nameScroll + ("下一级伤害增加" + GameState.getCostGain(this.selected)).length() * DrawUtil.wideCharWidth < startX) {
                        this.nameScroll = Screen.screenWidth - 5 - DrawUtil.wideCharWidth - startX;
                     }
                  } else {
                     ++this.nameDelay;
                  }
               }

               g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
               DrawUtil.drawShadowText(g, String.valueOf(getStrategyCost(this.selected)), startX + 30, 95 + this.panelY + startY * 2, (byte)36, 16777215, 0);
            }
         }

         DrawUtil.drawShadowText(g, "升级所需点:", startX, 95 + this.panelY + startY, (byte)36, 16777215, 0);
      } else {
         // In confirm mode the right column becomes a two-row menu, upgrade (row 0) and settings
         // (row 1), with the feather marking detailRow. In editing mode it becomes a
         // current-versus-replacement view instead.
         if (!this.editing) {
            // Grey out the upgrade option unless the skill is learned and below the max level
            int color = 5658198;
            // The upgrade row is grey for a level-0 or level-10 entry. The confirm key on row 0
            // does nothing in those cases, because handleKey requires a level below 10.
            if (this.category == 0 && GameState.rangeLevels[this.selected] > 0 && GameState.rangeLevels[this.selected] < 10 || this.category == 1 && GameState.costLevels[this.selected] > 0 && GameState.costLevels[this.selected] < 10) {
               color = 16777215;
            }

            DrawUtil.drawShadowText(g, "升级", startX + 40, 55 + this.panelY + startY, (byte)36, color, 0);
            DrawUtil.drawShadowText(g, "设置", startX + 40, 55 + this.panelY + startY * 2, (byte)36, 16777215, 0);
            g.drawImage(this.featherImage, startX + 40 - this.featherImage.getWidth() - this.featherFrame, 55 + this.panelY + 5 + this.detailRow * startY, 20);
         } else if (this.editing) {
            if (this.category == 0) {
               DrawUtil.drawShadowText(g, "当前武技:", startX, 55 + this.panelY + startY - 25, (byte)36, 16777215, 0);
               // loadout[0] and loadout[1] hold the equipped skill and strategy as indexes into the
               // name arrays.
               DrawUtil.drawShadowText(g, this.skillNames[GameState.loadout[0]], startX + 40, 55 + startY - 25 + this.panelY + startY, (byte)36, 16777215, 0);
               DrawUtil.drawShadowText(g, "替换为:", startX, 55 + this.panelY + startY * 3 - 25, (byte)36, 16777215, 0);
               DrawUtil.drawShadowText(g, this.skillNames[this.selected], startX + 40, 55 + startY * 4 - 25 + this.panelY, (byte)36, 16777215, 0);
            } else if (this.category == 1) {
               DrawUtil.drawShadowText(g, "当前计策:", startX, 55 + this.panelY - 25 + startY, (byte)36, 16777215, 0);
               DrawUtil.drawShadowText(g, this.strategyNames[GameState.loadout[1]], startX + 40, 55 + startY - 25 + this.panelY + startY, (byte)36, 16777215, 0);
               DrawUtil.drawShadowText(g, "替换为:", startX, 55 + this.panelY + startY * 3 - 25, (byte)36, 16777215, 0);
               DrawUtil.drawShadowText(g, this.strategyNames[this.selected], startX + 40, 55 + startY * 4 - 25 + this.panelY, (byte)36, 16777215, 0);
            }
         }
      }

   }

   /**
    * Lists up to maxRows entries starting at index 0, one per row. Entries beyond the category's
    * array are skipped, and unlearned ones (level 0) are drawn as a grey placeholder.
    */
   private void drawSkillList(Graphics g) {
      int startY = DrawUtil.lineHeight + 2;
      g.setColor(8719360);
      // A 3-pixel highlight bar is drawn under the selected row, using selected % maxRows to pick
      // the row.
      g.fillRect(30, 33 + this.panelY + startY * (this.selected % this.maxRows + 1), 60, 3);

      for(int i = 0; i < this.maxRows; ++i) {
         int index = i + 0;
         if (this.category == 0) {
            if (index < this.skillNames.length) {
               if (GameState.rangeLevels[index] > 0) {
                  DrawUtil.drawShadowText(g, this.skillNames[index], 30, 38 + this.panelY + startY * (i % this.maxRows + 1), (byte)36, 16777215, 0);
               } else {
                  DrawUtil.drawShadowText(g, "????????", 30, 38 + this.panelY + startY * (i % this.maxRows + 1), (byte)36, 5658198, 0);
               }
            }
         } else if (this.category == 1 && index < this.strategyNames.length) {
            if (GameState.costLevels[index] > 0) {
               DrawUtil.drawShadowText(g, this.strategyNames[index], 30, 38 + this.panelY + startY * (i % this.maxRows + 1), (byte)36, 16777215, 0);
            } else {
               DrawUtil.drawShadowText(g, "????????", 30, 38 + this.panelY + startY * (i % this.maxRows + 1), (byte)36, 5658198, 0);
            }
         }
      }

      if (!this.confirming) {
         // The left-hand pointer uses selected directly (no modulo) and is hidden while the
         // confirm menu owns the feather.
         g.drawImage(this.featherImage, 20 - this.featherImage.getWidth() - this.featherFrame, 38 + this.panelY + 5 + this.selected * startY, 20);
      }

   }

   /**
    * Works as a small state machine. Editing takes precedence over confirming, which takes
    * precedence over list navigation. Key 18 steps back one level each time: from editing, then
    * out of the confirm menu, then it starts closing.
    */
   public final void handleKey(int keyCode) {
      if (this.editing) {
         switch(keyCode) {
         case 0:
         case 9:
         case 17:
            // Falls through to the next case on purpose. A confirm key equips the selection into
            // loadout[category] and then leaves editing, while key 18 only leaves editing.
            GameState.loadout[this.category] = this.selected;
         case 18:
            this.editing = false;
         }
      } else {
         switch(keyCode) {
         case 0:
         case 9:
         case 17:
            // The first confirm on a learned entry just opens the menu and does not upgrade it.
            // Confirm on an unlearned entry does nothing.
            if (!this.confirming && (this.category == 0 && GameState.rangeLevels[this.selected] > 0 || this.category == 1 && GameState.costLevels[this.selected] > 0)) {
               this.confirming = true;
               break;
            }

            if (this.confirming) {
               if (this.detailRow == 0) {
                  boolean flag = false;
                  switch(this.category) {
                  case 0:
                     // The price is read before the level is raised, so the player pays the cost
                     // shown for the current level. For example, skill 0 at level 2 costs (45-5)*3
                     // = 120 points.
                     if (GameState.rangeLevels[this.selected] < 10 && GameState.getPoints() >= getBasicCost(this.selected)) {
                        GameState.addPoints(-getBasicCost(this.selected));
                        flag = true;
                        GameState.rangeLevels[this.selected]++;
                     }
                     break;
                  case 1:
                     if (GameState.costLevels[this.selected] < 10 && GameState.getPoints() >= getStrategyCost(this.selected)) {
                        GameState.addPoints(-getStrategyCost(this.selected));
                        flag = true;
                        GameState.costLevels[this.selected]++;
                     }
                  }

                  // The menu closes only after a successful purchase. When points are short or the
                  // level is 10, it stays open and nothing changes.
                  if (flag) {
                     this.confirming = false;
                  }
                  break;
               }

               // Row 1 switches to the loadout editor. confirming stays true, so cancelling from
               // editing returns to this menu.
               if (this.detailRow == 1 && !this.editing) {
                  this.editing = true;
               }
            }
            break;
         case 1:
         case 6:
            if (!this.confirming) {
               // Up in the list wraps from the first entry to the last. Inside the menu, up and
               // down toggle detailRow between 0 and 1.
               --this.selected;
               if (this.selected < 0) {
                  this.selected = this.descriptions[this.category].length - 1;
               }

               this.nameScroll = 0;
               this.nameDelay = 0;
            } else {
               --this.detailRow;
               if (this.detailRow < 0) {
                  this.detailRow = 1;
               }
            }
            break;
         case 2:
         case 12:
            if (!this.confirming) {
               ++this.selected;
               if (this.selected > this.descriptions[this.category].length - 1) {
                  this.selected = 0;
               }

               this.nameScroll = 0;
               this.nameDelay = 0;
            } else {
               ++this.detailRow;
               if (this.detailRow > 1) {
                  this.detailRow = 0;
               }
            }
            break;
         case 18:
            if (!this.confirming) {
               this.closing = true;
            } else {
               // Backing out of the menu resets it to the upgrade row, so the next opening starts
               // there.
               this.detailRow = 0;
               this.confirming = false;
            }
            break;
         case 3:
         case 4:
         case 8:
         case 10:
            // Switching category is blocked while the menu is open. It cycles 0 → 1 → 0 and resets
            // the selection and the description ticker, so the new category's row 0 is selected.
            if (!this.confirming) {
               ++this.category;
               if (this.category > 1) {
                  this.category = 0;
               }

               this.selected = 0;
               this.textScroll = 0;
               this.textDelay = 0;
            }
         }

      }
   }

   // Level 1 uses the base cost; higher levels scale with the current level
   private static int getBasicCost(int index) {
      if (GameState.rangeLevels[index] == 1) {
         return upgradeCosts[0][index];
      } else {
         return (upgradeCosts[0][index] - 5) * (GameState.rangeLevels[index] + 1);
      }
   }

   /**
    * Uses the same pricing as getBasicCost, applied to strategy levels and row 1 of upgradeCosts.
    * For example, index 1 (base 25) at level 3 costs (25-5)*4 = 80.
    */
   private static int getStrategyCost(int index) {
      if (GameState.costLevels[index] == 1) {
         return upgradeCosts[1][index];
      } else {
         return (upgradeCosts[1][index] - 5) * (GameState.costLevels[index] + 1);
      }
   }
}
