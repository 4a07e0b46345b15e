// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/** A screen holds its widgets; mouse and key input goes to them, drawing does nothing. */
public class Screen implements Renderable, GuiEventListener {
    private static final int KEY_ESCAPE = 256;

    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;
    private boolean screenFocused;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Called when the screen is shown: sizes it, then builds its widgets. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Pre(this, children, this::addEventWidget, this::removeWidget)).isCanceled()) {
            init();
        }
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children, this::addEventWidget, this::removeWidget));
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        clearWidgets();
        init();
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends GuiEventListener> T addWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected void removeWidget(GuiEventListener widget) {
        if (widget instanceof Renderable r) renderables.remove(r);
        children.remove(widget);
        if (focused == widget) focused = null;
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
        focused = null;
    }

    private void addEventWidget(GuiEventListener widget) {
        if (widget instanceof Renderable r) renderables.add(r);
        children.add(widget);
    }

    public List<? extends GuiEventListener> children() {
        return children;
    }

    public void tick() {
    }

    public void removed() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public boolean isPauseScreen() {
        return true;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        for (Renderable r : new ArrayList<>(renderables)) r.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws nothing here; Minecraft dims or paints a background behind the screen.
     */
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    public GuiEventListener getFocused() {
        return focused;
    }

    public void setFocused(GuiEventListener child) {
        if (focused != null && focused != child) focused.setFocused(false);
        if (child != null) child.setFocused(true);
        focused = child;
    }

    @Override
    public void setFocused(boolean focused) {
        this.screenFocused = focused;
    }

    @Override
    public boolean isFocused() {
        return screenFocused;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && dragging) {
            dragging = false;
            if (focused != null) return focused.mouseReleased(mouseX, mouseY, button);
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener child : children) {
            if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        // Tab and arrow-key focus moves are not handled in this stub, unlike Minecraft's screen.
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        return focused != null && focused.keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return focused != null && focused.charTyped(codePoint, modifiers);
    }
}
