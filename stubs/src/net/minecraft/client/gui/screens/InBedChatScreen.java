// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class InBedChatScreen extends Screen {
    /**
     * No chat box or leave-bed button here, unlike Minecraft.
     */
    public InBedChatScreen() {
        super(Component.translatable("chat_screen.title"));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
