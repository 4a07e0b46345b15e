// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Enter or Space never presses this stub, unlike Minecraft's button.
 */
public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }
}
