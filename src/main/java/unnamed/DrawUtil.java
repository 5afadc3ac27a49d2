/*
 * Static drawing helpers for a MIDP screen: shadowed text, image loading, fixed-point trig
 * scaling, clipped sprite cells, digit strips and nine-slice frames. Most helpers narrow the
 * Graphics clip to show part of an image, then reset it to the full screen size from Screen.
 * drawTypewriterText keeps its pagination and reveal progress in static fields across calls, so it
 * is called once per frame and restarted with reset() before a new script. The frame and
 * background images are cached in static fields after their first load.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil
{
	/**
	 * Widths and line height of the small system font, measured once at class load; a CJK glyph
	 * sets the wide width and 'W' the narrow one.
	 */
	static int wideCharWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth('我');
	private static int asciiCharWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth('W');
	static int lineHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
	
	/**
	 * Pagination state for drawTypewriterText: a null pageEnds means the current script has not
	 * been split yet; pageStarts[p] and pageEnds[p] are inclusive character indices of page p.
	 */
	static int pageIndex = 0;
	static int pageCount = 0;
	private static int[] pageStarts;
	static int[] pageEnds;
	
	/**
	 * Index of the last revealed character; it grows by charStep on every drawTypewriterText call.
	 */
	static int charCursor = 0;
	private static int charStep = 1;
	/**
	 * Characters measured at the narrow width; their order is also the glyph order in the strip
	 * image used by drawDigits.
	 */
	private static char[] digitChars =
		{
			'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '/', '+'
		};

	private static Image frameImage;
	private static Image frameBgImage;
	
	public static void drawShadowText(Graphics g, String str, int x, int y, byte anchor, int textColor, int shadowColor)
	{
		// The shadow is drawn first, one pixel down and right, so the text paints over it.
		g.setColor(shadowColor);
		g.drawString(str, x + 1, y + 1, anchor);
		g.setColor(textColor);
		g.drawString(str, x, y, anchor);
	}

	/**
	 * Returns null when the resource cannot be read, after printing the path; only IOException is
	 * caught.
	 */
	public static Image loadImage(String path)
	{
		Image mutableImage = null;
		try
		{
			mutableImage = Image.createImage(path);
		}
		catch (IOException e)
		{
			System.out.println(path + " is not found");
		}
		return mutableImage;
	}

	/**
	 * Builds paths as prefix + number + suffix: count 2, start 3, "/a/", ".png" gives "/a/3.png"
	 * and "/a/4.png". A failed load leaves a null entry.
	 */
	public static Image[] loadImageSeries(int count, int startIndex, String prefix, String suffix)
	{
		Image[] images = new Image[count];
		for (int i = 0; i < images.length; i++)
		{
			images[i] = loadImage(prefix + (startIndex + i) + suffix);
		}
		return images;
	}

	public static int scaledCos(int angle, int length)
	{
		// A single wrap: -30 becomes 330 and 400 becomes 40, but 360 stays as is, and values below
		// -360 or above 720 stay out of range.
		if (angle < 0)
		{
			angle += 360;
		}
		if (angle > 360)
		{
			angle -= 360;
		}
		// Shifting the product right 10 bits divides it by 1024, rounding toward negative
		// infinity.
		angle = length * MathUtil.cos(angle) >> 10;
		return angle;
	}

	public static int scaledSin(int angle, int length)
	{
		if (angle < 0)
		{
			angle += 360;
		}
		if (angle > 360)
		{
			angle -= 360;
		}
		// Same wrap and scaling as scaledCos, using MathUtil.sin.
		angle = length * MathUtil.sin(angle) >> 10;
		return angle;
	}

	public static final void drawImageClipped(Graphics g, Image img, int dstX, int dstY, int w, int h, int srcX, int srcY, byte type)
	{
		// The clip window alone selects the visible part of the image; srcX and srcY shift the image
		// so that column and row land at dstX, dstY.
		g.setClip(dstX, dstY, w, h);
		g.drawImage(img, dstX - srcX, dstY - srcY, Graphics.TOP | Graphics.LEFT);
		// Resetting the clip to the whole screen keeps later drawing from being cut to this cell.
		g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
	}

	//逐字显示文本, '$'为换行符; 数字和符号按半角宽度计算
	public static void drawTypewriterText(Graphics g, int x, int y, int w, int h, int textColor, int shadowColor, String script)
	{
		// A null or empty script returns before any state or clip is touched.
		if ((script == null) || (script.length() == 0))
		{
			return;
		}
		int penX = x;
		int penY = y;
		g.setClip(x - 1, y - 1, w, h);
		// The script is read only here, while pageEnds is null; later calls reuse textChars, so a
		// new script has no effect until reset().
		if (pageEnds == null)
		{
			textChars = script.toCharArray();
			pageCount = 1;
			//第一遍: 统计页数
			for (int charIdx = 0; charIdx <= textChars.length - 1; charIdx++)
			{
				if (textChars[charIdx] == '$')
				{
					penY += lineHeight;
					penX = x;
				}
				else if (penY <= y + h - lineHeight)
				{
					// Width lookup: a character found in digitChars adds the narrow width, and
					// reaching the last entry unmatched adds the wide width, so ASCII letters also
					// count as wide. "12我" advances narrow, narrow, wide.
					for (int digitIdx = 0; digitIdx < digitChars.length; digitIdx++)
					{
						if (textChars[charIdx] == digitChars[digitIdx])
						{
							penX += asciiCharWidth;
							break;
						}
						if (digitIdx == digitChars.length - 1)
						{
							penX += wideCharWidth;
							break;
						}
					}
					// Wraps once penX passes w - x - wideCharWidth, unless this is the last
					// character or the next one is '$', which breaks the line itself. With x 10, w
					// 200 and wide width 12, the limit is 178.
					if ((penX > w - x - wideCharWidth) && (charIdx + 1 <= textChars.length - 1) && (textChars[(charIdx + 1)] != '$'))
					{
						penX = x;
						penY += lineHeight;
					}
				}
				// Moving past the last full line starts a new page at the box's top-left corner.
				if (penY > y + h - lineHeight)
				{
					penX = x;
					penY = y;
					pageCount += 1;
				}
			}
			// The second pass repeats the same layout rules, so page breaks fall where the
			// counting pass found them; pageStarts[0] stays 0 from array creation.
			pageStarts = new int[pageCount];
			pageEnds = new int[pageCount];
			//第二遍: 记录每页的起止字符
			int lineX = x;
			int lineY = y;
			int page = 1;
			for (int charIdx = 0; charIdx <= textChars.length - 1; charIdx++)
			{
				if (textChars[charIdx] == '$')
				{
					lineY += lineHeight;
					lineX = x;
				}
				else if (lineY <= y + h - lineHeight)
				{
					for (int digitIdx = 0; digitIdx < digitChars.length; digitIdx++)
					{
						if (textChars[charIdx] == digitChars[digitIdx])
						{
							lineX += asciiCharWidth;
							break;
						}
						if (digitIdx == digitChars.length - 1)
						{
							lineX += wideCharWidth;
							break;
						}
					}
					if ((lineX > w - x - wideCharWidth) && (charIdx + 1 <= textChars.length - 1) && (textChars[(charIdx + 1)] != '$'))
					{
						lineX = x;
						lineY += lineHeight;
					}
				}
				if (lineY > y + h - lineHeight)
				{
					// The character that caused the overflow closes the current page, and the next
					// page starts after it.
					pageEnds[(page - 1)] = charIdx;
					lineX = x;
					lineY = y;
					if (page <= pageStarts.length - 1)
					{
						pageStarts[page] = (charIdx + 1);
					}
					page++;
					// Clamps page so that an overflow at the end cannot index past the arrays.
					if (page - 1 > pageEnds.length - 1)
					{
						page = pageEnds.length;
					}
				}
				// The final character closes whichever page is current.
				if (charIdx == textChars.length - 1)
				{
					pageEnds[(page - 1)] = charIdx;
				}
			}
			// The counting passes moved the pen, so it returns to the box origin before drawing.
			penX = x;
			penY = y;
		}
		charCursor += charStep;
		// Clamping to the page end stops the reveal there; pageIndex must be below pageCount.
		if (charCursor > pageEnds[pageIndex])
		{
			charCursor = pageEnds[pageIndex];
		}
		// Each call redraws the page from its start through the cursor, because every frame
		// repaints the whole revealed text.
		for (int charIdx = pageStarts[pageIndex]; charIdx <= charCursor; charIdx++)
		{
			if (textChars[charIdx] == '$')
			{
				penY += lineHeight;
				penX = x;
			}
			else if (penY <= y + h - lineHeight)
			{
				// Anchor 20 is TOP|LEFT.
				drawShadowText(g, String.valueOf(textChars[charIdx]), penX, penY, (byte) 20, textColor, shadowColor);
				for (int digitIdx = 0; digitIdx < digitChars.length; digitIdx++)
				{
					if (textChars[charIdx] == digitChars[digitIdx])
					{
						penX += asciiCharWidth;
						break;
					}
					if (digitIdx == digitChars.length - 1)
					{
						penX += wideCharWidth;
						break;
					}
				}
				if ((penX > w - x - wideCharWidth) && (charIdx + 1 <= textChars.length - 1) && (textChars[(charIdx + 1)] != '$'))
				{
					penX = x;
					penY += lineHeight;
				}
			}
		}
	}

	private static char[] textChars;
	/**
	 * Clears pagination and progress, so the next drawTypewriterText call reads and splits its
	 * script afresh; charStep is kept.
	 */
	public static void reset()
	{
		pageIndex = 0;
		pageStarts = null;
		pageEnds = null;
		charCursor = 0;
	}

	/**
	 * Each character of digits finds its index j in digitChars, and a digitW-wide clip at cell i
	 * shows only glyph j of the strip, which is drawn j cells to the left. For "27" with digitW 8,
	 * '2' draws the strip at x - 16 and '7' at x + 8 - 56. A character not in the set draws
	 * nothing but still takes up its cell.
	 */
	public static void drawDigits(Graphics g, Image imgDigits, int x, int y, int digitW, int digitH, String digits)
	{
		for (int i = 0; i < digits.length(); i++)
		{
			for (int j = 0; j < digitChars.length; j++)
			{
				if (digits.charAt(i) == digitChars[j])
				{
					g.setClip(x + i * digitW, y, digitW, digitH);
					g.drawImage(imgDigits, x + i * digitW - j * digitW, y, 20);
					break;
				}
			}
		}
		g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
	}

	public static void drawLeftRightLabels(Graphics g, int x, int y, int w, String leftLabel, String rightLabel, int textColor, int shadowColor)
	{
		// Anchors 36 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT) put both labels on row y, 5 pixels in
		// from each screen edge; the shadow is drawn in color 0.
		drawShadowText(g, leftLabel, 5, y, (byte) 36, textColor, 0);
		drawShadowText(g, rightLabel, Screen.screenWidth - 5, y, (byte) 40, textColor, 0);
	}

	//gWidth、gHeight为框的右边和下边坐标
	public static void drawFrame(Graphics gDraw, Image frame, int gX, int gY, int gWidth, int gHeight, boolean flag)
	{
		Graphics g;
		int x;
		int y;
		int width;
		int height;
		int n;
		int bgCols;
		int bgRows;
		int col;
		int row;
		int segLen;
		// A non-null frame replaces the cached image; null reuses the cache and loads the default
		// on first use.
		if (frame != null)
		{
			frameImage = frame;
		}
		else if (frameImage == null)
		{
			frameImage = DrawUtil.loadImage("/other/Frame/frame1.png");
		}
		height = gHeight;
		width = gWidth;
		y = gY;
		x = gX;
		g = gDraw;
		if (frameBgImage == null)
		{
			frameBgImage = DrawUtil.loadImage("/other/Frame/framebg.png");
		}
		//平铺背景
		bgCols = (width - frameBgImage.getWidth() - x) % frameBgImage.getWidth() == 0 ? (width - frameBgImage.getWidth() - x) / frameBgImage.getWidth() : (width - frameBgImage.getWidth() - x) / frameBgImage.getWidth() + 1;
		bgRows = (height - frameBgImage.getHeight() - y) % frameBgImage.getHeight() == 0 ? (height - frameBgImage.getHeight() - y) / frameBgImage.getHeight() : (height - frameBgImage.getHeight() - y) / frameBgImage.getHeight() + 1;
		g.setClip(x, y, width - x, height - y);
		for (col = 0; col <= bgCols; col++)
		{
			for (row = 0; row <= bgRows; row++)
			{
				g.drawImage(frameBgImage, x + frameBgImage.getWidth() * col, y + row * frameBgImage.getHeight(), 20);
			}
		}
		//上边
		for (n = 1; n <= (gWidth - gX) / (frameImage.getWidth() / 3) - 1; n++)
		{
			segLen = gX + n * (frameImage.getWidth() / 3) + frameImage.getWidth() / 3 <= gWidth ? frameImage.getWidth() / 3 : gWidth - (gX + n * (frameImage.getWidth() / 3));
			gDraw.setClip(gX + n * (frameImage.getWidth() / 3), gY, segLen, frameImage.getHeight() / 3);
			gDraw.drawImage(frameImage, gX + n * (frameImage.getWidth() / 3) - frameImage.getWidth() / 3, gY, 20);
		}
		//下边
		for (n = 1; n <= (gWidth - gX) / (frameImage.getWidth() / 3); n++)
		{
			// segLen trims the last cell to the box: left 0, right 100 and a third of 16 give a
			// 4-pixel cell at 96. This edge runs one cell further than the top edge.
			segLen = gX + n * (frameImage.getWidth() / 3) + frameImage.getWidth() / 3 <= gWidth ? frameImage.getWidth() / 3 : gWidth - (gX + n * (frameImage.getWidth() / 3));
			gDraw.setClip(gX + n * (frameImage.getWidth() / 3), gHeight - frameImage.getHeight() / 3, segLen, frameImage.getHeight() / 3);
			gDraw.drawImage(frameImage, gX + n * (frameImage.getWidth() / 3) - frameImage.getWidth() / 3, gHeight - frameImage.getHeight() / 3 - 2 * frameImage.getHeight() / 3, 20);
		}
		//左边
		for (n = 1; n <= (gHeight - gY) / (frameImage.getHeight() / 3); n++)
		{
			segLen = gY + n * (frameImage.getHeight() / 3) + frameImage.getHeight() / 3 <= gHeight ? frameImage.getHeight() / 3 : gHeight - (gY + n * (frameImage.getHeight() / 3));
			gDraw.setClip(gX, gY + n * (frameImage.getHeight() / 3), frameImage.getWidth() / 3, segLen);
			gDraw.drawImage(frameImage, gX, gY + n * (frameImage.getHeight() / 3) - frameImage.getHeight() / 3, 20);
		}
		//右边
		for (n = 1; n <= (gHeight - gY) / (frameImage.getHeight() / 3); n++)
		{
			segLen = gY + n * (frameImage.getHeight() / 3) + frameImage.getHeight() / 3 <= gHeight ? frameImage.getHeight() / 3 : gHeight - (gY + n * (frameImage.getHeight() / 3));
			gDraw.setClip(gWidth - frameImage.getWidth() / 3, gY + n * (frameImage.getHeight() / 3), frameImage.getWidth() / 3, segLen);
			// Shifting by two more thirds lines up the image's right edge with gWidth, so its
			// right third fills the cell.
			gDraw.drawImage(frameImage, gWidth - frameImage.getWidth() / 3 - 2 * frameImage.getWidth() / 3, gY + n * (frameImage.getHeight() / 3) - frameImage.getHeight() / 3, 20);
		}
		//四角
		gDraw.setClip(gX, gY, frameImage.getWidth() / 2, frameImage.getHeight() / 2);
		gDraw.drawImage(frameImage, gX, gY, 20);
		gDraw.setClip(gWidth - frameImage.getWidth() / 2, gY, frameImage.getWidth() / 2, frameImage.getHeight() / 2);
		gDraw.drawImage(frameImage, gWidth - frameImage.getWidth(), gY, 20);
		gDraw.setClip(gX, gHeight - frameImage.getHeight() / 2, frameImage.getWidth() / 2, frameImage.getHeight() / 2);
		gDraw.drawImage(frameImage, gX, gHeight - frameImage.getHeight(), 20);
		gDraw.setClip(gWidth - frameImage.getWidth() / 2, gHeight - frameImage.getHeight() / 2, frameImage.getWidth() / 2, frameImage.getHeight() / 2);
		gDraw.drawImage(frameImage, gWidth - frameImage.getWidth(), gHeight - frameImage.getHeight(), 20);
		gDraw.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
	}
}
