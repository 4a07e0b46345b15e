// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor SNOW = new MapColor(8, 0xFFFFFF);
    public static final MapColor WOOL = new MapColor(3, 0xC7C7C7);
    public static final MapColor METAL = new MapColor(6, 0xA7A7A7);
    public static final MapColor WOOD = new MapColor(13, 0x8F7748);
    public static final MapColor COLOR_RED = new MapColor(28, 0x993333);

    public final int id;
    public final int col;

    public MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }
}
