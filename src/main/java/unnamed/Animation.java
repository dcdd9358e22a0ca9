package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite read from "/action/<name>.an": frames cut from the sprite's images, and animations
 * that are sequences of those frames. The file holds, in DataInputStream order: short width,
 * short height, short offsetX; short frame count, then per frame byte image, short srcX, srcY,
 * w, h, bounds x, y, width, height, delay (in ticks); short animation count, then per animation
 * short frame count and the frame ids.
 */
public class Animation {
    /** A rectangle of a frame, relative to the sprite's position. */
    public static class Bounds {
        short x, y, width, height;
    }

    /** One frame: where it is cut from, its bounds and how many ticks it shows. */
    public static class Frame {
        byte image;
        short srcX, srcY, w, h;
        Bounds bounds = new Bounds();
        short delay;
    }

    /** One animation: the frames it plays, in order. */
    public static class Sequence {
        short frameCount;
        short[] frameIds;
    }

    Image[] frames;
    int width;
    int height;
    int offsetX;
    Frame[] frameTable;
    /**
     * This is the same array as frameTable, not a copy.
     */
    Frame[] frameDelays;
    Sequence[] animations;

    static Animation load(String path, String[] imageKeys, String[] paletteKeys) {
        Animation animation = new Animation();
        animation.frames = new Image[imageKeys.length];
        for (int i = 0; i < imageKeys.length; i++) {
            // imageKeys and paletteKeys run in parallel; a null paletteKeys reads every image
            // without a palette.
            animation.frames[i] = GameCanvas.loadImage(imageKeys[i], 3, paletteKeys == null ? null : paletteKeys[i]);
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(Animation.class.getResourceAsStream(path));
            animation.width = in.readShort();
            animation.height = in.readShort();
            animation.offsetX = in.readShort();
            Frame[] table = new Frame[in.readShort()];
            for (int i = 0; i < table.length; i++) {
                Frame f = new Frame();
                f.image = in.readByte();
                f.srcX = in.readShort();
                f.srcY = in.readShort();
                f.w = in.readShort();
                f.h = in.readShort();
                f.bounds.x = in.readShort();
                f.bounds.y = in.readShort();
                f.bounds.width = in.readShort();
                f.bounds.height = in.readShort();
                f.delay = in.readShort();
                table[i] = f;
            }
            animation.frameTable = table;
            animation.frameDelays = table;
            animation.animations = new Sequence[in.readShort()];
            for (int i = 0; i < animation.animations.length; i++) {
                Sequence s = new Sequence();
                s.frameCount = in.readShort();
                // Each id is an index into frameTable.
                s.frameIds = new short[s.frameCount];
                for (int j = 0; j < s.frameCount; j++) {
                    s.frameIds[j] = in.readShort();
                }
                animation.animations[i] = s;
            }
            in.close();
        } catch (Exception e) {
            Drawer.logError(e);
        }
        return animation;
    }

    /**
     * Draws frame id with its top left at (x, y).
     */
    void drawFrame(Graphics g, int id, int x, int y) {
        if (frames == null) {
            return;
        }
        Frame f = frameTable[id];
        Image image = frames[f.image];
        // A frame cut outside its image is skipped, because drawRegion throws
        // IllegalArgumentException for such a region.
        if (image == null || f.srcX + f.w > image.getWidth() || f.srcY + f.h > image.getHeight()) {
            return;
        }
        // The clip is reset to the whole 240×320 screen, so a clip left by earlier drawing does
        // not cut the frame.
        g.setClip(0, 0, 240, 320);
        Drawer.drawRegion(g, image, f.srcX, f.srcY, f.w, f.h, 0, x, y);
    }
}
