/*
 * Draws a volume panel and lets held keys step MusicPlayer.volume; closing slides it off the
 * bottom. Each paint advances the slide, draws the panel, then applies one volume step while a key
 * is held. keyPressed sets the held direction or starts closing, and keyReleased clears it and
 * passes the value to MusicPlayer.setVolume, so the player gets only the final value.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionsPanel {
	private Image frameImage;
	private Image featherIcon;
	private Image mathIcon;
	private Image volumeIcon;
	/**
	 * Vertical shift of everything drawn: zero is fully shown and screenHeight is off screen.
	 */
	private int slideOffset;
	private boolean settled;
	private int slideSpeed;
	private boolean closing;
	private boolean volumeDown;
	private boolean volumeUp;

	public OptionsPanel(){
		frameImage=DrawUtil.loadImage("/other/Frame/frame1.png");
		featherIcon=DrawUtil.loadImage("/other/drawitem/yumao0.png");
		mathIcon=DrawUtil.loadImage("/other/drawitem/math.png");
		volumeIcon=DrawUtil.loadImage("/other/Frame/vol.png");
	}
	public final void paint(Graphics g){
		// slideSpeed starts at zero, so the first paint keeps the offset at 0, settles at once and
		// sets speed 5 for closing.
		if(!settled){
			slideOffset-=slideSpeed;
			slideSpeed+=10;
			if(slideOffset<=0){
				slideSpeed=5;
				slideOffset=0;
				settled=true;
			}
		}
		if(closing){
			// Speed grows by 10 per frame, so the offset runs 5, 20, 45, 80 until it is clamped at
			// screenHeight and Screen.state is set to 1.
			slideOffset+=slideSpeed;
			slideSpeed+=10;
			if(slideOffset>=Screen.screenHeight){
				slideOffset=Screen.screenHeight;
				Screen.state=1;
			}
		}
		g.setColor(0x0);
		g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
		DrawUtil.drawFrame(g, frameImage, 0, -slideOffset, Screen.screenWidth, -slideOffset + Screen.screenHeight, true);
		// Anchor 40 is BOTTOM|RIGHT, pinning the label to the lower right corner; anchor 20
		// elsewhere is TOP|LEFT.
		DrawUtil.drawShadowText(g, "返回", Screen.screenWidth-10, Screen.screenHeight-slideOffset-5, (byte)40, 0xFFFFFF, 0);
		g.drawImage(volumeIcon, 30, -Screen.screenHeight / 2 - slideOffset + Screen.screenHeight - 60 + 5 + DrawUtil.lineHeight, 20);
		DirectImageRenderer.drawTransformed(g, featherIcon, 50 + volumeIcon.getWidth(), -Screen.screenHeight / 2 + 10 - slideOffset + Screen.screenHeight - 60 + 5 + DrawUtil.lineHeight, 20, 1);
        DrawUtil.drawDigits(g, mathIcon, 50 + volumeIcon.getWidth()+5+featherIcon.getWidth(), -Screen.screenHeight / 2 + 10 - slideOffset + Screen.screenHeight - 60 + 5 + DrawUtil.lineHeight, 7,11,String.valueOf(MusicPlayer.volume));
		// Sits after the digits at 7 pixels each, so it moves right as the value grows from 1
		// digit (5) to 3 (100).
		g.drawImage(featherIcon, 50 + volumeIcon.getWidth()+featherIcon.getWidth()+10+String.valueOf(MusicPlayer.volume).length()*7+2, -Screen.screenHeight / 2 + 10 - slideOffset + Screen.screenHeight - 60 + 5 + DrawUtil.lineHeight, 20);
		// Runs once per paint, so a held key changes volume by one per frame, clamped to 0..100.
		if (volumeDown) {
			if (--MusicPlayer.volume < 0) {
				MusicPlayer.volume = 0;
			}
		} else if (volumeUp) {
			if (++MusicPlayer.volume > 100) {
				MusicPlayer.volume = 100;
			}
		}
	}
	public final void keyPressed(int key){
		switch (key) {
        case 4:
        case 10:
            volumeDown = false;
            volumeUp = true;
            break;
        case 3:
        case 8:
            volumeDown = true;
            volumeUp = false;
            break;
        case 18:
            closing=true;
            break;
    }
	}
	public final void keyReleased(int key){
		switch (key) {
        case 3:
        case 8:
            volumeDown = false;
            MusicPlayer.setVolume(MusicPlayer.volume);
        break;
        case 4:
        case 10:
            volumeUp = false;
            MusicPlayer.setVolume(MusicPlayer.volume);
        break;
    }
	}
}
