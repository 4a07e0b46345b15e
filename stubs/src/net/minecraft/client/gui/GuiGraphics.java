// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/** Drawing does nothing here; the GUI size comes from the client's window. */
public class GuiGraphics {
    private final Minecraft minecraft;

    /**
     * The game's constructor also takes the buffer source to draw into; this one takes only the
     * client.
     */
    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void fillGradient(int minX, int minY, int maxX, int maxY, int colorFrom, int colorTo) {
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
    }

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
    }

    /**
     * No scissor stack is kept here, so an unmatched call passes; the game throws on scissor stack
     * underflow.
     */
    public void disableScissor() {
    }

    public void setColor(float red, float green, float blue, float alpha) {
    }

    public void blit(ResourceLocation atlas, int x, int y, int width, int height, float uOffset, float vOffset,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
    }

    public void blit(ResourceLocation atlas, int x, int y, float uOffset, float vOffset, int width, int height,
                     int textureWidth, int textureHeight) {
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return x + font.width(text);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return x + font.width(text);
    }

    /** The text drawn with its middle at x. */
    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void renderItem(ItemStack stack, int x, int y) {
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
    }
}
