// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    private final Window window;
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();

    public Minecraft(Window window) {
        this.window = window;
        instance = this;
    }

    /** The client; made with the host's default 854x480 window if the start has not made one. */
    public static Minecraft getInstance() {
        if (instance == null) new Minecraft(new Window(854, 480));
        return instance;
    }

    /**
     * A null screen stays null here; the game swaps in the title screen when no level is loaded,
     * or the death screen when the player is dead, and on opening it also releases the mouse and
     * all held keys.
     */
    public void setScreen(Screen next) {
        if (next != null) {
            ScreenEvent.Opening opening = new ScreenEvent.Opening(screen, next);
            NeoForge.EVENT_BUS.post(opening);
            if (opening.isCanceled()) return;
            next = opening.getNewScreen();
        }
        Screen old = screen;
        if (old != null && old != next) old.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** One client tick: the tick events around the open screen's tick and, unless paused, the client level's. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        if (level != null && !isPaused()) level.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** The HUD layers, bottom first: the vanilla ones (drawing nothing), then those the start registers. */
    public final List<RegisterGuiLayersEvent.Entry> guiLayers = new ArrayList<>(List.of(
            new RegisterGuiLayersEvent.Entry(VanillaGuiLayers.SLEEP_OVERLAY, (g, d) -> { })));
    public final net.minecraft.client.renderer.GameRenderer gameRenderer = new net.minecraft.client.renderer.GameRenderer();

    /**
     * One frame as the host draws it, into the given GUI target: the frame events around the camera
     * angles, the level stages with every client entity through its renderer (the local player only
     * when the camera is detached), the hands in first person, the HUD layers and the open screen (with the pointer at mouseX, mouseY).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void renderFrame(GuiGraphics gui, float partialTick, int mouseX, int mouseY) {
        DeltaTracker delta = new DeltaTracker.DefaultValue(partialTick);
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(delta));
        if (level != null && player != null) {
            Camera camera = gameRenderer.getMainCamera();
            camera.setDetached(!options.getCameraType().isFirstPerson());
            camera.setPosition(player.getEyePosition(partialTick));
            ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(camera,
                    partialTick, player.getYRot(), player.getXRot(), 0f));
            camera.setRotation(angles.getYaw(), angles.getPitch(), angles.getRoll());
            PoseStack pose = new PoseStack();
            MultiBufferSource.BufferSource buffers = renderBuffers.bufferSource();
            Vec3 cam = camera.getPosition();
            for (RenderLevelStageEvent.Stage stage : List.of(RenderLevelStageEvent.Stage.AFTER_SKY,
                    RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, RenderLevelStageEvent.Stage.AFTER_ENTITIES,
                    RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                    RenderLevelStageEvent.Stage.AFTER_PARTICLES, RenderLevelStageEvent.Stage.AFTER_LEVEL)) {
                if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
                    for (Entity e : level.getAllEntities()) {
                        EntityRenderer renderer = entityRenderDispatcher.getRenderer(e);
                        if (renderer == null || (e == player && !camera.isDetached())) continue;
                        pose.pushPose();
                        pose.translate(e.getX() - cam.x, e.getY() - cam.y, e.getZ() - cam.z);
                        renderer.render(e, e.getYRot(), partialTick, pose, buffers,
                                entityRenderDispatcher.getPackedLightCoords(e, partialTick));
                        pose.popPose();
                    }
                }
                NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, delta, camera));
            }
            if (!camera.isDetached()) {
                int light = entityRenderDispatcher.getPackedLightCoords(player, partialTick);
                for (InteractionHand hand : InteractionHand.values()) {
                    ItemStack stack = player.getItemInHand(hand);
                    if (!NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, pose, buffers, light, partialTick, stack))
                            .isCanceled() && hand == InteractionHand.MAIN_HAND && stack.isEmpty()) {
                        NeoForge.EVENT_BUS.post(new RenderArmEvent(pose, buffers, light, player, player.getMainArm()));
                    }
                }
            }
        }
        if (player != null && !options.hideGui
                && !NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(gui, delta)).isCanceled()) {
            for (RegisterGuiLayersEvent.Entry layer : guiLayers) {
                if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(gui, delta, layer.name(), layer.layer()))
                        .isCanceled()) continue;
                layer.layer().render(gui, delta);
                NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(gui, delta, layer.name(), layer.layer()));
            }
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(gui, delta));
        }
        if (screen != null && !NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, gui, mouseX, mouseY, partialTick))
                .isCanceled()) {
            screen.render(gui, mouseX, mouseY, partialTick);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, gui, mouseX, mouseY, partialTick));
        }
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post(delta));
    }

    /** A single-player game pauses while a pausing screen is open. */
    public boolean isPaused() {
        // Here any open pausing screen pauses; the game also needs a single-player server that is
        // not opened to LAN.
        return screen != null && screen.isPauseScreen();
    }

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        // Every name gives a fresh empty sprite here, whatever the atlas; the game looks it up in
        // the loaded atlas and gives its missing sprite for unknown names.
        return sprite -> new TextureAtlasSprite();
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }
}
