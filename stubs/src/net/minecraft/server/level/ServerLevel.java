// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.dimension.DimensionType;
import org.jetbrains.annotations.Nullable;

/** The server side of a level: belongs to a server, has a world seed and a chunk source. */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final long seed;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private BlockPos spawnPos = BlockPos.ZERO;
    private float spawnAngle;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType, long seed) {
        super(dimension, dimensionType, false);
        this.server = server;
        this.seed = seed;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public ServerLevel getLevel() { return this; }

    @Override
    public GameRules getGameRules() { return server.getGameRules(); }

    public long getSeed() { return seed; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public BlockPos getSharedSpawnPos() { return spawnPos; }

    public float getSharedSpawnAngle() { return spawnAngle; }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        this.spawnPos = pos.immutable();
        this.spawnAngle = angle;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    /**
     * Adds the entity; tracking is taken as in PacketDistributor (every player in the level), so the
     * host's StartTracking is posted for each player and the new entity, and for a new player and
     * each entity already here.
     */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) return false;
        for (ServerPlayer p : players()) {
            if (p != entity) net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.event.entity.player.PlayerEvent.StartTracking(p, entity));
        }
        if (entity instanceof ServerPlayer joined) {
            for (Entity e : getAllEntities()) {
                if (e != entity) net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                        new net.neoforged.neoforge.event.entity.player.PlayerEvent.StartTracking(joined, e));
            }
        }
        return true;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity e : getAllEntities()) if (e.getUUID().equals(uuid)) return e;
        return null;
    }

    /**
     * Always a zero-difficulty instance here; the host derives it from the difficulty setting,
     * time of day, moon phase and the chunk's inhabited time.
     */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(0f); }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        // The two durations are ignored here; the host stores them so that the weather holds for
        // that many ticks.
        setRaining(raining, thundering);
    }

    public void resetWeatherCycle() { setRaining(false, false); }

    /** Particles are not simulated; returns the number of players they reached (none). */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        return 0;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance,
                                                             double x, double y, double z, int count,
                                                             double dx, double dy, double dz, double speed) {
        // Always false here; the host sends the particle packet when the player is in range and
        // then returns true.
        return false;
    }

    /** Block-breaking crack overlay; drawing is not simulated. */
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) { }
}
