/*
 * Tracks a chub stage from 0 to MAX_STAGE on villagers, cats, wolves, cows, pigs, sheep, chickens
 * and piglins. The stage is stored in a saved data attachment and pushed to clients with
 * MobChubPacket. onFeed raises the stage when a server player uses any food item on such a mob,
 * eating one of the item and cancelling the normal interaction. exercisePet banks exercise per
 * tamable pet and drops one stage each time EXERCISE_PER_STAGE is reached. setStage is the single
 * writer and always notifies the players currently tracking the mob. onStartTracking covers
 * players who start tracking the mob later.
 */
package com.miroto.mod.event;

import com.miroto.mod.network.MobChubPacket;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Chubby mobs: feeding a villager, cat, wolf, cow, pig, sheep, chicken or piglin fattens it one
 * stage (up to 3); exercise on a treadmill slims a pet back down a stage at a time. The stage is
 * kept on the mob and sent to clients, which draw it with MobChubLayer.
 */
public class MobChubHandler {
    /**
     * onFeed stops raising the stage here.
     */
    public static final int MAX_STAGE = 3;
    /** Exercise that takes off one stage: 30 seconds on the treadmill at 0.25 a tick. */
    public static final double EXERCISE_PER_STAGE = 150.0;

    /**
     * Must be registered on the mod event bus through register before STAGE can be used.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "miroto");

    /** The mob's chub stage, saved with the mob. */
    public static final Supplier<AttachmentType<Integer>> STAGE =
            ATTACHMENT_TYPES.register("mob_chub", () -> AttachmentType.builder(() -> 0).serialize(Codec.INT).build());

    /** Exercise banked towards the next lost stage, per pet. */
    private static final Map<UUID, Double> exercise = new HashMap<>();

    public static void register(IEventBus modEventBus) { ATTACHMENT_TYPES.register(modEventBus); }

    /** The mob kinds that can get chubby (the ones MobChubLayer draws). */
    public static boolean canChub(LivingEntity e) {
        // Both stage and onFeed gate on this list.
        return e instanceof Villager || e instanceof Cat || e instanceof Wolf || e instanceof Cow
                || e instanceof Pig || e instanceof Sheep || e instanceof Chicken || e instanceof AbstractPiglin;
    }

    /** 0 (not chubby) to 3. */
    public static int stage(LivingEntity e) {
        // Mobs never fed read the attachment's default of 0. Kinds outside the list read 0 without
        // the attachment being touched.
        return canChub(e) ? e.getData(STAGE) : 0;
    }

    /** A chubby sheep, at any stage, grows the chonk fleece. */
    public static boolean isChonk(Sheep sheep) {
        return stage(sheep) > 0;
    }

    private static void setStage(LivingEntity e, int stage) {
        // Sent only to players tracking the mob right now; later watchers get the stage from
        // onStartTracking.
        e.setData(STAGE, stage);
        PacketDistributor.sendToPlayersTrackingEntity(e, new MobChubPacket(e.getId(), stage));
    }

    /** Exercise for a pet; each full bar takes one stage off. */
    public static void exercisePet(TamableAnimal pet, double amount) {
        int stage = stage(pet);
        // A pet already at stage 0 drops its banked exercise, so any later slimming starts from
        // nothing.
        if (stage <= 0) {
            exercise.remove(pet.getUUID());
            return;
        }
        // For example, 140 banked plus 15 reaches 155: the pet drops one stage and carries 5
        // forward.
        double done = exercise.getOrDefault(pet.getUUID(), 0.0) + amount;
        // At most one stage comes off per call, even if amount exceeds several bars.
        if (done >= EXERCISE_PER_STAGE) {
            done -= EXERCISE_PER_STAGE;
            setStage(pet, stage - 1);
        }
        // Kept only in this static map, keyed by UUID, so banked exercise is not saved with the
        // pet.
        exercise.put(pet.getUUID(), done);
    }

    /** Food given to a chubbable mob goes down and fattens it a stage. */
    @SubscribeEvent
    public void onFeed(PlayerInteractEvent.EntityInteract e) {
        // Only server players count, so the stage changes only on the server.
        if (!(e.getEntity() instanceof ServerPlayer sp) || !(e.getTarget() instanceof LivingEntity mob)) return;
        ItemStack food = e.getItemStack();
        // Any item with a FOOD component counts, whatever it is.
        if (!canChub(mob) || food.get(DataComponents.FOOD) == null) return;
        int stage = stage(mob);
        // A mob at the top stage is left to the normal interaction, and the food is kept.
        if (stage >= MAX_STAGE) return;
        setStage(mob, stage + 1);
        // One item is taken from the stack that the event reports the player as using.
        food.consume(1, sp);
        mob.level().playSound(null, mob.blockPosition(), SoundEvents.GENERIC_EAT, SoundSource.NEUTRAL, 1.0F, 0.9F);
        e.setCancellationResult(InteractionResult.SUCCESS);
        // Cancelling stops the normal interaction with that item, and the SUCCESS result set above
        // is what the interaction reports.
        e.setCanceled(true);
    }

    /** A player who starts seeing a chubby mob learns its stage. */
    @SubscribeEvent
    public void onStartTracking(PlayerEvent.StartTracking e) {
        if (e.getEntity() instanceof ServerPlayer watcher && e.getTarget() instanceof LivingEntity mob) {
            int stage = stage(mob);
            // Stage 0 sends nothing.
            if (stage > 0) PacketDistributor.sendToPlayer(watcher, new MobChubPacket(mob.getId(), stage));
        }
    }
}
