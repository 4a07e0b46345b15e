package com.miroto.mod.clothing;

import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.dream.Dream;
import com.miroto.mod.event.Expression;
import com.miroto.mod.network.ImpactPacket;
import com.miroto.mod.network.WeightNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Where the belly fights your wardrobe. Once a second the worn clothes are checked against
 * your weight:
 * <ul>
 *   <li>Sized garments that no longer fit either won't go on (freshly put on, they go back to
 *       your inventory) or burst.</li>
 *   <li>Jeans buttons pop off from weight 13.</li>
 *   <li>Belts are let out notch by notch and snap past the last notch.</li>
 *   <li>Sprinting or exercising soaks the worn top with sweat.</li>
 * </ul>
 * Squatting in jeans from weight 11 strains them until they split.
 */
public class ClothingWearHandler {

    /**
     * All four maps are keyed by player UUID and emptied in onLogout.
     */
    private final Map<UUID, Boolean> wasCrouching = new HashMap<>();
    /**
     * Lets a garment that was just equipped be told apart from one that was already on.
     */
    private final Map<UUID, List<ItemStack>> lastWorn = new HashMap<>(); // what was worn at the last check
    private final Map<UUID, Float> lastExercise = new HashMap<>();       // exercise progress at the last check
    /**
     * Counts squats since the last split and is reset when the jeans give way.
     */
    private final Map<UUID, Integer> strain = new HashMap<>();           // warning squats — the pants creak
    public static final int MAX_STRAIN = 5;
    /** Weight from which jeans buttons can pop. */
    public static final int BUTTON_WEIGHT = 13;
    /** Weight from which squatting strains jeans toward a split. */
    public static final int SPLIT_WEIGHT = 11;

