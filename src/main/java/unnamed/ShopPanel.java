/*
 * Runs a buy-and-sell shop panel that slides up over the screen, lists goods with kind icons and
 * prices, and writes purchases and sales into GameState. The owner calls render once per frame and
 * forwards keys to handleKey and handleKeyRelease; render also drives the slide animation, the
 * scrolling description line and auto-repeat while an up or down key is held. The tab index
 * chooses whether the list comes from the city's stock or from GameState.itemSlots, and
 * reloadItems must run before loadDescription whenever either source changes. After a close key
 * the panel slides down and sets finished, and release drops its images.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopPanel
{
    private ItemTable database;
    /**
     * Buy-tab stock, replaced in the constructor according to GameState.currentCity. Ids 100-399 are
     * single items, 400-599 are skills, and the rest are stack items, as handleKey sorts them.
     */
    private int[] itemIds=new int[]{100,101,200,201,300,301,1,2,501,600,601,602,603,604};
    /**
     * kindIndices, prices and itemNames are parallel arrays with one entry per list row, rebuilt
     * together by reloadItems.
     */
    private int[] kindIndices;
    private int[] prices;
    private String[] itemNames;
    private String description;
    private Image frameImage;
    private Image moneyIcon;
    private Image mathIcon;
    private Image selectIcon;
    private Image[] kindImages;
    private Image arrowImage;
    private Image tileImage;
    /**
     * Vertical offset of the whole panel; it starts one screen height down so the panel slides up
     * into view.
     */
    private int offsetY=Screen.screenHeight;
    /**
     * Pixels moved per frame while sliding; it starts at 0 and grows by 10 each frame, so the
     * slide accelerates.
     */
    private int slideSpeed;
    private int rowHeight=DrawUtil.lineHeight+2;
    private int visibleRows;
    /**
     * Keys other than dialog answers are ignored until the slide-in sets this.
     */
    private boolean opened;
    private boolean closing;
    /**
     * Set once the slide-out ends; nothing in this class reads it.
     */
    public boolean finished;
    /**
     * The list index shown on the top row; cursorRow is relative to it, so the selected item is
     * scrollOffset + cursorRow.
     */
    private int scrollOffset;
    private String[] tabNames=new String[]{"买","卖"};
    private int tabIndex;
    /**
     * Cycles 0, 1, 2 each frame and shifts both selection markers left by that many pixels, so
     * they bob.
     */
    private int arrowFrame;
    private int cursorRow;
    /**
     * Horizontal shift of the description text; textWaitFrames delays scrolling after each reset.
     */
    private int textScrollX;
    private int textWaitFrames;
    private boolean scrollingUp;
    private boolean scrollingDown;
    /**
     * Frames an up or down key has been held, used to delay auto-repeat.
     */
    private int repeatCount;
    private boolean showMessage;
    /**
     * Outcome of the last purchase, 0 to 4, mapped to a message in handleKey.
     */
    private int resultCode;
    private String message;
    /**
     * While true, the next key answers the sell prompt instead of driving the list.
     */
    boolean confirmSell;
    private String lastItemName;
    private int tileOffset;
    public ShopPanel()
    {
        this.arrowImage=DrawUtil.loadImage("/other/drawitem/jiantou.png");
        this.tileImage=DrawUtil.loadImage("/other/drawitem/tile.png");
        this.kindImages=DrawUtil.loadImageSeries(8,0,"/other/drawitem/itemkind",".png");
        this.frameImage=DrawUtil.loadImage("/other/Frame/frame1.png");
        this.selectIcon=DrawUtil.loadImage("/other/drawitem/yumao0.png");
        // Rows that fit between the header and footer frames; e.g. a 320-pixel screen with
        // rowHeight 18 gives (320-150)/18 = 9 rows.
        this.visibleRows=(Screen.screenHeight-60-70-20)/this.rowHeight;
        this.moneyIcon=DrawUtil.loadImage("/State/moneyicon.png");
        this.mathIcon=DrawUtil.loadImage("/other/drawitem/math.png");
        this.database=new ItemTable();
        // Cities 0 to 2 get their own stock; any other city keeps the field's initial list, which
        // equals city 0's.
        if(GameState.currentCity==0)
        this.itemIds=new int[]{100,101,200,201,300,301,1,2,501,600,601,602,603,604};
        else if(GameState.currentCity==1)
            this.itemIds=new int[]{101,102,200,201,202,300,301,302,1,2,3,502,600,601,602,603,604};
        else if(GameState.currentCity==2)
            this.itemIds=new int[]{102,103,202,203,302,303,1,2,3,503,600,601,602,603,604};
        // reloadItems resets the cursor before loadDescription reads the selected item, so this
        // order is required.
        this.reloadItems();
        this.loadDescription();
    }
    /**
     * selectedIndex() is 1-based, hence the -1. The buy tab reads from itemIds; the sell tab reads
     * the item id in column 0 of GameState.itemSlots.
     */
    private void loadDescription()
    {
        if(this.tabIndex==0)
        {
            this.description=stripNewlines(this.database.getDescription(this.itemIds[this.selectedIndex()-1]));
        }
        else if(this.tabIndex==1)
        {
            // With an empty sell list selectedIndex still returns 1, so slot row 0 is read.
            this.description=stripNewlines(this.database.getDescription(GameState.itemSlots[this.selectedIndex()-1][0]));
        }
        // stripNewlines returns a space for null, so trim always receives a string.
        this.description=this.description.trim();
    }
    private static String stripNewlines(String s)
    {
        // Null gives a single space rather than null; after trim in loadDescription that becomes
        // an empty description.
        if(s==null||s=="")return " ";
        char[] cs=null;
        cs=s.toCharArray();
        for(int idx=0;idx<cs.length;idx++)
        {
            // Newlines become spaces because the description is drawn as one scrolling line.
            if(cs[idx]=='\n')cs[idx]=' ';
        }
        return String.valueOf(cs);
    }
    /**
     * Rebuilds names, kind icons and prices for the current tab and puts the cursor back on the
     * first row. Buy prices come from buyPriceColumn and sell prices from sellPriceColumn.
     */
    private void reloadItems()
    {
        if(this.tabIndex==0)
        {
            this.itemNames=new String[this.itemIds.length];
            this.kindIndices=new int[this.itemIds.length];
            this.prices=new int[this.itemIds.length];
            for(int idx=0;idx<this.itemNames.length;idx++)
            {
                this.itemNames[idx]=this.database.getName(this.itemIds[idx]);
            }
            for(int idx=0;idx<this.kindIndices.length;idx++)
            {
                this.kindIndices[idx]=this.database.getSlot(this.itemIds[idx]);
                this.prices[idx]=this.database.getStat(this.itemIds[idx],database.buyPriceColumn);
            }
        }
        else if(this.tabIndex==1)
        {
            // The sell list has one entry per occupied slot, as counted by GameState.countItems.
            itemNames=new String[GameState.countItems()];
            kindIndices=new int[itemNames.length];
            prices=new int[itemNames.length];
            // Rows 0 to count-1 are read, so occupied slots must sit at the front; handleKey calls
            // GameState.compactItems after changing slots for this.
            for(int idx=0;idx<itemNames.length;idx++)
            {
                // A column 1 value of 1 or more is appended after a plus sign, e.g. 2 gives the
                // name followed by "+2"; 0 shows the bare name.
                if(GameState.itemSlots[idx][1]>=1)
                    itemNames[idx]=this.database.getName(GameState.itemSlots[idx][0]) + "+" + GameState.itemSlots[idx][1];
                else
                    itemNames[idx]=this.database.getName(GameState.itemSlots[idx][0]);
                prices[idx]=this.database.getStat(GameState.itemSlots[idx][0],database.sellPriceColumn);
            }
            for(int idx=0;idx<this.kindIndices.length;idx++)
            {
                this.kindIndices[idx]=this.database.getSlot(GameState.itemSlots[idx][0]);
            }
        }
        // Resetting the window and cursor here keeps selectedIndex within the rebuilt list.
        this.scrollOffset=0;
        this.cursorRow=0;
    }
    public final void render(Graphics g)
    {
        g.setClip(0,0,Screen.screenWidth,Screen.screenHeight);
        ShopPanel panel=this;
        if(!panel.opened)
        {
            // Slide-in: the offset falls by a growing speed, e.g. from 320 it goes 320, 310, 290,
            // 260, 220 and so on until it reaches 0, where it is clamped and the speed set to 5
            // for the slide-out.
            panel.offsetY-=panel.slideSpeed;
            panel.slideSpeed+=10;
            if(panel.offsetY<=0)
            {
                panel.slideSpeed=5;
                panel.offsetY=0;
                panel.opened=true;
            }
        }
        if(panel.closing)
        {
            // The slide-out starts at speed 5 and runs until the panel is fully below the screen;
            // closing stays set, so later frames keep it clamped at the bottom.
            panel.offsetY+=panel.slideSpeed;
            panel.slideSpeed+=10;
            if(panel.offsetY>=Screen.screenHeight)
            {
                panel.offsetY=Screen.screenHeight;
                panel.finished=true;
            }
        }
        // The frames, tabs and list below all add offsetY, so they move together during slides.
        DrawUtil.drawFrame(g,panel.frameImage,0,panel.offsetY+30,Screen.screenWidth,panel.offsetY+Screen.screenHeight-30,true);
        DrawUtil.drawFrame(g,panel.frameImage,0,panel.offsetY+30,Screen.screenWidth/2,panel.offsetY+60,true);
        DrawUtil.drawFrame(g,panel.frameImage,Screen.screenWidth/2,panel.offsetY+30,Screen.screenWidth,panel.offsetY+60,true);
        DrawUtil.drawFrame(g,panel.frameImage,0,panel.offsetY+Screen.screenHeight-60,Screen.screenWidth,panel.offsetY+Screen.screenHeight-30,true);
        for(int idx=0;idx<panel.tabNames.length;idx++)
        {
            DrawUtil.drawShadowText(g,panel.tabNames[idx],30+(idx*40),38+panel.offsetY,(byte)20,16777215,0);
            DrawUtil.drawShadowText(g,"物品",40,65+panel.offsetY,(byte)20,16769416,0);
            DrawUtil.drawShadowText(g,"价格",Screen.screenWidth-30,65+panel.offsetY,(byte)24,16769416,0);
        }
        g.drawImage(panel.selectIcon,30+(panel.tabIndex*40)-panel.arrowFrame-panel.selectIcon.getWidth(),40+panel.offsetY+2,20);
        DrawUtil.drawImageClipped(g,panel.arrowImage,Screen.screenWidth-panel.arrowImage.getWidth()-5,60+panel.offsetY,panel.arrowImage.getWidth(),panel.arrowImage.getHeight()/2,0,0,(byte)20);
        // The scroll thumb offset comes from the 0-based selected position against the last index,
        // with Math.max keeping that second argument at least 1 for a one-item list; an empty list
        // uses the thumb's own height.
        panel.tileOffset=panel.itemNames.length==0?panel.tileImage.getHeight():MathUtil.scaleRatio(panel.selectedIndex()-1,Math.max(1,panel.itemNames.length-1),(Screen.screenHeight/2)+30-(panel.tileImage).getHeight()-(panel.arrowImage.getHeight()/2));
        g.drawImage(panel.tileImage,Screen.screenWidth-panel.arrowImage.getWidth()-4,60+panel.offsetY+(panel.arrowImage.getHeight()/2)+panel.tileOffset,20);
        DrawUtil.drawImageClipped(g,panel.arrowImage,Screen.screenWidth-panel.arrowImage.getWidth()-5,60+panel.offsetY+(Screen.screenHeight/2)+30,panel.arrowImage.getWidth(),panel.arrowImage.getHeight()/2,0,panel.arrowImage.getHeight()/2,(byte)20);
        g.drawImage(panel.moneyIcon,(Screen.screenWidth/2)+10,40+panel.offsetY,20);
        // Gold is right-aligned in 7-pixel digit cells, e.g. 1250 has 4 digits and starts at
        // screenWidth-35.
        DrawUtil.drawDigits(g,panel.mathIcon,Screen.screenWidth-7-(String.valueOf(GameState.getGold()).length()*7),40+panel.offsetY+3,7,11,String.valueOf(GameState.getGold()));
        for(int idx=0;idx<panel.visibleRows;idx++)
        {
            int rowIdx;
            // Rows past the end of the list are left empty.
            if((rowIdx=panel.scrollOffset+idx)<panel.itemNames.length)
            {
                g.setColor(16777215);
                g.drawString(panel.itemNames[rowIdx],50,90+(idx*panel.rowHeight)+panel.offsetY,20);
                g.drawImage(panel.kindImages[panel.kindIndices[rowIdx]],30,90+(idx*panel.rowHeight)+panel.offsetY+1,20);
                DrawUtil.drawShadowText(g,"X" + panel.prices[rowIdx],Screen.screenWidth-25,90+(idx*panel.rowHeight)+panel.offsetY,(byte)24,16777215,0);
            }
        }
        g.drawImage(panel.selectIcon,30-panel.arrowFrame-panel.selectIcon.getWidth(),90+panel.offsetY+3+(panel.cursorRow*panel.rowHeight),20);
        panel.arrowFrame++;
        if(panel.arrowFrame>2)panel.arrowFrame=0;
        g.setClip(5,Screen.screenHeight-53,Screen.screenWidth-5+panel.offsetY-DrawUtil.wideCharWidth,DrawUtil.lineHeight);
        DrawUtil.drawShadowText(g,panel.description,20+panel.textScrollX,Screen.screenHeight-53+panel.offsetY,(byte)20,16777215,0);
        // After 31 waiting frames the text moves 2 pixels left per frame, and once its estimated
        // right edge passes x=20 it restarts at the right side; e.g. 10 characters at 12 pixels
        // each reset once textScrollX drops below -120.
        if(panel.textWaitFrames>30)
        {
            panel.textScrollX-=2;
            if(20+panel.textScrollX+(panel.description.length()*DrawUtil.wideCharWidth)<20)panel.textScrollX=Screen.screenWidth-5-20;
        }
        else
        {
            panel.textWaitFrames++;
        }
        // The sell prompt takes precedence over a pending message; both are drawn without offsetY,
        // centred on the screen.
        if(confirmSell)
        {
            DrawUtil.drawFrame(g,panel.frameImage,0,Screen.screenHeight/2-20,Screen.screenWidth,Screen.screenHeight/2+20,true);
            DrawUtil.drawShadowText(g, "确定卖出" + panel.message + "?",Screen.screenWidth/2,(Screen.screenHeight/2)-10,(byte)17,16777215,0);
        }
        else if(showMessage)
        {
            DrawUtil.drawFrame(g,panel.frameImage,0,Screen.screenHeight/2-20,Screen.screenWidth,Screen.screenHeight/2+20,true);
            DrawUtil.drawShadowText(g, panel.message,Screen.screenWidth/2,(Screen.screenHeight/2)-10,(byte)17,16777215,0);
        }
        // Auto-repeat: a held up or down key waits 6 frames, then scrolls one row every frame;
        // when neither flag is set the counter returns to 0.
        if(scrollingUp||scrollingDown)
        {
            if(repeatCount>5)
            {
                if(scrollingUp)scrollUp();
                else if(scrollingDown)scrollDown();
            }
            else
            {
                repeatCount++;
            }
        }
        else
        {
            repeatCount=0;
        }
    }
    private void resetTextScroll()
    {
        this.textWaitFrames=0;
        this.textScrollX=0;
    }
    /**
     * Moves the selection down one item: the cursor first stays within the list, then at the
     * window's bottom row the window scrolls instead, capped so the last item sits on that row.
     * E.g. with 14 items and 9 rows, cursor 8 with offset 5 selects item 14; another step gives
     * offset 6, capped back to 5. An empty list keeps both at 0.
     */
    private void scrollDown()
    {
        int oldIndex=this.selectedIndex()-1;
        this.cursorRow++;
        if(this.cursorRow>this.itemNames.length-1)
        {
            this.cursorRow=this.itemNames.length-1;
            if(this.cursorRow<0)this.cursorRow=0;
        }
        if(this.cursorRow>this.visibleRows-1)
        {
            this.cursorRow=this.visibleRows-1;
            this.scrollOffset++;
            if(this.scrollOffset>this.itemNames.length-1-this.cursorRow)
            {
                this.scrollOffset=this.itemNames.length-1-this.cursorRow;
                if(this.itemNames.length==0)this.scrollOffset=0;
            }
        }
        // The description is reloaded only when the selection changed, so holding at an end keeps
        // its scroll position.
        if(oldIndex!=this.selectedIndex()-1)
        {
            this.resetTextScroll();
            this.loadDescription();
        }
    }
    /**
     * At the top row the window scrolls up instead, stopping at offset 0.
     */
    private void scrollUp()
    {
        int oldIndex=this.selectedIndex()-1;
        this.cursorRow--;
        if(this.cursorRow<0)
        {
            this.cursorRow=0;
            this.scrollOffset--;
            if(this.scrollOffset<0)this.scrollOffset=0;
        }
        if(oldIndex!=this.selectedIndex()-1)
        {
            this.resetTextScroll();
            this.loadDescription();
        }
    }
    /**
     * Returns the 1-based selected item; a value past the list end wraps by subtracting the
     * length, so an empty list yields 1 and callers then read index 0.
     */
    private int selectedIndex()
    {
        int selectedIndex;
        if((selectedIndex=this.scrollOffset+this.cursorRow+1)>this.itemNames.length)
        {
            selectedIndex-=this.itemNames.length;
        }
        return selectedIndex;
    }
    public final void handleKey(int keyCode)
    {
        // Dialogs take keys first: any key dismisses a message, and the sell prompt accepts 17, 0
        // or 9, cancels on 18 and ignores the rest.
        if(this.showMessage)
        {
            this.showMessage=false;
            return;
        }
        else if(confirmSell)
        {
            if(keyCode==17||keyCode==0||keyCode==9)
            {
                // The message and the price are both read from the old arrays, before reloadItems
                // rebuilds them.
                this.message="卖出" + this.itemNames[this.selectedIndex()-1] + "1个";
                GameState.clearItemSlot(this.selectedIndex()-1);
                GameState.compactItems();
                GameState.addGold(this.prices[this.selectedIndex()-1]);
                // The rebuilt sell list puts the cursor back at the top.
                this.reloadItems();
                this.loadDescription();
                this.showMessage=true;
                this.confirmSell=false;
            }
            else if(keyCode==18)
            {
                this.confirmSell=false;
            }
            return;
        }
        else if(!this.opened)
        {
            return;
        }
        switch (keyCode)
        {
            case 0:
            case 9:
            case 17:
                if(this.tabIndex==0)
                {
                    {
                        // Buying checks gold first, then sorts by id: 400-599 learn a skill,
                        // 100-399 add a single item, and anything else adds one unit of stock.
                        if(GameState.getGold()>=this.prices[this.selectedIndex()-1])
                        {
                            if(this.itemIds[this.selectedIndex()-1]>=400&&this.itemIds[this.selectedIndex()-1]<600)//武功
                            {
                                // Column 8 of the item gives the skill's index; ids below 500 use
                                // rangeLevels and 500-599 use costLevels, and a skill is bought
                                // only while its level there is 0, then set to 1.
                                int skillIndex=this.database.getStat(this.itemIds[this.selectedIndex()-1],8);
                                if(this.itemIds[this.selectedIndex()-1]<500&&GameState.rangeLevels[skillIndex]==0||this.itemIds[this.selectedIndex()-1]>=500&&GameState.costLevels[skillIndex]==0)
                                {
                                    GameState.addGold(-this.prices[this.selectedIndex()-1]);
                                    this.resultCode=3;
                                    this.lastItemName=this.database.getName(this.itemIds[this.selectedIndex()-1]);
                                    if(this.itemIds[this.selectedIndex()-1]<500)
                                    {
                                        GameState.rangeLevels[skillIndex]=1;
                                    }
                                    else if(this.itemIds[this.selectedIndex()-1]>=500)
                                    {
                                        GameState.costLevels[skillIndex]=1;
                                    }
                                }
                                else
                                {
                                    this.resultCode=4;
                                }
                            }
                            else if(this.itemIds[this.selectedIndex()-1]>=100&&this.itemIds[this.selectedIndex()-1]<400)
                            {
                                // Gold is taken only after addItem succeeds; a false return is
                                // reported as code 1.
                                if(GameState.addItem(this.itemIds[this.selectedIndex()-1]))
                                {
                                    GameState.addGold(-this.prices[this.selectedIndex()-1]);
                                    this.resultCode=2;
                                    GameState.compactItems();
                                }
                                else
                                {
                                    this.resultCode=1;
                                }
                            }
                            else if(GameState.addStock(this.itemIds[this.selectedIndex()-1],1))
                            {
                                GameState.addGold(-this.prices[this.selectedIndex()-1]);
                                this.resultCode=2;
                                GameState.compactStock();
                            }
                            else
                            {
                                this.resultCode=1;
                            }
                        }
                        else
                        {
                            this.resultCode=0;
                        }
                        // The message stays up until the next key.
                        switch(this.resultCode)
                        {
                            case 0:
                                this.message="金钱不够";
                                break;
                            case 1:
                                this.message="物品已满";
                                break;
                            case 2:
                                this.message="购买" + this.itemNames[this.selectedIndex()-1] + "1个";
                                break;
                            case 3:
                                this.message="习得" + this.lastItemName;
                                break;
                            case 4:
                                this.message="已习得技能";
                                break;
                        }
                        this.showMessage=true;
                    }
                }
                else if(this.tabIndex==1)
                {
                    // A sale first asks for confirmation, and a slot whose id is 0 is not offered.
                    if(GameState.itemSlots[this.selectedIndex()-1][0]!=0)
                    {
                        this.message=this.itemNames[this.selectedIndex()-1];
                        this.confirmSell=true;
                    }
                }
                break;
            case 1:
            case 6:
                // Pressing only sets the direction; the step itself happens in render's repeat or
                // on release.
                this.scrollingUp=true;this.scrollingDown=false;
                break;
            case 2:
            case 12:
                this.scrollingUp=false;this.scrollingDown=true;
                break;
            case 3:
            case 8:
                // The tab index wraps between 0 and 1. Switching tabs rebuilds the list, moves
                // the cursor to the top and loads that item's description.
                if((--this.tabIndex)<0)this.tabIndex=1;
                this.reloadItems();
                this.loadDescription();
                break;
            case 4:
            case 10:
                if((++this.tabIndex)>1)this.tabIndex=0;
                this.reloadItems();
                this.loadDescription();
                break;
            // Closing starts the slide-out, and render sets finished when it ends.
            case 18:
                if(!this.showMessage&&!this.confirmSell)
                this.closing=true;
                break;
        }
    }
    /**
     * Releasing an up or down key stops repeating and also steps once, so a short tap moves
     * exactly one row; a pending sale keeps its row.
     */
    public final void handleKeyRelease(int keyCode)
    {
        if(this.confirmSell)return;
        switch (keyCode)
        {
            case 1:
            case 6:
                this.scrollingUp=false;
                this.scrollUp();
                break;
            case 2:
            case 12:
                this.scrollingDown=false;
                this.scrollDown();
                break;
        }
    }
    /**
     * Drops the images and the item table; render calls methods on these images, so the panel must
     * not be rendered afterwards.
     */
    public final void release()
    {
        this.arrowImage=null;
        this.tileImage=null;
        this.kindImages=null;
        this.frameImage=null;
        this.selectIcon=null;
        this.moneyIcon=null;
        this.mathIcon=null;
        this.database=null;
    }
}
