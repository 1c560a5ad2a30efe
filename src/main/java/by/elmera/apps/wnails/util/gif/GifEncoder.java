/*
 * Builds the GIF in one in-memory stream. encode() writes a header sized from the first frame and
 * a looping extension. writeFrame() then gives each frame its own palette from quantize() and
 * writes a control block, an image descriptor, the palette and LZW data split into sub-blocks.
 * quantize() counts 15-bit colour keys, and lzw() packs its codes through BitWriter. Nothing is
 * kept between calls.
 */
package by.elmera.apps.wnails.util.gif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Animated GIF89a of the frames, looping, half a second each. Every frame has its own palette of
 * its 256 most frequent colours (at 5 bits a channel); its pixels are LZW-compressed indexes.
 */
public class GifEncoder {

    private static final int FRAME_DELAY = 50; // hundredths of a second

    public static byte[] encode(List<Bitmap> frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Every frame is written at the first frame's size; with no frames the result is a 1x1 GIF
        // with only the header, the loop extension and the trailer.
        int width = frames.isEmpty() ? 1 : frames.get(0).getWidth();
        int height = frames.isEmpty() ? 1 : frames.get(0).getHeight();

        writeAscii(out, "GIF89a");
        writeShort(out, width);
        writeShort(out, height);
        out.write(0); // no global colour table
        // Background colour index and pixel aspect ratio, both 0.
        out.write(0);
        out.write(0);
        // Netscape extension: loop forever
        out.write(0x21);
        out.write(0xFF);
        out.write(11);
        writeAscii(out, "NETSCAPE2.0");
        // A 3-byte sub-block follows: id 1, the 16-bit loop count, then a 0 terminator.
        out.write(3);
        out.write(1);
        writeShort(out, 0);
        out.write(0);

        for (Bitmap frame : frames) {
            writeFrame(out, frame, width, height);
        }
        // 0x3B is the GIF trailer that ends the file.
        out.write(0x3B);
        return out.toByteArray();
    }

