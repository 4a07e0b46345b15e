package com.miroto.mod.event;

import com.miroto.mod.capability.WeightCapability;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Heavy footsteps. Every stride a heavy player walks plays the floor's step
 * sound, louder and deeper with weight; heavier players add a thump and kick
 * up block particles. Sneaking heavy players still trigger a step game event.
 * All of it server-side: one sound and a few particles per stride.
 */
public class FootstepHandler {

    public static final int DEEP_WEIGHT = 6;     // heavy footsteps start at this weight
    public static final int DUST_WEIGHT = 10;    // block particles from the sole
    public static final int THUMP_WEIGHT = 12;   // the ravager thump joins the stride
    public static final int NO_SNEAK_WEIGHT = 18; // below this, sneaking keeps steps quiet
    public static final double STRIDE = 1.6;     // blocks walked per stride

    /**
     * Per player, filled on tick and emptied on logout.
     */
    private final Map<UUID, Vec3> lastPos = new HashMap<>();
    private final Map<UUID, Double> walked = new HashMap<>();

    @SubscribeEvent
    public void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        UUID id = sp.getUUID();
        // Stored every tick before any early return, so a step always spans one tick. The first
        // tick has nothing to compare with.
        Vec3 prev = lastPos.put(id, sp.position());
        int weight = WeightCapability.getWeightLevel(sp);
        // Returning here keeps the partial stride, so walking resumes toward the same stride.
        if (prev == null || weight < DEEP_WEIGHT || !sp.onGround()
                || sp.isPassenger() || sp.isSpectator() || sp.isInWater()) return;
        boolean sneaking = sp.isShiftKeyDown();
        if (sneaking && weight < NO_SNEAK_WEIGHT) return; // light enough to sneak quietly
        double step = Math.sqrt(sp.position().subtract(prev).horizontalDistanceSqr());
        if (step < 0.01 || step > 2.0) return; // standing still, or teleported — not walking
        double dist = walked.merge(id, step, Double::sum);
        if (dist < STRIDE) return;
        // The overshoot carries into the next stride: walking 1.75 plays one step and keeps 0.15.
        walked.put(id, dist - STRIDE);
        footstep(sp, weight, sneaking);
    }

    private static void footstep(ServerPlayer sp, int weight, boolean sneaking) {
        ServerLevel level = sp.serverLevel();
        BlockPos below = sp.getOnPos();
        BlockState ground = level.getBlockState(below);
        if (ground.isAir()) return; // nothing to step on
        // Weight 13 gives 0.5; weight 20 and above gives 1.
        float t = Math.min(1f, (weight - DEEP_WEIGHT) / 14f); // 0 at DEEP_WEIGHT → 1 fourteen levels above

        // the floor's own step sound, louder and lower with weight
        SoundType type = ground.getSoundType(level, below, sp);
        // As t goes from 0 to 1, the volume factor rises from 0.4 to 1.0 and the pitch factor
        // falls from 0.85 to 0.55.
        level.playSound(null, sp.getX(), sp.getY(), sp.getZ(), type.getStepSound(), SoundSource.PLAYERS,
                type.getVolume() * (0.4f + 0.6f * t), type.getPitch() * (0.85f - 0.3f * t));

        if (weight >= THUMP_WEIGHT) {
            level.playSound(null, sp.getX(), sp.getY(), sp.getZ(), SoundEvents.RAVAGER_STEP,
                    SoundSource.PLAYERS, 0.12f + 0.2f * t, 0.6f);
        }
        if (weight >= DUST_WEIGHT) {
            // Weight 13 while sprinting gives 6 + 2 = 8 particles.
            int n = (sp.isSprinting() ? 6 : 3) + (int) (4 * t);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                    sp.getX(), sp.getY() + 0.05, sp.getZ(), n, 0.25, 0.02, 0.25, 0.08);
        }
        // Only players at NO_SNEAK_WEIGHT or above reach here while sneaking.
        if (sneaking) {
            // even crouched, the heavy step reads to sculk
            level.gameEvent(sp, GameEvent.STEP, sp.position());
        }
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        lastPos.remove(event.getEntity().getUUID());
        walked.remove(event.getEntity().getUUID());
    }
}
