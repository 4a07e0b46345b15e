// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.function.Function;

public abstract class StructurePoolElement {
    private final StructureTemplatePool.Projection projection;

    protected StructurePoolElement(StructureTemplatePool.Projection projection) { this.projection = projection; }

    public StructureTemplatePool.Projection getProjection() { return projection; }

    /** A single-template element for the template id. */
    public static Function<StructureTemplatePool.Projection, LegacySinglePoolElement> legacy(String id) {
        return projection -> new LegacySinglePoolElement(id, projection);
    }
}
