/*
 * Runs the pause menu as a per-frame state machine. paint slides the soft keys in through
 * slideOffsets, then scrolls the 3x3 grid and help frame in or out through scrollOffsets. Once the
 * grid is off-screen, paint builds the sub-panel for selectedIndex and draws it. A panel is
 * dropped when it reports done, and clearing panelReady, panelHidden and inSubScreen makes the
 * next paint scroll the grid back. onKeyPressed checks the exit prompt first, then the save
 * notice, then forwards keys to the open panel or moves the selection and acts on a cell.
 * onKeyHeld forwards held keys to three of the panels.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//主菜单
public final class MainMenu {

	/**
	 * Indexed directly by selectedIndex, so the nine entries must keep the order of the cells that
	 * paint and onKeyPressed handle: 0 to 5 open sub-panels, 6 closes the menu, 7 saves and 8 asks
	 * to exit.
	 */
	private String[] helpTexts = {//帮助文本
			"装备:方向键上下选择不同部位,按左软键确认需要替换的装备和武器.",
			"道具:方向键上下选择不同道具,左软键装备或使用该道具,回复类药物商人不收购.",
			"状态:人物属性在此一览无遗.",
			"技能:方向键上下选择不同的武技或计策,左右可在武技和特技间切换.",
			"任务:方向键上下,选择不同任务查看任务,左软键放弃被选中的任务.",
			"设置:方向键左右调整游戏音量，左软键确认.", "返回:继续游戏.", "保存:记录游戏进度.", "退出:结束游戏." };// 帮助文件
	/**
	 * A label value v is drawn from wordImages[v - 1], so entry 0 has no image; the constructor
	 * loads menuLabels.length - 1 = 8 word images.
	 */
	private String[] menuLabels = { "无", "道具", "整理", "设置", "丢弃", "返回", "使用",
			"确定", "放弃" };// 菜单文字
	/**
	 * For example, value 7 draws wordImages[6] on the left key.
	 */
	private int[] softKeyWords = { 7, 5 };// 左右软键的文字图片编号，0为不显示
	/**
	 * Cell n sits in column n / 3 and row n % 3, so cells fill a column top to bottom before
	 * moving right. This table picks each cell's character image; for example, cell 1 (column 0,
	 * row 1) shows charImages[3].
	 */
	private byte[] gridOrder = { 0, 3, 6, 1, 4, 7, 2, 5, 8 };// 绘制的数组，以达到显示顺序

	private StatusPanel statusScreen; // 状态
	private BagMenu bagScreen; // 包裹
	private EquipPanel equipScreen; // 装备
	private SkillPanel skillScreen; // 技能
	private TaskListPanel taskScreen; // 任务
	private VolumePanel settingsScreen;// 设置

	private Image frameImage;// 文本框图片
	private Image[] charImages;// 字符
	private Image[] boxImages;// 菜单所要用到的图片
	private Image[] wordImages;

	/**
	 * Index 0 is the soft-key x offset and rests at -17 when closed and 0 when open. Index 1 is
	 * the soft-key y offset and rests at Screen.screenHeight when closed and 0 when open.
	 */
	private int[] slideOffsets; // 绘制菜单的基准点

	private boolean opened; // 菜单展开完成
	private boolean closing; // 菜单是否正在关闭
	private boolean leaving;
	public boolean slideDone; // 菜单关闭完成
	private boolean saved;
	private boolean confirmExit;

	private int selectedIndex; // 当前所选的菜单选项
	private boolean inSubScreen; // 是否进入子页面
	/**
	 * Index 0 is subtracted from every grid x, so driving it negative pushes the grid right. Index
	 * 1 is added to the help frame's x, so driving it negative pushes the frame left.
	 */
	private int[] scrollOffsets; // 显示菜单或进入子页面时做滚屏处理
	private boolean panelHidden;// 隐藏了菜单便于展示其他
	/**
	 * Grows by 10 on every frame of a scroll (steps 10, 20, 30...) for an accelerating motion, and
	 * returns to 10 when the scroll finishes.
	 */
	private int scrollStep;// 每次上离屏幕的长度
	private boolean panelReady;// 菜单基准化完成
	private int halfHeight;
 
	/**
	 * Frames waited before the help text starts moving; textScroll is how many pixels the text has
	 * moved up.
	 */
	private int textTick;// 文本框用
	private int textScroll;

	public MainMenu() {
		scrollStep = 10;
		// Passed to every sub-panel constructor in paint.
		halfHeight = Screen.screenHeight / 2;
		// By usage, [0] is an unselected cell, [1] the selected cell and [2] the soft-key
		// background.
		boxImages = DrawUtil.loadImageSeries(3, 0, "/other/drawitem/kuang", ".png");
		frameImage = DrawUtil.loadImage("/other/Frame/frame1.png");// 文本框图片
		DrawUtil.loadImage("/other/drawitem/math.png");// 设置的底框

		// Starts at the closed rest position so the first paint calls slide the soft keys in.
		slideOffsets = new int[] {//
				-17, // 屏幕距离左边Y轴
				Screen.screenHeight // 屏幕距离底部Y轴
		};
		scrollOffsets = new int[] { // 界面位移
				0, // 每次循环绘制人物时的Xoffset
				0 // 每次循环绘制文本或者道具选项时的Yoffset
		};

		charImages = DrawUtil.loadImageSeries(9, 0, "/charstate/char", ".png");// 人物形象图片

		// 加载图片
		wordImages = DrawUtil.loadImageSeries(menuLabels.length - 1, 0, "/other/drawitem/word", ".png");// 文字图片

	}

	/**
	 * Each call advances one frame in this order: soft-key slide, grid/frame scroll or sub-panel
	 * drawing, then soft keys drawn last on top.
	 */
	public final void paint(Graphics g) {// 绘图
		g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);// 设置画笔为全局
		// 界面展开和关闭
		// 如果被选择了关闭并且没有关闭完成
		if ((closing) && (!slideDone)) {
			// 按钮移出屏幕
			slideOffsets[0] -= 10;// 向左收起
			if (slideOffsets[0] < -17)
				slideOffsets[0] = -17;
			// Dropping 50 px per frame, keys that start at 0 with screenHeight 320 reach 320 after
			// 7 frames (the last step clamps 350 to 320).
			slideOffsets[1] += 50;
			if (slideOffsets[1] >= Screen.screenHeight)
				slideOffsets[1] = Screen.screenHeight;
			if ((slideOffsets[0] == -17)
					&& (slideOffsets[1] == Screen.screenHeight)) {
				// Set only when both offsets are back at rest, so the x slide (2 frames) waits for
				// the slower y slide.
				slideDone = true;

			}

			// 如果没选择关闭且没有展开好
		} else if ((!leaving) && (!opened)) {
			// Skipped once leaving is set, so opening cannot fight a close. Example: x goes -17,
			// -7, then 3 clamped to 0; y needs 7 steps of 50 from 320, so opened turns true on the
			// seventh frame.
			slideOffsets[0] += 10;// 展开
			if (slideOffsets[0] >= 0)
				slideOffsets[0] = 0;
			slideOffsets[1] -= 50;
			if (slideOffsets[1] <= 0)
				slideOffsets[1] = 0;
			if ((slideOffsets[0] == 0)
					&& (slideOffsets[1] == 0)) {
				opened = true;
			}
		}
		//已经打开了菜单并且菜单还没有把自己隐藏
		if (opened && !panelHidden) {
			// 进入子页面或关闭菜单时，菜单移出屏幕
			if (((inSubScreen) && (!panelHidden))
					|| (leaving)) {
				// The grid's left edge is baseX - scrollOffsets[0], and it keeps moving right
				// until that edge passes screenWidth. The next test moves the frame until its
				// right edge (screenWidth - 10 + scrollOffsets[1]) drops below 10.
				if ((Screen.screenWidth-2*(boxImages[0].getWidth()+15))/3-scrollOffsets[0] <= Screen.screenWidth) {
					scrollOffsets[0] -= scrollStep;
				}
				if (Screen.screenWidth + scrollOffsets[1] - 10 >= 0) {
					scrollOffsets[1] -= scrollStep;
				}
				// 每次离开屏幕时的偏移量
				scrollStep += 10;
				// 完全移出屏幕后重置步长
				if (((Screen.screenWidth-2*(boxImages[0].getWidth()+15))/3-scrollOffsets[0] > Screen.screenWidth)//
						&& (Screen.screenWidth + scrollOffsets[1] - 10 < 0)) {
					// Both parts are off-screen, so the next scroll starts slow again.
					scrollStep = 10;
					// When the menu is closing, panelHidden stays false. The grid then stays in
					// this branch off-screen while the soft keys slide away, and no sub-panel is
					// opened.
					if (!leaving) {
						panelHidden = true;
					}
				}
						
				// 菜单移回屏幕
			} else if ((!inSubScreen) && (!panelReady)) {
				// An offset can pass zero for one frame before being pinned to 0. For example, -45
				// becomes -35 (step 10), -15 (step 20), +15 (step 30), then 0 on the next frame.
				for (int i = 0; i < scrollOffsets.length; i++) {
					if (scrollOffsets[i] < 0) {
						scrollOffsets[i] += scrollStep;
					} else {
						scrollOffsets[i] = 0;
					}

				}

				//屏幕缓动效果
				scrollStep += 10;
				if (scrollOffsets[0] == 0
						&& scrollOffsets[1] == 0) {
					scrollStep = 10;
					// Soft keys for the grid are drawn only after this is set; on the first opened
					// frame both offsets are already 0, so it is set at once.
					panelReady = true;

				}
			}
			//画选项
			//计算格子y坐标
			int gridY = boxImages[0].getHeight() + 15;
			//计算格子x坐标
			int gridX = boxImages[0].getWidth() + 15;
			// Three columns with equal gaps. Example: screenWidth 240 and cell width 50 give gridX
			// 65 and baseX 36, so the columns start at x 36, 101 and 166.
			int baseX = (Screen.screenWidth-gridX*2)/3;
			for (int n = 0; n < gridOrder.length; ++n) {
				if (n== selectedIndex) {
					// Anchor 20 is TOP|LEFT; rows start at y 32 and step by cell height plus 15.
					g.drawImage(boxImages[1], baseX + n / 3 * gridX - scrollOffsets[0], 32 + n % 3 * gridY, 20);
				} else {
					g.drawImage(boxImages[0], baseX + n / 3 * gridX - scrollOffsets[0], 32 + n % 3 * gridY, 20);
				}
				// Anchor 3 is HCENTER|VCENTER, centring the character on the cell whatever its
				// size.
				g.drawImage(charImages[gridOrder[n]], baseX + n / 3 * gridX - scrollOffsets[0] + boxImages[0].getWidth() / 2, 32 + n % 3 * gridY + boxImages[0].getHeight() / 2, 3);

			}

			// The help frame spans 85 px from 120 px above the bottom and follows the grid's
			// scroll through scrollOffsets[1].
			int panelY = Screen.screenHeight-120;
			if (!panelHidden) {//画文本框

				DrawUtil.drawFrame(g, frameImage, 10
						+ scrollOffsets[1], panelY , Screen.screenWidth  - 10
						+ scrollOffsets[1], panelY + 85, true);
				if(saved){
					DrawUtil.drawShadowText(g, "保存完毕", Screen.screenWidth/2, panelY+15+20, (byte) (Graphics.HCENTER | Graphics.TOP), 0xffffff,0x000000);
				} else {
					if(!confirmExit){
						// Narrows the clip to the frame's 74 px text area; it stays narrow until
						// the full-screen setClip before the soft keys.
						g.setClip(10+scrollOffsets[1]+10, panelY+8, Screen.screenWidth, 74);
						TextWrapper.drawWrappedSpaced(g, helpTexts[selectedIndex],
								Screen.screenWidth-40, 10+scrollOffsets[1]+10, panelY+8-textScroll, DrawUtil.lineHeight, (byte) (Graphics.TOP | Graphics.LEFT), 0xffffff,0x000000);
						// After a 20-frame pause the text rises 4 px per frame. It uses
						// TextWrapper.lineCount times DrawUtil.lineHeight as its height.
						if(textTick > 20){
							textScroll+=4;
							// When the bottom of the text passes the top of the text area, the
							// text restarts 88 px lower, below the 74 px clip. Example: 3 lines of
							// 16 px reset once textScroll exceeds 48.
							if((panelY+8-textScroll+TextWrapper.lineCount*DrawUtil.lineHeight) < (panelY + 8))
							{textScroll = -88;}
						}else{
							++textTick;
						}
					}else{
						DrawUtil.drawShadowText(g, "退出游戏?", Screen.screenWidth/2, panelY+15+20, (byte) (Graphics.HCENTER | Graphics.TOP), 0xffffff,0x000000);
					}
				}
			}
		} else if (panelHidden) {
			// A panel is null until the grid has scrolled out, and is built here on first use.
			// Each panel has its own done flag; when it is set, this code drops the panel and
			// clears panelReady, panelHidden and inSubScreen so the grid scrolls back in.
			switch (selectedIndex) {
			case 0:// 装备
				if(equipScreen== null){
					equipScreen =  new EquipPanel(halfHeight);
				}
				equipScreen.render(g);
				if (equipScreen.closed) {
					equipScreen.releaseImages();	
					equipScreen = null;
					  panelReady = false;
				      panelHidden = false;
					  inSubScreen = false;
				}
				break;
			case 1:// 道具

				if(bagScreen== null){
					bagScreen = new BagMenu(halfHeight);
				}
				bagScreen.paint(g);
				if (bagScreen.slideOutDone) {
					bagScreen.release();
					bagScreen = null;
					panelReady = false;
				      panelHidden = false;
					  inSubScreen = false;
				}
				break;
			case 2:// 状态
				
				if(statusScreen== null){
					statusScreen = new StatusPanel(halfHeight);
				}
				statusScreen.paint(g);
				if (statusScreen.finished) {
					statusScreen.release();
					statusScreen = null;
					panelReady = false;
				      panelHidden = false;
					  inSubScreen = false;
				}
				break;
			case 3: // 技能
				if(this.skillScreen == null){
					skillScreen = new SkillPanel(halfHeight);
				}
				skillScreen.render(g);
				if(skillScreen.finished){
					skillScreen = null;
					panelReady = false;
				    panelHidden = false;
					inSubScreen = false;
				}
				break;

			case 4: // 任务
				if(taskScreen== null){
					taskScreen = new TaskListPanel(halfHeight);
				}
				taskScreen.paint(g);
				// For the task screen, the done signal is its closed field.
				if(taskScreen.closed){
					taskScreen.dispose();
					taskScreen = null;
					panelReady = false;
				    panelHidden = false;
					inSubScreen = false;
				}
				break;

			case 5:// 设置
				if(settingsScreen== null){
					settingsScreen = new VolumePanel(halfHeight);
				}
				settingsScreen.paint(g);
				if(settingsScreen.closed){
					settingsScreen = null;
					panelReady = false;
				    panelHidden = false;
					inSubScreen = false;
				}
				break;

			}
		}
		// 画左右软键按钮
		g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
		// Soft keys show only while the grid is at rest or a sub-panel is on screen, not during
		// scrolling. Their y follows slideOffsets[1], so they drop off with the close slide.
		if ((panelReady && !inSubScreen) || (inSubScreen && panelHidden)) {
			if (panelHidden) {//如果隐藏了
				switch (selectedIndex) {
				case 4:// 任务
					// The task panel shows no left soft key, because a value of 0 skips that
					// drawing.
					softKeyWords[0] = 0;//不显示左软键
					break;
				default:
					softKeyWords[0] = 7;
					break;
				}
			} else {
				softKeyWords[0] = 7;
			}
			
			g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
			// 右下
			if (softKeyWords[1] != 0) {
				// The right key box sits at the bottom-right corner; the word image is centred on
				// it with anchor 3.
				g.drawImage(boxImages[2],
						Screen.screenWidth
								- boxImages[2].getWidth(),
						Screen.screenHeight
								- boxImages[2].getHeight()
								+ slideOffsets[1], 20);
				
				g.drawImage(wordImages[softKeyWords[1] - 1],
						Screen.screenWidth - boxImages[2].getWidth()+ boxImages[2].getWidth() / 2,
						Screen.screenHeight - boxImages[2].getHeight() / 2
								+ slideOffsets[1], 3);
			}
			// 左下
			if (softKeyWords[0] != 0 && (selectedIndex != 5 && selectedIndex != 2 && inSubScreen || !inSubScreen)) {
				// The test above reads as (selectedIndex is neither 5 nor 2 and a sub-panel is
				// open) or no sub-panel is open, because && binds tighter than ||. This hides the
				// left key on the settings and status panels.
				g.drawImage(boxImages[2],
						0,
						Screen.screenHeight
								- boxImages[2].getHeight()
								+ slideOffsets[1], 20);

				g.drawImage(wordImages[softKeyWords[0] - 1],
						boxImages[2].getWidth() / 2,
						Screen.screenHeight - boxImages[2].getHeight() / 2
								+ slideOffsets[1], 3);
			}
		
		}

	}

	// 释放菜单图片

	public final void release() {

		// paint must not run after this, because its grid drawing reads boxImages.
		boxImages = null;
		charImages = null;
		frameImage = null;
		System.gc();

	}

	// Called key held.

	public final void onKeyHeld(int key) {// 按键

		// Forwards only while a sub-panel is flagged. A panel that paint has not built yet is
		// null, which is why each call is guarded. The settings panel receives keyReleased here.
		if (inSubScreen) {
			switch (selectedIndex) {
			case 0:
				if(this.equipScreen!= null){
					equipScreen.moveSelection(key);
				}
				
				break;
			case 1:
				if(this.bagScreen!= null){
					bagScreen.moveCursor(key);
				}
				break;
			case 5:
				if(this.settingsScreen!= null){
					settingsScreen.keyReleased(key);
				}
				
			}
		}

	}

	// Called key pressed.

	public final void onKeyPressed(int key) {// 按键

		//确认是否退出
		if(confirmExit){
			// The prompt takes every key press. Key 18 only dismisses it; key 17 also resets
			// selectedIndex to 0 and sets Screen.state to 1; other keys are swallowed.
			switch(key){
			case 18: confirmExit = false; break;
			case 17: confirmExit = false; selectedIndex = 0;	Screen.state = 1;break;
			}
			return;
		}
		
		// 关闭"保存完毕"提示
		if(saved){
			// Any key dismisses the save notice and is not acted on.
			saved =false;
			return;
		}

		//如果打开了子菜单
		if (inSubScreen && panelHidden) {
			// Keys reach a panel only after the grid has fully scrolled out. During the scroll
			// both branches fail, so keys are ignored, as they are before opened is set.
			switch (selectedIndex) {
			case 0:
				if (equipScreen != null) {
					equipScreen.handleKey(key);
				}
				break;
			case 1:
				if (bagScreen != null) {
					
					bagScreen.onKey(key);
				}
				break;
				
			case 2:
				if (statusScreen  != null) {
					statusScreen.onKeyPressed(key);
				}
				break;
			case 3:
				if (skillScreen != null) {
					skillScreen.handleKey(key);;
				}
				break;
			case 4:// 任务

				if (taskScreen != null) {
					taskScreen.keyPressed(key);
				}
				break;

			case 5:// 设置
				if (settingsScreen != null) {
					settingsScreen.keyPressed(key);
				}
				break;
			}

			return;
		} else if (opened && !inSubScreen) {
			switch (key) {
			// 确认
			case 0:
			case 9:
			case 17:
				
				// Cell 7 serialises the game state instead of opening a panel.
				if (selectedIndex == 7 ) {
					try{
						// DataOutputStream writes straight into the byte array stream, so
						// toByteArray below already holds every byte even though the streams are
						// closed afterwards.
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						DataOutputStream dos=new DataOutputStream(baos);
						
						// The layout is fixed: each writeInt is 4 big-endian bytes, row by row, in
						// this order: itemSlots, spellSlots, loadout, rangeLevels, costLevels,
						// tiers, points, level, exp, stats, equipSlots, cityStates, currentCity,
						// baseCity, gold. A reader must use the same order and array sizes.
						for(int i=0;i<GameState.itemSlots.length;i++){
							for(int j=0;j<GameState.itemSlots[i].length;j++){
								dos.writeInt(GameState.itemSlots[i][j]);
							}
						}
						for(int i=0;i<GameState.spellSlots.length;i++){
							for(int j=0;j<GameState.spellSlots[i].length;j++){
								dos.writeInt(GameState.spellSlots[i][j]);
							}
						}
						for(int i=0;i<GameState.loadout.length;i++){
							dos.writeInt(GameState.loadout[i]);
						}
						for(int i=0;i<GameState.rangeLevels.length;i++){
							dos.writeInt(GameState.rangeLevels[i]);
						}
						for(int i=0;i<GameState.costLevels.length;i++){
							dos.writeInt(GameState.costLevels[i]);
						}
						for(int i=0;i<GameState.tiers.length;i++){
							for(int j=0;j<GameState.tiers[i].length;j++){
								dos.writeInt(GameState.tiers[i][j]);
							}
						}
						
						dos.writeInt(GameState.points);
						dos.writeInt(GameState.level);
						dos.writeInt(GameState.exp);
						for(int i=0;i<GameState.stats.length;i++){
							dos.writeInt(GameState.stats[i]);
						}
						for(int i=0;i<GameState.equipSlots.length;i++){
							for(int j=0;j<GameState.equipSlots[i].length;j++){
								dos.writeInt(GameState.equipSlots[i][j]);
							}
						}
						for(int i=0;i<GameState.cityStates.length;i++){
							dos.writeInt(GameState.cityStates[i]);
						}
						dos.writeInt(GameState.currentCity);
						dos.writeInt(GameState.baseCity);
						dos.writeInt(GameState.gold);
						// mode is written as a single byte and closes the record.
						dos.writeByte(GameState.mode);
						byte[] save = baos.toByteArray();
						// The whole blob goes to record 1 of the named record store.
						RecordStoreUtil.writeData("sanguo", save, 1);
						dos.close();
						baos.close();
						// Set only if every write succeeded; on an exception the notice never
						// appears.
						saved = true;// 保存成功
					}catch(Exception e){
						e.printStackTrace();
					}

				} else if (!inSubScreen && selectedIndex != 6
						&& selectedIndex != 8) {
					// Cells 0 to 5 set this flag; paint then scrolls the grid out and builds the
					// matching panel.
					inSubScreen = true;// 进入子树
				} else if (selectedIndex == 6) {
					// leaving scrolls the grid out without opening a panel, and closing slides the
					// soft keys down until slideDone is set.
					leaving = true;// 开始播放效果
					closing = true;
				} else if (selectedIndex == 8 && !confirmExit) {
					confirmExit = true;
				}

				break;

			case 1:
			case 6:
				// Moves within the column by one row, wrapping into the neighbouring column, for
				// example from cell 0 to cell 8.
				moveSelection(-1);
				DrawUtil.reset();
				break;

			case 2:
			case 12:
				moveSelection(1);
				DrawUtil.reset();
				break;

			case 3:
			case 8:
				// Steps one column left; see moveSelection for the wrap.
				moveSelection(-3);
				DrawUtil.reset();
				break;

			case 4:
			case 10:
				moveSelection(3);
				DrawUtil.reset();
				break;
			case 18:
				// Closes the menu the same way as cell 6.
				if (inSubScreen == false) {
					// 关闭菜单
					leaving = true;
					closing = true;// 角色移动结束后关闭界面缓动

				}
				break;
			}
		}

	}

	// 循环移动选中项，并重置帮助文本滚动

	private void moveSelection(int delta) {

		// Wraps into 0 to 8, which is correct for any delta of at most 9 in size. Examples: cell 1
		// with delta -3 gives -2, then 9 - 2 = 7; cell 8 with delta 3 gives 11, then 2.
		selectedIndex += delta;

		if (selectedIndex < 0) {

			selectedIndex = gridOrder.length + (selectedIndex);

		}

		if (selectedIndex > gridOrder.length   - 1) {

			selectedIndex -= gridOrder.length  ;

		}
		
		// The new cell's help text starts at the top and waits the 20-frame pause again.
		textTick = 0;
		textScroll = 0;

	}

}
