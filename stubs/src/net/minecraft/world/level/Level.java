// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/**
 * A world held in memory: block states by position (absent = air), block entities (ticked through
 * their block's ticker), entities, time, weather and a random source.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Long, ChunkAccess> chunks = new HashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final GameRules gameRules = new GameRules();
    private Holder<Biome> biome = Holder.direct(new Biome(0.8f));
    private long gameTime;
    private long dayTime;
    private boolean raining;
    private boolean thundering;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, boolean isClientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public DimensionType dimensionType() { return dimensionType; }

    @Override
    public boolean isClientSide() { return isClientSide; }

    @Override
    public RandomSource getRandom() { return random; }

    @Nullable
    public MinecraftServer getServer() { return null; }

    @Nullable
    public RegistryAccess registryAccess() {
        // getServer is always null in this base class, so this gives null unless a subclass
        // overrides it; Minecraft's level keeps its own registry access and never returns null.
        MinecraftServer server = getServer();
        return server == null ? null : server.registryAccess();
    }

    public GameRules getGameRules() { return gameRules; }

    public WorldBorder getWorldBorder() { return worldBorder; }

    @Override
    public int getMinBuildHeight() { return dimensionType.minY(); }

    @Override
    public int getMaxBuildHeight() { return dimensionType.minY() + dimensionType.height(); }

    public int getHeight() { return dimensionType.height(); }

    public boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight(); }

    // ---- time and weather ----

    @Override
    public long getGameTime() { return gameTime; }

    public long getDayTime() { return dayTime; }

    public void setDayTime(long time) { this.dayTime = time; }

    public boolean isDay() { return !isNight(); }

    /** Night runs from tick 13000 to 23000 of each day. */
    public boolean isNight() {
        long t = Math.floorMod(dayTime, 24000L);
        return t >= 13000 && t < 23000;
    }

    public boolean isRaining() { return raining; }

    public boolean isThundering() { return raining && thundering; }

    public void setRaining(boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    public boolean isRainingAt(BlockPos pos) {
        // The biome check uses the one level-wide biome, and the sky check follows canSeeSky
        // below, not a precipitation heightmap.
        return isRaining() && canSeeSky(pos) && !getBiome(pos).value().coldEnoughToSnow(pos);
    }

    public Holder<Biome> getBiome(BlockPos pos) { return biome; }

    public void setBiome(Holder<Biome> biome) { this.biome = biome; }

    /** True when no block is set anywhere above pos in its column. */
    public boolean canSeeSky(BlockPos pos) {
        // Any non-air block at or above pos in the column hides the sky, including pos itself and
        // glass. In Minecraft the test is sky light, so transparent blocks leave the sky visible.
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.getX() == pos.getX() && p.getZ() == pos.getZ() && p.getY() >= pos.getY() && !e.getValue().isAir()) return false;
        }
        return true;
    }

    /** Redstone is not simulated: a power source (or a test) stores the signal it gives out at its position. */
    private final Map<BlockPos, Integer> signals = new HashMap<>();

    /** Stores the signal given out at pos (0 clears it) and tells the neighbours, as a changed power source does. */
    public void setSignal(BlockPos pos, int power) {
        if (power > 0) signals.put(pos.immutable(), power);
        else signals.remove(pos);
        updateNeighborsAt(pos, getBlockState(pos).getBlock());
    }

    /** True when a neighbour of pos gives out a stored signal. */
    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction dir : Direction.values()) {
            if (signals.getOrDefault(pos.relative(dir), 0) > 0) return true;
        }
        return false;
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos);
        // Positions outside the build height also give plain air here, where Minecraft gives void
        // air.
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    public ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status) {
        // The status is ignored and every call for a position returns the same lazily made chunk
        // object, where Minecraft may have to load or generate the chunk to that status.
        return chunks.computeIfAbsent(ChunkPos.asLong(chunkX, chunkZ), k -> new ChunkAccess(new ChunkPos(chunkX, chunkZ)));
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    /**
     * Stores the state, keeps the block entity in step (removed by the old block's onRemove, created
     * by a new EntityBlock), notifies neighbours (flag 1, server only) and lets the neighbours
     * re-check their shape against the new state (unless flag 16), which is how multi-block
     * structures fall apart together.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        pos = pos.immutable();
        if (isOutsideBuildHeight(pos)) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        // onRemove runs on client levels too, where Minecraft calls it only on the server and on
        // clients just drops the block entity.
        old.onRemove(this, pos, state, moved);
        BlockEntity be = blockEntities.get(pos);
        if (be != null) {
            be.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock eb) {
            BlockEntity created = eb.newBlockEntity(pos, state);
            if (created != null) setBlockEntity(created);
        }
        state.onPlace(this, pos, old, moved);
        if (!isClientSide && (flags & Block.UPDATE_NEIGHBORS) != 0) {
            updateNeighborsAt(pos, old.getBlock());
        }
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            int neighbourFlags = flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS);
            for (Direction dir : Direction.values()) {
                BlockPos np = pos.relative(dir);
                BlockState ns = getBlockState(np);
                BlockState updated = ns.updateShape(dir.getOpposite(), getBlockState(pos), this, np, pos);
                if (updated == ns) continue;
                if (updated.isAir() && !isClientSide) {
                    destroyBlock(np, (neighbourFlags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft - 1);
                } else {
                    setBlock(np, updated, neighbourFlags, recursionLeft - 1);
                }
            }
        }
        return true;
    }

    public void updateNeighborsAt(BlockPos pos, Block from) {
        for (Direction dir : Direction.values()) {
            BlockPos np = pos.relative(dir);
            getBlockState(np).handleNeighborChanged(this, np, from, pos, false);
        }
    }

    public void updateNeighbourForOutputSignal(BlockPos pos, Block from) {
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos np = pos.relative(dir);
            // Every horizontal neighbour is told, where Minecraft notifies only comparators there
            // or behind a conducting block.
            getBlockState(np).handleNeighborChanged(this, np, from, pos, false);
        }
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean moving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (moving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null); }

    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker) { return destroyBlock(pos, drop, breaker, 512); }

    /** Replaces the block with air. Drops come from loot tables, which the stand-in does not load, so none fall. */
    @Override
    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        levelEvent(2001, pos, Block.getId(state));
        // Always leaves air, where Minecraft puts back the fluid the block held, so a waterlogged
        // block would leave water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL, recursionLeft);
    }

    /** Runs a block event (such as a chest lid or bean bag bounce) on the block at pos right away. */
    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        BlockState state = getBlockState(pos);
        // A server level in Minecraft queues block events to the end of the tick and sends them to
        // clients instead.
        if (state.is(block)) state.triggerEvent(this, pos, id, param);
    }

    /**
     * Does nothing here, where Minecraft's server level sends the change to clients watching the
     * chunk.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) { }

    // ---- block entities ----

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity be) {
        // Any block entity is stored, even when the block state at its position has none, which
        // Minecraft refuses with a warning.
        be.setLevel(this);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(be.getBlockPos(), be);
        if (old != null && old != be) old.setRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    // ---- entities ----

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) return false;
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /** Takes an entity out of the level (called when it is removed), posting EntityLeaveLevelEvent. */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity)) net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent(entity, this));
    }

    /** Every entity currently in the level. */
    public List<Entity> getAllEntities() { return List.copyOf(entities); }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id) return e;
        return null;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) out.add(p);
        return out;
    }

    @Nullable
    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    /** Nearest non-spectator player within distance (any distance when negative). */
    @Nullable
    public Player getNearestPlayer(Entity from, double distance) {
        Player best = null;
        double bestSqr = Double.MAX_VALUE;
        for (Player p : players()) {
            if (p.isSpectator()) continue;
            double d = p.distanceToSqr(from.getX(), from.getY(), from.getZ());
            if ((distance < 0 || d < distance * distance) && d < bestSqr) {
                best = p;
                bestSqr = d;
            }
        }
        return best;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) { return getEntities(except, box, e -> true); }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    /** True when no block collision shape overlaps the box. */
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        BlockPos min = BlockPos.containing(box.minX, box.minY, box.minZ);
        BlockPos max = BlockPos.containing(box.maxX, box.maxY, box.maxZ);
        // Only block shapes are tested; Minecraft's noCollision also counts entities with hard
        // collision and the world border.
        for (BlockPos p : BlockPos.betweenClosed(min, max)) {
            BlockState s = blocks.get(p);
            if (s == null) continue;
            for (AABB part : s.getCollisionShape(this, p).toAabbs()) {
                if (part.move(p.getX(), p.getY(), p.getZ()).intersects(box)) return false;
            }
        }
        return true;
    }

    /** Walks the segment in small steps, then narrows down to where it first enters a block's shape. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        Vec3 delta = to.subtract(from);
        // Sampling every 0.05 blocks can step over shapes thinner than that, and the fluid mode in
        // ctx is ignored. Minecraft walks the crossed blocks exactly and never misses a shape.
        int steps = Math.max(1, (int) Math.ceil(delta.length() / 0.05));
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            BlockPos p = blockHitAt(ctx, from.add(delta.scale(t)));
            if (p == null) continue;
            double lo = Math.max(0, t - 1.0 / steps), hi = t;
            for (int k = 0; k < 30; k++) {
                double mid = (lo + hi) / 2;
                if (blockHitAt(ctx, from.add(delta.scale(mid))) != null) hi = mid;
                else lo = mid;
            }
            Vec3 at = from.add(delta.scale(hi));
            BlockPos hitPos = blockHitAt(ctx, at);
            // The face is only ever UP or DOWN: a ray going mostly upward reports DOWN, anything
            // else UP. So a horizontal ray into a wall reports UP, where Minecraft gives the face
            // actually crossed.
            Direction face = delta.y > 0 && Math.abs(delta.y) >= Math.abs(delta.x) && Math.abs(delta.y) >= Math.abs(delta.z)
                    ? Direction.DOWN : Direction.UP;
            return new BlockHitResult(at, face, hitPos == null ? p : hitPos, false);
        }
        return BlockHitResult.miss(to, delta.y > 0 ? Direction.DOWN : Direction.UP, BlockPos.containing(to));
    }

    @Nullable
    private BlockPos blockHitAt(ClipContext ctx, Vec3 at) {
        BlockPos p = BlockPos.containing(at);
        BlockState s = blocks.get(p);
        if (s == null) return null;
        for (AABB part : ctx.getBlockShape(s, this, p).toAabbs()) {
            AABB world = part.move(p.getX(), p.getY(), p.getZ());
            if (at.x >= world.minX && at.x <= world.maxX && at.y >= world.minY && at.y <= world.maxY
                    && at.z >= world.minZ && at.z <= world.maxZ) return p;
        }
        return null;
    }

    // ---- ticking ----

    /** One game tick: time advances, then every entity and every ticking block entity is ticked. */
    public void tick() {
        gameTime++;
        // Day time advances every tick whatever the rules hold, and rain and thunder change only
        // through setRaining, unlike Minecraft's daylight and weather cycles.
        dayTime++;
        for (Entity e : new ArrayList<>(entities)) {
            if (e.isRemoved() || net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.event.tick.EntityTickEvent.Pre(e)).isCanceled()) continue;
            e.tick();
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.EntityTickEvent.Post(e));
        }
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (!be.isRemoved()) tickBlockEntity(be);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tickBlockEntity(BlockEntity be) {
        BlockState state = getBlockState(be.getBlockPos());
        if (!(state.getBlock() instanceof EntityBlock eb) || !be.getType().isValid(state)) return;
        BlockEntityTicker ticker = eb.getTicker(this, state, (BlockEntityType) be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
    }

    // ---- effects: sound, particles and events are not simulated ----

    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { }

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { }

    public void playSound(@Nullable Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) { }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) { }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) { }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) { }

    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) { }

    public void levelEvent(@Nullable Player except, int type, BlockPos pos, int data) { }

    public void levelEvent(int type, BlockPos pos, int data) { levelEvent(null, type, pos, data); }

    public void gameEvent(@Nullable Entity entity, Holder<GameEvent> event, Vec3 pos) { }

    public void gameEvent(@Nullable Entity entity, Holder<GameEvent> event, BlockPos pos) { }
}
