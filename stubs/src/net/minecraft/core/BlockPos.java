// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.core;

import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC = new StreamCodec<ByteBuf, BlockPos>() {
        @Override
        public BlockPos decode(ByteBuf buf) { return BlockPos.of(buf.readLong()); }

        @Override
        public void encode(ByteBuf buf, BlockPos pos) { buf.writeLong(pos.asLong()); }
    };

    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;

    public BlockPos(int x, int y, int z) { super(x, y, z); }

    public BlockPos(Vec3i v) { this(v.getX(), v.getY(), v.getZ()); }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos containing(Vec3 v) { return containing(v.x, v.y, v.z); }

    public long asLong() { return asLong(x, y, z); }

    public static long asLong(int x, int y, int z) {
        long mXZ = (1L << XZ_BITS) - 1, mY = (1L << Y_BITS) - 1;
        return ((x & mXZ) << (XZ_BITS + Y_BITS)) | ((z & mXZ) << Y_BITS) | (y & mY);
    }

    public static BlockPos of(long packed) {
        int x = (int) (packed >> (XZ_BITS + Y_BITS));
        int z = (int) (packed << (64 - XZ_BITS - Y_BITS) >> (64 - XZ_BITS));
        int y = (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
        return new BlockPos(x, y, z);
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos offset(Vec3i v) { return offset(v.getX(), v.getY(), v.getZ()); }

    public BlockPos subtract(Vec3i v) { return offset(-v.getX(), -v.getY(), -v.getZ()); }

    public BlockPos multiply(int k) { return new BlockPos(x * k, y * k, z * k); }

    public BlockPos above() { return above(1); }
    public BlockPos above(int n) { return offset(0, n, 0); }
    public BlockPos below() { return below(1); }
    public BlockPos below(int n) { return offset(0, -n, 0); }
    public BlockPos north() { return north(1); }
    public BlockPos north(int n) { return offset(0, 0, -n); }
    public BlockPos south() { return south(1); }
    public BlockPos south(int n) { return offset(0, 0, n); }
    public BlockPos west() { return west(1); }
    public BlockPos west(int n) { return offset(-n, 0, 0); }
    public BlockPos east() { return east(1); }
    public BlockPos east(int n) { return offset(n, 0, 0); }

    public BlockPos relative(Direction d) { return relative(d, 1); }

    public BlockPos relative(Direction d, int n) {
        return offset(d.getStepX() * n, d.getStepY() * n, d.getStepZ() * n);
    }

    public BlockPos relative(Direction.Axis axis, int n) {
        return offset(axis == Direction.Axis.X ? n : 0, axis == Direction.Axis.Y ? n : 0, axis == Direction.Axis.Z ? n : 0);
    }

    public BlockPos immutable() { return this; }

    public Vec3 getCenter() { return Vec3.atCenterOf(this); }

    public Vec3 getBottomCenter() { return Vec3.atBottomCenterOf(this); }

    public boolean closerThan(Vec3i o, double dist) { return distSqr(o) < dist * dist; }

    /** Every position in the box spanned by the two corners, inclusive. */
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        int x0 = Math.min(a.x, b.x), y0 = Math.min(a.y, b.y), z0 = Math.min(a.z, b.z);
        int x1 = Math.max(a.x, b.x), y1 = Math.max(a.y, b.y), z1 = Math.max(a.z, b.z);
        // This stub builds the whole list up front from new positions; the real method yields one
        // reused mutable position, so callers there must copy kept entries with immutable().
        List<BlockPos> out = new ArrayList<>();
        for (int y = y0; y <= y1; y++)
            for (int z = z0; z <= z1; z++)
                for (int x = x0; x <= x1; x++) out.add(new BlockPos(x, y, z));
        return out;
    }
}
