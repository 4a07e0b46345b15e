// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParam<T> {
    private final String name;

    public LootContextParam(String name) { this.name = name; }

    public String getName() { return name; }

    @Override
    public String toString() { return "<parameter " + name + ">"; }
}
