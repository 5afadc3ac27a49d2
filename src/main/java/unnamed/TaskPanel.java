/*
 * Quest dialog that slides up from the bottom, shows one quest and lets the player accept, abandon
 * or complete it. The constructor reads GameState.tiers[mode] for mode 0 or 1: slot 0 holds the
 * quest index and slot 1 a status of 0, 1 or 2, which selects the action offered. paint runs each
 * frame to animate, draw and scroll. keyPressed and keyReleased set flags that paint acts on, and
 * keyPressed writes the chosen action back into tiers. When the slide-out ends, paint sets the
 * public closed flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TaskPanel {
   private String bodyText;
   private String promptText;
   private String titleText;
   private QuestTable questTable;
   private Image frameImage;
   private Image arrowImage;
   private Image thumbImage;
   private int offsetY;
   private boolean closing;
   private boolean opened;
   private int speed;
   public boolean closed;
   private int mode;
   private boolean canAccept;
   private boolean canAbandon;
   private boolean canComplete;
   private boolean noTask;
   private int scrollY;
   private boolean scrollUp;
   private boolean scrollDown;
   private String leftLabel;
   private String rightLabel;
   private boolean showingResult;
   private int randomIndex;

   public TaskPanel(int mode) {
      // Starts one screen height below its resting place; paint pulls offsetY down to 0.
      this.offsetY = Screen.screenHeight;
      this.frameImage = DrawUtil.loadImage("/other/Frame/frame1.png");
      this.arrowImage = DrawUtil.loadImage("/other/drawitem/jiantou.png");
      this.thumbImage = DrawUtil.loadImage("/other/drawitem/tile.png");
      this.mode = mode;
      this.questTable = new QuestTable();
      switch (this.mode) {
      case 0:
         // main quests run in order until the list is exhausted
         if (GameState.tiers[0][0] >= this.questTable.battleTexts.length) {
            this.noTask = true;
            break;
         }
         if (GameState.tiers[0][1] == 0) {
            this.canAccept = true;
         } else if (GameState.tiers[0][1] == 1) {
            this.canAbandon = true;
         } else if (GameState.tiers[0][1] == 2) {
            this.canComplete = true;
         }
         this.bodyText = this.questTable.getText(this.mode, GameState.tiers[0][0], this.questTable.descriptionColumn);
         this.titleText = this.questTable.getText(this.mode, GameState.tiers[0][0], this.questTable.nameColumn);
         break;
      case 1:
         // side quests: pick a random one when none is active
         if (GameState.tiers[1][0] == -1) {
            this.canAccept = true;
            // The index is drawn from 0 to length - 1 (0..4 for five entries) and stored in tiers
            // at once, so the body and title below read that quest even before it is accepted.
            this.randomIndex = MathUtil.randomInt(0, this.questTable.banditTexts.length - 1);
            GameState.tiers[this.mode][0] = this.randomIndex;
         } else if (GameState.tiers[1][1] == 0) {
            this.canAccept = true;
         } else if (GameState.tiers[1][1] == 1) {
            this.canAbandon = true;
         } else if (GameState.tiers[1][1] == 2) {
            this.canComplete = true;
         }
         this.bodyText = this.questTable.getText(this.mode, GameState.tiers[this.mode][0], this.questTable.descriptionColumn);
         this.titleText = this.questTable.getText(this.mode, GameState.tiers[this.mode][0], this.questTable.nameColumn);
         break;
      default:
         break;
      }
      if (this.noTask) {
         // Replaces any text read above; titleText stays unset, but paint returns before drawing
         // the title when noTask is set.
         this.bodyText = "        \u6682\u65f6\u6ca1\u6709\u4efb\u52a1\u53d1\u5e03";
      }
   }

   public final void paint(Graphics graphics) {
      graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
      // slide in from the bottom
      if (!this.opened) {
         // speed starts at 0 and grows by 10 each frame, so the slide accelerates: with a screen
         // height of 320, offsetY goes 320, 310, 290, 260, 220, 170, 110, 40, then drops below 0
         // and is clamped.
         this.offsetY -= this.speed;
         this.speed += 10;
         if (this.offsetY <= 0) {
            // Resetting speed to 5 gives the slide-out its first step.
            this.speed = 5;
            this.offsetY = 0;
            this.opened = true;
         }
      }

      // slide out to the bottom
      if (this.closing) {
         this.offsetY += this.speed;
         this.speed += 10;
         if (this.offsetY >= Screen.screenHeight) {
            this.offsetY = Screen.screenHeight;
            this.showingResult = false;
            // The panel stops at the bottom edge, and closed signals that the slide-out has
            // finished.
            this.closed = true;
         }
      }

      DrawUtil.drawFrame(graphics, this.frameImage, 0, Screen.screenHeight / 2 - 40 + this.offsetY, Screen.screenWidth, Screen.screenHeight + this.offsetY, true);
      if (!this.noTask && !this.showingResult) {
         DrawUtil.drawFrame(graphics, this.frameImage, 0, Screen.screenHeight - 60 + this.offsetY, Screen.screenWidth, Screen.screenHeight - 30 + this.offsetY, true);
      }

      // Text, arrows and labels appear only once the panel is fully open; opened stays true during
      // the slide-out, so they move down with the frames.
      if (this.opened) {
         int left = 0;
         int top = Screen.screenHeight / 2;
         int lineStep = DrawUtil.lineHeight + 2;
         int clipHeight = Screen.screenHeight - top - 60;
         graphics.setClip(left, top + this.offsetY, Screen.screenWidth, clipHeight + this.offsetY);
         graphics.setColor(16777215);
         TextWrapper.drawWrapped(graphics, this.bodyText, Screen.screenWidth - 10 - 30, 8, this.scrollY + top + this.offsetY, lineStep);
         graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
         if (this.scrollDown) {
            // Scrolls down only while the text's bottom, top + scrollY + (lineCount + 1) lines,
            // lies below the button frame at screenHeight - 60, reading TextWrapper.lineCount
            // right after drawWrapped; the clamp then aligns that bottom exactly. With top 160,
            // lineStep 14 and 9 lines on a 320 screen, the bottom is 300, so scrollY stops at 260
            // - 300 = -40.
            if (this.scrollY + top + (TextWrapper.lineCount + 1) * lineStep > Screen.screenHeight - 60) {
               this.scrollY -= 8;
               if (this.scrollY + top + (TextWrapper.lineCount + 1) * lineStep < Screen.screenHeight - 60) {
                  this.scrollY = Screen.screenHeight - 60 - (top + (TextWrapper.lineCount + 1) * lineStep);
               }
            }
         } else if (this.scrollUp && this.scrollY < 0) {
            // scrollY never rises above 0, so the first line never moves below its starting row.
            this.scrollY += 8;
            if (this.scrollY > 0) {
               this.scrollY = 0;
            }
         }

         // Result and empty views show only the back label; the title, scroll bar, prompt and
         // action label are skipped.
         if (this.noTask || this.showingResult) {
            DrawUtil.drawShadowText(graphics, "\u8fd4\u56de", Screen.screenWidth - 10, Screen.screenHeight - 5 + this.offsetY, (byte)(32 | 8), 16777215, 0);
            return;
         }

         DrawUtil.drawShadowText(graphics, this.titleText, Screen.screenWidth / 2, top - lineStep + this.offsetY, (byte)(16 | 1), 16769416, 0);
         DrawUtil.drawImageClipped(graphics, this.arrowImage, Screen.screenWidth - 8 - this.arrowImage.getWidth(), top - 5 + this.offsetY, this.arrowImage.getWidth(), this.arrowImage.getHeight() / 2, 0, 0, (byte)(4 | 16));
         // scroll bar thumb position proportional to the text scroll
         int thumbOffset = MathUtil.scaleRatio(this.scrollY, Screen.screenHeight - 60 - (top + (TextWrapper.lineCount + 1) * lineStep), Screen.screenHeight - 60 - this.arrowImage.getHeight() / 2 - 5 - this.thumbImage.getHeight() - (top - 5 + this.arrowImage.getHeight() / 2));
         graphics.drawImage(this.thumbImage, Screen.screenWidth - 8 - 1 - this.arrowImage.getWidth() / 2 - this.thumbImage.getWidth() / 2, top - 5 + this.offsetY + this.arrowImage.getHeight() / 2 + thumbOffset, 4 | 16);
         DrawUtil.drawImageClipped(graphics, this.arrowImage, Screen.screenWidth - 8 - this.arrowImage.getWidth(), Screen.screenHeight - 60 - this.arrowImage.getHeight() / 2 - 5 + this.offsetY, this.arrowImage.getWidth(), this.arrowImage.getHeight() / 2, 0, this.arrowImage.getHeight() / 2, (byte)(4 | 16));
         int promptX = Screen.screenWidth / 2;
         int promptY = Screen.screenHeight - 55;
         // Complete takes priority over abandon and accept when choosing the prompt and left
         // label, though the constructor sets at most one of these flags.
         if (this.canComplete) {
            this.promptText = "\u5b8c\u6210\u4efb\u52a1!?";
            this.leftLabel = "\u5b8c\u6210";
         } else if (this.canAbandon) {
            this.promptText = "\u653e\u5f03\u4efb\u52a1!?";
            this.leftLabel = "\u653e\u5f03";
         } else if (this.canAccept) {
            this.promptText = "\u63a5\u53d7\u4efb\u52a1!?";
            this.leftLabel = "\u63a5\u53d7";
         }

         this.rightLabel = "\u8fd4\u56de";
         DrawUtil.drawShadowText(graphics, this.promptText, promptX, promptY + this.offsetY, (byte)(16 | 1), 16777215, 0);
         int leftColor = 16777215;
         if (this.canComplete) {
            leftColor = 16769416;
         }

         DrawUtil.drawShadowText(graphics, this.leftLabel, 10, Screen.screenHeight - 5 + this.offsetY, (byte)(32 | 4), leftColor, 0);
         DrawUtil.drawShadowText(graphics, this.rightLabel, Screen.screenWidth - 10, Screen.screenHeight - 5 + this.offsetY, (byte)(32 | 8), 16777215, 0);
      }

   }

   public final void keyPressed(int key) {
      // While a result message is shown, only key 18 does anything: it starts the slide-out.
      if (this.showingResult) {
         if (key == 18) {
            this.closing = true;
         }
      } else if (this.opened) {
         int[] rewards;
         int index;
         switch(key) {
         case 0:
         case 9:
         case 17:
            // The confirm keys act on whichever flag the constructor set; with none set they fall
            // through into default and do nothing.
            if (this.canAccept) {
               // Accepting sets status 1, copies three fields of the quest's findGoods row into
               // slots 2, 4 and 5 and zeroes slot 3; slot 5 is later the key for the reward row.
               GameState.tiers[this.mode][1] = 1;
               GameState.tiers[this.mode][2] = this.questTable.findGoods(this.mode, GameState.tiers[this.mode][0])[2];
               GameState.tiers[this.mode][3] = 0;
               GameState.tiers[this.mode][4] = this.questTable.findGoods(this.mode, GameState.tiers[this.mode][0])[1];
               GameState.tiers[this.mode][5] = this.questTable.findGoods(this.mode, GameState.tiers[this.mode][0])[3];
               // Side quest index 3 sets GameCanvas.stage and Screen.state and returns without
               // showing a result.
               if (this.mode == 1 && GameState.tiers[this.mode][0] == 3) {
                  GameCanvas.stage = 7;
                  Screen.state = 27;
                  return;
               }

               this.bodyText = "\u63a5\u53d7\u4efb\u52a1" + this.titleText + ".";
               this.scrollY = 0;
               this.showingResult = true;
               return;
            }

            if (this.canAbandon) {
               // A side quest clears its index so the next panel draws a new random one; a main
               // quest keeps its index and is offered again.
               if (this.mode == 1) {
                  GameState.tiers[this.mode][0] = -1;
               }

               GameState.tiers[this.mode][1] = 0;
               GameState.tiers[this.mode][2] = 0;
               GameState.tiers[this.mode][3] = 0;
               GameState.tiers[this.mode][4] = 0;
               GameState.tiers[this.mode][5] = 0;
               this.scrollY = 0;
               this.bodyText = "\u653e\u5f03\u4e86\u4efb\u52a1" + this.titleText + ".";
               this.showingResult = true;
               return;
            }

            if (this.canComplete) {
               this.scrollY = 0;
               // The reward text is read before the index changes below, so it describes the quest
               // just finished.
               this.bodyText = "\u5b8c\u6210\u4e86\u4efb\u52a1!" + this.questTable.getText(this.mode, GameState.tiers[this.mode][0], this.questTable.rewardColumn);
               if (this.mode == 0) {
                  // Main quests advance to the next entry; once the index reaches the table
                  // length, the next panel shows the no-task view.
                  GameState.tiers[this.mode][0]++;
               } else {
                  GameState.tiers[this.mode][0] = -1;
               }

               // reward row holds (type, amount) pairs after its first entry
               for(rewards = this.questTable.findRewardRow(GameState.tiers[this.mode][5]), index = 1; index < rewards.length; index += 2) {
                  if (rewards[index] == 0) {
                     GameState.addGold(rewards[index + 1]);
                  } else if (rewards[index] == 1) {
                     GameState.gainExp(rewards[index + 1]);
                  }
               }

               GameState.tiers[this.mode][1] = 0;
               GameState.tiers[this.mode][2] = 0;
               GameState.tiers[this.mode][3] = 0;
               GameState.tiers[this.mode][4] = 0;
               this.showingResult = true;
               return;
            }
         default:
            return;
         case 1:
         case 6:
            this.scrollUp = true;
            this.scrollDown = false;
            return;
         case 2:
         case 12:
            this.scrollUp = false;
            this.scrollDown = true;
            return;
         case 18:
            break;
         }
      } else {
         // Keys pressed before the slide-in finishes are ignored.
         return;
      }

      this.closing = true;
   }

   public final void keyReleased(int key) {
      // Releasing a direction key stops the scroll that paint performs each frame while the flag
      // is set.
      switch(key) {
      case 1:
      case 6:
         this.scrollUp = false;
         return;
      case 2:
      case 12:
         this.scrollDown = false;
         return;
      default:
      }
   }
}
