package com.miroto.mod.dream;

import com.miroto.mod.MiroTo;
import com.miroto.mod.WeightAdvancements;
import com.miroto.mod.capability.WeightCapability;
import com.miroto.mod.capability.WeightData;
import com.miroto.mod.clothing.Clothing;
import com.miroto.mod.clothing.ClothingWear;
import com.miroto.mod.clothing.Wardrobe;
import com.miroto.mod.event.Squeeze;
import com.miroto.mod.event.WeightEventHandler;
import com.miroto.mod.gym.Gym;
import com.miroto.mod.item.WeightItems;
import com.miroto.mod.network.WeightNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Dreams: small arenas in a shared dream dimension that a heavy sleeper may
 * be sent into.
 *
 * On entry the player's inventory, position, dimension, game mode, food,
 * weight and wardrobe are stashed; waking up restores all of it and sends
 * them back where they were.
 */
public class Dream {

    /** Below this Weight Level, dreams never happen. */
    public static final int MIN_WEIGHT = 15;
    /** Chance to dream when a heavy-enough player falls asleep. */
    public static final float CHANCE = 0.20F;

    /** The shared dream dimension. */
    public static final ResourceKey<Level> DIMENSION =
            ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.fromNamespaceAndPath("miroto", "dream"));

    /** The dreams on offer — which arena spawns depends on which is picked. */
    public enum Kind {
        /**
         * Run length in ticks at 20 per second: 3000 is 2:30, 4800 is 4:00, 3600 is 3:00.
         */
        LABYRINTH("The Expanding Labyrinth", "Reach the gold before you're too big to fit!", 3000),
        CASTLE("Bouncy Castle Chaos", "Bounce your way to the top of the dessert mountain!", 4800),
        BUFFET("Endless Buffet", "Eat to your heart's content.", 3600);
        public final String title;
        public final String hint;
        public final int ticks;
        Kind(String title, String hint, int ticks) {
            this.title = title;
            this.hint = hint;
            this.ticks = ticks;
        }
    }

    // ---- saved data, stashed while the dream runs ----

    public static final class Saved {
        /**
         * Set only by enter and cleared by restore.
         */
        CompoundTag tag; // null when not dreaming
    }

    public static final Supplier<AttachmentType<Saved>> SAVED =
            WeightCapability.ATTACHMENT_TYPES.register("dream", () ->
                    AttachmentType.builder(Saved::new).serialize(new IAttachmentSerializer<CompoundTag, Saved>() {
                        @Override public Saved read(IAttachmentHolder h, CompoundTag t, HolderLookup.Provider p) {
                            Saved s = new Saved();
                            // Every stash written by enter has "pos", so a tag without it, such as
                            // the empty one written below, reads back as not dreaming.
                            s.tag = t.contains("pos") ? t : null;
                            return s;
                        }
                        @Override public CompoundTag write(Saved s, HolderLookup.Provider p) {
                            return s.tag == null ? new CompoundTag() : s.tag;
                        }
                    }).build());

    /** Live run state per player (server side only). */
    private static final class Run {
        Kind kind;
        BlockPos origin;   // plot origin the arena is built from
        BlockPos goal;
        int age;
        Vec3 lastPos;
        int stillFor;
        List<BlockPos> tables = new ArrayList<>();
    }

    /**
     * Held only in memory. After a restart the stash in SAVED remains and onLogin restores it.
     */
    private static final Map<UUID, Run> RUNS = new HashMap<>();

    public static void init() {
        // Attachment registered above via the Supplier.
    }

    /** A plot far out in the dream dimension, preferring one where nothing has been built yet. */
    private static BlockPos freshPlot(ServerLevel dream, RandomSource rng) {
        BlockPos pick = null;
        for (int tries = 0; tries < 16; tries++) {
            // X and Z are multiples of 512 from -1,024,000 to 1,023,488, and Y is always 100.
            pick = new BlockPos((rng.nextInt(4000) - 2000) * 512, 100,
                    (rng.nextInt(4000) - 2000) * 512);
            boolean empty = true;
            // Sample a few points an arena would cover; all must be air.
            for (BlockPos corner : new BlockPos[] {pick, pick.offset(20, 0, 20), pick.offset(0, 30, 0), pick.offset(32, 0, 0), pick.offset(0, 0, 32)}) {
                if (!dream.getBlockState(corner).isAir() || !dream.getBlockState(corner.below()).isAir()) { empty = false; break; }
            }
            if (empty) return pick;
        }
        // No empty plot found: use the last pick anyway.
        return pick;
    }

    public static boolean dreaming(ServerPlayer sp) {
        return RUNS.containsKey(sp.getUUID());
    }

    /** Ticks running dreams, and rolls for a new one as a sleeper nods off. */
    @SubscribeEvent
    public void onTick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        Run run = RUNS.get(sp.getUUID());
        if (run != null) {
            tickDream(sp, run);
            return;
        }
        // Twenty ticks into sleep, heavy enough, and not already in the dream dimension.
        if (sp.isSleeping() && sp.getSleepTimer() == 20
                && WeightCapability.getWeightLevel(sp) >= MIN_WEIGHT
                && sp.level().dimension() != DIMENSION
                && sp.getRandom().nextFloat() < CHANCE) {
            // Each kind is equally likely.
            Kind[] kinds = Kind.values();
            enter(sp, kinds[sp.getRandom().nextInt(kinds.length)]);
        }
    }

    /** Slip the sleeper out of this world and into the chosen dream arena. */
    public static void enter(ServerPlayer sp, Kind kind) {
        ServerLevel dream = sp.server.getLevel(DIMENSION);
        // Rejecting a player who is already dreaming keeps their existing stash from being
        // overwritten by dream state.
        if (dream == null || dreaming(sp)) return;
        WeightData data = WeightCapability.getWeightData(sp).orElse(null);
        if (data == null) return;

        // Falls back to the block position when there is no bed, for example when enter is called
        // directly.
        BlockPos bed = sp.getSleepingPos().orElse(sp.blockPosition());
        if (sp.isSleeping()) sp.stopSleepInBed(true, false);

        // Stash the dreamer's state — a dream can never hand over
        // (or lose) their items or Weight Level.
        CompoundTag t = new CompoundTag();
        t.put("inv", sp.getInventory().save(new ListTag()));
        // Also serves as the marker SAVED.read checks for. Restore uses x, y and z instead.
        t.putLong("pos", bed.asLong());
        t.putDouble("x", sp.getX());
        t.putDouble("y", sp.getY());
        t.putDouble("z", sp.getZ());
        t.putString("dim", sp.level().dimension().location().toString());
        t.putInt("mode", sp.gameMode.getGameModeForPlayer().getId());
        t.putInt("weight", data.getWeightLevel());
        t.putInt("calories", data.getCalories());
        t.putInt("food", sp.getFoodData().getFoodLevel());
        t.putFloat("saturation", sp.getFoodData().getSaturationLevel());
        // If encoding fails, no "wardrobe" key is written and restore keeps whatever is worn at
        // wake time.
        Wardrobe.CODEC.encodeStart(sp.registryAccess().createSerializationContext(NbtOps.INSTANCE),
                        Clothing.get(sp))
                .result().ifPresent(wardrobeTag -> t.put("wardrobe", wardrobeTag));
        // The stash is stored before the inventory is cleared, so the items already sit in the
        // attachment.
        sp.getData(SAVED.get()).tag = t;

        // Empty pockets, and dream clothes keep only zip, elasticity and size
        // from their wear state.
        sp.getInventory().clearContent();
        Wardrobe w = Clothing.get(sp);
        List<ItemStack> mended = new ArrayList<>();
        for (ItemStack slot : w.slots()) {
            // A copy, so the stacks in the current wardrobe are not changed in place.
            ItemStack copy = slot.copy();
            if (!copy.isEmpty())
                copy.set(Clothing.WEAR.get(),
                        new ClothingWear(false, false, 0, 0,
                                ClothingWear.of(slot).zipped(),
                                ClothingWear.of(slot).elastic(),
                                ClothingWear.of(slot).size(), false));
            mended.add(copy);
        }
        Clothing.set(sp, w.withSlots(mended));

        // The dream body starts at a weight chosen by the arena.
        Run run = new Run();
        run.kind = kind;
        run.origin = freshPlot(dream, sp.getRandom());
        // Cleared again in restore, whether or not a stash exists.
        data.dreaming = true;
        // The labyrinth grows gradually from here; other arenas stay at the start weight.
        int startWeight = switch (kind) {
            case LABYRINTH, BUFFET -> 0;
            case CASTLE -> 12;
        };
        BlockPos spawn = switch (kind) {
            case LABYRINTH -> {
                DreamArenas.Maze m = DreamArenas.maze(dream, run.origin, sp.getRandom());
                run.goal = m.exit();
                yield m.start();
            }
            case CASTLE -> {
                BlockPos c = DreamArenas.castle(dream, run.origin);
                // The goal is 63 blocks above the castle position, and the spawn is 4 blocks
                // toward negative X from it.
                run.goal = c.above(63);
                yield c.offset(-4, 0, 0);
            }
            case BUFFET -> {
                run.tables = DreamArenas.buffet(dream, run.origin);
                yield run.origin.offset(15, 0, 1);
            }
        };
        // Registered before the teleport, so dreaming() is already true and damage is cancelled on
        // arrival.
        RUNS.put(sp.getUUID(), run);

        // A difference goes through changeWeight as a delta. An equal weight is only resynced.
        setWeight(sp, data, startWeight);
        sp.setGameMode(GameType.ADVENTURE);
        sp.teleportTo(dream, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, sp.getYRot(), 0);
        sp.refreshDimensions();
        WeightNetwork.syncWeightToClient(sp, data.getWeightLevel());

        // Jump boost for the whole castle run.
        if (kind == Kind.CASTLE)
            sp.addEffect(new MobEffectInstance(MobEffects.JUMP, kind.ticks, 6, false, false));
        // Endless Buffet — everyone starts hungry.
        if (kind == Kind.BUFFET)
            sp.getFoodData().setFoodLevel(4);

        // Announce the dream.
        sp.connection.send(new ClientboundSetTitleTextPacket(Component.literal(kind.title).withStyle(ChatFormatting.LIGHT_PURPLE)));
        sp.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal(kind.hint)));
        dream.playSound(null, spawn, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.5F, 0.6F);
        WeightAdvancements.grant(sp, "dream");
    }

    private static void setWeight(ServerPlayer sp, WeightData data, int target) {
        int now = data.getWeightLevel();
        if (target != now) {
            WeightEventHandler.changeWeight(sp, target - now);
        } else {
            WeightNetwork.syncWeightToClient(sp, now);
        }
    }

    // ---- dream loop ----

    private static void tickDream(ServerPlayer sp, Run run) {
        run.age++;
        WeightData data = WeightCapability.getWeightData(sp).orElse(null);
        if (data == null) return;
        // Leaving the dream dimension any other way wakes silently and restores the stash.
        if (sp.level().dimension() != DIMENSION) { wake(sp, null); return; }

        // Example: at age 1, a labyrinth has 2999 left, shown as 2:29.
        int left = run.kind.ticks - run.age;
        // Once a second on the action bar.
        if (run.age % 20 == 0)
            sp.displayClientMessage(Component.literal(run.kind.title + "  -  "
                            + (left / 20 / 60) + ":" + String.format("%02d", (left / 20) % 60))
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        if (left <= 0) {
            wake(sp, run.kind == Kind.BUFFET
                    ? "You wake up, blissfully full of dream food."
                    : "You wake up before you could finish...");
            return;
        }
        // Catch players who fall out of the arena.
        if (sp.getY() < run.origin.getY() - 6) {
            BlockPos back = run.kind == Kind.CASTLE ? run.origin.offset(6, 0, 10) : run.origin.offset(1, 0, 1);
            sp.teleportTo(back.getX() + 0.5, back.getY(), back.getZ() + 0.5);
        }

        switch (run.kind) {
            case LABYRINTH -> tickMaze(sp, run, data);
            case CASTLE -> {
                // Wins within one block below goal height and within 3 blocks of the goal centre
                // (squared distance under 9).
                if (sp.blockPosition().getY() >= run.goal.getY() - 1 && sp.distanceToSqr(Vec3.atCenterOf(run.goal)) < 9) {
                    wake(sp, "You made it to the top! You wake up with a satisfied smile.");
                    WeightAdvancements.grant(sp, "dream_castle");
                }
            }
            case BUFFET -> tickBuffet(sp, run);
        }
    }

    private static void tickMaze(ServerPlayer sp, Run run, WeightData data) {
        // Starting from 0, level 25 comes at age 1500 and the cap of 40 at age 2400, both before
        // the 3000-tick end.
        if (run.age % 60 == 0 && data.getWeightLevel() < MiroTo.DREAM_MAX_WEIGHT)
            setWeight(sp, data, data.getWeightLevel() + 1); // one level every three seconds

        // Heavy enough: cracked bricks the player presses against give way
        // (only those around the player).
        ServerLevel level = sp.serverLevel();
        if (data.getWeightLevel() >= 25) {
            // Widened only sideways, so bricks pressed against at the sides count, but not those
            // above or below.
            AABB box = sp.getBoundingBox().inflate(0.35, 0, 0.35);
            for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                    BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
                if (level.getBlockState(p).is(Blocks.CRACKED_STONE_BRICKS)) {
                    level.destroyBlock(p, false);
                    level.playSound(null, p, SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 1.0F, 0.6F);
                }
            }
        }
        // Escaped the maze!
        if (sp.distanceToSqr(Vec3.atBottomCenterOf(run.goal).add(0.5, 0, 0.5)) < 2.5) {
            WeightAdvancements.grant(sp, "dream_maze");
            wake(sp, "You burst out of the labyrinth and wake up, heart pounding.");
            return;
        }
        // Standing still for over 200 ticks where the player no longer fits?
        Vec3 pos = sp.position();
        // Moving more than 0.5 blocks resets the count. Waking needs 200 still ticks and a body
        // that no longer fits.
        if (run.lastPos == null || run.lastPos.distanceTo(pos) > 0.5) { run.lastPos = pos; run.stillFor = 0; }
        else if (++run.stillFor > 200 && !Squeeze.fits(sp, data.getWeightLevel()))
            wake(sp, "You're wedged tight in the labyrinth... and wake up with a start.");
    }

    private static final ItemStack[] FOODS = {
            new ItemStack(Items.CAKE), new ItemStack(Items.COOKED_BEEF), new ItemStack(Items.PUMPKIN_PIE),
            new ItemStack(Items.COOKIE), new ItemStack(Items.BREAD), new ItemStack(Items.COOKED_PORKCHOP),
            new ItemStack(Items.GOLDEN_CARROT), new ItemStack(Items.HONEY_BOTTLE)};

    private static void tickBuffet(ServerPlayer sp, Run run) {
        ServerLevel level = sp.serverLevel();
        // Cap the food level at 10 so the dreamer can always keep eating.
        sp.getFoodData().setFoodLevel(Math.min(sp.getFoodData().getFoodLevel(), 10));
        // Every 30 ticks, drop food on a random table.
        if (run.age % 30 != 0 || run.tables.isEmpty()) return;
        // Stop spawning while the hall already holds more than 40 item entities.
        AABB hall = new AABB(run.origin).expandTowards(DreamArenas.HALL_W, 6, DreamArenas.HALL_D);
        // The hall box spans the origin plus 31, 6 and 21 blocks.
        if (level.getEntitiesOfClass(ItemEntity.class, hall).size() > 40) return;
        BlockPos at = run.tables.get(sp.getRandom().nextInt(run.tables.size()));
        // Eight fixed foods plus two mod items, each with a 1 in 10 chance per drop.
        List<ItemStack> foods = new ArrayList<>(List.of(FOODS));
        foods.add(new ItemStack(Gym.BURGER.get()));
        foods.add(new ItemStack(WeightItems.CREAM_PUFF.get()));
        ItemEntity food = new ItemEntity(level, at.getX() + 0.5, at.getY() + 0.3, at.getZ() + 0.5,
                foods.get(sp.getRandom().nextInt(foods.size())).copy());
        food.setDeltaMovement(0, 0.1, 0);
        level.addFreshEntity(food);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5,
                3, 0.2, 0.2, 0.2, 0);
    }

    /** End the dream: restore the player and send them home. {@code message} explains; null wakes silently. */
    public static void wake(ServerPlayer sp, String message) {
        // The run is removed first, so by the time the player lands home, damage there is no
        // longer cancelled.
        RUNS.remove(sp.getUUID());
        restore(sp);
        if (message != null) {
            sp.connection.send(new ClientboundSetTitleTextPacket(Component.literal("...")));
            sp.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal(message)));
        }
    }

    private static void restore(ServerPlayer sp) {
        Saved s = sp.getData(SAVED.get());
        CompoundTag t = s.tag;
        WeightData data = WeightCapability.getWeightData(sp).orElse(null);
        if (data != null) data.dreaming = false;
        // Removed even without a stash, along with clearing the dreaming flag.
        sp.removeEffect(MobEffects.JUMP);
        if (t == null) return;
        // Cleared before use, so a second restore, such as logout followed by login, does nothing.
        s.tag = null;

        sp.getInventory().clearContent();
        // 10 is the NBT compound tag type, which is what inventory entries are.
        sp.getInventory().load(t.getList("inv", 10));
        sp.setGameMode(GameType.byId(t.getInt("mode")));
        sp.getFoodData().setFoodLevel(t.getInt("food"));
        sp.getFoodData().setSaturation(t.getFloat("saturation"));
        if (t.contains("wardrobe")) {
            Wardrobe.CODEC
                    .parse(sp.registryAccess().createSerializationContext(NbtOps.INSTANCE),
                            t.get("wardrobe"))
                    .result().ifPresent(wardrobe -> Clothing.set(sp, wardrobe));
        }
        if (data != null) {
            // Set to the stashed values directly rather than through changeWeight.
            data.setWeightLevel(t.getInt("weight"));
            data.setCalories(t.getInt("calories"));
            sp.refreshDimensions();
            WeightNetwork.syncWeightToClient(sp, data.getWeightLevel());
            WeightNetwork.syncCaloriesToClient(sp, 0);
        }
        ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(t.getString("dim")));
        ServerLevel home = sp.server.getLevel(dim);
        // If the saved dimension no longer exists, the player is sent to the overworld.
        if (home == null) home = sp.server.overworld();
        sp.teleportTo(home, t.getDouble("x"), t.getDouble("y"), t.getDouble("z"), sp.getYRot(), sp.getXRot());
        // Sent again after the dimension change, so the client in the new dimension receives the
        // restored size.
        if (data != null) { sp.refreshDimensions(); WeightNetwork.syncWeightToClient(sp, data.getWeightLevel()); }
        home.playSound(null, sp.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1, 0.7F);
    }

    // ---- dreamers can't be hurt, and a dying dreamer wakes up instead ----

    @SubscribeEvent
    public void onHurt(LivingIncomingDamageEvent e) {
        // Every incoming damage is cancelled while a run exists.
        if (e.getEntity() instanceof ServerPlayer sp && dreaming(sp))
            e.setCanceled(true);
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent e) {
        // Instead of dying, the dreamer is fully healed and woken silently.
        if (e.getEntity() instanceof ServerPlayer sp && dreaming(sp)) {
            e.setCanceled(true);
            sp.setHealth(sp.getMaxHealth());
            wake(sp, null);
        }
    }

    /** A player who still has stashed dream state gets it back on login. */
    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        // A stash without a run means the player left mid-dream, or the server restarted while
        // they dreamed.
        if (e.getEntity() instanceof ServerPlayer sp && sp.getData(SAVED.get()).tag != null)
            restore(sp);
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Restoring on logout means the saved player data holds their real state, not the dream
        // state.
        if (e.getEntity() instanceof ServerPlayer sp && dreaming(sp)) {
            RUNS.remove(sp.getUUID());
            restore(sp);
        }
    }
}
