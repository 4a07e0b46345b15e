/*
 * Runs a client-side slide state machine from tick and movement-input events. While idle, onTick
 * edge-detects a sneak press following a sprinting tick and seeds direction and speed from current
 * motion. While sliding, it adjusts speed by surface and slope, steers, writes horizontal velocity
 * each tick and stops on any end condition. onInput, during a slide, captures steering and jump
 * and blanks the player's own movement. Static fields carry this state across ticks and between
 * both handlers; packets report starts and stops.
 */
package com.miroto.mod.client;

import com.miroto.mod.event.BellySlide;
import com.miroto.mod.network.PlayerActionPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Slide (weight level 8+): crouch-tap while sprinting on ice or snow drops into a slide that follows
 * the surface — ice keeps speed and builds it downhill, snow slows you, other ground stops you fast —
 * steered A/D, ends on jump, a wall hit, water, slowing down, or running out of slick ground.
 * Start, stop and wall bonk are reported to the server.
 */
@OnlyIn(Dist.CLIENT)
public final class SlideController {

    private static boolean sliding;
    private static boolean sneakWas;
    private static boolean sprintWas;
    private static boolean jumpPressed;
    private static float steer;
    private static Vec3 dir = Vec3.ZERO; // unit, horizontal
    private static double speed;
    private static double lastY;
    /**
     * Counts consecutive grounded ticks off slick ground; the slide ends on the fifth.
     */
    private static int offIce;

    private SlideController() {}

    public static boolean sliding() { return sliding; }

    /** 2 = slippery (friction above 0.9), 1 = snow, 0 = anything else. */
    private static int surface(LocalPlayer p) {
        BlockPos below = p.getBlockPosBelowThatAffectsMyMovement();
        BlockState state = p.level().getBlockState(below);
        // Ice-type blocks have friction well above 0.9; ordinary blocks have 0.6.
        if (state.getFriction(p.level(), below, p) > 0.9f) return 2;
        // Snow layers occupy the feet position rather than the block below, so that block is
        // checked too.
        BlockState feet = p.level().getBlockState(p.blockPosition());
        if (state.is(Blocks.SNOW_BLOCK)
                || state.is(Blocks.POWDER_SNOW)
                || feet.is(Blocks.SNOW)
                || state.is(Blocks.SNOW)) return 1;
        return 0;
    }

    /** True when standing on slippery ground or snow. */
    public static boolean slideGround(LocalPlayer p) { return surface(p) > 0; }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p == null || mc.isPaused()) {
            sliding = false;
            return;
        }
        boolean sneak = mc.options.keyShift.isDown();
        int weight = ClientWeightCache.get(p.getId());
        if (!sliding) {
            // A tap means sneak is down now but was not last tick; sprinting is read from the
            // previous tick.
            boolean start = sneak && !sneakWas && sprintWas
                    && p.onGround() && !p.isPassenger() && !p.isInWater() && !p.getAbilities().flying
                    && weight >= BellySlide.MIN_WEIGHT && !RollController.rolling()
                    && slideGround(p);
            if (start) {
                float e = Math.min(1f, weight / 20f);
                sliding = true;
                // Under 0.01 blocks per tick of horizontal motion, the look vector sets the
                // direction instead.
                dir = horizontal(p.getDeltaMovement().horizontalDistanceSqr() > 1.0E-4
                        ? p.getDeltaMovement() : p.getLookAngle());
                // At weight 20 (e = 1) and horizontal speed 0.28: max(0.45, 0.28) * 1.5 = 0.675,
                // under the 1.1 cap.
                speed = Math.min(1.1, Math.max(0.45, p.getDeltaMovement().horizontalDistance()) * (1.15 + 0.35 * e));
                lastY = p.getY();
                offIce = 0;
                jumpPressed = false;
                PacketDistributor.sendToServer(new PlayerActionPacket(PlayerActionPacket.SLIDE_START));
            }
            sneakWas = sneak;
            sprintWas = p.isSprinting();
            return;
        }
        sneakWas = sneak;
        // Cleared so a new slide needs at least one idle sprinting tick after this one ends.
        sprintWas = false;

        float e = Math.min(1f, weight / 20f);
        int ground = surface(p);
        if (p.onGround()) { // surface only counts while grounded
            offIce = ground > 0 ? 0 : offIce + 1;
            // Per tick, slippery ground keeps 0.982 to 0.996 of speed depending on weight, snow
            // keeps 0.93 to 0.95, and other ground keeps 0.75.
            speed *= ground == 2 ? 0.982 + 0.014 * e : ground == 1 ? 0.93 + 0.02 * e : 0.75;
        }
        // Dropping 0.5 blocks in one tick adds 0.2; climbing never subtracts.
        if (p.getY() < lastY - 0.01) speed += 0.04 * (lastY - p.getY()) / 0.1; // going downhill adds speed
        lastY = p.getY();
        speed = Math.min(speed, 1.3);
        // yRot takes radians, so full strafe input turns about 2.6 degrees per tick; normalizing
        // keeps dir at unit length.
        dir = dir.yRot(steer * 0.045f).normalize();

        // A wall hit at 0.35 or slower still stops the slide but reports a plain stop.
        boolean bonk = p.horizontalCollision && speed > 0.35;
        boolean stop = p.horizontalCollision || speed < 0.07 || jumpPressed || offIce > 4 || p.isInWater()
                || p.isPassenger() || p.getAbilities().flying || weight < BellySlide.MIN_WEIGHT;
        if (stop) {
            sliding = false;
            speed = 0;
            p.setDeltaMovement(p.getDeltaMovement().multiply(0.1, 1, 0.1)); // bleed the rush
            PacketDistributor.sendToServer(new PlayerActionPacket(bonk ? PlayerActionPacket.SLIDE_BONK : PlayerActionPacket.SLIDE_STOP));
            return;
        }

        p.setSprinting(false); // no sprinting while sliding
        // Replaces horizontal velocity every tick and keeps vertical, so gravity and slopes still
        // act.
        p.setDeltaMovement(dir.x * speed, p.getDeltaMovement().y, dir.z * speed);
        // Converts radians to degrees; dir (0, 0, 1) gives yaw 0 and (-1, 0, 0) gives 90.
        float yaw = (float) (Mth.atan2(-dir.x, dir.z) * 57.2957763671875);
        p.setYBodyRot(yaw); // feet face where the slide goes
    }

    @SubscribeEvent
    public static void onInput(MovementInputUpdateEvent event) {
        if (!sliding) return;
        Input in = event.getInput();
        // Steering is read before the impulse is zeroed below, which stops vanilla movement from
        // adding its own push.
        steer = in.leftImpulse;
        if (in.jumping) jumpPressed = true;
        in.forwardImpulse = 0;
        in.leftImpulse = 0;
        in.jumping = false;
        in.shiftKeyDown = false; // no crouching while sliding
    }

    private static Vec3 horizontal(Vec3 v) {
        Vec3 h = new Vec3(v.x, 0, v.z);
        return h.lengthSqr() < 1.0E-6 ? new Vec3(0, 0, 1) : h.normalize();
    }
}
