package com.miroto.mod.event;

import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.clothing.Clothing;
import com.miroto.mod.clothing.ClothingItem;
import com.miroto.mod.clothing.ClothingSlot;
import com.miroto.mod.clothing.Wardrobe;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Thigh chafing: a big (wt12+) player walking five minutes straight chafes —
 * slowness plus an annoyed look. Riding soothes it. Walking makes a soft friction
 * sound per stride; recently wet thighs squelch instead, bare thighs brush, and
 * covered thighs rustle like leather.
 */
public class ThighRub {

    /**
     * Chafing needs 6000 moving ticks; resting more than 60 ticks in a row resets the streak.
     */
    public static final int MIN_WEIGHT = 12;
    /** Five straight minutes walking = chafed. */
    public static final int CHAFE_TICKS = 20 * 60 * 5;
    /** Standing still for a breath resets the stroll. */
    private static final int REST_TICKS = 60;
    /** Wet window: dry off and you go back to the soft hiss. */
    private static final int WET_TICKS = 30 * 20;

    private final Map<UUID, Vec3> lastPos = new HashMap<>();
    private final Map<UUID, Double> walked = new HashMap<>();
    private final Map<UUID, Integer> resting = new HashMap<>();
    /**
     * These are static because soothe() is static and must reach them.
     */
    private static final Map<UUID, Integer> WALKING = new HashMap<>();
    private final Map<UUID, Long> lastWet = new HashMap<>();
    private static final Set<UUID> CHAFED = new HashSet<>();

    @SubscribeEvent
    public void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        UUID id = sp.getUUID();
        long now = sp.level().getGameTime();
        // Wetness is recorded before the early returns, so it is tracked for every player.
        if (sp.isInWaterRainOrBubble()) lastWet.put(id, now);
        // The position is stored every tick, so each step spans exactly one tick.
        Vec3 prev = lastPos.put(id, sp.position());
        int weight = WeightCapability.getWeightLevel(sp);

        // Riding soothes the thighs
        if (CHAFED.contains(id) && sp.isPassenger()) soothe(sp);

        if (prev == null || weight < MIN_WEIGHT || sp.isSpectator()) return;

        double step = Math.sqrt(sp.position().subtract(prev).horizontalDistanceSqr());
        // Under 0.03 blocks is jitter; 2 blocks or more is a teleport.
        boolean moving = step > 0.03 && step < 2.0 && sp.onGround()
            && !sp.isPassenger() && !sp.isInWater();
        if (!moving) {
            if (resting.merge(id, 1, Integer::sum) > REST_TICKS) WALKING.remove(id);
            return;
        }
        resting.remove(id);
        int w = WALKING.merge(id, 1, Integer::sum);
        // This runs on every moving tick past the threshold and renews the 300-tick slowness. The
        // message and mood show only once, through CHAFED.
        if (w >= CHAFE_TICKS) chafe(sp);

        // Squelch beat: bigger = louder and more frequent strides
        float t = Math.min(1f, (weight - MIN_WEIGHT) / 20f);
        double stride = 1.6 - 0.7 * t;
        double dist = walked.merge(id, step, Double::sum);
        if (dist < stride) return;
        // The leftover distance carries over so that strides stay evenly spaced.
        walked.put(id, dist - stride);

        // Recently soaked thighs squelch instead.
        Long wetAt = lastWet.get(id);
        // Thighs count as wet for 600 ticks after last touching water, rain or bubbles.
        boolean wet = wetAt != null && now - wetAt < WET_TICKS;
        SoundEvent sound;
        float pitch;
        if (wet) {
            sound = SoundEvents.SLIME_SQUISH_SMALL;
            pitch = 1.8f;
        } else if (bareThighs(sp)) {
            sound = SoundEvents.BRUSH_GENERIC;
            pitch = 1.3f;
        } else {
            sound = SoundEvents.ARMOR_EQUIP_LEATHER.value();
            pitch = 1.7f;
        }
        // Volume runs from 0.12 to 0.37. Pitch drops by up to 0.2 with size, plus up to 0.1 of
        // random variation.
        sp.level().playSound(null, sp.getX(), sp.getY() + 0.6, sp.getZ(), sound,
            SoundSource.PLAYERS, 0.12f + 0.25f * t, pitch - 0.2f * t
                + sp.getRandom().nextFloat() * 0.1f);
    }

    /** Swimwear, shorts, a skirt or no pants at all = bare thigh-on-thigh. */
    private static boolean bareThighs(ServerPlayer sp) {
        Wardrobe w = Clothing.get(sp);
        // Without a custom wardrobe, the legs count as covered.
        if (!w.custom()) return false;   // vanilla skins cover th' legs
        ItemStack pants = w.get(ClothingSlot.PANTS);
        if (pants.getItem() instanceof ClothingItem c)
            return c.swimwear() || c.style().equals("shorts") || c.style().equals("skirt");
        return true;   // no pants: everything's bare
    }

    private static void chafe(ServerPlayer sp) {
        sp.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 300, 0,
            false, false, true));
        if (CHAFED.add(sp.getUUID())) {
            sp.displayClientMessage(Component.literal("Your thighs are chafing. Sit down or towel off."), true);
            Expression.mood(sp, Expression.Mood.ANNOYED, true);
        }
    }

    /** Resets the walking streak and, if chafed, lifts the slowness. */
    public static void soothe(ServerPlayer sp) {
        WALKING.remove(sp.getUUID());
        // The walking streak is always reset; the effect and message happen only if the player was
        // chafed.
        if (!CHAFED.remove(sp.getUUID())) return;
        sp.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        sp.displayClientMessage(Component.literal("Ahh. Much better."), true);
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        lastPos.remove(id);
        walked.remove(id);
        WALKING.remove(id);
        resting.remove(id);
        lastWet.remove(id);
        CHAFED.remove(id);
    }
}
