/*
 * Runs a world-map screen where the player picks a city and acts on it through a sliding icon
 * menu. Until loading ends, each paint call loads one resource and advances a progress bar. After
 * that, paint scrolls and draws the map, city markers, clouds and player arrow, then whichever
 * panel the state flags select. onKeyPressed opens panels by setting those flags; paint reads them
 * to choose what to draw and clears them when a sub-screen reports it has closed. Sub-screens are
 * built lazily inside paint, and city ownership, position and quest progress live in GameState.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CityWarScreen {
   /**
    * Holds per-city text in cityInfo. This class reads columns 1, 3 and 4 and getKingdom, and
    * resetDefenders overwrites columns 2 and 4 for held cities.
    */
   private GeneralData cityData;
   /**
    * Result chosen when a search starts: 0 shows gold and an item, 1 announces an enemy and
    * switches Screen.state to 27 when the message closes, 2 reports nothing found.
    */
   private int searchMode;
   /**
    * Five rectangles reused as menu button animators, not bounds: left is the current x, right the
    * target x, top the y, and bottom the current slide speed. Five is enough because no option set
    * built in onKeyPressed has more entries.
    */
   private Rect[] slots;
   /**
    * Direction codes compared with columns 2 and 3 of cityPositions. The table value 5 matches
    * none of them, so that direction never moves.
    */
   private byte dirUp = 0;
   private byte dirDown = 1;
   private byte dirLeft = 2;
   private byte dirRight = 3;
   private Random random;
   /**
    * Ten drifting clouds, with the Slot fields reused: selected marks a live cloud, bonus picks
    * one of five frame rows in cloudImage, itemId is the x position and count the y position.
    */
   private Slot[] clouds;
   private ShopPanel shopPanel;
   private TaskPanel detailPanel;
   private ForgeScreen forgePanel;
   /**
    * Four labels for the observe panel. Its length also sets the height of the observe, search and
    * attack frames.
    */
   private String[] statLabels = new String[]{"城市  ", "势力  ", "人口  ", "守将  "};
   /**
    * Indexed by GameState.currentCity to name the target in the attack prompt, so it needs a name
    * for every city in cityPositions.
    */
   private String[] cityNames = new String[]{"襄阳", "新野", "宛", "洛阳"};
   private String[] taskNames = new String[]{"主线任务", "支线任务"};
   /**
    * Menu option codes that double as indices into iconImages: the slot icon for an option is
    * iconImages[code]. The bottom buttons use the remaining entries 5, 6, 7 and 10.
    */
   private byte menuMove = 0;
   private byte menuObserve = 1;
   private byte menuForge = 2;
   private byte menuTrade = 3;
   private byte menuAttack = 4;
   private byte menuTask = 8;
   private byte menuSearch = 9;
   /**
    * Per city: map x, map y, then two direction codes checked against dirUp..dirRight when a
    * direction key is pressed. Column 2 matching the key's direction moves to the next city,
    * column 3 to the previous one.
    */
   private int[][] cityPositions = new int[][]{{69, 277, 0, 5}, {162, 223, 0, 1}, {68, 118, 0, 1}, {88, 40, 5, 1}};
   private Image buttonFrame;
   /**
    * A vertical strip of five cloud frames; each cloud draws one fifth of its height.
    */
   private Image cloudImage;
   private Image panelBackground;
   private Image[] iconImages;
   /**
    * Four animation frames side by side. drawArmyMap shows one quarter of its width at a time
    * through a clip.
    */
   private Image playerArrow;
   private Image mapImage;
   /**
    * Frames 0 to 2 are chosen by kingdom, and frame 3 is drawn over GameState.baseCity.
    */
   private Image[] pointImages;
   private Image hintImage;
   /**
    * Entry 0 is drawn whole, and entry 1 is drawn through a clip whose width follows loadProgress.
    * Both are set to null once loading ends.
    */
   private Image[] loadingImages;
   private int animFrame;
   private int animTick;
   /**
    * Horizontal scroll, subtracted from map x when drawing and kept in 0..mapWidth-screenWidth.
    * mapOffsetY is added instead and kept in -(mapHeight-screenHeight)..0, so both move the map
    * left or up.
    */
   private int mapOffsetX;
   private int mapOffsetY;
   /**
    * While true, paint draws only the map and clouds and onKeyPressed ignores every key. Key 17 on
    * the bare map sets it.
    */
   boolean hidden;
   /**
    * Set together with actionMenuShown when the menu opens, and cleared with it once every slot
    * has slid off-screen. This flag routes keys to the menu; actionMenuShown controls drawing the
    * slots and hiding the player arrow.
    */
   private boolean actionMenuOpen;
   /**
    * Option codes for the current city's menu, rebuilt each time the menu opens.
    */
   private int[] menuOptions;
   private boolean actionMenuShown;
   /**
    * Becomes true in drawArmyMap once every slot reaches its target x. Only after that does the
    * menu take keys and mark the cursor.
    */
   private boolean slotsSettled;
   /**
    * Set by the back key or by a move. drawArmyMap then slides the slots out and closes the menu
    * when all are off-screen.
    */
   private boolean slotsExiting;
   private int menuCursor;
   /**
    * True while a panel replaces the map markers. One of the attackConfirm, observe, search,
    * forge, shop or cityPanel flags says which panel.
    */
   private boolean panelOpen;
   private boolean observeOpen;
   private boolean searchOpen;
   private int searchGold;
   private boolean forgeOpen;
   private boolean shopOpen;
   /**
    * Player arrow frame, 0..3. It advances when playerTick passes 2, so each frame lasts four
    * paint calls.
    */
   private int playerFrame;
   private int playerTick;
   /**
    * Set by the attack option. While set, paint shows the prompt instead of the map markers and
    * bottom buttons.
    */
   private boolean attackConfirmOpen;
   private String attackTargetName;
   private int arrowFrame;
   /**
    * Opens the two-entry task list drawn by drawTaskPanel, reached from the menuTask option.
    */
   private boolean cityPanelOpen;
   /**
    * Task list row, 0 or 1. The keys wrap it, confirming passes it to TaskPanel, and it resets to
    * 0 when the list closes.
    */
   private int panelSelection;
   /**
    * Runs 0..2 and shifts the task pointer left by that many pixels each frame, so the pointer
    * wobbles.
    */
   private int hintFrame;
   private boolean detailOpen;
   private boolean loaded;
   /**
    * Percent shown on the bar. loadStep is added on each loading frame, and loadStep itself grows
    * by 2 once every resource is in, so the bar speeds up near the end.
    */
   private int loadProgress = 0;
   private int loadStep;
   private boolean helpOpen;
   private HelpScreen helpPanel;
   private Image helpIcon;
   private String searchItemText;
   private String searchEnemyText;

   /**
    * Loads only what the loading screen and help icon need; paint loads the rest one item per
    * frame. loadStep 2 is the first bar increment.
    */
   public CityWarScreen() {
      this.searchMode = 0;
      this.loadStep = 2;
      this.cityData = new GeneralData();
      this.loadingImages = DrawUtil.loadImageSeries(2, 1, "/Battle/gameload/loading", ".png");
      this.helpIcon = DrawUtil.loadImage("/city/help.png");
   }

   /**
    * Places every slot off-screen on alternating sides with speed 0 and the shared target x
    * startX, stacking them by button height plus 2. For example, startY 95 and a 30-pixel button
    * give tops 95, 127, 159, 191 and 223. Target x stays in map coordinates because drawArmyMap
    * subtracts mapOffsetX, while startY arrives with mapOffsetY already added. This needs
    * buttonFrame and slots, which exist only after loading.
    */
   private void layoutSlots(int startX, int startY) {
      this.slotsExiting = false;

      for(int i = 0; i < this.slots.length; ++i) {
         if (this.slots[i] == null) {
            this.slots[i] = new Rect();
         }

         // Even slots slide in from the left edge, odd slots from the right edge.
         if (i % 2 == 0) {
            this.slots[i].left = -this.buttonFrame.getWidth();
         } else {
            this.slots[i].left = Screen.screenWidth;
         }

         this.slots[i].top = startY + i * (this.buttonFrame.getHeight() + 2);
         this.slots[i].right = startX;
         this.slots[i].bottom = 0;
      }

   }

   /**
    * Before loaded is set, each call draws the progress bar and loads the next missing resource.
    * Afterwards it scrolls the map toward the current city, then draws the map, buttons and
    * clouds, then at most one of the attack prompt, the markers with the menu, or an open panel.
    * The help screen is painted last, on top.
    */
   public final void paint(Graphics g) {
      if (!this.loaded) {
         g.setColor(0);
         g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
         g.setClip(Screen.screenWidth / 2 - this.loadingImages[1].getWidth() / 2, Screen.screenHeight - 50 + 8, MathUtil.scaleRatio(this.loadProgress, 100, this.loadingImages[1].getWidth()), this.loadingImages[1].getHeight());
         g.drawImage(this.loadingImages[1], Screen.screenWidth / 2, Screen.screenHeight - 50 + 8, 17);
         g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
         g.drawImage(this.loadingImages[0], Screen.screenWidth / 2, Screen.screenHeight - 50, 17);
         g.setColor(0);
         // Anchor 33 is bottom-centre, so the text sits on the same line that the frame image
         // hangs from with anchor 17, which is top-centre.
         g.drawString("读取中..." + this.loadProgress * 100 / 100 + "%", Screen.screenWidth / 2, Screen.screenHeight - 50, 33);
         // slots is allocated last, so its presence means every earlier resource exists. Trace
         // with loadStep 2: eight calls load everything, leaving progress at 16. loadStep then
         // grows to 4, 6, 8 and so on, so progress runs 18, 22, 28, 36, 46, 58, 72, 88, 106, and
         // the 17th call clamps it to 100 and sets loaded.
         this.loadProgress += this.loadStep;
         // One resource is loaded per frame while the progress bar advances.
         if (this.iconImages == null) {
            this.iconImages = DrawUtil.loadImageSeries(11, 0, "/city/", ".png");
         } else if (this.panelBackground == null) {
            this.panelBackground = DrawUtil.loadImage("/other/Frame/frame1.png");
         } else if (this.buttonFrame == null) {
            this.buttonFrame = DrawUtil.loadImage("/other/drawitem/kuang2.png");
         } else if (this.pointImages == null) {
            this.pointImages = DrawUtil.loadImageSeries(4, 0, "/city/point/", ".png");
            // Runs only after pointImages exists, during loading, and changes the kingdom and
            // defender of every city whose GameState.cityStates entry is above 0.
            this.resetDefenders();
         } else if (this.playerArrow == null) {
            this.playerArrow = DrawUtil.loadImage("/city/playerarrow.png");
         } else if (this.cloudImage == null) {
            this.cloudImage = DrawUtil.loadImage("/city/toumcloud.png");
            this.clouds = new Slot[10];
            this.random = new Random();

            for(int i = 0; i < this.clouds.length; ++i) {
               this.clouds[i] = new Slot();
               this.clouds[i].selected = true;
               // Start state: a random frame row 0..4, x anywhere across the screen, and y from 0
               // up to screen height minus one cloud frame. Math.abs folds nextInt's negative
               // remainders into range.
               this.clouds[i].bonus = Math.abs(this.random.nextInt() % 5);
               this.clouds[i].itemId = Math.abs(this.random.nextInt() % Screen.screenWidth);
               this.clouds[i].count = Math.abs(this.random.nextInt() % (Screen.screenHeight - this.cloudImage.getHeight() / 5));
            }
         } else if (this.mapImage == null) {
            this.mapImage = DrawUtil.loadImage("/city/map.png");
         } else if (this.slots != null) {
            // The growth takes effect on the next frame, because this call's increment has already
            // been added.
            this.loadStep += 2;
            if (this.loadProgress >= 100) {
               this.loadStep = 2;
               // Music starts only once loading completes. The loading images are released because
               // loaded stays set afterwards and nothing else draws them.
               MusicPlayer.play("/mid/0.mid", -1);
               MusicPlayer.resume();
               this.loadingImages = null;
               this.loadProgress = 100;
               this.loaded = true;
            }
         } else {
            this.slots = new Rect[5];
         }
      } else {
         int offsetX;
         // The arrow offset used in the scroll tests is a quarter of the arrow's width, or minus
         // an eighth when the city lies past the screen width.
         if (this.cityPositions[GameState.currentCity][0] > Screen.screenWidth) {
            offsetX = -this.playerArrow.getWidth() / 8;
         } else {
            offsetX = this.playerArrow.getWidth() / 4;
         }

         // The test uses the city's map x, not its screen x. While the city lies right of screen
         // centre, the offset keeps rising 6 pixels a frame until it hits the map's right edge.
         // Example: with screen 240, map 400 and city x 162 plus offset 10, 172 > 120, so
         // mapOffsetX climbs to 160.
         if (this.cityPositions[GameState.currentCity][0] + offsetX > Screen.screenWidth / 2) {
            this.mapOffsetX += 6;
            if (this.mapOffsetX > this.mapImage.getWidth() - Screen.screenWidth) {
               this.mapOffsetX = this.mapImage.getWidth() - Screen.screenWidth;
            }
         }

         // Vertical scroll starts when the arrow would reach below the screen. mapOffsetY then
         // goes down by 6 a frame until it reaches the map's bottom edge.
         if (this.cityPositions[GameState.currentCity][1] + this.playerArrow.getHeight() > Screen.screenHeight) {
            this.mapOffsetY -= 6;
            if (this.mapOffsetY < -(this.mapImage.getHeight() - Screen.screenHeight)) {
               this.mapOffsetY = -(this.mapImage.getHeight() - Screen.screenHeight);
            }
         }

         // When the city no longer needs scrolling, each offset steps back toward 0 by 6 and
         // clamps there, so moving to a city near the top-left slides the map back.
         if (this.mapOffsetX != 0 && this.cityPositions[GameState.currentCity][0] + offsetX <= Screen.screenWidth / 2) {
            this.mapOffsetX -= 6;
            if (this.mapOffsetX <= 0) {
               this.mapOffsetX = 0;
            }
         }

         if (this.mapOffsetY != 0 && this.cityPositions[GameState.currentCity][1] + this.playerArrow.getHeight() <= Screen.screenHeight) {
            this.mapOffsetY += 6;
            if (this.mapOffsetY >= 0) {
               this.mapOffsetY = 0;
            }
         }

         g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
         // Anchor 20 is top-left. x is negated because mapOffsetX counts rightward scroll.
         g.drawImage(this.mapImage, -this.mapOffsetX, this.mapOffsetY, 20);
         if (this.animTick > 3) {
            ++this.animFrame;
            if (this.animFrame > 2) {
               this.animFrame = 0;
            }

            this.animTick = 0;
         } else {
            ++this.animTick;
         }

         g.setColor(0);
         g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
         if (!this.hidden && !this.attackConfirmOpen) {
            this.drawBottomButtons(g);
         }

         this.drawClouds(g);
         if (!this.hidden) {
            if (this.attackConfirmOpen) {
               int lineHeight = DrawUtil.lineHeight + 2;
               DrawUtil.drawFrame(g, this.panelBackground, 0, Screen.screenHeight / 2 + this.statLabels.length * lineHeight / 2 - 5, Screen.screenWidth, Screen.screenHeight, true);
               // Attacking is allowed only when tiers[0] points at the city before this one with
               // state 1. onKeyPressed applies the same test before starting the battle.
               if (GameState.tiers[0][0] == GameState.currentCity - 1 && GameState.tiers[0][1] == 1) {
                  DrawUtil.drawShadowText(g, "攻打城市" + this.attackTargetName + "?", Screen.screenWidth / 2, Screen.screenHeight / 2 + lineHeight * 2 + 15, (byte)17, 16777215, 0);
                  DrawUtil.drawLeftRightLabels(g, 5, Screen.screenHeight - 5, 0, "是", "否", 16777215, 0);
               } else {
                  int textY = Screen.screenHeight / 2 + lineHeight * 3;
                  TextWrapper.drawWrappedSpaced(g, "暂无攻打" + this.attackTargetName + "的计划,请去城内查询任务", Screen.screenWidth - 20 - DrawUtil.wideCharWidth, 20, textY, lineHeight, (byte)20, 16777215, 0);
                  DrawUtil.drawLeftRightLabels(g, 5, Screen.screenHeight - 5, 0, "", "返回", 16777215, 0);
               }
            } else if (!this.panelOpen) {
               this.drawArmyMap(g);
            } else {
               // The first set flag wins, in this order.
               if (this.cityPanelOpen) {
                  this.drawTaskPanel(g);
               } else if (this.forgeOpen) {
                  if (this.forgePanel == null) {
                     this.forgePanel = new ForgeScreen();
                  }

                  this.forgePanel.paint(g);
                  // The forge closes itself by setting closed. Releasing it and clearing both
                  // flags returns to the action menu, which is still open.
                  if (this.forgePanel.closed) {
                     this.forgePanel.release();
                     this.forgePanel = null;
                     this.panelOpen = false;
                     this.forgeOpen = false;
                  }
               } else if (this.shopOpen) {
                  if (this.shopPanel == null) {
                     this.shopPanel = new ShopPanel();
                  }

                  this.shopPanel.render(g);
                  if (this.shopPanel.finished) {
                     this.shopPanel.release();
                     this.shopPanel = null;
                     this.shopOpen = false;
                     this.panelOpen = false;
                  }
               } else if (this.searchOpen) {
                  int lineHeight = DrawUtil.lineHeight + 2;
                  // The frame is sized for four label rows centred vertically, matching
                  // drawPlanPanel's frame but spanning the full width.
                  DrawUtil.drawFrame(g, this.panelBackground, 0, Screen.screenHeight / 2 - this.statLabels.length * lineHeight / 2 - 5, Screen.screenWidth, Screen.screenHeight / 2 + 5 + this.statLabels.length * lineHeight / 2, true);
                  g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                  // The message stays until onKeyPressed finds DrawUtil.charCursor at the current
                  // page end. searchItemText and searchEnemyText were set when the search began.
                  switch(this.searchMode) {
                  case 0:
                     DrawUtil.drawTypewriterText(g, 15, Screen.screenHeight / 2 - this.statLabels.length * lineHeight / 2, Screen.screenWidth - 5, this.statLabels.length * lineHeight, 16777215, 0, "搜索：获得金钱" + this.searchGold + " 发现道具:" + this.searchItemText);
                     break;
                  case 1:
                     DrawUtil.drawTypewriterText(g, 15, Screen.screenHeight / 2 - this.statLabels.length * lineHeight / 2, Screen.screenWidth - 5, this.statLabels.length * lineHeight, 16777215, 0, "发现" + this.searchEnemyText + ",即将进入战斗!");
                     break;
                  case 2:
                     DrawUtil.drawTypewriterText(g, 15, Screen.screenHeight / 2 - this.statLabels.length * lineHeight / 2, Screen.screenWidth - 5, this.statLabels.length * lineHeight, 16777215, 0, "搜索：什么都没有找到.....(先去看看有什么任务可以接吧!)");
                  }
               } else if (this.observeOpen) {
                  this.drawPlanPanel(g);
               }

               // The task pointer image is dropped whenever another panel is shown, and
               // drawTaskPanel reloads it on next use.
               if (!this.cityPanelOpen) {
                  this.hintImage = null;
               }
            }
         }

         g.setColor(0);
         g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
         if (!this.hidden && !this.attackConfirmOpen) {
            this.drawBottomButtons(g);
         }

         if (this.helpOpen) {
            if (this.helpPanel == null) {
               this.helpPanel = new HelpScreen(true, 1);
            }

            this.helpPanel.paint(g);
            // Closing help leaves all other state untouched, so the screen resumes where it was.
            if (this.helpPanel.finished) {
               this.helpPanel.release();
               this.helpPanel = null;
               this.helpOpen = false;
            }
         }
      }

   }

   /**
    * Cities marked above 0 in GameState.cityStates take the player's kingdom and the defender name kept for
    * that index.
    */
   private void resetDefenders() {
      // Loops over the four entries of cityPositions, so GameState.cityStates and cityInfo need at
      // least that many rows.
      for(int i = 0; i < this.cityPositions.length; ++i) {
         if (GameState.cityStates[i] > 0) {
            this.cityData.cityInfo[i][2] = "吴";
            this.cityData.cityInfo[i][4] = this.cityData.defenderNames[i];
         }
      }

   }

   /**
    * Shows either the task list with a wobbling pointer or, once a row is confirmed, a TaskPanel
    * for that row. When the TaskPanel reports closed it is dropped and the list comes back.
    */
   private void drawTaskPanel(Graphics g) {
      if (!this.detailOpen) {
         if (this.hintImage == null) {
            this.hintImage = DrawUtil.loadImage("/other/drawitem/yumao0.png");
         }

         int lineHeight = DrawUtil.lineHeight + 2;
         // The frame height fits the two task rows plus 5 pixels of margin above and below screen
         // centre.
         DrawUtil.drawFrame(g, this.panelBackground, 0, Screen.screenHeight / 2 - lineHeight * 2 / 2 - 5, Screen.screenWidth, Screen.screenHeight / 2 + 5 + lineHeight * 2 / 2, true);

         for(int i = 0; i < this.taskNames.length; ++i) {
            DrawUtil.drawShadowText(g, this.taskNames[i], Screen.screenWidth / 2, Screen.screenHeight / 2 - lineHeight + i * lineHeight, (byte)17, 16777215, 0);
         }

         // The pointer sits left of the centred names by two wide characters, half of each
         // four-character name, and then by hintFrame more pixels. The +4 lowers it within the
         // row.
         g.drawImage(this.hintImage, Screen.screenWidth / 2 - 3 - 2 * DrawUtil.wideCharWidth - this.hintFrame - this.hintImage.getWidth(), Screen.screenHeight / 2 - lineHeight + 4 + this.panelSelection * lineHeight, 20);
         ++this.hintFrame;
         if (this.hintFrame > 2) {
            this.hintFrame = 0;
         }
      } else {
         if (this.detailPanel == null) {
            this.detailPanel = new TaskPanel(this.panelSelection);
         }

         this.detailPanel.paint(g);
         if (this.detailPanel.closed) {
            this.detailPanel = null;
            this.detailOpen = false;
         }
      }

   }

   /**
    * Draws four label/value rows for the current city from cityData. Each value starts after its
    * label, measured as wideCharWidth times the label's length, which is four characters including
    * two trailing spaces.
    */
   private void drawPlanPanel(Graphics g) {
      int lineHeight = DrawUtil.lineHeight + 2;
      DrawUtil.drawFrame(g, this.panelBackground, 30, Screen.screenHeight / 2 - this.statLabels.length * lineHeight / 2 - 5, Screen.screenWidth - 50 + 20, Screen.screenHeight / 2 + 5 + this.statLabels.length * lineHeight / 2, true);

      for(int i = 0; i < this.statLabels.length; ++i) {
         DrawUtil.drawShadowText(g, this.statLabels[i], 65, Screen.screenHeight / 2 - this.statLabels.length * lineHeight / 2 + i * lineHeight, (byte)20, 16773516, 0);
         if (i == 0) {
            DrawUtil.drawShadowText(g, this.cityData.cityInfo[GameState.currentCity][1], 65 + DrawUtil.wideCharWidth * this.statLabels[i].length(), Screen.screenHeight / 2 - this.statLabels.length * lineHeight / 2 + i * lineHeight, (byte)20, 16777215, 0);
         } else if (i == 1) {
            // The kingdom value keeps colour 63558 only when it equals the string resetDefenders
            // writes; any other kingdom is drawn in 0xFF0000.
            int color = 63558;
            if (!this.cityData.getKingdom(GameState.currentCity).equals("吴")) {
               color = 16711680;
            }

            DrawUtil.drawShadowText(g, this.cityData.getKingdom(GameState.currentCity), 65 + DrawUtil.wideCharWidth * this.statLabels[i].length(), Screen.screenHeight / 2 - this.statLabels.length * lineHeight / 2 + i * lineHeight, (byte)20, color, 0);
         } else if (i == 2) {
            DrawUtil.drawShadowText(g, this.cityData.cityInfo[GameState.currentCity][3], 65 + DrawUtil.wideCharWidth * this.statLabels[i].length(), Screen.screenHeight / 2 - this.statLabels.length * lineHeight / 2 + i * lineHeight, (byte)20, 16777215, 0);
         } else if (i == 3) {
            // Defender colour depends on how far its level is from the player's.
            int color = 63558;
            if (!this.cityData.getKingdom(GameState.currentCity).equals("吴")) {
               // Example: a getCost of 12 against player level 8 differs by 4 and gets 16775235;
               // level 20 differs by 8 and gets 16752405; level 1 differs by 11 and gets 0xFF0000.
               if (Math.abs(this.cityData.getCost(GameState.currentCity) - GameState.getLevel()) <= 5) {
                  color = 16775235;
               } else if (Math.abs(this.cityData.getCost(GameState.currentCity) - GameState.getLevel()) <= 10) {
                  color = 16752405;
               } else {
                  color = 16711680;
               }
            }

            DrawUtil.drawShadowText(g, this.cityData.cityInfo[GameState.currentCity][4], 65 + DrawUtil.wideCharWidth * this.statLabels[i].length(), Screen.screenHeight / 2 - this.statLabels.length * lineHeight / 2 + i * lineHeight, (byte)20, color, 0);
         }
      }

   }

   /**
    * Draws a marker for every city, the base-city marker over them, and the animated player arrow
    * unless the menu is shown. It then moves the menu slots and checks whether their slide in or
    * out has finished.
    */
   private void drawArmyMap(Graphics g) {
      g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
      g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);

      int frameIndex;
      for(frameIndex = 0; frameIndex < this.cityPositions.length; ++frameIndex) {
         int pointFrame = 0;
         // The point frame shows the kingdom: 0 for any kingdom other than the two tested, 1 and 2
         // for those two. Frame 3 marks the city at GameState.baseCity.
         if (this.cityData.getKingdom(frameIndex).equals("魏")) {
            pointFrame = 1;
         } else if (this.cityData.getKingdom(frameIndex).equals("蜀")) {
            pointFrame = 2;
         }

         // Anchor 17 is top-centre, and subtracting the marker height puts the marker's bottom
         // edge on the city's map point. Both offsets convert map coordinates to screen
         // coordinates.
         g.drawImage(this.pointImages[pointFrame + 0], this.cityPositions[frameIndex][0] - 2 - this.mapOffsetX + 2, this.cityPositions[frameIndex][1] - this.pointImages[0].getHeight() + this.mapOffsetY, 17);
      }

      g.drawImage(this.pointImages[3], this.cityPositions[GameState.baseCity][0] - 2 - this.mapOffsetX + 2, this.cityPositions[GameState.baseCity][1] - this.pointImages[0].getHeight() + this.mapOffsetY, 17);
      if (!this.actionMenuShown) {
         // The clip exposes one quarter-width frame, and shifting the image left by playerFrame
         // quarters selects that frame. With a 64-pixel-wide arrow, frame 2 is drawn 32 pixels
         // further left under a 16-pixel clip. The arrow floats 10 pixels above the city.
         g.setClip(this.cityPositions[GameState.currentCity][0] - this.playerArrow.getWidth() / 8 - this.mapOffsetX, this.cityPositions[GameState.currentCity][1] - 10 - this.playerArrow.getHeight() + this.mapOffsetY, this.playerArrow.getWidth() / 4, this.playerArrow.getHeight());
         g.drawImage(this.playerArrow, this.cityPositions[GameState.currentCity][0] - this.playerArrow.getWidth() / 8 - this.playerFrame * this.playerArrow.getWidth() / 4 - this.mapOffsetX, this.cityPositions[GameState.currentCity][1] - 10 - this.playerArrow.getHeight() + this.mapOffsetY, 20);
      }

      if (this.playerTick > 2) {
         ++this.playerFrame;
         ++this.arrowFrame;
         if (this.arrowFrame > 2) {
            this.arrowFrame = 0;
         }

         if (this.playerFrame > 3) {
            this.playerFrame = 0;
         }

         this.playerTick = 0;
      } else {
         ++this.playerTick;
      }

      g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
      if (this.actionMenuShown) {
         for(frameIndex = 0; frameIndex < this.menuOptions.length; ++frameIndex) {
            int offsetX = 0;
            // The selected slot is pushed 10 pixels left, but only once the slide-in has finished.
            if (this.menuCursor == frameIndex && this.slotsSettled) {
               offsetX = -10;
            }

            // Slot x has mapOffsetX subtracted, so the menu stays attached to the scrolled map;
            // slot y is already screen-based.
            g.drawImage(this.buttonFrame, this.slots[frameIndex].left - this.mapOffsetX + offsetX, this.slots[frameIndex].top, 20);
            g.drawImage(this.iconImages[this.menuOptions[frameIndex]], this.slots[frameIndex].left + offsetX + this.buttonFrame.getWidth() / 2 - this.mapOffsetX, this.slots[frameIndex].top + this.buttonFrame.getHeight() / 2, 3);
            // The bottom field holds the slide speed, which grows each frame.
            if (!this.slotsSettled) {
               if (frameIndex % 2 == 0) {
                  // The slide-in accelerates. With left -40 and target 100, positions run -40,
                  // -35, -25, -10, 10, 35, 65, then 100 once the overshoot is clamped, eight
                  // frames in all. Clamping also zeroes the speed, so the exit slide starts from
                  // rest.
                  this.slots[frameIndex].left += this.slots[frameIndex].bottom;
                  if (this.slots[frameIndex].left >= this.slots[frameIndex].right) {
                     this.slots[frameIndex].left = this.slots[frameIndex].right;
                     this.slots[frameIndex].bottom = 0;
                  } else {
                     this.slots[frameIndex].bottom += 5;
                  }
               } else {
                  this.slots[frameIndex].left -= this.slots[frameIndex].bottom;
                  if (this.slots[frameIndex].left <= this.slots[frameIndex].right) {
                     this.slots[frameIndex].left = this.slots[frameIndex].right;
                     this.slots[frameIndex].bottom = 0;
                  } else {
                     this.slots[frameIndex].bottom += 5;
                  }
               }
            } else if (this.slotsExiting) {
               // The exit sends each slot back to the side it came from with the same
               // acceleration, stopping exactly one button width off the left edge or at the
               // screen width.
               if (frameIndex % 2 == 0) {
                  this.slots[frameIndex].left -= this.slots[frameIndex].bottom;
                  if (this.slots[frameIndex].left <= -this.buttonFrame.getWidth()) {
                     this.slots[frameIndex].left = -this.buttonFrame.getWidth();
                     this.slots[frameIndex].bottom = 0;
                  } else {
                     this.slots[frameIndex].bottom += 5;
                  }
               } else {
                  this.slots[frameIndex].left += this.slots[frameIndex].bottom;
                  if (this.slots[frameIndex].left >= Screen.screenWidth) {
                     this.slots[frameIndex].left = Screen.screenWidth;
                     this.slots[frameIndex].bottom = 0;
                  } else {
                     this.slots[frameIndex].bottom += 5;
                  }
               }
            }
         }

         // The menu counts as settled only when the last slot is checked after all earlier ones
         // matched. Any slot still moving returns early, and the check repeats next frame.
         if (!this.slotsSettled) {
            for(frameIndex = 0; frameIndex < this.menuOptions.length; ++frameIndex) {
               if (this.slots[frameIndex].left != this.slots[frameIndex].right) {
                  return;
               }

               if (frameIndex == this.menuOptions.length - 1) {
                  this.slotsSettled = true;
               }
            }
         } else if (this.slotsExiting) {
            for(frameIndex = 0; frameIndex < this.menuOptions.length; ++frameIndex) {
               if (frameIndex % 2 == 0) {
                  if (this.slots[frameIndex].left != -this.buttonFrame.getWidth()) {
                     return;
                  }
               } else if (this.slots[frameIndex].left != Screen.screenWidth) {
                  return;
               }

               if (frameIndex == this.menuOptions.length - 1) {
                  this.actionMenuOpen = false;
                  this.slotsExiting = false;
                  this.slotsSettled = false;
                  this.actionMenuShown = false;
               }
            }

            return;
         }
      }

   }

   /**
    * Without a menu, the bottom buttons show icons 6 and 7. Once the menu has settled and the task
    * list is closed, the right button shows icon 5. For shop or forge a left button is added,
    * showing icon 10 while the shop confirms a sale and icon 7 otherwise. The help icon appears
    * top-right only on the bare map.
    */
   private void drawBottomButtons(Graphics g) {
      if (!this.helpOpen && !this.hidden && !this.actionMenuOpen) {
         g.drawImage(this.helpIcon, Screen.screenWidth - this.helpIcon.getWidth(), 0, 20);
      }

      if (!this.actionMenuShown) {
         g.drawImage(this.buttonFrame, 5, Screen.screenHeight - this.buttonFrame.getHeight(), 20);
         g.drawImage(this.buttonFrame, Screen.screenWidth - 5 - this.buttonFrame.getWidth(), Screen.screenHeight - this.buttonFrame.getHeight(), 20);
         g.drawImage(this.iconImages[6], 5 + this.buttonFrame.getWidth() / 2, Screen.screenHeight - this.buttonFrame.getHeight() / 2, 3);
         g.drawImage(this.iconImages[7], Screen.screenWidth - 5 - this.buttonFrame.getWidth() / 2, Screen.screenHeight - this.buttonFrame.getHeight() / 2, 3);
      } else if (this.slotsSettled && !this.cityPanelOpen) {
         g.drawImage(this.buttonFrame, Screen.screenWidth - 5 - this.buttonFrame.getWidth(), Screen.screenHeight - this.buttonFrame.getHeight(), 20);
         g.drawImage(this.iconImages[5], Screen.screenWidth - 5 - this.buttonFrame.getWidth() / 2, Screen.screenHeight - this.buttonFrame.getHeight() / 2, 3);
         if (this.shopOpen || this.forgeOpen) {
            g.drawImage(this.buttonFrame, 5, Screen.screenHeight - this.buttonFrame.getHeight(), 20);
            if (this.shopPanel == null || this.shopPanel != null && !this.shopPanel.confirmSell) {
               g.drawImage(this.iconImages[7], 5 + this.buttonFrame.getWidth() / 2, Screen.screenHeight - this.buttonFrame.getHeight() / 2, 3);
            } else {
               g.drawImage(this.iconImages[10], 5 + this.buttonFrame.getWidth() / 2, Screen.screenHeight - this.buttonFrame.getHeight() / 2, 3);
            }
         }
      }

   }

   /**
    * Each live cloud drifts right 1 pixel per call. Once past the right edge it is marked dead,
    * and the next call respawns it instead of drawing it.
    */
   private void drawClouds(Graphics g) {
      for(int i = 0; i < this.clouds.length; ++i) {
         if (!this.clouds[i].selected) {
            this.clouds[i].selected = true;
            this.clouds[i].bonus = Math.abs(this.random.nextInt() % 5);
            // The remainder is halved before Math.abs and then negated, so the cloud respawns at x
            // from -(width-1)/2 up to 0 and drifts in from the left. For a width of 240 that range
            // is -119..0.
            this.clouds[i].itemId = -Math.abs(this.random.nextInt() % Screen.screenWidth / 2);
            this.clouds[i].count = Math.abs(this.random.nextInt() % (Screen.screenHeight - this.cloudImage.getHeight() / 5));
         } else {
            // The clip shows one frame row, and shifting the strip up by bonus frame heights
            // brings that row into the clip.
            g.setClip(this.clouds[i].itemId, this.clouds[i].count, this.cloudImage.getWidth(), this.cloudImage.getHeight() / 5);
            g.drawImage(this.cloudImage, this.clouds[i].itemId, this.clouds[i].count - this.clouds[i].bonus * this.cloudImage.getHeight() / 5, 20);
            ++this.clouds[i].itemId;
            if (this.clouds[i].itemId > Screen.screenWidth) {
               this.clouds[i].selected = false;
            }
         }
      }

   }

   /**
    * Drops the references to the cloud, player arrow and map images, then requests a collection.
    * Other images, panels and GameState are kept.
    */
   public final void releaseImages() {
      this.cloudImage = null;
      this.playerArrow = null;
      this.mapImage = null;
      System.gc();
   }

   /**
    * Key codes are routed by state: the help screen first, then the open panel, then the settled
    * action menu, and otherwise map movement. Nothing is handled until loading ends.
    */
   public final void onKeyPressed(int keyCode) {
      if (this.loaded) {
         int moveNext = 0;
         int movePrev = 0;
         // If help is open but paint has not yet built helpPanel, the key is dropped.
         if (this.helpOpen) {
            if (this.helpPanel != null) {
               this.helpPanel.onKey(keyCode);
               return;
            }
         } else if (!this.hidden) {
            if (this.actionMenuOpen) {
               if (this.panelOpen) {
                  // A panel with no key handling of its own (observe) closes on any key.
                  if (!this.shopOpen && !this.searchOpen && !this.cityPanelOpen && !this.forgeOpen && !this.attackConfirmOpen) {
                     this.panelOpen = false;
                     this.observeOpen = false;
                  }

                  // Keys 0, 9 and 17 confirm and key 18 cancels. Confirming starts the battle only
                  // when the same tiers test as the prompt passes, by setting the stage to the
                  // current city and Screen.state to 27; otherwise the key does nothing.
                  if (this.attackConfirmOpen) {
                     if (keyCode != 17 && keyCode != 9 && keyCode != 0) {
                        if (keyCode == 18) {
                           this.panelOpen = false;
                           this.attackConfirmOpen = false;
                        }
                     } else if (GameState.tiers[0][0] == GameState.currentCity - 1 && GameState.tiers[0][1] == 1) {
                        GameCanvas.stage = GameState.currentCity;
                        Screen.state = 27;
                        this.panelOpen = false;
                     }
                  } else if (this.observeOpen && keyCode == 18) {
                     this.observeOpen = false;
                  } else if (this.forgeOpen) {
                     if (this.forgePanel != null) {
                        this.forgePanel.onKeyPressed(keyCode);
                     }
                  } else if (this.shopOpen) {
                     if (this.shopPanel != null) {
                        this.shopPanel.handleKey(keyCode);
                     }
                  } else if (this.searchOpen) {
                     // First key press shows the whole page, the next one closes it.
                     if (DrawUtil.pageEnds != null) {
                        if (DrawUtil.charCursor >= DrawUtil.pageEnds[DrawUtil.pageIndex]) {
                           // An enemy result hands over to Screen.state 27, using the
                           // GameCanvas.stage set when the search began.
                           if (this.searchMode == 1) {
                              Screen.state = 27;
                           }

                           DrawUtil.reset();
                           this.panelOpen = false;
                           this.searchOpen = false;
                        } else {
                           DrawUtil.charCursor = DrawUtil.pageEnds[DrawUtil.pageIndex];
                        }
                     }
                  } else if (this.cityPanelOpen) {
                     if (!this.detailOpen) {
                        // Confirm keys open the TaskPanel, the two cursor key pairs wrap the
                        // selection between 0 and 1, and key 18 closes the list back to the menu.
                        switch(keyCode) {
                        case 0:
                        case 9:
                        case 17:
                           this.detailOpen = true;
                           break;
                        case 1:
                        case 6:
                           --this.panelSelection;
                           if (this.panelSelection < 0) {
                              this.panelSelection = 1;
                           }
                           break;
                        case 2:
                        case 12:
                           ++this.panelSelection;
                           if (this.panelSelection > 1) {
                              this.panelSelection = 0;
                           }
                           break;
                        case 18:
                           this.panelOpen = false;
                           this.cityPanelOpen = false;
                           this.panelSelection = 0;
                        }
                     } else if (this.detailPanel != null) {
                        this.detailPanel.keyPressed(keyCode);
                     }
                  }

                  // Every other panel resets DrawUtil's text state after each key. The search
                  // panel keeps it until it closes, because its close test reads it.
                  if (!this.searchOpen) {
                     DrawUtil.reset();
                  }
               } else if (!this.slotsExiting && this.slotsSettled) {
                  switch(keyCode) {
                  case 0:
                  case 9:
                  case 17:
                     if (!this.panelOpen) {
                        DrawUtil.reset();
                        this.panelOpen = true;
                        // Option 0 is a move. The old city becomes state 2, the current one state
                        // 1, and baseCity follows currentCity. The menu then slides out.
                        if (this.menuOptions[this.menuCursor] == this.menuMove) {
                           GameState.cityStates[GameState.baseCity] = 2;
                           GameState.cityStates[GameState.currentCity] = 1;
                           GameState.baseCity = GameState.currentCity;
                           this.slotsExiting = true;
                           this.panelOpen = false;
                        } else if (this.menuOptions[this.menuCursor] == this.menuAttack) {
                           // The attack prompt reads attackTargetName on every paint.
                           this.attackTargetName = this.cityNames[GameState.currentCity];
                           this.attackConfirmOpen = true;
                        } else if (this.menuOptions[this.menuCursor] == this.menuObserve) {
                           if (!this.observeOpen) {
                              this.observeOpen = true;
                           }
                        } else if (this.menuOptions[this.menuCursor] == this.menuForge) {
                           if (!this.forgeOpen) {
                              this.forgeOpen = true;
                           }
                        } else if (this.menuOptions[this.menuCursor] == this.menuTrade) {
                           if (!this.shopOpen) {
                              this.shopOpen = true;
                           }
                        } else if (this.menuOptions[this.menuCursor] == this.menuTask) {
                           this.cityPanelOpen = true;
                        } else if (this.menuOptions[this.menuCursor] == this.menuSearch && !this.searchOpen) {
                           this.searchOpen = true;
                           // tiers[1][0] at -1 or 3 allows a normal search. Any other value leads
                           // to a battle whose stage is 4 plus that value.
                           if (GameState.tiers[1][0] == -1 || GameState.tiers[1][0] == 3) {
                              // mode 0 allows one reward. After that it is 1 and every later
                              // search finds nothing.
                              if (GameState.mode == 0) {
                                 this.searchMode = 0;
                                 // Gold is drawn by MathUtil.randomInt between 1 and 70 times the
                                 // player's level; at level 3 the upper bound is 210.
                                 this.searchGold = MathUtil.randomInt(1, 70 * GameState.getLevel());
                                 // 13 of the 26 entries are 0, which means no item.
                                 int[] pool = new int[]{0, 100, 0, 101, 0, 200, 0, 201, 0, 300, 0, 301, 0, 1, 0, 2, 0, 600, 0, 601, 0, 602, 0, 603, 0, 604};
                                 int itemId;
                                 if ((itemId = pool[MathUtil.randomInt(0, pool.length - 1)]) != 0) {
                                    this.searchItemText = (new ItemTable()).getName(itemId);
                                    // Ids 100..499 are added with GameState.addItem; other ids go
                                    // to GameState.addStock with count 1. If either call fails, a
                                    // suffix is appended to the shown name.
                                    if (itemId >= 100 && itemId < 500) {
                                       if (!GameState.addItem(itemId)) {
                                          this.searchItemText = this.searchItemText + ",装备已满,丢弃";
                                       }
                                    } else if (!GameState.addStock(itemId, 1)) {
                                       this.searchItemText = this.searchItemText + ",物品已满,丢弃";
                                    }
                                 } else {
                                    this.searchItemText = "无";
                                 }

                                 // Gold is added even when the item could not be stored.
                                 GameState.addGold(this.searchGold);
                              } else {
                                 this.searchMode = 2;
                              }

                              GameState.mode = 1;
                           } else {
                              this.searchMode = 1;
                              this.searchEnemyText = (new QuestTable()).getText(1, GameState.tiers[1][0], 5);
                              // The stage is chosen now; the battle itself starts when the message
                              // closes.
                              GameCanvas.stage = 4 + GameState.tiers[1][0];
                              GameState.mode = 1;
                           }
                        }
                     }
                     break;
                  case 1:
                  case 6:
                     --this.menuCursor;
                     // The cursor wraps: with five options, moving back from 0 lands on 4 and
                     // moving forward from 4 lands on 0.
                     if (this.menuCursor < 0) {
                        this.menuCursor = this.menuOptions.length - 1;
                     }
                     break;
                  case 2:
                  case 12:
                     ++this.menuCursor;
                     if (this.menuCursor > this.menuOptions.length - 1) {
                        this.menuCursor = 0;
                     }
                     break;
                  case 18:
                     // Back starts the slide-out and resets the cursor for the next menu.
                     if (!this.slotsExiting) {
                        this.slotsExiting = true;
                        this.menuCursor = 0;
                     }
                  }
               }
            } else {
               int[] options;
               switch(keyCode) {
               case 0:
               case 9:
               case 18:
                  if (!this.actionMenuOpen) {
                     this.actionMenuOpen = true;
                     this.actionMenuShown = true;
                     // cityStates 1 gives five options, 0 gives menuObserve and menuAttack, and 2
                     // gives menuMove and menuObserve.
                     if (GameState.cityStates[GameState.currentCity] == 1) {
                        options = new int[]{this.menuObserve, this.menuSearch, this.menuTask, this.menuTrade, this.menuForge};
                        this.menuOptions = options;
                     } else if (GameState.cityStates[GameState.currentCity] == 0) {
                        options = new int[]{this.menuObserve, this.menuAttack};
                        this.menuOptions = options;
                     } else if (GameState.cityStates[GameState.currentCity] == 2) {
                        options = new int[]{this.menuMove, this.menuObserve};
                        this.menuOptions = options;
                     }

                     // Start x is 20 pixels right of the city, pulled left so the button keeps a
                     // 20-pixel margin. Start y is clamped so the stack ends above two button
                     // heights plus 5 from the bottom, and never above 5. Example: with height 320
                     // and 30-pixel buttons, five options need 160 pixels; a start y of 120 would
                     // end at 280, past 255, so it becomes 95.
                     int menuStartX = this.cityPositions[GameState.currentCity][0] + 20;
                     int menuStartY = this.cityPositions[GameState.currentCity][1] + this.mapOffsetY;
                     if (menuStartX + this.buttonFrame.getWidth() + 20 > Screen.screenWidth) {
                        menuStartX = Screen.screenWidth - 20 - this.buttonFrame.getWidth();
                     }

                     if (menuStartY + (this.buttonFrame.getHeight() + 2) * this.menuOptions.length > Screen.screenHeight - 5 - 2 * this.buttonFrame.getHeight()) {
                        menuStartY = Screen.screenHeight - 5 - 2 * this.buttonFrame.getHeight() - (this.buttonFrame.getHeight() + 2) * this.menuOptions.length;
                     }

                     if (menuStartY < 5) {
                        menuStartY = 5;
                     }

                     this.layoutSlots(menuStartX, menuStartY);
                  }
                  break;
               case 1:
               case 6:
                  // Each direction key only sets a flag; the city change is applied after the
                  // switch.
                  if (this.cityPositions[GameState.currentCity][2] == this.dirUp) {
                     moveNext = 1;
                  }

                  if (this.cityPositions[GameState.currentCity][3] == this.dirUp) {
                     movePrev = 1;
                  }
                  break;
               case 2:
               case 12:
                  if (this.cityPositions[GameState.currentCity][2] == this.dirDown) {
                     moveNext = 1;
                  }

                  if (this.cityPositions[GameState.currentCity][3] == this.dirDown) {
                     movePrev = 1;
                  }
                  break;
               case 3:
               case 8:
                  if (this.cityPositions[GameState.currentCity][2] == this.dirLeft) {
                     moveNext = 1;
                  }

                  if (this.cityPositions[GameState.currentCity][3] == this.dirLeft) {
                     movePrev = 1;
                  }
                  break;
               case 4:
               case 10:
                  if (this.cityPositions[GameState.currentCity][2] == this.dirRight) {
                     moveNext = 1;
                  }

                  if (this.cityPositions[GameState.currentCity][3] == this.dirRight) {
                     movePrev = 1;
                  }
                  break;
               // Key 15 opens help from the bare map, and key 17 hides the overlay.
               case 15:
                  if (!this.hidden && !this.actionMenuOpen) {
                     this.helpOpen = true;
                  }
                  break;
               case 17:
                  if (!this.hidden) {
                     this.hidden = true;
                  }
               }

               // Moving forward is only allowed from a city the player holds.
               if (moveNext != 0) {
                  if (GameState.cityStates[GameState.currentCity] != 1 && GameState.cityStates[GameState.currentCity] != 2) {
                     return;
                  }

                  // The last city has 5 in column 2, which matches no direction, so moveNext is
                  // never set there.
                  ++GameState.currentCity;
                  // Resetting the cursor makes the next city's menu start at its first option.
                  this.menuCursor = 0;
               } else if (movePrev != 0) {
                  // Moving back needs no ownership check. City 0 has 5 in column 3, so movePrev is
                  // never set there. Example: from city 1, whose column 3 holds dirDown, a key
                  // matching dirDown returns to city 0.
                  --GameState.currentCity;
                  this.menuCursor = 0;
               }
            }
         }

      }
   }

   /**
    * Forwards key releases to help, the shop and the task detail panel; the forge receives presses
    * only.
    */
   public final void onKeyReleased(int keyCode) {
      if (this.helpOpen && this.helpPanel != null) {
         this.helpPanel.onKeyRelease(keyCode);
      }

      if (this.panelOpen) {
         if (this.shopOpen && this.shopPanel != null) {
            this.shopPanel.handleKeyRelease(keyCode);
         }

         if (this.cityPanelOpen && this.detailPanel != null) {
            this.detailPanel.keyReleased(keyCode);
         }
      }

   }
}
