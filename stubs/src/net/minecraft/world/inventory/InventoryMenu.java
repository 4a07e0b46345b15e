// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        // Only the 36 inventory slots exist, at menu indexes 0 to 35; Minecraft's menu also has
        // crafting, armor and offhand slots.
        for (int i = 0; i < 36; i++) addSlot(new Slot(inventory, i, 8 + (i % 9) * 18, i < 9 ? 142 : 84 + (i / 9 - 1) * 18));
    }

    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    public boolean stillValid(Player player) { return player == owner; }
}
