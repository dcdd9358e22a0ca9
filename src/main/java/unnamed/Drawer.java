/*
 * Static helpers for drawing and image loading that hold one shared Random and one frame counter.
 * Every draw call ends in Graphics.drawRegion or drawString with the top-left anchor. Image
 * loading reads a whole resource into a byte array with readAll; readPalettedImage then rebuilds
 * the PNG bytes before decoding. The frame counter grows in update and returns to zero in reset,
 * which also requests a garbage collection.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The drawing and image helpers: regions with a transform, shadowed text, translucent fills,
 * fades, and the reading of the game's images, which are PNG files named ".p" whose palette may
 * come from a ".pt" file.
 */
public class Drawer {
    /**
     * With a top-left anchor, (x, y) is the top-left corner of the drawn region after its
     * transform is applied.
     */
    public static final int textAnchor = Graphics.TOP | Graphics.LEFT;
    static Random random = new Random();
    static int frames;

    public static void drawImage(Graphics g, Image image, int x, int y, int transform) {
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, textAnchor);
    }

    public static void drawImage(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y) {
        drawRegion(g, image, srcX, srcY, width, height, transform, x, y);
    }

    public static void drawTransformed(Graphics g, Image image, int x, int y, int transform) {
        drawImage(g, image, x, y, transform);
    }

    public static void drawRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y) {
        g.drawRegion(image, srcX, srcY, width, height, transform, x, y, textAnchor);
    }

    /**
     * The text with a shadow one pixel down and right.
     */
    public static void drawText(Graphics g, String text, int x, int y, int color, int shadow) {
        g.setColor(shadow);
        g.drawString(text, x + 1, y + 1, textAnchor);
        g.setColor(color);
        g.drawString(text, x, y, textAnchor);
    }

    /**
     * Fills a rectangle with an ARGB colour, so the alpha byte shows what lies below.
     */
    public static void fillRect(Graphics g, int argb, int x, int y, int width, int height) {
        // One row is filled once and drawn height times; the true argument to drawRGB makes each
        // pixel blend by its alpha instead of replacing what lies below.
        int[] row = new int[width];
        for (int i = 0; i < width; i++) {
            row[i] = argb;
        }
        for (int j = 0; j < height; j++) {
            g.drawRGB(row, 0, width, x, y + j, width, 1, true);
        }
    }

    /**
     * A copy of the image whose pixels keep alpha/255 of their opacity.
     */
    public static Image fade(Image image, int alpha) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // The fade scales the existing alpha: with alpha 128, an opaque pixel (255) becomes
            // 255*128/255 = 128, and a pixel at 100 becomes 12800/255 = 50.
            int a = (pixels[i] >>> 24) * alpha / 255;
            pixels[i] = (a << 24) | (pixels[i] & 0xFFFFFF);
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * A random number from low up to, not including, high.
     */
    public static int random(int low, int high) {
        // nextInt may be negative, so the remainder lies between -(high-low-1) and high-low-1 and
        // Math.abs brings it to 0..high-low-1; for random(2, 5) the result is 2, 3 or 4. When high
        // equals low, the remainder divides by zero and throws.
        return low + Math.abs(random.nextInt() % (high - low));
    }

    public static void logError(Exception e) {
        e.printStackTrace();
    }

    public static Image readImage(String path) throws IOException {
        byte[] data = readAll(path);
        return Image.createImage(data, 0, data.length);
    }

    /**
     * Reads the PNG and replaces its PLTE chunk by the palette file, which holds the RGB triples.
     */
    public static Image readPalettedImage(String path, String palettePath) throws IOException {
        byte[] png = readAll(path);
        byte[] palette = readAll(palettePath);
        // Skips the 8-byte PNG signature; each chunk is a 4-byte big-endian length, a 4-byte type,
        // the data and a 4-byte CRC, so the next chunk starts 12 + length bytes later.
        int pos = 8;
        while (pos + 8 <= png.length) {
            int length = ((png[pos] & 0xFF) << 24) | ((png[pos + 1] & 0xFF) << 16) | ((png[pos + 2] & 0xFF) << 8) | (png[pos + 3] & 0xFF);
            if (png[pos + 4] == 'P' && png[pos + 5] == 'L' && png[pos + 6] == 'T' && png[pos + 7] == 'E') {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(png, 0, pos);
                byte[] chunk = new byte[8 + palette.length];
                chunk[0] = (byte) (palette.length >> 24);
                chunk[1] = (byte) (palette.length >> 16);
                chunk[2] = (byte) (palette.length >> 8);
                chunk[3] = (byte) palette.length;
                // Keeps the four type bytes "PLTE" from the original chunk.
                System.arraycopy(png, pos + 4, chunk, 4, 4);
                System.arraycopy(palette, 0, chunk, 8, palette.length);
                out.write(chunk, 0, chunk.length);
                // The chunk CRC covers the type and the data but not the length, hence the start
                // at offset 4.
                int crc = crc(chunk, 4, chunk.length - 4);
                // write(int) keeps only the low 8 bits, so these shifts emit the CRC most
                // significant byte first.
                out.write(crc >> 24);
                out.write(crc >> 16);
                out.write(crc >> 8);
                out.write(crc);
                // Everything after the old chunk's CRC is copied unchanged; if no PLTE chunk is
                // found, the PNG is decoded exactly as read.
                int next = pos + 12 + length;
                out.write(png, next, png.length - next);
                png = out.toByteArray();
                break;
            }
            pos += 12 + length;
        }
        return Image.createImage(png, 0, png.length);
    }

    static int crc(byte[] data, int offset, int length) {
        // CRC-32 as PNG defines it: the register starts at all ones, uses the reflected
        // polynomial, and is complemented at the end.
        int c = 0xFFFFFFFF;
        for (int i = offset; i < offset + length; i++) {
            c ^= data[i] & 0xFF;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
            }
        }
        return ~c;
    }

    static byte[] readAll(String path) throws IOException {
        InputStream in = Drawer.class.getResourceAsStream(path);
        // A missing resource comes back as null and is turned into an IOException, so callers
        // handle it in their exception path.
        if (in == null) {
            throw new IOException("no " + path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        // read returns -1 at the end of the resource, which ends the loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    public static void releaseMemory() {
        System.gc();
    }

    /**
     * Called once a frame by the game loop.
     */
    public static void update() {
        frames++;
    }

    public static void reset() {
        frames = 0;
        releaseMemory();
    }

    public static void clear() {
        reset();
    }
}
