// Stand-in host launcher (not the real loader): does for the mod what NeoForge's loader and an integrated server do.
package standin;

import com.miroto.mod.MiroTo;
import com.miroto.mod.MiroToClient;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.CatRenderer;
import net.minecraft.client.renderer.entity.ChickenRenderer;
import net.minecraft.client.renderer.entity.CowRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.PigRenderer;
import net.minecraft.client.renderer.entity.PiglinRenderer;
import net.minecraft.client.renderer.entity.SheepRenderer;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.entity.WolfRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Loads the mod once per JVM (mod bus, MiroTo and MiroToClient, registries, payloads, attributes,
 * the client's registrations), then starts a server with one player, "Dev", who also has a client
 * side. {@link #main} reads server-console commands from standard input.
 */
public final class Launcher {
    public static final String PLAYER = "Dev";

    private static Launcher loaded;

    public final IEventBus modBus = BusBuilder.builder().build();
    public final ModContainer container = new ModContainer(MiroTo.MODID);
    public final EntityModelSet models = new EntityModelSet();
    public final Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers = new HashMap<>();
    public final RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent(Minecraft.getInstance().options);
    public final RegisterGuiLayersEvent guiLayers = new RegisterGuiLayersEvent();
    public final RegisterMenuScreensEvent menuScreens = new RegisterMenuScreensEvent();
    public final RegisterParticleProvidersEvent particles = new RegisterParticleProvidersEvent();
    public final RegisterColorHandlersEvent.Item itemColors = new RegisterColorHandlersEvent.Item();

    public MinecraftServer server;
    public CommandDispatcher<CommandSourceStack> dispatcher;
    public ServerPlayer player;

    private Launcher() {}

    /** The mod loaded and a server running with the player joined; loads on the first call. */
    public static synchronized Launcher get() {
        if (loaded == null) {
            loaded = new Launcher();
            loaded.load();
            loaded.startServer();
        }
        return loaded;
    }

    private void load() {
        RenderSystem.initRenderThread();
        new MiroTo(modBus, container);
        new MiroToClient(modBus, container);
        container.loadConfigs(Path.of("config"));

        List<Registry<?>> all = new ArrayList<>();
        registries().forEach(all::add);
        for (Registry<?> registry : all) modBus.post(new RegisterEvent(registry.key(), registry));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.suppliers()));
        ItemTagData.bind();
        loadEnchantments();
        loadClient();
    }

    /** The data-pack enchantments (data/<namespace>/enchantment/<name>.json), each with its description, as the host loads them. */
    @SuppressWarnings("unchecked")
    private static void loadEnchantments() {
        Registry<net.minecraft.world.item.enchantment.Enchantment> registry = (Registry<net.minecraft.world.item.enchantment.Enchantment>)
                BuiltInRegistries.REGISTRY.get(Registries.ENCHANTMENT.location());
        for (Map.Entry<ResourceLocation, String> e : dataFiles("enchantment").entrySet()) {
            // Only the translate key of each file's description is read; the cost, level, slot and
            // effect fields the game reads are ignored. The entries go into the global enchantment
            // registry once per JVM and stay there through later startServer calls, whereas the
            // game loads enchantments into each world's own registries.
            registry.register(ResourceKey.create(Registries.ENCHANTMENT, e.getKey()), new net.minecraft.world.item.enchantment.Enchantment(
                    net.minecraft.network.chat.Component.translatable(field(e.getValue(), "translate"))));
        }
    }

    /** Every registry, with the vanilla entries in place first. */
    private static Iterable<Registry<?>> registries() {
        for (String vanilla : List.of("world.level.block.Blocks", "world.item.Items", "sounds.SoundEvents",
                "core.particles.ParticleTypes", "world.effect.MobEffects", "world.entity.ai.attributes.Attributes",
                "world.entity.EntityType", "core.component.DataComponents", "world.item.alchemy.Potions")) {
            try {
                Class.forName("net.minecraft." + vanilla);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return BuiltInRegistries.REGISTRY;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadClient() {
        Minecraft mc = Minecraft.getInstance();
        EntityRenderersEvent.RegisterLayerDefinitions layers = new EntityRenderersEvent.RegisterLayerDefinitions();
        modBus.post(layers);
        for (Map.Entry<ModelLayerLocation, java.util.function.Supplier<LayerDefinition>> e : layers.getLayerDefinitions().entrySet()) {
            models.register(e.getKey(), e.getValue().get());
        }

        // Only the eight vanilla entity types below and the player get a renderer here, so other
        // vanilla entity types have none; the game creates a renderer for every entity type
        // whenever it reloads resources.
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        EntityRendererProvider.Context ctx = new EntityRendererProvider.Context(dispatcher, new ItemInHandRenderer(), models);
        // The vanilla renderers the mod adds layers to, and one player renderer per skin model.
        dispatcher.renderers.put(EntityType.VILLAGER, new VillagerRenderer(ctx));
        dispatcher.renderers.put(EntityType.CAT, new CatRenderer(ctx));
        dispatcher.renderers.put(EntityType.WOLF, new WolfRenderer(ctx));
        dispatcher.renderers.put(EntityType.COW, new CowRenderer(ctx));
        dispatcher.renderers.put(EntityType.PIG, new PigRenderer(ctx));
        dispatcher.renderers.put(EntityType.SHEEP, new SheepRenderer(ctx));
        dispatcher.renderers.put(EntityType.CHICKEN, new ChickenRenderer(ctx));
        dispatcher.renderers.put(EntityType.PIGLIN, new PiglinRenderer(ctx));
        for (PlayerSkin.Model skin : PlayerSkin.Model.values()) {
            dispatcher.playerRenderers.put(skin, new PlayerRenderer(ctx, skin == PlayerSkin.Model.SLIM));
        }

        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(renderers);
        renderers.getEntityRenderers().forEach((type, provider) -> dispatcher.renderers.put(type, provider.create(ctx)));
        BlockEntityRendererProvider.Context beCtx = new BlockEntityRendererProvider.Context(mc.font);
        renderers.getBlockEntityRenderers().forEach((type, provider) ->
                blockEntityRenderers.put(type, ((BlockEntityRendererProvider) provider).create(beCtx)));
        modBus.post(new EntityRenderersEvent.AddLayers(dispatcher.renderers, dispatcher.playerRenderers, models));

        modBus.post(keys);
        modBus.post(guiLayers);
        mc.guiLayers.addAll(guiLayers.getLayers());
        modBus.post(menuScreens);
        modBus.post(particles);
        modBus.post(itemColors);
    }

    /** Starts a fresh server: the overworld and a level per dimension file, then the player joins. */
    public void startServer() {
        startServer(offlineId(PLAYER));
    }

    /** As {@link #startServer()}, with the player joining under the given id. */
    public void startServer(UUID playerId) {
        // The previous server stops first: its players log out, as when the host shuts a server down.
        if (server != null) for (ServerPlayer sp : List.copyOf(server.getPlayerList().getPlayers())) server.getPlayerList().remove(sp);
        server = new MinecraftServer(RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY));
        DimensionType overworldType = new DimensionType(-64, 384, true, true);
        ServerLevel overworld = new ServerLevel(server, Level.OVERWORLD, overworldType, 0L);
        server.addLevel(overworld);
        // The spawn is always (0, 64, 0); the game chooses it from the generated terrain when a
        // new world is created.
        overworld.setDefaultSpawnPos(new BlockPos(0, 64, 0), 0f);
        // Levels besides the overworld come only from dimension files on the class path; the
        // game's server also creates the vanilla Nether and End.
        for (Map.Entry<ResourceLocation, String> dim : dataFiles("dimension").entrySet()) {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, dim.getKey());
            if (server.getLevel(key) == null) {
                server.addLevel(new ServerLevel(server, key, dimensionType(field(dim.getValue(), "type")), 0L));
            }
        }

        server.getAdvancements().load(dataFiles("advancement"));
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        postTrades();
        PotionBrewing.Builder brewing = new PotionBrewing.Builder(FeatureFlags.DEFAULT_FLAGS);
        NeoForge.EVENT_BUS.post(new RegisterBrewingRecipesEvent(brewing));
        server.setPotionBrewing(brewing.build());
        // The dispatcher is created empty and handed to the event; in the game it already holds
        // the vanilla commands when RegisterCommandsEvent is posted.
        dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        player = join(PLAYER, playerId);
    }

    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static void postTrades() {
        VillagerTrades.TRADES.clear();
        for (VillagerProfession profession : BuiltInRegistries.VILLAGER_PROFESSION) {
            Int2ObjectOpenHashMap<List<VillagerTrades.ItemListing>> trades = new Int2ObjectOpenHashMap<>();
            for (int level = 1; level <= 5; level++) trades.put(level, new ArrayList<>());
            // Every level starts as an empty list, so a profession's trades are only what handlers
            // add; in the game the lists already hold the vanilla trades when the event is posted.
            NeoForge.EVENT_BUS.post(new VillagerTradesEvent(trades, profession));
            VillagerTrades.TRADES.put(profession, trades);
        }
    }

    /** A player joins the overworld at the spawn; the local client plays as them. */
    public ServerPlayer join(String name) {
        return join(name, offlineId(name));
    }

    public ServerPlayer join(String name, UUID id) {
        ServerLevel overworld = server.overworld();
        GameProfile profile = new GameProfile(id, name);
        ServerPlayer sp = new ServerPlayer(server, overworld, profile);
        Vec3 spawn = Vec3.atBottomCenterOf(overworld.getSharedSpawnPos());
        sp.setPos(spawn);
        server.getPlayerList().getPlayers().add(sp);

        // The client side: its own level and local player, with the server player's entity id.
        Minecraft mc = Minecraft.getInstance();
        ClientLevel clientLevel = new ClientLevel(overworld.dimension(), overworld.dimensionType());
        LocalPlayer local = new LocalPlayer(clientLevel, profile);
        local.setId(sp.getId());
        local.setPos(spawn);
        clientLevel.addFreshEntity(local);
        mc.level = clientLevel;
        mc.player = local;
        NetworkRegistry.setLocalPlayer(sp);
        // Added to the level once connected, as the host does, so what tracking sends reaches the client.
        overworld.addFreshEntity(sp);

        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(sp));
        return sp;
    }

    /** One tick of the server, then of the client. */
    public void tick() {
        // Both ticks run once each, in order, on the calling thread; in the game the integrated
        // server ticks on its own thread, so server and client ticks are not paired one to one.
        server.tick();
        Minecraft.getInstance().tick();
    }

    /** Runs one console command as the server (permission 4) and returns what the dispatcher returned. */
    public int run(String command) throws CommandSyntaxException {
        String line = command.startsWith("/") ? command.substring(1) : command;
        // The source sits at Vec3.ZERO with no entity; the game's console source stands at the
        // overworld's spawn position.
        return dispatcher.execute(line, new CommandSourceStack(server, server.overworld(), Vec3.ZERO, null, 4, "Server"));
    }

    private static DimensionType dimensionType(String id) {
        ResourceLocation type = ResourceLocation.parse(id);
        String json = dataFiles("dimension_type").get(type);
        // A type with no file gets overworld values (-64, 384, beds work, skylight), and only
        // these four fields are read from a file that exists; the game rejects a dimension that
        // names an unknown type.
        if (json == null) return new DimensionType(-64, 384, true, true);
        return new DimensionType(Integer.parseInt(field(json, "min_y")), Integer.parseInt(field(json, "height")),
                Boolean.parseBoolean(field(json, "bed_works")), Boolean.parseBoolean(field(json, "has_skylight")));
    }

    /** A top-level scalar field of a small JSON file. */
    private static String field(String json, String name) {
        // The pattern runs over the raw text, not parsed JSON: the first occurrence of the name
        // wins at any nesting depth, and a value ends at the first quote, comma, brace or
        // whitespace.
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}\\s]+)").matcher(json);
        if (!m.find()) throw new IllegalStateException("no " + name + " in " + json);
        return m.group(1);
    }

    /** The files data/<namespace>/<folder>/<name>.json on the class path, by namespace:name. */
    private static Map<ResourceLocation, String> dataFiles(String folder) {
        return DATA.computeIfAbsent(folder, Launcher::readDataFiles);
    }

    /** The class path's data does not change while the JVM runs, so each folder is read once. */
    private static final Map<String, Map<ResourceLocation, String>> DATA = new HashMap<>();

    private static Map<ResourceLocation, String> readDataFiles(String folder) {
        Map<ResourceLocation, String> found = new HashMap<>();
        try {
            for (URL url : Collections.list(Launcher.class.getClassLoader().getResources("data"))) {
                URI uri = url.toURI();
                FileSystem jar = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()) : null;
                try (Stream<Path> walk = Files.walk(Path.of(uri))) {
                    for (Path p : walk.toList()) {
                        Path rel = Path.of(uri).relativize(p);
                        // Only files exactly one level under the folder count, so
                        // data/ns/enchantment/a/b.json is skipped; the game also lists files in
                        // subfolders and names them ns:a/b.
                        if (rel.getNameCount() == 3 && rel.getName(1).toString().equals(folder) && p.toString().endsWith(".json")) {
                            String name = rel.getName(2).toString();
                            found.put(ResourceLocation.fromNamespaceAndPath(rel.getName(0).toString(),
                                    name.substring(0, name.length() - 5)), Files.readString(p));
                        }
                    }
                } finally {
                    if (jar != null) jar.close();
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    /** The server console: each line of standard input is a command; the server ticks after each. */
    public static void main(String[] args) throws IOException {
        Launcher host = get();
        System.out.println("miroto loaded: " + BuiltInRegistries.BLOCK.keySet().stream()
                .filter(id -> id.getNamespace().equals(MiroTo.MODID)).count() + " blocks, "
                + BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals(MiroTo.MODID)).count()
                + " items; levels " + host.server.levelKeys().stream().map(k -> k.location().toString()).toList()
                + "; player " + PLAYER + " joined");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) {
                try {
                    host.run(line.trim());
                } catch (CommandSyntaxException e) {
                    System.out.println(e.getMessage());
                }
            }
            // The server ticks once per input line, blank lines included, and not at all while
            // waiting for input; a real server ticks twenty times a second whatever the console
            // does.
            host.tick();
        }
    }
}
