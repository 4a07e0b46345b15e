// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((buf, v) -> buf.writeByte(v), ByteBuf::readByte);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);

    /** A VarInt byte count, then the UTF-8 bytes; at most maxLength characters. */
    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, s) -> {
            // Throws IllegalArgumentException here and in every codec below; the host throws
            // netty's EncoderException when writing and DecoderException when reading.
            if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            FriendlyByteBuf.writeVarInt(buf, bytes.length);
            buf.writeBytes(bytes);
        }, buf -> {
            int n = FriendlyByteBuf.readVarInt(buf);
            if (n < 0 || n > maxLength * 3 || n > buf.readableBytes())
                throw new IllegalArgumentException("The received string length is invalid (" + n + " bytes)");
            byte[] bytes = new byte[n];
            buf.readBytes(bytes);
            String s = new String(bytes, StandardCharsets.UTF_8);
            if (s.length() > maxLength) throw new IllegalArgumentException("The received string is longer than " + maxLength);
            return s;
        });
    }

    /** A VarInt length, then the bytes; at most maxSize bytes. */
    static StreamCodec<ByteBuf, byte[]> byteArray(int maxSize) {
        return StreamCodec.of((buf, a) -> {
            if (a.length > maxSize) throw new IllegalArgumentException("ByteArray with size " + a.length + " is bigger than allowed " + maxSize);
            FriendlyByteBuf.writeVarInt(buf, a.length);
            buf.writeBytes(a);
        }, buf -> {
            int n = FriendlyByteBuf.readVarInt(buf);
            if (n < 0 || n > maxSize || n > buf.readableBytes())
                throw new IllegalArgumentException("ByteArray with size " + n + " is bigger than allowed " + maxSize);
            byte[] a = new byte[n];
            buf.readBytes(a);
            return a;
        });
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return list(Integer.MAX_VALUE);
    }

    /** A VarInt count, then each element; at most maxSize elements. */
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return element -> StreamCodec.of((buf, list) -> {
            if (list.size() > maxSize) throw new IllegalArgumentException(list.size() + " elements exceeded max size of: " + maxSize);
            FriendlyByteBuf.writeVarInt(buf, list.size());
            for (V v : list) element.encode(buf, v);
        }, buf -> {
            int n = FriendlyByteBuf.readVarInt(buf);
            if (n < 0 || n > maxSize) throw new IllegalArgumentException(n + " elements exceeded max size of: " + maxSize);
            List<V> list = new ArrayList<>(Math.min(n, 65536));
            for (int i = 0; i < n; i++) list.add(element.decode(buf));
            return list;
        });
    }
}
