// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class LocalPlayer extends AbstractClientPlayer {
    public Input input = new Input();
    private boolean wasShiftKeyDown;

    public LocalPlayer(ClientLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }

    /** Sends the close to the server (its player closes the menu too), then closes the client's menu. */
    @Override
    public void closeContainer() {
        ServerPlayer server = NetworkRegistry.getLocalPlayer();
        if (server != null && server.containerMenu.containerId == containerMenu.containerId) server.doCloseContainer();
        clientSideCloseContainer();
    }

    /** The menu closed (by the server or here): back to the inventory menu, no screen. */
    public void clientSideCloseContainer() {
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }

    @Override
    public boolean isCrouching() {
        return super.isCrouching();
    }

    /** Shown on this client's chat or action bar: printed, as the stand-in has no GUI. */
    @Override
    public void displayClientMessage(net.minecraft.network.chat.Component message, boolean actionBar) {
        System.out.println("[to " + getScoreboardName() + (actionBar ? ", action bar] " : "] ") + message.getString());
    }

    /** As the host's aiStep: the movement keys are read into the input, the input update is posted, then the player ticks. */
    @Override
    public void tick() {
        net.minecraft.client.Options o = net.minecraft.client.Minecraft.getInstance().options;
        input.up = o.keyUp.isDown();
        input.down = o.keyDown.isDown();
        input.left = o.keyLeft.isDown();
        input.right = o.keyRight.isDown();
        // Sneaking does not slow the impulses here, unlike the host's keyboard input, which scales
        // both down.
        input.forwardImpulse = input.up == input.down ? 0f : input.up ? 1f : -1f;
        input.leftImpulse = input.left == input.right ? 0f : input.left ? 1f : -1f;
        input.jumping = o.keyJump.isDown();
        input.shiftKeyDown = o.keyShift.isDown();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.client.event.MovementInputUpdateEvent(this, input));
        if (input.shiftKeyDown != wasShiftKeyDown) {
            // A change of the sneak key goes to the server too (the host's player command packet).
            wasShiftKeyDown = input.shiftKeyDown;
            setShiftKeyDown(wasShiftKeyDown);
            ServerPlayer server = NetworkRegistry.getLocalPlayer();
            if (server != null && server.getId() == getId()) server.setShiftKeyDown(wasShiftKeyDown);
        }
        super.tick();
    }
}
