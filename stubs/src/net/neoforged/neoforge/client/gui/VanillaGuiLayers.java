// Stand-in for the host API (not the real one): only what the mod calls.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

public class VanillaGuiLayers {
    public static final ResourceLocation SLEEP_OVERLAY = ResourceLocation.withDefaultNamespace("sleep_overlay");
}
