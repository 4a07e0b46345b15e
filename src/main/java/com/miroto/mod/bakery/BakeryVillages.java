package com.miroto.mod.bakery;

import com.mojang.datafixers.util.Pair;
import com.miroto.mod.mixin.StructureTemplatePoolAccessor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

/**
 * Adds the custom bakery / fast-food / gym buildings to the village house pools (plains, desert,
 * savanna, taiga, snowy) through a mixin accessor on StructureTemplatePool, when the server is
 * about to start.
 */
public class BakeryVillages {

    private static final String[] STYLES = {"plains", "desert", "savanna", "taiga", "snowy"};
    private static final int WEIGHT = 3; // relative to normal village buildings
    private static final String[] BUILDINGS = {"bakery", "fast_food", "gym"};

    @SubscribeEvent
    public void onServerStarting(ServerAboutToStartEvent event) {
        // Throws if the template-pool registry is missing.
        Registry<StructureTemplatePool> pools =
                event.getServer().registryAccess().registryOrThrow(Registries.TEMPLATE_POOL);

        for (String style : STYLES) {
            StructureTemplatePool pool = pools.get(
                    ResourceLocation.withDefaultNamespace("village/" + style + "/houses"));
            // A style whose house pool is absent from the registry is skipped.
            if (pool == null) continue;
            StructureTemplatePoolAccessor acc = (StructureTemplatePoolAccessor) pool;

            // The raw list is copied, extended and written back as a whole.
            List<Pair<StructurePoolElement, Integer>> raw = new ArrayList<>(acc.miroto$rawTemplates());
            for (String building : BUILDINGS) {
                // Template id is built per style, e.g. "miroto:village/desert/gym". It is
                // placed rigid, not fitted to terrain.
                StructurePoolElement element = StructurePoolElement
                        .legacy("miroto:village/" + style + "/" + building)
                        .apply(StructureTemplatePool.Projection.RIGID);

                // Weighted element actually used at generation time.
                for (int i = 0; i < WEIGHT; i++) acc.miroto$templates().add(element);
                // Mirror it in the raw weighted list.
                raw.add(Pair.of(element, WEIGHT));
            }
            acc.miroto$setRawTemplates(raw);
        }
    }
}
