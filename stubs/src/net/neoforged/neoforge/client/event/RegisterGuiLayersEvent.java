// Stand-in for the host API (not the real one): only what the mod calls.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

/** Keeps the registered layers in drawing order, bottom first. */
public class RegisterGuiLayersEvent extends Event {
    public record Entry(ResourceLocation name, LayeredDraw.Layer layer) {
    }

    private final List<Entry> layers = new ArrayList<>();

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        layers.add(new Entry(id, layer));
    }

    public List<Entry> getLayers() {
        return layers;
    }
}