    private static void writeFrame(ByteArrayOutputStream out, Bitmap frame, int width, int height) {
        int[] pixels = new int[width * height];
        // Only the overlap with the first frame's size is copied; a smaller frame leaves the rest
        // of pixels at 0, which quantize() treats as black.
        frame.getPixels(pixels, 0, width, 0, 0, Math.min(width, frame.getWidth()), Math.min(height, frame.getHeight()));

        int[] palette = new int[256];
        byte[] indexes = quantize(pixels, palette);

        // graphic control: no disposal, the delay, no transparency
        out.write(0x21);
        out.write(0xF9);
        out.write(4);
        out.write(0x04);
        writeShort(out, FRAME_DELAY);
        out.write(0);
        out.write(0);
        // image descriptor with a local colour table of 256 entries
        out.write(0x2C);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, width);
        writeShort(out, height);
        // 0x80 marks a local colour table, and 7 sets its size to 2^(7+1) = 256 entries, matching
        // the 256 RGB triples written next.
        out.write(0x80 | 7);
        for (int color : palette) {
            out.write((color >> 16) & 0xFF);
            out.write((color >> 8) & 0xFF);
            out.write(color & 0xFF);
        }
        // An LZW minimum code size of 8 makes the clear code 256 and the end code 257, as lzw()
        // uses them.
        out.write(8);
        byte[] data = lzw(indexes);
        // Data goes in sub-blocks of at most 255 bytes, each led by its length; 600 bytes, for
        // example, become 255, 255 and 90, and the 0 after the loop ends the image.
        for (int i = 0; i < data.length; i += 255) {
            int size = Math.min(255, data.length - i);
            out.write(size);
            out.write(data, i, size);
        }
        out.write(0);
    }

    private static byte[] quantize(int[] pixels, int[] palette) {
        // One counter per 15-bit key, 32768 in all.
        int[] counts = new int[1 << 15];
        for (int pixel : pixels) {
            counts[key(pixel)]++;
        }
        Integer[] keys = new Integer[counts.length];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = i;
        }
        // Sorts by descending count; the sort is stable, so equal counts keep ascending key order.
        Arrays.sort(keys, (a, b) -> counts[b] - counts[a]);
        int used = 0;
        // Stops at 256 colours or at the first unused key; entries past used stay 0.
        while (used < 256 && counts[keys[used]] > 0) {
            int k = keys[used];
            // Turns the key back into the colour at the middle of its bucket: each 5-bit channel
            // moves to the top of its byte and 4 is added. For example, key 31119 (channels 30,
            // 12, 15) gives 0xF4647C.
            palette[used++] = ((k >> 10) << 19) | (((k >> 5) & 31) << 11) | ((k & 31) << 3) | 0x040404;
        }

        // Pixels that share a key share the index found for the first of them, so nearestColor()
        // runs at most once per key.
        Map<Integer, Byte> nearest = new HashMap<>();
        byte[] indexes = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int k = key(pixels[i]);
            Byte index = nearest.get(k);
            if (index == null) {
                // The cast stores 0..255 in a byte; lzw() reads it back with & 0xFF.
                index = (byte) nearestColor(palette, used, pixels[i]);
                nearest.put(k, index);
            }
            indexes[i] = index;
        }
        return indexes;
    }

    private static int key(int pixel) {
        // Keeps the top 5 bits of red, green and blue as bits 14-10, 9-5 and 4-0, and drops alpha;
        // for example, 0xFFF06078 gives 30<<10 | 12<<5 | 15 = 31119.
        return ((pixel >> 9) & 0x7C00) | ((pixel >> 6) & 0x3E0) | ((pixel >> 3) & 0x1F);
    }

    /**
     * Uses the squared RGB distance over the used entries; on a tie the lower index wins.
     */
    private static int nearestColor(int[] palette, int used, int pixel) {
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < used; i++) {
            int dr = ((palette[i] >> 16) & 0xFF) - ((pixel >> 16) & 0xFF);
            int dg = ((palette[i] >> 8) & 0xFF) - ((pixel >> 8) & 0xFF);
            int db = (palette[i] & 0xFF) - (pixel & 0xFF);
            int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    // Variable-length LZW with 8-bit symbols, a clear code first and whenever the table is full.
    private static byte[] lzw(byte[] indexes) {
        final int clear = 256, end = 257;
        // The dictionary is indexed by prefix code * 256 + next symbol and holds that string's
        // code or -1, giving 4096 codes by 256 symbols.
        int[] table = new int[4096 * 256];
        Arrays.fill(table, -1);
        BitWriter bits = new BitWriter();
        int codeSize = 9;
        int nextCode = 258;
        bits.write(clear, codeSize);
        if (indexes.length == 0) {
            bits.write(end, codeSize);
            return bits.finish();
        }
        // prefix is the code of the longest string matched so far, starting with the first symbol.
        int prefix = indexes[0] & 0xFF;
        for (int i = 1; i < indexes.length; i++) {
            int symbol = indexes[i] & 0xFF;
            int entry = prefix * 256 + symbol;
            // The extended string is already in the table, so matching keeps extending it.
            if (table[entry] >= 0) {
                prefix = table[entry];
                continue;
            }
            bits.write(prefix, codeSize);
            if (nextCode < 4096) {
                table[entry] = nextCode++;
                // At 9 bits, assigning code 512 makes nextCode 513, which is above 512, so the
                // width becomes 10; the width stops growing at 12.
                if (nextCode > (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            } else {
                // The table is full at 4096 codes: a clear code goes out at the current width, and
                // the table and width restart.
                bits.write(clear, codeSize);
                Arrays.fill(table, -1);
                codeSize = 9;
                nextCode = 258;
            }
            prefix = symbol;
        }
        // Emits the last pending string, then the end code.
        bits.write(prefix, codeSize);
        bits.write(end, codeSize);
        return bits.finish();
    }

    private static final class BitWriter {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int buffer;
        private int count;

        /**
         * Packs codes least significant bit first, as GIF requires. count stays below 8 after each
         * call, so with sizes up to 12 the buffer never holds more than 19 bits.
         */
        void write(int code, int size) {
            buffer |= code << count;
            count += size;
            while (count >= 8) {
                bytes.write(buffer & 0xFF);
                buffer >>>= 8;
                count -= 8;
            }
        }

        byte[] finish() {
            // The last partial byte is padded with zero bits.
            if (count > 0) {
                bytes.write(buffer & 0xFF);
            }
            return bytes.toByteArray();
        }
    }

    /**
     * Writes 16 bits little-endian, the byte order of every GIF size field.
     */
    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    private static void writeAscii(ByteArrayOutputStream out, String text) {
        for (int i = 0; i < text.length(); i++) {
            out.write(text.charAt(i));
        }
    }
}
