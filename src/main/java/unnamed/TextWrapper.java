package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextWrapper
{
    /**
     * Only ever raised, never reset here, so it holds the lowest line start reached across all
     * calls.
     */
    private static int maxY;
    /**
     * Number of lines drawn before the final one by the last call; a text that fits on one line
     * leaves it at 0.
     */
    static int lineCount;
    
    // Finds the index where a line should break; 0 if the whole text fits on one line
    private static int findBreak(String text, Font font, int maxWidth)
    {
        // Width is summed per character, so a single character wider than maxWidth still returns
        // index 0, which reads as fits.
        int totalWidth = 0;
        
        for (int index = 0; index < text.length(); index++) // Loop through characters
        {
            char c = text.charAt(index);
            if (c == '\n') return index + 1; // Break just after the newline
            totalWidth += font.charWidth(c);
            // Returning index means the overflowing character starts the next line; for a
            // ten-pixel limit and six-pixel glyphs "abc" breaks after "a".
            if (totalWidth > maxWidth) return index; // Line too wide
        }
        
        return 0;
    }
    
    // Draws text with line wrapping and spacing
    public static void drawWrappedSpaced(Graphics graphics, String text, int maxWidth, int x, int y, 
            int spacing, byte flags, int color1, int color2)
    {
        // Initialize line count
        lineCount = 0;
        
        while (true) // Loop until all lines drawn
        {
            int breakIndex = findBreak(text, graphics.getFont(), maxWidth); // Find where to break this line
            
            // A zero break index also occurs for an empty string, which then falls through to
            // drawing an empty last line.
            if (breakIndex == 0) break; // Done if entire line fits (no newline)
            
            String line; // Extract the current line
            
            // A newline break index points just past the newline, so the newline itself is dropped
            // from the drawn line.
            if (text.charAt(breakIndex - 1) == '\n') // If breaking at a newline, exclude it
            {
                line = text.substring(0, breakIndex - 1);
            }
            else // Otherwise include full break point
            {
                line = text.substring(0, breakIndex);
            }
            
            // The byte flag 20 is passed as the anchor, and color2 and flags are never used here.
            DrawUtil.drawShadowText(graphics, line, x, y, (byte) 20, color1, 0); // Draw the line
            text = text.substring(breakIndex, text.length()); // Remove drawn text from string; continue with remainder
            y += spacing; // Move down for next line
            lineCount++;
            
            if (maxY < y) // Track the furthest Y extent
            {
                maxY = y;
            }
        } 
        
        DrawUtil.drawShadowText(graphics, text, x, y, (byte) 20, color1, 0); // Draw the last line
    } 
    
    // Draws text with line wrapping
    public static void drawWrapped(Graphics graphics, String text, int maxWidth, int x, int y, 
            int spacing)
    {
        // Initialize line count
        lineCount = 0;
        
        while (true) // Loop until all lines drawn
        {
            int breakIndex = findBreak(text, graphics.getFont(), maxWidth); // Find where to break this line 
            
            if (breakIndex == 0) break; // Done if entire line fits (no newline)
            
            String line; // Extract the current line
            
            if (text.charAt(breakIndex - 1) == '\n') // If breaking at a newline, exclude it
            {
                line = text.substring(0, breakIndex - 1);
            }
            else // Otherwise include full break point
            {
                line = text.substring(0, breakIndex);
            }
    
            graphics.drawString(line, x, y, 0); // Draw the line
            text = text.substring(breakIndex, text.length()); // Remove drawn text from string; continue with remainder
            y += spacing; // Move down for next line
            lineCount++;
            
            if (maxY < y) // Track the furthest Y extent
            {
                maxY = y;
            }
        } 
        
        graphics.drawString(text, x, y, 0); // Draw the last line
    } 
}
