// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A text box: typed characters go at the end, backspace removes the last one. */
public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;

    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    public void insertText(String text) {
        setValue(value + text);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Every character is appended here, unlike Minecraft, which ignores characters that are
        // not allowed in chat.
        if (!visible || !isFocused() || !active) return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only backspace is handled; Minecraft also handles cursor keys, delete, select-all and
        // clipboard shortcuts.
        if (!visible || !isFocused() || !active || keyCode != KEY_BACKSPACE || value.isEmpty()) return false;
        setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        setFocused(true);
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }
}
