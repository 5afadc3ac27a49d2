/*
 * Shows a quest list built from GameState.tiers, with a detail view for the selected row that
 * scrolls inside a clipped area. The constructor fills names and states once through loadTasks and
 * the detail through refreshDetail, and key presses move the selection and call refreshDetail
 * again. Each paint advances the slide in or out, draws two frames, the rows with icons and check
 * marks, a jittering cursor, the scrolling detail and item progress. The owner polls closed to
 * know when the panel has left the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TaskListPanel {
	private QuestTable questTable;
	private ItemTable itemTable;
	private Image frameIcons[];
	private Image frameImage;
	private Image cursorImage;
	private Image checkImage;
	/**
	 * Offset at which the slide-in stops, taken from the constructor argument.
	 */
	private int hiddenOffset;
	private int slideOffset;
	private int taskStates[];
	private boolean slideDone;
	private boolean closing;
	private int slideSpeed;
	public boolean closed;
	private String taskNames[];
	private String detailText;
	private String selectedName;
	private int selectedIndex;
	private int progress[];
	/**
	 * Column indexes into a tier row for the item id, current count and goal count shown as
	 * progress.
	 */
	private byte itemIdColumn=2,countColumn=3,goalColumn=4;
	/**
	 * Pixel shift of the detail text inside its clip; it only decreases while scrolling and jumps
	 * back once the text has left the top.
	 */
	private int scrollOffset;
	private int scrollDelay;
	private int blinkFrame;
	
	public TaskListPanel(int hideTop){
		hiddenOffset=hideTop;
		frameImage=DrawUtil.loadImage("/other/Frame/frame1.png");
		cursorImage=DrawUtil.loadImage("/other/drawitem/yumao0.png");
		frameIcons=DrawUtil.loadImageSeries(2,0, "/charstate/main", ".png");
		checkImage=DrawUtil.loadImage("/other/Frame/gou.png");
		questTable=new QuestTable();
		itemTable=new ItemTable();
		taskNames=new String[2];
		taskStates=new int[2];
		progress=new int[2];
		loadTasks();
		refreshDetail();
	}
	private void refreshDetail(){
		// Only tiers 0 and 1 with a state above zero get details; otherwise detailText is emptied
		// while selectedName and progress keep their previous values.
		if(GameState.tiers[selectedIndex][1]>0&&(selectedIndex==1||selectedIndex==0)){
			detailText=questTable.getText(selectedIndex,GameState.tiers[selectedIndex][0],questTable.detailColumn);
			selectedName=itemTable.getName(GameState.tiers[selectedIndex][itemIdColumn]);
			progress[0]=GameState.tiers[selectedIndex][countColumn];
			progress[1]=GameState.tiers[selectedIndex][goalColumn];
		}else
			detailText="";
	}
	private void loadTasks(){
		// taskNames and taskStates hold two entries each, so this loop assumes GameState.tiers has
		// at most two rows.
		for(int i=0;i<GameState.tiers.length;i++){
			if(GameState.tiers[i][1]>0&&(i==0||(i>0&&GameState.tiers[i][0]>-1)))taskNames[i]=questTable.getText(i,GameState.tiers[i][0],questTable.nameColumn);
			if(GameState.tiers[i][1]>0&&(i==0||(i>0&&GameState.tiers[i][0]>-1)))taskStates[i]=GameState.tiers[i][1];
		}
	}
	public final void paint(Graphics g){
		// slideSpeed starts at zero, so the first paint leaves slideOffset at 0, and if
		// hiddenOffset is zero or more the slide ends at once.
		if(!slideDone){
			slideOffset-=slideSpeed;
			slideSpeed+=10;
			if(slideOffset<=hiddenOffset){
				slideSpeed=5;
				slideOffset=hiddenOffset;
				slideDone=true;
			}
		}
		// Slides back down with speed growing by 10 each frame. It sets closed when fully off
		// screen, which the owner reads to close the panel.
		if(closing){
			slideOffset+=slideSpeed;
			slideSpeed+=10;
			if(slideOffset>=Screen.screenHeight){
				slideOffset=Screen.screenHeight;
				closed=true;
			}
		}
		DrawUtil.drawFrame(g, frameImage, 0, -hiddenOffset - slideOffset + Screen.screenHeight, Screen.screenWidth, -slideOffset + Screen.screenHeight, true);
		DrawUtil.drawFrame(g, frameImage, 0, slideOffset, Screen.screenWidth, slideOffset+(Screen.screenHeight-hiddenOffset), true);
		// Anchor 17 is TOP|HCENTER, centring the title; rows use 20, TOP|LEFT.
		DrawUtil.drawShadowText(g, "任务列表",Screen.screenWidth/2,-80-slideOffset+Screen.screenHeight-60+DrawUtil.lineHeight+5,(byte)17, 0xFFFFFF, 0);
		for(int i=0;i<taskNames.length;i++){
			int color=0xFFFFFF;
			// A state of 2 draws the row green and adds the check image over its name.
			if(taskStates[i]==2)color=0x00FF00;
			if(i==0)g.drawImage(frameIcons[0], 30, -80+i*(DrawUtil.lineHeight+5)-slideOffset+Screen.screenHeight-40+DrawUtil.lineHeight+5, 20);
			else g.drawImage(frameIcons[1], 30, -80+i*(DrawUtil.lineHeight+5)-slideOffset+Screen.screenHeight-40+DrawUtil.lineHeight+5, 20);
			if(taskNames[i]!=null)DrawUtil.drawShadowText(g, taskNames[i], 50, -80+i*(DrawUtil.lineHeight+5)-slideOffset+Screen.screenHeight-40+DrawUtil.lineHeight+5, (byte)20, color, 0);
			if(taskStates[i]==2)g.drawImage(checkImage,50, -80+i*(DrawUtil.lineHeight+5)-slideOffset+Screen.screenHeight-40+DrawUtil.lineHeight+5, 20);
		}
		// blinkFrame cycles 0, 1, 2, shifting the cursor left by up to 2 pixels each frame.
		g.drawImage(cursorImage, 25-cursorImage.getWidth()-blinkFrame, -80+selectedIndex*(DrawUtil.lineHeight+5)-slideOffset+Screen.screenHeight-38+DrawUtil.lineHeight+5, 20);
		blinkFrame++;
        if (blinkFrame > 2) blinkFrame = 0;
		if(GameState.tiers[selectedIndex][0]>-1){
			// Clips from the detail top down to three line pitches above the screen bottom so
			// scrolling text stays out of the area below.
			g.setClip(0, 38+slideOffset, Screen.screenWidth, (Screen.screenHeight-3*(DrawUtil.lineHeight+2)-(38+slideOffset)));
			if(detailText!="") {
				g.setColor(0xFFFFFF);
				TextWrapper.drawWrapped(g, detailText, Screen.screenWidth-6-5, 6, 38+slideOffset+ scrollOffset, DrawUtil.lineHeight+2);
			}
			// Text holds still for the first 31 frames, then rises 2 pixels per frame; once its
			// bottom (lineCount times the pitch below its top) passes the clip top, it restarts at
			// the clip height and enters from below.
			if(scrollDelay>30){
				scrollOffset-=2;
				if(38+slideOffset+ scrollOffset+(TextWrapper.lineCount*(DrawUtil.lineHeight+2))<38+slideOffset)scrollOffset=Screen.screenHeight-3*(DrawUtil.lineHeight+2)-(38+slideOffset);
			}else{
				scrollDelay++;
			}
			// Restores the full-screen clip so the progress line and later drawing are not cut
			// off.
			g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
			if(detailText!="")DrawUtil.drawShadowText(g, selectedName+":"+progress[0]+"/"+progress[1], 26, 38+slideOffset+4*(DrawUtil.lineHeight+2)+5, (byte)36, 0xffffff, 0);
		}
	}
	public final void keyPressed(int key){
		// Keys are ignored until the slide-in finishes; selection wraps, so going up from row 0
		// lands on the last row.
		if(slideDone) {
            switch (key) {
                case 1:
                case 6:
                    selectedIndex--;
                    if (selectedIndex < 0) selectedIndex = taskNames.length - 1;
                    refreshDetail();
                    break;
                case 2:
                case 12:
                    selectedIndex++;
                    if (selectedIndex > taskNames.length - 1) selectedIndex = 0;
                    refreshDetail();
                    break;
                case 18:
                    closing=true;
                    break;
            }
		}
	}
	public final void dispose(){
		questTable=null;
		itemTable=null;
		frameIcons=null;
		frameImage=null;
		cursorImage=null;
		checkImage=null;
		// Only a hint to the collector; paint must not run after dispose because it draws the
		// images set to null here.
		System.gc();
	}
}
