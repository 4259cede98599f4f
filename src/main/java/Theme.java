/*
 * Holds one device layout, chosen by the constructor's layout number from 0 to 6. The layout fixes
 * the screen size, a 17-step grid of x and y offsets, the key codes, the fonts and two key bit
 * masks. On top of that sit drawing helpers for outlined and shadowed corner labels, single frames
 * of an image strip and tiled backgrounds. A set of RecordStore helpers stores each int as its own
 * 4-byte record. Each helper opens the store, works, closes it, and on any exception gives up
 * quietly, and the readers return zeros for what they could not read. The recordStore field is
 * shared by all of these helpers and holds the store that was opened last.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class Theme
{
    public int[] xOffsets = new int[17];
    public int[] yOffsets = new int[17];
    public int screenWidth;
    public int screenHeight;
    public int columnCount;
    public int rowCount;
    public int titleX;
    public int titleY;
    public int bodyX;
    public int bodyY;
    public int selectKey;
    public int rightSoftKey;
    public int leftSoftKey;
    public int downKey;
    public int leftKey;
    public int rightKey;
    public int upKey;
    public int key0 = 48;
    public int key1 = 49;
    public int key2 = 50;
    public int key3 = 51;
    public int key4 = 52;
    public int key5 = 53;
    public int key6 = 54;
    public int key7 = 55;
    public int key8 = 56;
    public int key9 = 57;
    public int directionKeyMask;
    public int allKeyMask;
    public Font largeFont;
    public Font smallFont;
    public Font titleFont;
    public Font bodyFont;
    public static final int NONE = 0;
    public static final int WHITE = 16777215;
    public static final int RED = 16711680;
    public static final int GREEN = 65280;
    public static final int BLUE = 255;
    public static final int YELLOW = 16776960;
    /**
     * Written in decimal. ORANGE is 0xFFCC33.
     */
    public static final int ORANGE = 16763955;
    public static final int GAP_SMALL = 3;
    public static final int GAP_MEDIUM = 6;
    public static final int GAP_LARGE = 10;
    public static final int ROW_HEIGHT_A = 33;
    public static final int ROW_HEIGHT_B = 36;
    public static final int ROW_HEIGHT_C = 40;
    public static final int ROW_HEIGHT_D = 17;
    public static final int ROW_HEIGHT_E = 20;
    public static final int ROW_HEIGHT_F = 24;
    public RecordStore recordStore = null;
    public Random random = new Random();
    public int[] scoreTable;
    public int[] timeTable;
    public int scoreCount = 0;
    public int timeCount = 0;
    public long startTime;

    public Theme(int layout)
    {
        // scoreTable and timeTable each get 15 slots, and their counts start at 0.
        this.scoreTable = new int[15];
        this.timeTable = new int[15];
        this.startTime = System.currentTimeMillis();
        // In every layout, index 16 of each offset table lands on the screen edge. For layout 1,
        // xOffsets[16] = 16 * 11 = 176 = screenWidth and yOffsets[16] = 16 * 13 = 208 =
        // screenHeight. A layout number outside 0 to 6 matches no case, so sizes and key codes
        // stay 0 and the fonts stay null.
        switch (layout)
        {
            case 0:
                for (int i = 0; i < 17; i++)
                {
                    this.xOffsets[i] = (i * 8);
                    this.yOffsets[i] = (i * 8);
                }
                this.rowCount = 2;

                this.columnCount = 2;
                this.screenWidth = 128;
                this.screenHeight = 128;
                this.titleX = 2;
                this.titleY = (this.screenHeight - 2);
                this.bodyX = (this.screenWidth - 2);
                this.bodyY = (this.screenHeight - 2);
                // Font.getFont takes face, style and size. Face 0 is the system face, style 0 is
                // plain and 1 is bold, and size 0, 8 and 16 are medium, small and large.
                this.largeFont = Font.getFont(0, 1, 8);
                this.bodyFont = Font.getFont(0, 1, 8);
                this.titleFont = Font.getFont(0, 1, 16);
                this.smallFont = Font.getFont(0, 0, 8);

                // Layout 0 never sets selectKey. It stays 0, so allKeyMask gains bit 0.
                this.leftSoftKey = -6;
                this.rightSoftKey = -7;
                this.upKey = -1;
                this.downKey = -2;
                this.leftKey = -3;
                this.rightKey = -4;
                break;
            case 1:
                for (int i = 0; i < 17; i++)
                {
                    this.xOffsets[i] = (i * 11);
                    this.yOffsets[i] = (i * 13);
                }
                this.screenWidth = 176;
                this.screenHeight = 208;
                this.columnCount = 3;
                this.rowCount = 3;

                this.leftSoftKey = -6;
                this.rightSoftKey = -7;
                this.selectKey = -5;
                this.upKey = -1;
                this.downKey = -2;
                this.leftKey = -3;
                this.rightKey = -4;

                // The left label is drawn with its bottom-left corner at (titleX, titleY), (5,
                // 205) here. The right label is drawn with its bottom-right corner at (bodyX,
                // bodyY), (171, 205) here.
                this.titleX = 5;
                this.titleY = (this.screenHeight - 3);
                this.bodyX = (this.screenWidth - 5);
                this.bodyY = (this.screenHeight - 3);
                this.largeFont = Font.getFont(0, 0, 16);
                this.bodyFont = Font.getFont(0, 1, 0);
                this.titleFont = Font.getFont(0, 1, 16);
                this.smallFont = Font.getFont(0, 0, 8);
                break;
            case 2:
                for (int i = 0; i < 17; i++) {
                    this.yOffsets[i] = (i * 10);
                }
                this.xOffsets[0] = 0;
                // The step alternates between 8 and 7 pixels so that 16 steps end exactly at the
                // width of 120.
                this.xOffsets[1] = 8;
                this.xOffsets[2] = 15;
                this.xOffsets[3] = 23;
                this.xOffsets[4] = 30;
                this.xOffsets[5] = 38;
                this.xOffsets[6] = 45;
                this.xOffsets[7] = 53;
                this.xOffsets[8] = 60;
                this.xOffsets[9] = 68;
                this.xOffsets[10] = 75;
                this.xOffsets[11] = 83;
                this.xOffsets[12] = 90;
                this.xOffsets[13] = 98;
                this.xOffsets[14] = 105;
                this.xOffsets[15] = 113;
                this.xOffsets[16] = 120;

                this.screenWidth = 120;
                this.screenHeight = 160;
                this.columnCount = 2;
                this.rowCount = 3;
                this.titleX = 2;
                this.titleY = (this.screenHeight - 2);
                this.bodyX = (this.screenWidth - 2);
                this.bodyY = (this.screenHeight - 2);

                this.leftSoftKey = -20;
                this.rightSoftKey = -21;
                this.selectKey = -22;
                this.upKey = -10;
                this.downKey = -11;
                this.leftKey = -12;
                this.rightKey = -13;

                this.largeFont = Font.getFont(0, 1, 8);
                this.bodyFont = Font.getFont(0, 1, 8);
                this.titleFont = Font.getFont(0, 1, 16);
                this.smallFont = Font.getFont(0, 0, 8);
                break;
            case 3:
                for (int i = 0; i < 17; i++)
                {
                    this.xOffsets[i] = (i * 8);
                    this.yOffsets[i] = (i * 8);
                }
                this.columnCount = 2;
                this.rowCount = 2;

                this.screenWidth = 128;
                this.screenHeight = 128;
                this.titleX = 2;
                this.titleY = (this.screenHeight - 2);
                this.bodyX = (this.screenWidth - 2);
                this.bodyY = (this.screenHeight - 2);

                this.leftSoftKey = -6;
                this.rightSoftKey = -7;
                this.selectKey = -5;
                this.upKey = -1;
                this.downKey = -2;
                this.leftKey = -3;
                this.rightKey = -4;

                this.largeFont = Font.getFont(0, 1, 8);
                this.bodyFont = Font.getFont(0, 1, 8);
                this.titleFont = Font.getFont(0, 1, 16);
                this.smallFont = Font.getFont(0, 0, 8);
                break;
            case 4:
                for (int i = 0; i < 17; i++)
                {
                    this.yOffsets[i] = (i * 5);
                }
                // The step is mostly 6 pixels with a 7 at every fourth step, so that the table
                // ends at the width of 101.
                this.xOffsets[0] = 0;
                this.xOffsets[1] = 6;
                this.xOffsets[2] = 12;
                this.xOffsets[3] = 18;
                this.xOffsets[4] = 25;
                this.xOffsets[5] = 31;
                this.xOffsets[6] = 37;
                this.xOffsets[7] = 43;
                this.xOffsets[8] = 50;
                this.xOffsets[9] = 56;
                this.xOffsets[10] = 62;
                this.xOffsets[11] = 68;
                this.xOffsets[12] = 75;
                this.xOffsets[13] = 81;
                this.xOffsets[14] = 87;
                this.xOffsets[15] = 94;
                this.xOffsets[16] = 101;

                this.columnCount = 1;
                this.rowCount = 1;

                this.screenWidth = 101;
                this.screenHeight = 80;
                this.titleX = 1;
                this.titleY = (this.screenHeight - 1);
                this.bodyX = (this.screenWidth - 1);
                this.bodyY = (this.screenHeight - 1);

                this.leftSoftKey = -1;
                this.rightSoftKey = -4;
                this.selectKey = -5;
                this.upKey = -59;
                this.downKey = -60;
                this.leftKey = -61;
                this.rightKey = -62;

                this.largeFont = Font.getFont(0, 1, 0);
                this.bodyFont = Font.getFont(0, 1, 0);
                this.titleFont = Font.getFont(0, 1, 0);
                this.smallFont = Font.getFont(0, 0, 0);
                break;
            case 5:
                for (int i = 0; i < 17; i++)
                {
                    this.xOffsets[i] = (i * 15);
                    this.yOffsets[i] = (i * 15);
                }
                // Trimmed from 240 to 238 so that the last row offset matches screenHeight.
                this.yOffsets[16] = (this.yOffsets[16] - 2);
                // Layouts 5 and 6 set no arrow, soft or select key codes. Those fields stay 0, so
                // every one of them maps to bit 0 in the masks below.
                this.columnCount = 4;
                this.rowCount = 5;

                this.screenWidth = 240;
                this.screenHeight = 238;
                this.titleX = 5;
                this.titleY = (this.screenHeight - 3);
                this.bodyX = (this.screenWidth - 10);
                this.bodyY = (this.screenHeight - 3);
                this.largeFont = Font.getFont(0, 1, 16);
                this.bodyFont = Font.getFont(0, 1, 0);
                this.titleFont = Font.getFont(0, 1, 16);
                this.smallFont = Font.getFont(0, 0, 8);
                break;
            case 6:
                for (int i = 0; i < 17; i++)
                {
                    this.xOffsets[i] = (i * 13);
                    this.yOffsets[i] = (i * 11);
                }
                // 16 * 11 = 176, less 4 gives 172, which equals screenHeight.
                this.yOffsets[16] = (this.yOffsets[16] - 4);
                this.columnCount = 3;
                this.rowCount = 3;
                this.screenWidth = 208;
                this.screenHeight = 172;
                this.titleX = 5;
                this.titleY = (this.screenHeight - 2);
                this.bodyX = (this.screenWidth - 10);
                this.bodyY = (this.screenHeight - 2);
                this.largeFont = Font.getFont(0, 1, 16);
                this.bodyFont = Font.getFont(0, 1, 0);
                this.titleFont = Font.getFont(0, 1, 16);
                this.smallFont = Font.getFont(0, 0, 8);
        }

        // bit masks over the key codes the game reacts to
        this.directionKeyMask = (1 << this.key2 | 1 << this.key4 | 1 << this.key6 | 1 << this.key8 | 1 << this.leftKey | 1 << this.rightKey | 1 << this.upKey | 1 << this.downKey);
        // Java int shifts use only the low five bits of the distance. key0 48 sets bit 16, key9 57
        // sets bit 25, and leftKey -3 sets bit 29.
        this.allKeyMask = (1 << this.key1 | 1 << this.key2 | 1 << this.key3 | 1 << this.key4 | 1 << this.key5 | 1 << this.key6 | 1 << this.key7 | 1 << this.key8 | 1 << this.key9 | 1 << this.key0 | 1 << this.upKey | 1 << this.downKey | 1 << this.leftKey | 1 << this.rightKey | 1 << this.leftSoftKey | 1 << this.rightSoftKey | 1 << this.selectKey);
    }

    /**
     * Here the outline is white; the shadowed variant uses a black shadow.
     */
    public final void drawWhiteTexts(Graphics g, String leftText, String rightText, int textColor)
    {
        // The font is set once here and stays set on g after the call. Anchor 36 is BOTTOM | LEFT
        // and anchor 40 is BOTTOM | RIGHT.
        g.setFont(this.bodyFont);
        if (leftText != null) {
            drawOutlinedString(g, leftText, this.titleX, this.titleY, WHITE, textColor, 36);
        }
        if (rightText != null) {
            drawOutlinedString(g, rightText, this.bodyX, this.bodyY, WHITE, textColor, 40);
        }
    }

    public final void drawBlackTexts(Graphics g, String leftText, String rightText, int textColor)
    {
        // Same corners and anchors as drawWhiteTexts, but each label gets a one-pixel black shadow
        // instead of an outline.
        g.setFont(this.bodyFont);
        if (leftText != null) {
            drawShadowedString(g, leftText, this.titleX, this.titleY, 0, textColor, 36);
        }
        if (rightText != null) {
            drawShadowedString(g, rightText, this.bodyX, this.bodyY, 0, textColor, 40);
        }
    }

    // draws one frame of a horizontal strip of equally wide frames
    public void drawFrame(Graphics g,
                  Image image, int x, int y, int
                  frameIndex, int totalFrames)
    {
        // totalFrames must not be 0. For a strip 120 pixels wide with 4 frames, frameWidth is 30,
        // and frame 2 is drawn shifted 60 pixels left so that only its 30-pixel slice falls inside
        // the clip.
        int frameWidth = image.getWidth() / totalFrames;
        g.setClip(x, y, frameWidth, image.getHeight());
        g.drawImage(image, x - frameWidth * frameIndex, y, 20);
        // The clip is reset to the full screen, not to what the caller had set before.
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    public final void fillBackground(Graphics g, Image image)
    {
        // The extra tile covers the remainder. For example, 176 / 50 + 1 = 4 tiles, which covers
        // 200 pixels. Drawing starts at the top-left corner (0, 0) with the TOP | LEFT anchor 20.
        int cols = this.screenWidth / image.getWidth() + 1;
        int rows = this.screenHeight / image.getHeight() + 1;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                g.drawImage(image, col * image.getWidth(), row * image.getHeight(), 20);
            }
        }
    }

    public final void tileImage(Graphics g, Image image, int x, int y, boolean repeatX, boolean repeatY)
    {
        // Counts run from (x, y) to the screen edge plus one tile. For example, (176 - 26) / 50 +
        // 1 = 4 columns. If both flags are false, nothing is drawn.
        int width = (this.screenWidth - x) / image.getWidth() + 1;
        int height = (this.screenHeight - y) / image.getHeight() + 1;
        if ((repeatX) && (repeatY)) {
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    g.drawImage(image, x + col * image.getWidth(), y + row * image.getHeight(), 20);
                }
            }
            // The early return stops the single-row and single-column loops below from drawing
            // over the full grid again.
            return;
        }
        if (repeatX) {
            for (int col = 0; col < width; col++) {
                g.drawImage(image, x + col * image.getWidth(), y, 20);
            }
        }
        if (repeatY) {
            for (int row = 0; row < height; row++) {
                g.drawImage(image, x, y + row * image.getHeight(), 20);
            }
        }
    }

    public final void drawOutlinedString(Graphics g, String text, int x, int y, int borderColor, int textColor, int anchor)
    {
        // The four one-pixel offsets in borderColor form the outline. The text is drawn last, in
        // textColor, so it sits on top.
        g.setColor(borderColor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x + 1, y, anchor);

        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    public final void drawShadowedString(Graphics g, String text, int x, int y, int borderColor, int textColor, int anchor)
    {
        g.setColor(borderColor);
        // The shadow is drawn before the text, one pixel right and one pixel down, so the text
        // covers all of it except that edge.
        g.drawString(text, x + 1, y + 1, anchor);

        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    public final boolean isRecordStoreEmpty(String recordName)
    {
        boolean result = false;
        try
        {
            // Opening with create set to true makes the store if it does not exist, so a missing
            // store counts as empty. If an exception occurs, the result stays false.
            recordStore = RecordStore.openRecordStore(recordName, true);
            if (this.recordStore.getNumRecords() < 1) {
                result = true;
            }
            this.recordStore.closeRecordStore();
        }
        catch (Exception e)
        {}
        return result;
    }

    public final void createRecordStore(String recordName)
    {
        try
        {
            this.recordStore = RecordStore.openRecordStore(recordName, true);
            // Adds a single one-byte record. readRecord cannot read 4 bytes from it, so it returns
            // 0 until a writeRecord replaces that record.
            byte[] data = new byte[1];
            data[0] = 0;
            this.recordStore.addRecord(data, 0, data.length);
            this.recordStore.closeRecordStore();
        }
        catch (Exception e) {}
    }

    public final void writeRecord(String recordName, int value, int index)
    {
        try
        {
            this.recordStore = RecordStore.openRecordStore(recordName, true);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeInt(value);
            byte[] data = bos.toByteArray();
            // setRecord only replaces a record that already exists. If no record has this index,
            // the exception is caught and nothing is written.
            this.recordStore.setRecord(index, data, 0, data.length);

            this.recordStore.closeRecordStore();
        }
        catch (Exception e)
        {
            // The store is closed again here because it stays open until every open has been
            // matched by a close. Any error from this close is ignored.
            try { this.recordStore.closeRecordStore(); } catch (Exception e2) {}
        }
    }

    public final void writeRecords(String recordName, int[] values, int startIndex)
    {
        try
        {
            // The store is opened and closed once for each value. If a write fails, the loop
            // stops, and the values written before it stay stored.
            for (int i = 0; i < values.length; i++)
            {
                this.recordStore = RecordStore.openRecordStore(recordName, true);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                dos.writeInt(values[i]);
                byte[] data = bos.toByteArray();
                this.recordStore.setRecord(startIndex + i, data, 0, data.length);

                this.recordStore.closeRecordStore();
            }
        }
        catch (Exception e)
        {
            try { this.recordStore.closeRecordStore(); } catch (Exception e2) {}
        }
    }

    public final void writeGrid(String recordName, int[][] values, int startIndex)
    {
        try
        {
            this.recordStore = RecordStore.openRecordStore(recordName, true);
            for (int i = 0; i < values.length; i++) {
                for (int j = 0; j < values[i].length; j++)
                {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(bos);
                    dos.writeInt(values[i][j]);
                    byte[] data = bos.toByteArray();
                    // Records are stored row by row. With startIndex 5 and rows of 3, entry [1][2]
                    // goes to record 5 + 1 * 3 + 2 = 10.
                    this.recordStore.setRecord(startIndex + i * values[i].length + j, data, 0, data.length);
                }
            }
            this.recordStore.closeRecordStore();
        }
        catch (Exception e)
        {
            try { this.recordStore.closeRecordStore(); } catch (Exception e2) {}
        }
    }

    public final int readRecord(String recordName, int index)
    {
        // Returns 0 if the store, the record or its 4 bytes cannot be read.
        int value = 0;
        try
        {
            this.recordStore = RecordStore.openRecordStore(recordName, true);
            byte[] data = this.recordStore.getRecord(index);
            value = new DataInputStream(new ByteArrayInputStream(data)).readInt();
            this.recordStore.closeRecordStore();
        }
        catch (Exception e)
        {
            try { this.recordStore.closeRecordStore(); } catch (Exception e2) {}
        }
        return value;
    }

    public final int[] readRecords(String recordName, int startIndex, int count)
    {
        // If a read fails partway through, the entries already read are kept and the rest stay 0.
        int[] values = new int[count];
        try
        {
            this.recordStore = RecordStore.openRecordStore(recordName, true);
            for (int i = 0; i < values.length; i++)
            {
                byte[] data = this.recordStore.getRecord(startIndex + i);
                values[i] = new DataInputStream(new ByteArrayInputStream(data)).readInt();
            }
            this.recordStore.closeRecordStore();
        }
        catch (Exception e)
        {
            try { this.recordStore.closeRecordStore(); } catch (Exception e2) {}
        }
        return values;
    }

    public final int[][] readGrid(String recordName, int startIndex, int rows, int cols)
    {
        // The grid is allocated before any read, so it is always rows by cols, and any cell that
        // could not be read stays 0.
        int[][] values = new int[rows][cols];
        try
        {
            this.recordStore = RecordStore.openRecordStore(recordName, true);
            for (int i = 0; i < values.length; i++) {
                for (int j = 0; j < values[i].length; j++)
                {
                    // Same ID layout as writeGrid, so pass the same startIndex and column
                    // count to read back what was saved.
                    byte[] data = this.recordStore.getRecord(startIndex + i * values[i].length + j);
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                    values[i][j] = in.readInt();
                }
            }
            this.recordStore.closeRecordStore();
        }
        catch (Exception e)
        {
            try { this.recordStore.closeRecordStore(); } catch (Exception e2) {}
        }
        return values;
    }
}