    @SubscribeEvent
    public void onTick(PlayerTickEvent.Post e) {
        // Runs only on the server, and spectators are skipped.
        if (!(e.getEntity() instanceof ServerPlayer player) || player.isSpectator()) return;
        Wardrobe w = Clothing.get(player);
        if (!w.custom()) return;
        // Nothing happens to the clothes while the wardrobe is open.
        if (player.containerMenu instanceof WardrobeMenu) return;
        if (Dream.dreaming(player)) return;
        int weight = WeightCapability.getWeightLevel(player);

        boolean crouching = player.isShiftKeyDown();
        // put returns the previous value, so only a rising edge counts; a player with no entry yet
        // counts as not crouching. It is updated every tick, before the once-a-second gate.
        boolean freshCrouch = !Boolean.TRUE.equals(wasCrouching.put(player.getUUID(), crouching)) && crouching;
        // Only the start of a crouch counts as a squat, so holding it doesn't farm strain.
        if (freshCrouch && weight >= SPLIT_WEIGHT) trySplit(player, w, weight);

        // Everything below runs once per 20 ticks.
        if (player.tickCount % 20 != 0) return;
        w = Clothing.get(player); // re-read — the split above may have rewritten it

        // ---- sized garments that no longer fit ----
        List<ItemStack> slots = new ArrayList<>(w.slots());
        boolean changed = false;
        boolean dataChanged = false; // a sweat-only bump is stored without a sync
        // Null on the first check after login, so every misfit then goes back to the inventory
        // rather than bursting.
        List<ItemStack> before = lastWorn.get(player.getUUID());
        ClothingSlot[] sizedSlots = {ClothingSlot.SHIRT, ClothingSlot.PANTS, ClothingSlot.JACKET};
        for (ClothingSlot s : sizedSlots) {
            ItemStack g = slots.get(s.ordinal());
            if (!ClothingWear.sized(g)) continue;
            ClothingWear gw = ClothingWear.of(g);
            // A burst garment is skipped until letOut clears the flag, so it bursts only once per
            // size.
            if (gw.fits(weight) || gw.burst()) continue;
            // Just put on: it won't go over the belly and comes back off. Already worn: it bursts.
            boolean justOn = before == null || !ItemStack.isSameItemSameComponents(before.get(s.ordinal()), g);
            if (justOn) {
                slots.set(s.ordinal(), ItemStack.EMPTY);
                // If the inventory can't take it, the garment is dropped at the player's feet. A copy
                // goes in, as add empties the stack it takes and tug still names the garment.
                if (!player.getInventory().add(g.copy())) player.drop(g, false);
                tug(player, g, gw);
            } else {
                slots.set(s.ordinal(), withWear(g, gw.withBurst())); // latches — never re-bursts
                burst(player, s);
            }
            // Any removal or burst requires the synced write.
            changed = true;
        }

        // ---- jeans buttons pop, odds climbing with weight ----
        ItemStack pants = slots.get(ClothingSlot.PANTS.ordinal());
        if (ClothingWear.isJeans(pants) && !ClothingWear.of(pants).popped() && !ClothingWear.of(pants).elastic()
                && weight >= BUTTON_WEIGHT) {
            // One chance in max(1, 12 - 3 × (weight - 13)) per check: 1 in 12 at weight 13, 1 in 3
            // at 16, certain from 17.
            if (player.getRandom().nextInt(Math.max(1, 12 - (weight - BUTTON_WEIGHT) * 3)) == 0) {
                slots.set(ClothingSlot.PANTS.ordinal(), withWear(pants, ClothingWear.of(pants).withPopped()));
                popButton(player);
                changed = true;
            }
        }

        // ---- belt notches let out, or the belt gives up ----
        ItemStack belt = w.get(ClothingSlot.BELT);
        if (!belt.isEmpty()) {
            ClothingWear bw = ClothingWear.of(belt);
            int need = ClothingWear.notchFor(weight);
            if (need > ClothingWear.MAX_NOTCH) {
                // The belt comes off and drops notchless.
                slots.set(ClothingSlot.BELT.ordinal(), ItemStack.EMPTY);
                // The dropped belt has notch 0, so it gets seated afresh when worn again.
                snapBelt(player, withWear(belt, bw.withNotch(0)));
                changed = true;
            } else if (bw.notch() == 0 || need > bw.notch()) {
                slots.set(ClothingSlot.BELT.ordinal(), withWear(belt, bw.withNotch(need)));
                // A freshly put-on belt is just seated; only a real let-out is announced.
                if (bw.notch() != 0) {
                    player.level().playSound(null, player.blockPosition(),
                            SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.PLAYERS, 0.8f, 0.7f);
                    player.displayClientMessage(Component.literal("You let your belt out a notch. (" + need + "/" + ClothingWear.MAX_NOTCH + ")"), true);
                }
                changed = true;
            }
        }

        // ---- sweat: sprinting or exercising soaks the top, faster the heavier you are ----
        if (ClothingWear.isTop(slots.get(ClothingSlot.SHIRT.ordinal()))) {
            // Players without weight data count as 0 progress.
            float ex = WeightCapability.getWeightData(player).map(d -> d.getExerciseProgress()).orElse(0f);
            Float prev = lastExercise.put(player.getUUID(), ex);
            // On the first check prev is null, so only sprinting counts until a baseline exists.
            boolean working = player.isSprinting() || (prev != null && ex > prev);
            if (working) {
                ClothingWear tw = ClothingWear.of(slots.get(ClothingSlot.SHIRT.ordinal()));
                // 1 point per second below weight 8, 2 from 8, 3 from 16.
                int gain = 1 + weight / 8;
                int after = Math.min(ClothingWear.MAX_SWEAT, tw.sweat() + gain);
                // Already at MAX_SWEAT: nothing to store.
                if (after != tw.sweat()) {
                    ClothingWear updated = tw.withSweat(after);
                    slots.set(ClothingSlot.SHIRT.ordinal(), withWear(slots.get(ClothingSlot.SHIRT.ordinal()), updated));
                    // Crossing dry to damp or damp to soaked syncs; a rise within a stage is only
                    // stored.
                    if (updated.sweatStage() != tw.sweatStage()) {
                        changed = true; // stage crossing warrants the synced update
                        if (updated.sweatStage() == 2)
                            player.displayClientMessage(Component.literal("Your shirt is absolutely soaked."), true);
                    } else {
                        dataChanged = true; // store-only, no sync
                    }
                }
            }
        }

        // One set() = one sync for everything that changed this check.
        if (changed) Clothing.set(player, w.withSlots(slots));
        else if (dataChanged) player.setData(Clothing.WARDROBE.get(), w.withSlots(slots));
        // Records the post-check slots, including removals and bursts, as the baseline for the
        // next justOn test.
        lastWorn.put(player.getUUID(), slots);
    }

