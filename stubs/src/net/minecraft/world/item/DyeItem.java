// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.item;

public class DyeItem extends Item {
    private final DyeColor dyeColor;

    public DyeItem(DyeColor dyeColor, Item.Properties properties) {
        super(properties);
        this.dyeColor = dyeColor;
    }

    public DyeColor getDyeColor() { return dyeColor; }
}
