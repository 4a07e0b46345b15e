package com.miroto.mod.clothing;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A painted 64x64 pattern, stored as packed abgr pixels compressed with deflate.
 * The codecs for disk and for the network live together here.
 */
public record SkinPattern(byte[] data) {
    public static final int SIZE = 64; // the canvas, pixels on a side
    /**
     * This caps the network form only. A longer array fails to decode from the stream; CODEC sets
     * no limit.
     */
    public static final int MAX_BYTES = 20_000; // what a canvas may weigh on the wire
    /**
     * 64 * 64 * 4 = 16384 bytes.
     */
    private static final int RAW = SIZE * SIZE * 4; // uncompressed size in bytes

    public static final Codec<SkinPattern> CODEC = Codec.BYTE_BUFFER.xmap(
            b -> {
                byte[] a = new byte[b.remaining()];
                // duplicate() reads the bytes without moving the source buffer's position.
                b.duplicate().get(a);
                return new SkinPattern(a);
            },
            p -> ByteBuffer.wrap(p.data));
    public static final StreamCodec<ByteBuf, SkinPattern> STREAM_CODEC =
            ByteBufCodecs.byteArray(MAX_BYTES).map(SkinPattern::new, SkinPattern::data);

    /** Packs the abgr pixels and compresses them. */
    public static byte[] encode(int[] abgr) {
        // abgr must hold exactly SIZE*SIZE entries. More overflow the buffer and fewer leave
        // zeroed pixels. Ints are written big-endian, the same order decode reads them back.
        ByteBuffer buf = ByteBuffer.allocate(RAW);
        for (int p : abgr) buf.putInt(p);
        Deflater d = new Deflater(Deflater.BEST_COMPRESSION);
        d.setInput(buf.array());
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        while (!d.finished()) out.write(chunk, 0, d.deflate(chunk));
        d.end();
        return out.toByteArray();
    }

    /**
     * Unpacks the abgr pixels. Null if the data is corrupt or does not inflate
     * to exactly one canvas.
     */
    public static int[] decode(byte[] data) {
        Inflater inf = new Inflater();
        inf.setInput(data);
        byte[] raw = new byte[RAW];
        try {
            int n = 0;
            while (n < RAW && !inf.finished()) {
                int got = inf.inflate(raw, n, RAW - n);
                // Truncated input stops the loop here instead of spinning on zero-byte reads.
                if (got == 0 && (inf.needsInput() || inf.needsDictionary())) break;
                n += got;
            }
            // A canvas that comes out short is rejected.
            if (n != RAW) return null;
        } catch (DataFormatException e) {
            return null;
        } finally {
            // This frees the inflater's native memory on every path, including the early returns.
            inf.end();
        }
        int[] px = new int[SIZE * SIZE];
        ByteBuffer.wrap(raw).asIntBuffer().get(px);
        return px;
    }

    /**
     * The mean colour of the opaque pixels, in 24-bit rgb. -1 when there are none.
     */
    public static int averageRgb(int[] abgr) {
        long r = 0, g = 0, b = 0, n = 0;
        for (int p : abgr) {
            // Alpha is the top byte; 128 or more counts as opaque.
            if ((p >>> 24) < 128) continue; // transparent paint colours nothing
            // In abgr, red is the low byte; the result swaps to rgb. For example, 0xFF0000FF gives
            // 0xFF0000.
            r += p & 0xff;
            g += p >> 8 & 0xff;
            b += p >> 16 & 0xff;
            n++;
        }
        // This is an integer mean, so it truncates. Long sums over 4096 pixels cannot overflow.
        return n == 0 ? -1 : (int) (r / n << 16 | g / n << 8 | b / n);
    }

    /**
     * Record equality would compare the array by reference, so contents are compared instead.
     */
    @Override public boolean equals(Object o) { return o instanceof SkinPattern s && Arrays.equals(data, s.data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
}
