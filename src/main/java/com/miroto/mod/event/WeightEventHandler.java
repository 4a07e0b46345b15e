package com.miroto.mod.event;

import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.WeightConfig;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.capability.WeightData;
import com.miroto.mod.clothing.LetOutArmourRecipe;
import com.miroto.mod.command.LocateBuilding;
import com.miroto.mod.command.WeightCommand;
import com.miroto.mod.enchantment.WeightEnchantments;
import com.miroto.mod.food.FoodCalorieValues;
import com.miroto.mod.item.WeightCookieItem;
import com.miroto.mod.network.OpenGenderScreenPacket;
import com.miroto.mod.network.WeightNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Central event bus hub. Eating feeds the calorie bank (see {@link WeightData}),
 * which turns surplus into weight; the per-tick handlers burn calories, track
 * exercise, and apply the effects of weight: attributes, breaking, size,
 * armour fit and elytra.
 */
public class WeightEventHandler {

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("miroto", path);
    }

    private static final ResourceLocation SPEED_MODIFIER_ID = id("weight_speed");
    private static final ResourceLocation HEALTH_MODIFIER_ID = id("weight_health");
    private static final ResourceLocation ATTACK_SPEED_MODIFIER_ID = id("weight_attack_speed");
    private static final ResourceLocation DAMAGE_MODIFIER_ID = id("weight_damage");
    private static final ResourceLocation KNOCKBACK_RESIST_ID = id("weight_knockback_resist");

    private static final int CHEST_FIT = 10;
    private static final int LEGS_FIT = 13;
    private static final int FEET_FIT = 16;
    private static final int STRETCHY_PER_LEVEL = 3;
    private static final int CAKE_SLICE_CALORIES = 50;

    private final Map<UUID, Vec3> lastSprintPos = new HashMap<>();
    private final Map<UUID, Float> activityDecay = new HashMap<>();
    private final Map<UUID, Integer> lastAppliedWeight = new HashMap<>();

    @SubscribeEvent
    public void onPlayerTickPost(PlayerTickEvent.Post event) {
        // Only server players are handled, so all weight state changes on the server and reaches
        // clients through the sync calls below.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        UUID uuid = sp.getUUID();

        // 1) Burn the calorie bank: resting metabolism plus recent activity
        // (a decaying sprint/jump counter).
        tickCalorieBurn(sp, uuid);

        // 2) Heavier players grow hungry faster.
        int wl = WeightCapability.getWeightLevel(sp);
        // Extra exhaustion grows with level; at level 20 it is 0.02 per tick, 0.4 per second at 20
        // ticks per second.
        if (wl > 0) sp.causeFoodExhaustion(wl / 20f * 0.02f);

        // 3) Swimming, climbing and sprinting accrue Exercise.
        tickMovementExercise(sp, uuid);

        // 4) Re-apply attributes only when the level changes.
        wl = WeightCapability.getWeightLevel(sp);
        // A missing entry reads as -1, so after login or respawn the attributes are applied on the
        // first tick even if the level is unchanged.
        if (wl != lastAppliedWeight.getOrDefault(uuid, -1)) {
            applyWeightAttributes(sp, wl);
            lastAppliedWeight.put(uuid, wl);
        }
        // Every 40 ticks, two seconds at normal tick rate, the weight is resent whether or not it
        // changed.
        if (sp.level().getGameTime() % 40 == 0) {
            WeightNetwork.syncWeightToClient(sp, wl);
            // Keep asking the client to open the gender picker until a choice is made.
            boolean chosen = WeightCapability.getWeightData(sp).map(WeightData::hasChosenGender).orElse(true);
            if (!chosen) PacketDistributor.sendToPlayer(sp, new OpenGenderScreenPacket());
        }

        // 5) At level 20 and above, keep a Resistance II effect up.
        if (wl >= 20 && !sp.hasEffect(MobEffects.DAMAGE_RESISTANCE)) {
            // Lasts 60 ticks with amplifier 1, no ambient flag and no particles. It is only added
            // when no resistance effect is present, so an existing one of any level or length is
            // left alone.
            sp.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 1, false, false));
        }

        checkArmorFit(sp, wl);
        tickElytra(sp, wl);
    }

    // ---- calorie burn ----

    private void tickCalorieBurn(ServerPlayer sp, UUID uuid) {
        // Activity decays over time; sprinting or vertical movement tops it up.
        float decay = activityDecay.getOrDefault(uuid, 0f) * 0.98f;
        boolean active = sp.isSprinting() || Math.abs(sp.getDeltaMovement().y) > 0.1;
        if (active) decay = Math.min(200f, decay + 2f);
        activityDecay.put(uuid, decay);

        // Lifestyle tier from recent activity.
        int tier = decay > 120f ? 2 : decay > 40f ? 1 : 0;

        float burnRate = tier == 2 ? 0.12f : tier == 1 ? 0.04f : 0.01f;
        WeightCapability.getWeightData(sp).ifPresent(d -> {
            int prevTier = d.getLifestyleTier();
            d.setLifestyleTier(tier);
            d.burnCalories(burnRate);
            // Zero means no meal was eaten. A tier change syncs at once; otherwise the bank syncs
            // every 10 ticks.
            if (prevTier != tier || sp.level().getGameTime() % 10 == 0) WeightNetwork.syncCaloriesToClient(sp, 0);
        });
    }

    // ---- movement exercise ----

    /**
     * Physical training — swimming, climbing, sprinting on foot — measured as real
     * per-tick movement. Walking does not count.
     */
    private void tickMovementExercise(ServerPlayer sp, UUID uuid) {
        boolean swimming = sp.isInWater() && !sp.isPassenger();
        boolean climbing = sp.onClimbable() && !sp.onGround();
        boolean sprinting = sp.isSprinting() && !sp.isPassenger();
        if (!swimming && !climbing && !sprinting) {
            // Dropping the last position means a new burst of movement never counts the distance
            // covered while inactive.
            lastSprintPos.remove(uuid);
            return;
        }
        Vec3 pos = sp.position();
        Vec3 prev = lastSprintPos.put(uuid, pos);
        // The first active tick only records a position.
        if (prev == null) return;
        Vec3 d = pos.subtract(prev);
        // More than 4 blocks in one tick is treated as a teleport and earns nothing.
        if (d.lengthSqr() > 16) return;   // teleport guard
        float points;
        if (swimming) {
            points = (float) d.length() * Exercise.SWIM_PER_BLOCK;          // swimming works the whole body
        } else if (climbing) {
            points = (float) Math.max(0, d.y) * Exercise.CLIMB_PER_BLOCK;    // climbing: vertical gain
        } else {
            points = (float) Math.sqrt(d.x * d.x + d.z * d.z);   // sprinting on foot
        }
        // Tiny movements below 0.005 are ignored as jitter.
        if (points > 0.005f) Exercise.add(sp, points);
    }

    // ---- jumping ----

    @SubscribeEvent
    public void onLivingJump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        int wl = WeightCapability.getWeightLevel(sp);
        if (wl <= 0) return;
        Vec3 motion = sp.getDeltaMovement();
        double reduction = wl * WeightConfig.JUMP_REDUCTION_PER_LEVEL.get();
        // The jump is weakened by a configured amount per level, but upward motion never drops
        // below 0.05, so heavy players still leave the ground.
        sp.setDeltaMovement(motion.x, Math.max(0.05, motion.y - reduction), motion.z);
        BlockPos above = sp.blockPosition().above(2);
        // Checks the block two above the feet; with no collision shape there, the jump earns 4
        // exercise points.
        if (sp.level().getBlockState(above).getCollisionShape(sp.level(), above).isEmpty()) {
            Exercise.add(sp, Exercise.PER_JUMP);   // a leap with room over your head counts as effort
        }
    }

    // ---- eating / cake: each adds its dose to the banked CALORIE BALANCE ----

    @SubscribeEvent
    public void onItemUseFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Only items with food properties count as eating.
        if (event.getItem().getFoodProperties(sp) == null) return;
        consumeCalories(sp, FoodCalorieValues.getCalories(event.getItem()));
        // The cookie's own calories are banked first, spending any multiplier already pending;
        // only then is the new multiplier set for the next meal.
        if (event.getItem().getItem() instanceof WeightCookieItem cookie) {
            // A weight cookie also scales the NEXT meal (spent on the next consumeCalories).
            WeightCapability.getWeightData(sp).ifPresent(d -> d.setMealMultiplier(cookie.multiplier()));
            sp.displayClientMessage(Component.literal(
                    cookie.multiplier() > 1f ? "Your next meal will count double!" : "Your next meal will count half."), true);
            WeightNetwork.syncCaloriesToClient(sp, 0);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onCakeEat(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Sneaking with anything in hand skips the block's own use, as in vanilla.
        if (sp.isSecondaryUseActive() && (!sp.getMainHandItem().isEmpty() || !sp.getOffhandItem().isEmpty())) return;
        // Cake is only counted when the player can eat, the same condition vanilla cake uses.
        if (!sp.canEat(false)) return;
        if (!sp.level().getBlockState(event.getPos()).is(Blocks.CAKE)) return;
        consumeCalories(sp, CAKE_SLICE_CALORIES);
    }

    /**
     * The single intake hook for every source of eating: scales the meal by current
     * weight, body factor, a pending cookie multiplier and the golden stomach, then
     * banks it and turns any surplus into weight.
     */
    public static void consumeCalories(ServerPlayer sp, int calories) {
        if (calories > 0) {
            int wl = WeightCapability.getWeightLevel(sp);
            // Gluttony: the bigger you already are, the more you can pack away.
            calories = Math.round(calories * (1f + 0.5f * (wl / 40f)) * BodyHandler.calorieFactor(sp));
        }
        // A weight cookie doubles (or halves) this next meal, then is spent — applied after
        // the body factor so the cookie is the player's dial, not buried in it.
        WeightData data = WeightCapability.getWeightData(sp).orElse(null);
        // The multiplier is spent only on a positive meal, so zero-calorie food leaves it pending.
        if (data != null && calories > 0 && data.getMealMultiplier() != 1f) {
            calories = Math.round(calories * data.getMealMultiplier());
            data.setMealMultiplier(1f);
        }
        // Golden stomach doubles after the cookie, so both together give four times the calories.
        if (calories > 0 && Physique.stats(sp).goldenStomach) calories *= 2;
        int eaten = calories;
        long now = sp.level().getGameTime();
        WeightCapability.getWeightData(sp).ifPresent(d -> {
            d.setLastAteTick(now);
            // The bank reports how much weight the surplus became; only a positive gain changes
            // the level.
            int gained = d.applyCalorieDelta(eaten);
            if (gained > 0) addWeight(sp, gained);
        });
        WeightNetwork.syncCaloriesToClient(sp, eaten);
        Physique.ate(sp, eaten);
        // Mood thresholds use the final scaled amount, not the item's base value.
        if (eaten >= 800) {
            Expression.mood(sp, Expression.Mood.SMUG);   // a big meal, a satisfied face
        } else if (eaten >= 250) {
            Expression.mood(sp, Expression.Mood.FULL);
        }
    }

    // ---- weight -> movement / stats ----

    private void applyWeightAttributes(ServerPlayer sp, int level) {
        // The gameplay effects are capped at level twenty; only the size keeps growing.
        level = Math.min(level, 20);
        double t = level / 20.0;   // 0 (slim) .. 1 (mountain)
        // Slowdown is capped at 95%, so movement speed never drops below 5% of base.
        setModifier(sp, Attributes.MOVEMENT_SPEED, SPEED_MODIFIER_ID, level > 0,
                -Math.min(level * WeightConfig.SPEED_REDUCTION_PER_LEVEL.get(), 0.95),
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(sp, Attributes.MAX_HEALTH, HEALTH_MODIFIER_ID, level > 0,
                level * WeightConfig.HEALTH_PER_LEVEL.get(), AttributeModifier.Operation.ADD_VALUE);
        setModifier(sp, Attributes.ATTACK_SPEED, ATTACK_SPEED_MODIFIER_ID, level > 0, -0.5 * t,
                AttributeModifier.Operation.ADD_VALUE);
        // Bonus damage starts above level 15: +0.2 per level, +1.0 at level 20.
        setModifier(sp, Attributes.ATTACK_DAMAGE, DAMAGE_MODIFIER_ID, level > 15, (level - 15) * 0.2,
                AttributeModifier.Operation.ADD_VALUE);
        // Knockback resistance from level 15, up to 0.8 at level 20.
        setModifier(sp, Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_RESIST_ID, level >= 15,
                Math.min((level - 14) / 6.0, 1.0) * 0.8, AttributeModifier.Operation.ADD_VALUE);
        // When max health drops, current health is clamped to it.
        if (sp.getHealth() > sp.getMaxHealth()) sp.setHealth(sp.getMaxHealth());
    }

    private static void setModifier(ServerPlayer sp, Holder<Attribute> attr, ResourceLocation id,
                                    boolean apply, double amount, AttributeModifier.Operation op) {
        AttributeInstance inst = sp.getAttribute(attr);
        if (inst == null) return;
        // The old modifier is removed first because adding one with an id already present fails.
        // Transient modifiers are not saved with the player, so they must be re-applied after
        // respawn.
        inst.removeModifier(id);
        if (apply) inst.addTransientModifier(new AttributeModifier(id, amount, op));
    }

    // ---- breaking ----

    @SubscribeEvent
    public void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        int level = WeightCapability.getWeightLevel(event.getEntity());
        if (level <= 0) return;
        double t = level / 20.0;
        // Example: level 10 breaks blocks at 75% speed, level 20 at 50%.
        event.setNewSpeed(event.getOriginalSpeed() * (float) (1.0 - 0.5 * t));
    }

    // ---- size ----

    @SubscribeEvent
    public void onEntitySize(EntityEvent.Size event) {
        if (!(event.getEntity() instanceof Player player)) return;
        int level = WeightCapability.getWeightLevel(player);
        if (level <= 0) return;
        // Squeezing keeps the normal width but never changes the height scaling.
        float w = Squeeze.isSqueezing(player) ? 1f : Squeeze.widthScale(level);
        event.setNewSize(event.getNewSize().scale(w, Squeeze.heightScale(level)));
    }

    // ---- armour fit ----

    private void checkArmorFit(ServerPlayer sp, int level) {
        checkSlot(sp, EquipmentSlot.CHEST, level, CHEST_FIT);
        checkSlot(sp, EquipmentSlot.LEGS, level, LEGS_FIT);
        checkSlot(sp, EquipmentSlot.FEET, level, FEET_FIT);
    }

    private void checkSlot(ServerPlayer sp, EquipmentSlot slot, int level, int threshold) {
        ItemStack armor = sp.getItemBySlot(slot);
        if (armor.isEmpty()) return;
        // Let Out armour fits at any weight.
        if (LetOutArmourRecipe.letOut(armor)) return;
        // Example: a chestplate with Stretchy 2 fits up to level 10 + 2 × 3 = 16.
        int max = threshold + WeightEnchantments.getStretchyLevel(armor) * STRETCHY_PER_LEVEL;
        if (level > max) {
            sp.setItemSlot(slot, ItemStack.EMPTY);
            // Removed armour goes to the inventory, or is dropped at the player's feet if the
            // inventory is full.
            if (!sp.getInventory().add(armor)) sp.drop(armor, false);
        }
    }

    // ---- elytra ----

    private void tickElytra(ServerPlayer sp, int level) {
        if (level <= 0 || !sp.isFallFlying()) return;
        ItemStack chest = sp.getItemBySlot(EquipmentSlot.CHEST);
        if (!chest.is(Items.ELYTRA)) return;
        int lift = WeightEnchantments.getLiftLevel(chest);
        // Without Lift, a player who has weight cannot glide: flight stops, horizontal speed
        // halves and the player drops 0.3.
        if (lift == 0) {
            sp.stopFallFlying();
            Vec3 v = sp.getDeltaMovement();
            sp.setDeltaMovement(v.x * 0.5, v.y - 0.3, v.z * 0.5);
            return;
        }
        double gravityPenalty = WeightEnchantments.liftGravityPenalty(lift);
        // Example: at level 20, horizontal speed is multiplied by 0.55 every tick.
        double horizontal = 1.0 - (level / 20.0) * 0.45;
        Vec3 v = sp.getDeltaMovement();
        sp.setDeltaMovement(v.x * horizontal, v.y - gravityPenalty, v.z * horizontal);
    }

    // ---- weight mutation (server authoritative; syncs on change) ----

    private static void addWeight(ServerPlayer sp, int amount) {
        changeWeight(sp, amount);
    }

    private static void removeWeight(ServerPlayer sp, int amount) {
        changeWeight(sp, -amount);
    }

    public static void changeWeight(ServerPlayer sp, int delta) {
        WeightCapability.getWeightData(sp).ifPresent(data -> {
            int before = data.getWeightLevel();
            data.setWeightLevel(before + delta); // the setter may clamp the level
            // If the setter clamps the value back to the old level, nothing is refreshed, synced
            // or granted.
            if (data.getWeightLevel() == before) return;
            // Recompute the hitbox for the new level.
            sp.refreshDimensions();
            WeightNetwork.syncWeightToClient(sp, data.getWeightLevel());
            if (delta > 0) WeightAdvancements.grant(sp, "weight_gain");
            if (delta > 0) Expression.mood(sp, Expression.Mood.PROUD);   // growing, puffing up
            if (delta > 0 && data.getWeightLevel() >= 20) Gossip.praise(sp, "legend");
            // Milestone grants are checked on any change, including loss, while the player is at
            // or above the level.
            if (data.getWeightLevel() >= 10) WeightAdvancements.grant(sp, "weight_10");
            if (data.getWeightLevel() >= 20) WeightAdvancements.grant(sp, "weight_20");
        });
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        WeightCommand.register(event.getDispatcher());
        LocateBuilding.register(event.getDispatcher());
    }

    // ---- state lifecycle: clone (death) / login / dimension / respawn / tracking / logout ----

    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        // Only death copies data; these four fields are carried over, and any other fields, such
        // as a pending meal multiplier, start fresh.
        if (!event.isWasDeath()) return;
        WeightCapability.getWeightData(event.getOriginal()).ifPresent(oldData ->
                WeightCapability.getWeightData(event.getEntity()).ifPresent(newData -> {
                    newData.setWeightLevel(oldData.getWeightLevel());
                    newData.setCalories(oldData.getCalories());
                    newData.setGender(oldData.getGender());
                    newData.setExerciseProgress(oldData.getExerciseProgress());
                }));
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) resync(sp);
    }

    @SubscribeEvent
    public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) resync(sp);
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // The new player entity has no transient modifiers, so the cached level is cleared to
            // force the tick to apply them again.
            lastAppliedWeight.remove(sp.getUUID());
            applyWeightAttributes(sp, WeightCapability.getWeightLevel(sp)); // ensure modifiers present
            resync(sp);
        }
    }

    @SubscribeEvent
    public void onPlayerStartTracking(PlayerEvent.StartTracking event) {
        // Sends the tracked player's level to the watcher so that client can size the tracked
        // player correctly.
        if (event.getEntity() instanceof ServerPlayer watcher && event.getTarget() instanceof ServerPlayer tracked) {
            PacketDistributor.sendToPlayer(watcher,
                    WeightNetwork.syncPacket(tracked, WeightCapability.getWeightLevel(tracked)));
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Per-player maps exist only in memory and are cleared at logout so they do not grow.
        UUID id = event.getEntity().getUUID();
        lastSprintPos.remove(id);
        activityDecay.remove(id);
        lastAppliedWeight.remove(id);
    }

    private void resync(ServerPlayer sp) {
        sp.refreshDimensions();
        WeightNetwork.syncWeightToClient(sp, WeightCapability.getWeightLevel(sp));
        WeightNetwork.syncCaloriesToClient(sp, 0);
    }
}
