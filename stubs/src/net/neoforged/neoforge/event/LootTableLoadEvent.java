// Stand-in for the host API (not the real one): only what the mod calls.
package net.neoforged.neoforge.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.bus.api.Event;

/** Posted when a loot table is loaded; handlers may change or replace the table. */
public class LootTableLoadEvent extends Event {
    private final ResourceLocation name;
    private LootTable table;

    public LootTableLoadEvent(ResourceLocation name, LootTable table) {
        this.name = name;
        this.table = table;
    }

    public ResourceLocation getName() { return name; }
    public LootTable getTable() { return table; }
    public void setTable(LootTable table) { this.table = table; }
}
