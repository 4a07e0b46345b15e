// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Checkbox extends AbstractButton {
    private boolean selected;
    private final OnValueChange onValueChange;

    Checkbox(int x, int y, Component message, Font font, boolean selected, OnValueChange onValueChange) {
        super(x, y, 17 + 4 + font.width(message), 17, message);
        this.selected = selected;
        this.onValueChange = onValueChange;
    }

    public static Builder builder(Component message, Font font) {
        return new Builder(message, font);
    }

    @Override
    public void onPress() {
        selected = !selected;
        onValueChange.onValueChange(this, selected);
    }

    public boolean selected() {
        return selected;
    }

    /**
     * Draws nothing here, unlike Minecraft, where the box, a check mark when selected, and the
     * label are drawn.
     */
    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    public interface OnValueChange {
        OnValueChange NOP = (checkbox, selected) -> { };

        void onValueChange(Checkbox checkbox, boolean selected);
    }

    public static class Builder {
        private final Component message;
        private final Font font;
        private int x;
        private int y;
        private boolean selected;
        private OnValueChange onValueChange = OnValueChange.NOP;

        Builder(Component message, Font font) {
            this.message = message;
            this.font = font;
        }

        public Builder pos(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder selected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Builder onValueChange(OnValueChange onValueChange) {
            this.onValueChange = onValueChange;
            return this;
        }

        public Checkbox build() {
            return new Checkbox(x, y, message, font, selected, onValueChange);
        }
    }
}
