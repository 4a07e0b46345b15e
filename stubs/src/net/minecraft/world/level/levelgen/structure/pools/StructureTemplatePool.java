// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.datafixers.util.Pair;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;

/** Pool of elements: the weighted list as given, and the list expanded by weight that generation draws from. */
public class StructureTemplatePool {
    private final ObjectArrayList<StructurePoolElement> templates = new ObjectArrayList<>();
    private List<Pair<StructurePoolElement, Integer>> rawTemplates;

    /**
     * Unlike the game's constructor, this one takes no fallback pool.
     */
    public StructureTemplatePool(List<Pair<StructurePoolElement, Integer>> rawTemplates) {
        this.rawTemplates = rawTemplates;
        for (Pair<StructurePoolElement, Integer> p : rawTemplates) {
            for (int i = 0; i < p.getSecond(); i++) templates.add(p.getFirst());
        }
    }

    public int size() { return templates.size(); }

    public enum Projection { TERRAIN_MATCHING, RIGID }
}
