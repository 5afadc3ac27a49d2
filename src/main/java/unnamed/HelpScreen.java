/*
 * Shows one of two fixed texts, controls or about, scrolled vertically while an up or down key is
 * held. paint clears the screen, draws the clipped wrapped text offset by scrollOffset, shows
 * half-arrow hints when more text lies below or above, and advances the scroll by 8 px per frame.
 * Pressing back sets finished, and when the screen was created with mode 0 it also sets
 * Screen.state to 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen {
	private String aboutText = "游戏关于\n开发商:\n示例软件\n客服电话：\n000-00000000";
	private String controlsText = "游戏操作\n非战斗中\n方向键上下左右：控制光标移动\nY键/A键：确认/购买/选择\nX键：返回\n战斗中\n方向键上：向上移动/进入下一张地图\n方向键下：向下移动/进入下一张地图\n方向键左：向后移动\n方向键右：向右移动\nA键/Y：普通攻击\nB键：使用武技\nC键：使用计策\nD键：使用道具\n菜单键：调出菜单";
	private String currentText;
	private int startMode;

	// 图片资源
	private Image arrowImage;

	// 状态标志
	public boolean finished;
	private boolean scrollingUp;
	private boolean scrollingDown;

	// 滚动尺寸
	private int scrollOffset;

	public HelpScreen(boolean showControls, int mode) {
		if (showControls) {
			currentText = controlsText;
		} else {
			currentText = aboutText;
		}
		startMode = mode;
		arrowImage = DrawUtil.loadImage("/other/drawitem/jiantou.png");
		DrawUtil.loadImage("/other/Frame/frame1.png");
	}

	public final void paint(Graphics g) {
		int topY = 10;

		g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
		g.setColor(16777215);
		g.drawString("返回", Screen.screenWidth - 6, Screen.screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
		// The text is clipped to a band starting 6 px down and 40 px shorter than the screen, so
		// it never overlaps the back label.
		g.setClip(0, 6, Screen.screenWidth, Screen.screenHeight - 40);
		g.setColor(16777215);
		TextWrapper.drawWrapped(g, currentText, Screen.screenWidth - 6,
				5, topY - scrollOffset,
				DrawUtil.lineHeight);

		// Down hint: the content is taken as lineCount + 3 lines tall, and the hint shows while
		// that content is taller than the screen and its end is still below the bottom. The clip
		// shows only the arrow image's lower half.
		if (topY + (TextWrapper.lineCount + 3) * DrawUtil.lineHeight
				> Screen.screenHeight
				&& topY - scrollOffset + (TextWrapper.lineCount + 3) * DrawUtil.lineHeight
				> Screen.screenHeight) {
			g.setClip(Screen.screenWidth / 2,
					Screen.screenHeight - 5 - arrowImage.getHeight() / 2,
					arrowImage.getWidth(), arrowImage.getHeight() / 2);
			g.drawImage(arrowImage, Screen.screenWidth / 2,
					Screen.screenHeight - 5,
					Graphics.BOTTOM | Graphics.LEFT);
		}

		// Up hint appears once scrolled. The image is drawn half a height lower and clipped to its
		// upper half.
		if (topY + (TextWrapper.lineCount + 3) * DrawUtil.lineHeight
				> Screen.screenHeight && scrollOffset > 0) {
			g.setClip(Screen.screenWidth / 2 - arrowImage.getWidth(),
					Screen.screenHeight - 5 - arrowImage.getHeight() / 2,
					arrowImage.getWidth(), arrowImage.getHeight() / 2);
			g.drawImage(arrowImage,
					Screen.screenWidth / 2 - arrowImage.getWidth(),
					Screen.screenHeight - 5 + arrowImage.getHeight() / 2,
					Graphics.BOTTOM | Graphics.LEFT);
		}

		if (scrollingDown) {
			scrollOffset += 8;
			// Stops scrolling once the end plus a 20 px margin reaches the bottom. For example,
			// with screen height 320, lineHeight 16 and 25 lines, the offset is capped at 10 -
			// (320 - 448 - 20) = 158.
			if (topY + (TextWrapper.lineCount + 3) * DrawUtil.lineHeight
					> Screen.screenHeight
					&& topY - scrollOffset + (TextWrapper.lineCount + 3) * DrawUtil.lineHeight
					+ 20 < Screen.screenHeight) {
				scrollOffset = topY
						- (Screen.screenHeight - (TextWrapper.lineCount + 3) * DrawUtil.lineHeight - 20);
			}
		} else if (scrollingUp) {
			scrollOffset -= 8;
		}
		// Scrolling up is floored at offset 0.
		if (scrollOffset < 0) {
			scrollOffset = 0;
		}
	}

	public final void release() {
		arrowImage = null;
		System.gc();
	}

	public final void onKey(int keyCode) {
		switch (keyCode) {
			default:
				break;
			// Up and down are exclusive, and each holds its scroll until the matching key is
			// released.
			case 1:
			case 6:
				scrollingUp = true;
				scrollingDown = false;
				return;

			case 2:
			case 12:
				scrollingUp = false;
				scrollingDown = true;
				return;

			case 18:
				finished = true;
				if (startMode == 0) {
					Screen.state = 1;
				}
				break;
		}
	}

	public final void onKeyRelease(int keyCode) {
		switch (keyCode) {
			default:
				break;

			case 1:
			case 6:
				// Only the matching direction is cleared, so releasing the other key leaves the
				// scroll going.
				if (scrollingUp) {
					scrollingUp = false;
				}
				return;

			case 2:
			case 12:
				if (scrollingDown) {
					scrollingDown = false;
				}
				break;
		}
	}
}
