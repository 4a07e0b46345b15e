// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    private final RecipeBookComponent recipeBookComponent = new RecipeBookComponent();

    public InventoryScreen(Player player) {
        super(player.inventoryMenu, player.getInventory(), Component.translatable("container.crafting"));
    }

    public RecipeBookComponent getRecipeBookComponent() {
        return recipeBookComponent;
    }

    /**
     * Draws nothing here, unlike Minecraft, which draws the inventory background texture and the
     * player figure.
     */
    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
    }

    /** Drawing does nothing. */
    public static void renderEntityInInventoryFollowsMouse(GuiGraphics guiGraphics, int x1, int y1, int x2, int y2,
                                                           int scale, float yOffset, float mouseX, float mouseY,
                                                           LivingEntity entity) {
    }

    /** Drawing does nothing. */
    public static void renderEntityInInventory(GuiGraphics guiGraphics, float x, float y, float scale,
                                               Vector3f translate, Quaternionf pose, Quaternionf cameraOrientation,
                                               LivingEntity entity) {
    }
}
