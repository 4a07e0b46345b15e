// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public class LootContextParamSet {
    private final Set<LootContextParam<?>> required;

    public LootContextParamSet(Set<LootContextParam<?>> required) { this.required = required; }

    public Set<LootContextParam<?>> getRequired() { return required; }
}
