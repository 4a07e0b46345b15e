// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.levelgen.structure.pools;

public class LegacySinglePoolElement extends StructurePoolElement {
    private final String template;

    public LegacySinglePoolElement(String template, StructureTemplatePool.Projection projection) {
        super(projection);
        this.template = template;
    }

    @Override
    public String toString() { return "LegacySingle[" + template + "]"; }
}
