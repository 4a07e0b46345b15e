// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    public Input input = new Input();

    public LocalPlayer(ClientLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }

    @Override
    public boolean isCrouching() {
        return super.isCrouching();
    }
}
