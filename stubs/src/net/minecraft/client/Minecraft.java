// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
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

    /** One client tick: the tick events around the open screen's tick. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** A single-player game pauses while a pausing screen is open. */
    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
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