    private void trySplit(ServerPlayer player, Wardrobe w, int weight) {
        ItemStack pants = w.get(ClothingSlot.PANTS);
        // Non-jeans or already split pants add no strain.
        if (!ClothingWear.isJeans(pants) || ClothingWear.of(pants).split()) return;
        // Elastic jeans never build strain or split.
        if (ClothingWear.of(pants).elastic()) {
            // Elastic absorbs the strain: a rubbery thud instead of a split.
            player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.SLIME_JUMP,
                    SoundSource.PLAYERS, 0.8f, 1.3f);
            return;
        }

        // Each squat adds strain; the jeans hold on a roll that gets worse with weight,
        // and give way for certain at MAX_STRAIN squats.
        int squats = strain.merge(player.getUUID(), 1, Integer::sum);
        // Split chance per squat is 0.15 + 0.05 × (weight - 11): 15% at weight 11, 35% at 15,
        // certain from 28. The fifth squat always splits.
        if (squats < MAX_STRAIN && player.getRandom().nextFloat() > 0.15f + (weight - SPLIT_WEIGHT) * 0.05f) {
            player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.WOOL_PLACE, SoundSource.PLAYERS, 1.0f, 0.5f);
            player.displayClientMessage(Component.literal(squats >= 3
                    ? "Your jeans are stretched to their limit..." : "Your jeans creak ominously."), true);
            return;
        }
        // Strain starts over for the next pair.
        strain.remove(player.getUUID());
        List<ItemStack> slots = new ArrayList<>(w.slots());
        slots.set(ClothingSlot.PANTS.ordinal(), withWear(pants, ClothingWear.of(pants).withSplit()));
        // Synced at once, because the once-a-second check may not run this tick.
        Clothing.set(player, w.withSlots(slots));

        ServerLevel level = player.serverLevel();
        level.playSound(null, player.blockPosition(), SoundEvents.SHEEP_SHEAR, SoundSource.PLAYERS, 1.5f, 0.5f);
        level.playSound(null, player.blockPosition(), SoundEvents.WOOL_BREAK, SoundSource.PLAYERS, 1.5f, 0.6f);
        player.displayClientMessage(Component.literal("*RRRIIIP*").withStyle(st -> st.withBold(true)), true);
        level.sendParticles(new ItemParticleOption(
                        ParticleTypes.ITEM, new ItemStack(Items.BLUE_WOOL)),
                player.getX(), player.getY() + 0.7, player.getZ(), 12, 0.25, 0.15, 0.25, 0.05);

        // Nearby villagers turn to look and celebrate.
        for (Villager v : level.getEntitiesOfClass(Villager.class, player.getBoundingBox().inflate(12))) {
            v.getLookControl().setLookAt(player);
            level.playSound(null, v.blockPosition(), SoundEvents.VILLAGER_CELEBRATE, SoundSource.NEUTRAL,
                    1.0f, 1.1f + level.random.nextFloat() * 0.3f);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, v.getX(), v.getEyeY() + 0.3,
                    v.getZ(), 5, 0.3, 0.2, 0.3, 0.0);
        }
        WeightAdvancements.grant(player, "pants_split");
        // Villagers in range or anyone else watching makes it more embarrassing.
        boolean witnessed = !level.getEntitiesOfClass(Villager.class, player.getBoundingBox().inflate(12)).isEmpty()
                || Expression.watched(player);
        // Blush level 3 when seen by villagers or watchers, otherwise 2.
        Expression.blush(player, witnessed ? 3 : 2, "split");
    }

    /** A garment too small to put on goes back to the inventory with a hint about its size. */
    private static void tug(ServerPlayer player, ItemStack g, ClothingWear gw) {
        player.level().playSound(null, player.blockPosition(), SoundEvents.WOOL_PLACE,
                SoundSource.PLAYERS, 1.0f, 0.6f);
        WeightNetwork.sendImpact(player, ImpactPacket.CLOTHES_TUG);
        player.displayClientMessage(Component.literal("You tug and tug, but the "
                + g.getHoverName().getString().toLowerCase() + " won't go over your belly. ("
                + gw.sizeName() + " fits up to weight " + gw.fitsUpTo() + ")"), true);
        Expression.blush(player, 1, "tug");
    }

    /** A worn garment the belly has outgrown bursts open. */
    private static void burst(ServerPlayer player, ClothingSlot s) {
        ServerLevel level = player.serverLevel();
        level.playSound(null, player.blockPosition(), SoundEvents.SHEEP_SHEAR, SoundSource.PLAYERS, 1.5f, 0.5f);
        level.playSound(null, player.blockPosition(), SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 1.0f, 2.0f);
        level.sendParticles(new ItemParticleOption(
                        ParticleTypes.ITEM, new ItemStack(Items.STONE_BUTTON)),
                player.getX(), player.getY() + (s == ClothingSlot.PANTS ? 0.8 : 1.1), player.getZ(),
                8, 0.3, 0.2, 0.3, 0.15);
        WeightNetwork.sendImpact(player, ImpactPacket.CLOTHES_BURST);
        player.displayClientMessage(Component.literal(s == ClothingSlot.PANTS
                ? "*RIIIP* Your belly bursts free and your bottoms slide halfway down. Time to let them out."
                : "*POP* *RIIIP* Your belly bursts right out of your top! Time to let it out."), true);
        Expression.blush(player, 3, "burst");
    }

    /** A button item shoots out in front of the player. */
    private static void popButton(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        level.playSound(null, player.blockPosition(), SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 1.2f, 2.0f);
        level.playSound(null, player.blockPosition(), SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 0.6f, 1.8f);
        Vec3 look = player.getLookAngle();
        ItemEntity button = new ItemEntity(level, player.getX() + look.x * 0.4, player.getY() + 0.75,
                player.getZ() + look.z * 0.4, new ItemStack(Items.STONE_BUTTON));
        button.setDeltaMovement(look.x * 0.9, 0.35, look.z * 0.9);
        // 40 ticks, which is two seconds before the button can be picked up.
        button.setPickUpDelay(40);
        level.addFreshEntity(button);
        player.displayClientMessage(Component.literal("*PING!* Your jeans button shot off!"), true);
        WeightAdvancements.grant(player, "button_pop");
        Expression.blush(player, 2, "button");
    }

    /** The belt snaps and flies off behind the player. */
    private static void snapBelt(ServerPlayer player, ItemStack broken) {
        ServerLevel level = player.serverLevel();
        level.playSound(null, player.blockPosition(), SoundEvents.LEASH_KNOT_BREAK, SoundSource.PLAYERS, 1.5f, 0.8f);
        level.playSound(null, player.blockPosition(), SoundEvents.CROSSBOW_SHOOT, SoundSource.PLAYERS, 1.0f, 1.4f);
        Vec3 look = player.getLookAngle();
        ItemEntity b = new ItemEntity(level, player.getX(), player.getY() + 0.8, player.getZ(), broken);
        // Thrown backwards, opposite the look direction, with a little random sideways drift on x.
        b.setDeltaMovement(-look.x * 0.6 + (level.random.nextFloat() - 0.5) * 0.4, 0.45, -look.z * 0.6);
        b.setPickUpDelay(40);
        level.addFreshEntity(b);
        player.displayClientMessage(Component.literal("SNAP! Your belt has given up."), true);
        WeightAdvancements.grant(player, "belt_snap");
        Expression.blush(player, 2, "belt");
    }

    /**
     * Works on a copy so the stack in the wardrobe or in lastWorn is never changed in place.
     */
    private static ItemStack withWear(ItemStack stack, ClothingWear w) {
        ItemStack copy = stack.copy();
        copy.set(Clothing.WEAR.get(), w);
        return copy;
    }

    /**
     * Dropping these entries also means the next login starts with no baseline in lastWorn.
     */
    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        wasCrouching.remove(e.getEntity().getUUID());
        lastExercise.remove(e.getEntity().getUUID());
        strain.remove(e.getEntity().getUUID());
        lastWorn.remove(e.getEntity().getUUID());
    }
}
