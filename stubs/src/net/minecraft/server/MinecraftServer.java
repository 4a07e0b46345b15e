// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.server;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/** The server: its levels by dimension key, its players, game rules, a tick counter and a task queue. */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameRules gameRules = new GameRules();
    private final RegistryAccess registryAccess;
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private final Queue<TickTask> tasks = new ArrayDeque<>();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private int tickCount;

    public MinecraftServer(RegistryAccess registryAccess) { this.registryAccess = registryAccess; }

    /** Adds a level under its own dimension key. */
    public void addLevel(ServerLevel level) { levels.put(level.dimension(), level); }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public java.util.Set<ResourceKey<Level>> levelKeys() { return levels.keySet(); }

    public PlayerList getPlayerList() { return playerList; }

    public GameRules getGameRules() { return gameRules; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public ReloadableServerRegistries.Holder reloadableRegistries() { return reloadableRegistries; }

    public int getTickCount() { return tickCount; }

    private net.minecraft.world.item.alchemy.PotionBrewing potionBrewing;

    /** The brewing recipes, built at start from what RegisterBrewingRecipesEvent collected. */
    public net.minecraft.world.item.alchemy.PotionBrewing potionBrewing() { return potionBrewing; }

    /** Stores the brewing recipes the start built. */
    public void setPotionBrewing(net.minecraft.world.item.alchemy.PotionBrewing potionBrewing) { this.potionBrewing = potionBrewing; }

    public ServerAdvancementManager getAdvancements() { return advancements; }

    /**
     * Queues a task for the server thread. As on the host, the tick stamped on the task does not
     * hold it back: queued tasks run after the levels of the next server tick.
     */
    public void tell(TickTask task) { tasks.add(task); }

    public void execute(Runnable runnable) { tell(new TickTask(tickCount, runnable)); }

    /** One server tick: the counter advances, every level ticks, then the tasks queued before this point run. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        tickCount++;
        for (ServerLevel level : levels.values()) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(level));
            level.tick();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
        for (int n = tasks.size(); n > 0; n--) {
            TickTask task = tasks.poll();
            if (task != null) task.run();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
