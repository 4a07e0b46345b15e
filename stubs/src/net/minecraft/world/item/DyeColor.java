// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.item;

public enum DyeColor implements net.minecraft.util.StringRepresentable {
    /**
     * Minecraft's diffuse colors differ from these; its white is 0xF9FFFE and its black 0x1D1D21.
     */
    WHITE("white", 0xFFFFFF), ORANGE("orange", 0xFF8000), MAGENTA("magenta", 0xFF00FF), LIGHT_BLUE("light_blue", 0x80C0FF),
    YELLOW("yellow", 0xFFFF00), LIME("lime", 0x80FF00), PINK("pink", 0xFF80C0), GRAY("gray", 0x808080),
    LIGHT_GRAY("light_gray", 0xC0C0C0), CYAN("cyan", 0x00C0C0), PURPLE("purple", 0x8000C0), BLUE("blue", 0x0000FF),
    BROWN("brown", 0x804000), GREEN("green", 0x008000), RED("red", 0xFF0000), BLACK("black", 0x000000);

    private final String name;
    private final int textureDiffuseColor;

    DyeColor(String name, int textureDiffuseColor) {
        this.name = name;
        this.textureDiffuseColor = textureDiffuseColor;
    }

    public String getName() { return name; }

    public int getTextureDiffuseColor() { return textureDiffuseColor; }

    public String getSerializedName() { return name; }
}
