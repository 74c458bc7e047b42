/*
 * Renders text from one font sheet image and lays out a group of strings loaded from a resource.
 * Instance initializers fill a width table, eight character rows and an image index.
 * buildGlyphTable turns the widths into per-glyph source rectangles and must run before
 * buildCharIndex, which maps character codes to glyph numbers. drawString and stringWidth use the
 * same advance rule, so measured and drawn widths agree. load fills the lines vector and wrapLine
 * can replace an entry with wrapped pieces; the drawing and query methods choose what to do by
 * whether an entry is a String or a Vector.
 */
package Zenvenor;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
    private int bitmapIndex;
    private String[] charRows;
    private int[][] glyphs;
    private int[][] metrics;
    /**
     * Maps a character code to its flat glyph number, or -1 if it has none; buildCharIndex fills
     * all 513 slots, though lookupIndex reads only codes 0 to 511.
     */
    private int[] charIndex = new int[513];
    private int[][] glyphData;
    private int[][] widthTable;
    private String[] charSets;
    private Integer bitmapIndexBox;
    private Object[] tables;
    Vector lines;

    {
        // One slot per glyph: the width rows below hold 18+18+16+17+19+16+16+2 = 122 widths, and
        // buildGlyphTable fills each slot with {x, y, width}.
        int[][] gd = new int[122][];
        this.glyphData = gd;
    }

    {
        // First row: row count, line height, fallback width; then glyph widths per row
        int[][] widths = {
                {8, 14, 4},
                {3, 5, 7, 7, 12, 9, 3, 5, 5, 7, 7, 4, 5, 3, 6, 7, 5, 7},
                {7, 8, 7, 7, 7, 7, 7, 3, 4, 5, 5, 5, 6, 10, 8, 8, 8, 8},
                {7, 7, 8, 8, 5, 7, 8, 7, 9, 8, 8, 8, 8, 8, 8, 7},
                {8, 8, 11, 8, 9, 8, 5, 6, 5, 7, 7, 7, 7, 7, 7, 6, 7},
                {7, 3, 5, 7, 3, 9, 7, 7, 7, 7, 6, 6, 6, 7, 7, 9, 7, 7, 6},
                {8, 11, 7, 10, 10, 6, 4, 8, 8, 8, 7, 7, 7, 7, 7, 7},
                {8, 8, 7, 8, 8, 8, 8, 8, 8, 7, 7, 7, 5, 7, 7, 6},
                {6, 6}};
        // Width row k pairs position by position with character row k-1 in charSets, so their
        // lengths must match; for example the row of 17 widths starting 8, 8, 11 lines up with
        // "UVWXYZ[*]_abcdefg".
        this.widthTable = widths;
    }

    {
        // Rows are scanned in order to give flat glyph numbers: row 0 covers numbers 0-17, row 1
        // covers 18-35, and so on. Some characters occur more than once ('%' in rows 0 and 5, '*'
        // in rows 0 and 3).
        String[] cs = new String[8];
        cs[0] = "!^#$%&'()*+,-./012";
        cs[1] = "3456789:;<=>?@ABCD";
        cs[2] = "EFGHIJKLMNOPQRST";
        cs[3] = "UVWXYZ[*]_abcdefg";
        cs[4] = "hijklmnopqrstuvwxyz";
        cs[5] = "%%%%%%%%%%%%%%%%";
        cs[6] = "\u0104\u0106\u0118\u0141\u0143\u00d3\u015a\u017b\u0179\u0105\u0107\u0119\u0142\u0144\u00f3\u015b";
        cs[7] = "\u017c\u017a";
        this.charSets = cs;
    }

    {
        // Index into GameCanvas.images of the sheet that drawGlyph cuts glyphs from.
        Integer bbox = new Integer(19);
        this.bitmapIndexBox = bbox;
    }

    {
        // Entries come in groups of four (glyph slots, widths, character rows, image index);
        // buildGlyphTable loads each group in turn, and the last group's values stay in the active
        // fields.
        Object[] tbl = new Object[4];
        tbl[0] = this.glyphData;
        tbl[1] = this.widthTable;
        tbl[2] = this.charSets;
        tbl[3] = this.bitmapIndexBox;
        this.tables = tbl;
    }

    BitmapFont() {
    }

    /**
     * Lays each width row out left to right on the sheet: a glyph's x is the sum of the widths
     * before it in its row, and its y is the row number times the line height 14. For example, the
     * second glyph of the first row gets x 3, y 0, width 5, and the first glyph of the third row
     * gets x 0, y 28. Each value passes through a byte cast, so it comes out unchanged only below
     * 128.
     */
    final void buildGlyphTable() {
        int setCount = this.tables.length / 4;
        for (int i = 0; i < setCount; i++) {
            this.glyphs = (int[][]) this.tables[i * 4];
            this.metrics = (int[][]) this.tables[i * 4 + 1];
            this.charRows = (String[]) this.tables[i * 4 + 2];
            this.bitmapIndex = ((Integer) this.tables[i * 4 + 3]).intValue();
            int index = 0;
            for (int row = 0; row < this.metrics[0][0]; row++) {
                int accum = 0;
                int col = 0;
                while (col < this.metrics[row + 1].length) {
                    this.glyphs[index] = new int[3];
                    this.glyphs[index][0] = (byte) accum;
                    this.glyphs[index][1] = (byte) (row * this.metrics[0][1]);
                    this.glyphs[index][2] = (byte) this.metrics[row + 1][col];
                    accum += this.metrics[row + 1][col];
                    col++;
                    index++;
                }
            }
        }
    }

    /**
     * Returns the first flat glyph number that holds ch, counting across rows, or -1.
     */
    private int indexOfChar(int ch) {
        int charIdx = 0;
        for (int row = 0; row < this.charRows.length; row++) {
            int col = 0;
            while (col < this.charRows[row].length()) {
                if (this.charRows[row].charAt(col) == ch) {
                    return charIdx;
                }
                col++;
                charIdx++;
            }
        }
        return -1;
    }

    /**
     * Scans every row for each code 0-512. A later match overwrites an earlier one, so a repeated
     * character maps to its last position; for example '*' maps to its slot in the fourth row, not
     * the first.
     */
    public final void buildCharIndex() {
        for (int c = 0; c <= 512; c++) {
            // A character in no row stays -1 and takes the fallback width.
            this.charIndex[c] = -1;
            int idx = 0;
            for (int row = 0; row < this.charRows.length; row++) {
                int col = 0;
                while (col < this.charRows[row].length()) {
                    if (this.charRows[row].charAt(col) == c) {
                        this.charIndex[c] = idx;
                    }
                    col++;
                    idx++;
                }
            }
        }
        // Space is then set by the first-match scan. No row contains a space, so it stays -1 and
        // draws as a 4-pixel gap.
        this.charIndex[32] = indexOfChar(32);
    }

    private int lookupIndex(int ch) {
        // Codes outside 0-511 count as missing and take the fallback width.
        if (ch < 0 || ch >= 512) {
            return -1;
        }
        return this.charIndex[ch];
    }

    /**
     * Draws glyph by glyph from x, moving right by each glyph's width. A missing character draws
     * nothing but still advances by the fallback width. A found glyph whose slot was never built
     * is skipped with no advance, as in stringWidth.
     */
    final void drawString(Graphics g, String text, int x, int y) {
        int offset = 0;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            int idx = lookupIndex(text.charAt(i));
            if (idx != -1) {
                if (this.glyphs[idx] == null) {
                    continue;
                }
                // The last two arguments are the right and bottom source edges, not sizes;
                // drawGlyph subtracts the left and top back out.
                drawGlyph(g, this.bitmapIndex, x + offset, y,
                        this.glyphs[idx][0],
                        this.glyphs[idx][1],
                        this.glyphs[idx][0] + this.glyphs[idx][2],
                        this.glyphs[idx][1] + this.metrics[0][1]);
                offset += this.glyphs[idx][2];
            } else {
                offset += this.metrics[0][2];
            }
        }
    }

    private static void drawGlyph(Graphics g, int imgIdx, int destX, int destY, int srcX, int srcY, int srcW, int srcH) {
        // Narrows the clip to the glyph's width and height at the destination, then draws the
        // whole sheet shifted so the glyph's source corner lands at destX, destY. The clip is then
        // reset to a fixed 176 by 208 rectangle, so any clip the caller had set is lost.
        g.clipRect(destX, destY, srcW - srcX, srcH - srcY);
        g.drawImage(GameCanvas.images[imgIdx], destX - srcX, destY - srcY, 0);
        g.setClip(0, 0, 176, 208);
    }

    /**
     * align 1 is left, 0 is centred and 2 is right; any other value draws at x 0. Centre example:
     * startX 10, endX 110 and a text width of 30 give a centre of 60 and drawX 45.
     */
    final void drawAligned(Graphics g, String text, int startX, int endX, int y, int align) {
        int drawX = 0;
        if (align == 1) {
            drawX = startX;
        } else if (align == 0) {
            int fieldWidth = endX - startX;
            int textWidth = stringWidth(text);
            int centerPos = startX + fieldWidth / 2;
            drawX = centerPos - textWidth / 2;
        } else if (align == 2) {
            int textWidth = stringWidth(text);
            drawX = endX - textWidth;
        }
        drawString(g, text, drawX, y);
    }

    /**
     * Draws only an unwrapped entry; once wrapLine has turned the entry into a Vector, this draws
     * nothing.
     */
    final void drawLine(Graphics g, int lineIndex, int startX, int endX, int y, int align) {
        Object entry = this.lines.elementAt(lineIndex);
        if (entry instanceof String) {
            drawAligned(g, (String) entry, startX, endX, y, align);
        }
    }

    /**
     * Draws only a wrapped entry. scrollOffset counts lines scrolled up, and a piece is drawn only
     * if it fits wholly between startY and endY. Example with line height 14, startY 20, endY 76
     * and scrollOffset 1: piece 0 at y 6 is skipped, pieces 1-4 draw at 20, 34, 48 and 62, and
     * piece 5 at 76 is skipped.
     */
    final void drawWrapped(Graphics g, int lineIndex, int startX, int endX, int startY, int endY, int scrollOffset, int align) {
        Object entry = this.lines.elementAt(lineIndex);
        if (entry instanceof Vector) {
            Vector wrapped = (Vector) entry;
            int lineHeight = getHeight();
            for (int i = 0; i < wrapped.size(); i++) {
                int drawY = startY - scrollOffset * lineHeight + i * lineHeight;
                if (drawY >= startY && drawY + lineHeight <= endY) {
                    String line = (String) wrapped.elementAt(i);
                    drawAligned(g, line, startX, endX, drawY, align);
                }
            }
        }
    }

    /**
     * For a wrapped entry, joins the pieces with no separator. Spaces that wrapText kept at piece
     * ends come back, but newlines consumed during wrapping do not. Returns null for any other
     * entry type.
     */
    final String getString(int lineIndex) {
        Object entry = this.lines.elementAt(lineIndex);
        if (entry instanceof String) {
            return (String) entry;
        }
        if (entry instanceof Vector) {
            StringBuffer sb = new StringBuffer();
            Vector wrapped = (Vector) entry;
            for (int i = 0; i < wrapped.size(); i++) {
                sb.append(wrapped.elementAt(i));
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * Number of display lines an entry takes: 1 if unwrapped, the piece count if wrapped.
     */
    final int getLineCount(int lineIndex) {
        Object entry = this.lines.elementAt(lineIndex);
        if (entry instanceof String) {
            return 1;
        }
        if (entry instanceof Vector) {
            return ((Vector) entry).size();
        }
        return 0;
    }

    /**
     * Replaces the entry in place, so later calls on the same index find a Vector and do nothing;
     * the next load discards all wrapping.
     */
    final void wrapLine(int lineIndex, int maxWidth) {
        Object entry = this.lines.elementAt(lineIndex);
        if (entry instanceof String) {
            Vector wrapped = wrapText((String) entry, maxWidth);
            this.lines.setElementAt(wrapped, lineIndex);
        }
    }

    /**
     * Builds one piece per outer pass. The inner loop takes the next word, up to whichever comes
     * first of a space or newline, and adds it while the piece stays narrower than maxWidth. A
     * trailing space is kept only if it also fits; a newline ends the piece and is dropped. A word
     * that does not fit ends the piece and starts the next one. Example with 7-pixel letters and
     * 4-pixel spaces, "ab cd" and maxWidth 30: "ab " is 18 wide, but "ab cd" would be 32, so the
     * result is "ab " and "cd".
     */
    private Vector wrapText(String text, int maxWidth) {
        char[] chars = text.toCharArray();
        int textLen = chars.length;
        Vector wrappedLines = new Vector();
        StringBuffer currentLine = new StringBuffer("");
        int pos = 0;
        boolean done = false;
        do {
            currentLine.setLength(0);
            done = false;
            do {
                if (pos >= textLen) {
                    // Only an empty text gets here; it becomes one empty piece.
                    break;
                }
                // Skips one space left in front of a word, such as the space after a word whose
                // trailing space did not fit.
                if (chars[pos] == ' ') {
                    pos++;
                }
                int newlinePos = text.indexOf("\n", pos);
                int spacePos = text.indexOf(" ", pos);
                boolean spaceFound = false;
                boolean newlineFound = false;
                int breakPos;
                if (spacePos != -1 && newlinePos != -1) {
                    if (spacePos < newlinePos) {
                        breakPos = spacePos;
                        spaceFound = true;
                    } else {
                        breakPos = newlinePos;
                        newlineFound = true;
                    }
                } else if (spacePos != -1) {
                    breakPos = spacePos;
                    spaceFound = true;
                } else if (newlinePos != -1) {
                    breakPos = newlinePos;
                    newlineFound = true;
                } else {
                    breakPos = textLen;
                }
                String token = text.substring(pos, breakPos);
                StringBuffer testLine = new StringBuffer(currentLine.toString());
                testLine.append(token);
                int testWidth = stringWidth(testLine.toString());
                if (testWidth < maxWidth) {
                    pos = breakPos;
                    if (spaceFound) {
                        int spaceWidth = stringWidth(new StringBuffer().append(testLine.toString()).append(" ").toString());
                        if (spaceWidth < maxWidth) {
                            testLine.append(" ");
                            pos++;
                        }
                    }
                    if (newlineFound) {
                        done = true;
                        pos++;
                    }
                    currentLine = testLine;
                    if (pos < textLen) {
                        // continue jumps to the loop test, so after a newline the piece still ends
                        // here.
                        continue;
                    }
                } else if (currentLine.length() == 0) {
                    // A single word wider than the line is cut to fit
                    boolean fitted = false;
                    // Drops one character at a time from the end until the rest is narrower than
                    // maxWidth; the dropped part starts the next piece.
                    int trim = 0;
                    do {
                        String truncated = token.substring(0, token.length() - trim);
                        int truncWidth = stringWidth(truncated);
                        if (truncWidth < maxWidth) {
                            currentLine.append(truncated);
                            pos += token.length() - trim;
                            fitted = true;
                        } else {
                            trim++;
                        }
                    } while (!fitted);
                    break;
                }
                // Reached when the text has run out, or when the word would overflow a piece that
                // is not empty; in that case pos still points at that word.
                done = true;
                break;
            } while (!done);
            wrappedLines.addElement(currentLine.toString());
        } while (pos < textLen);
        return wrappedLines;
    }

    /**
     * Uses the same advance rule as drawString, so the result is the exact distance drawString
     * moves.
     */
    final int stringWidth(String text) {
        int width = 0;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            int idx = lookupIndex(text.charAt(i));
            if (idx != -1) {
                if (this.glyphs[idx] == null) {
                    continue;
                }
                width += this.glyphs[idx][2];
            } else {
                width += this.metrics[0][2];
            }
        }
        return width;
    }

    private int getHeight() {
        return this.metrics[0][1];
    }

    /**
     * Reads /string.dat from the start on every call. A leading count and that many strings are
     * skipped, then stringId groups, each an int count followed by that many strings; group
     * stringId then becomes the new lines, all as unwrapped Strings. An IOException is swallowed:
     * lines keeps the entries read so far, or the previous vector if the failure comes before the
     * group's count.
     */
    final void load(int stringId) {
        String currentString = null;
        Vector currentVector = null;
        InputStream is = getClass().getResourceAsStream("/string.dat");
        DataInputStream dis = new DataInputStream(is);
        try {
            int stringCount = dis.readInt();
            for (int i = 0; i < stringCount; i++) {
                dis.readUTF();
            }
            for (int i = 0; i < stringId; i++) {
                int countPerString = dis.readInt();
                for (int j = 0; j < countPerString; j++) {
                    dis.readUTF();
                }
            }
            int lineCount = dis.readInt();
            this.lines = new Vector(lineCount);
            for (int i = 0; i < lineCount; i++) {
                this.lines.addElement(dis.readUTF());
            }
        } catch (IOException ioe) {
            // ignore
        }
        try {
            dis.close();
        } catch (IOException ioe2) {
            // ignore
        }
    }
}
