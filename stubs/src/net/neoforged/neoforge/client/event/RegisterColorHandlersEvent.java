// Stand-in for the host API (not the real one): only what the mod calls.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;

public abstract class RegisterColorHandlersEvent extends Event {
    /** Keeps each registered item colour handler by its item. */
    public static class Item extends RegisterColorHandlersEvent {
        private final Map<net.minecraft.world.item.Item, ItemColor> itemColors = new HashMap<>();

        public void register(ItemColor itemColor, ItemLike... items) {
            for (ItemLike item : items) itemColors.put(item.asItem(), itemColor);
        }

        public Map<net.minecraft.world.item.Item, ItemColor> getItemColors() {
            return itemColors;
        }
    }
}
