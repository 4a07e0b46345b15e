package com.miroto.mod.client;

import com.miroto.mod.event.HeavyMotionHandler;
import com.miroto.mod.network.PlayerActionPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The client half of the roll: started by tapping sneak right after sprinting at maximum
 * weight with a drop ahead, it keeps the player moving along an eased direction and locks
 * movement input until it stops. Start and end are reported to the server.
 */
@OnlyIn(Dist.CLIENT)
public final class RollController {
    private static boolean rolling;
    private static boolean sneakWas;
    private static boolean sprintWas;
    private static Vec3 dir = Vec3.ZERO;
    private static double speed;

    public static boolean rolling() {
        return rolling;
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        // Leaving the world or pausing cancels the roll at once, without sending the end packet.
        if (p == null || mc.isPaused()) {
            rolling = false;
            return;
        }
        boolean sneak = mc.options.keyShift.isDown();
        if (!rolling) {
            // Sneak tapped right after sprinting, on solid ground, at maximum weight, not sliding.
            boolean start = sneak && !sneakWas && sprintWas && p.onGround()
                    && !p.isPassenger() && !p.isInWater()
                    && ClientWeightCache.get(p.getId()) >= HeavyMotionHandler.ROLL_WEIGHT
                    && !SlideController.slideGround(p) && !SlideController.sliding();
            if (start) {
                Vec3 look = horizontal(p.getLookAngle());
                if (dropsAhead(p, look)) {
                    rolling = true;
                    dir = look;
                    // A roll starts at 0.35 blocks per tick or more.
                    speed = Math.max(0.35, p.getDeltaMovement().horizontalDistance());
                    PacketDistributor.sendToServer(new PlayerActionPacket(PlayerActionPacket.ROLL_START));
                }
            }
            sneakWas = sneak;
            sprintWas = p.isSprinting();
            return;
        }
        sneakWas = sneak;
        // Clearing sprintWas means a new roll needs sprinting seen again after this one ends.
        sprintWas = false;
        // Ease the direction towards where the player is looking.
        dir = dir.add(horizontal(p.getLookAngle()).subtract(dir).scale(0.04)).normalize();
        // On the ground: speed up with a drop ahead, slow down against a rise, otherwise coast.
        if (p.onGround()) {
            if (dropsAhead(p, dir)) {
                // Airborne ticks leave speed unchanged. Coasting from 0.35 at ×0.985 per tick
                // falls below 0.1 after about 83 ticks.
                speed += 0.03;
            } else if (risesAhead(p, dir)) {
                speed -= 0.06;
            } else {
                speed *= 0.985;
            }
        }
        speed = Math.min(speed, 0.9);
        // A wall stops the roll only above 0.15. Slower rolls end through the 0.1 floor instead.
        boolean wall = p.horizontalCollision && speed > 0.15;
        if (wall || speed < 0.1 || p.isInWater() || p.isPassenger()) {
            rolling = false;
            speed = 0;
            // Keep a little momentum instead of stopping dead.
            p.setDeltaMovement(p.getDeltaMovement().multiply(0.2, 1, 0.2));
            PacketDistributor.sendToServer(new PlayerActionPacket(PlayerActionPacket.ROLL_STOP));
            return;
        }
        // Keeps sprinting from adding to the roll's own speed.
        p.setSprinting(false);
        // Vertical velocity is kept so the player still falls and lands.
        p.setDeltaMovement(dir.x * speed, p.getDeltaMovement().y, dir.z * speed);
    }

    @SubscribeEvent
    public static void onInput(MovementInputUpdateEvent event) {
        // Movement input is ignored while rolling or possessed.
        boolean possessed = WeightAnimations.isPossessed(event.getEntity().getId());
        if (!rolling && !possessed) {
            return;
        }
        Input in = event.getInput();
        // Zeroes the input the player would otherwise move with, including jumping and sneaking.
        in.forwardImpulse = 0f;
        in.leftImpulse = 0f;
        in.jumping = false;
        in.shiftKeyDown = false;
    }

    private static Vec3 horizontal(Vec3 v) {
        Vec3 h = new Vec3(v.x, 0, v.z);
        // Looking straight up or down leaves no horizontal part, so the direction falls back to
        // +Z.
        return h.lengthSqr() < 1.0e-6 ? new Vec3(0, 0, 1) : h.normalize();
    }

    /** True if the block ahead, just below the feet, has no collision. */
    private static boolean dropsAhead(LocalPlayer p, Vec3 d) {
        // Checks the block 1.2 blocks ahead and half a block below the feet.
        BlockPos ahead = BlockPos.containing(p.getX() + d.x * 1.2, p.getY() - 0.5, p.getZ() + d.z * 1.2);
        return p.level().getBlockState(ahead).getCollisionShape(p.level(), ahead).isEmpty();
    }

    /** True if the block one step ahead, just above the feet, is solid. */
    private static boolean risesAhead(LocalPlayer p, Vec3 d) {
        BlockPos ahead = BlockPos.containing(p.getX() + d.x * 1.0, p.getY() + 0.5, p.getZ() + d.z * 1.0);
        return !p.level().getBlockState(ahead).getCollisionShape(p.level(), ahead).isEmpty();
    }

    private RollController() {}
}
