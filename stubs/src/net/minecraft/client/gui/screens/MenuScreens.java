// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** The client's screen for each menu type; opens one when the server opens a menu. */
public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }

    public static void register(MenuType<?> type, ScreenConstructor<?, ?> constructor) {
        // A second registration for a type silently replaces the first here; Minecraft throws on a
        // duplicate.
        SCREENS.put(type, constructor);
    }

    /** The client's side of an opened menu: its own menu of that type, shown in its screen; null if none is registered. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static AbstractContainerMenu create(MenuType<?> type, Minecraft mc, int id, Component title) {
        ScreenConstructor constructor = SCREENS.get(type);
        // A type with no screen gives null quietly here; Minecraft logs a warning.
        if (constructor == null || mc.player == null) return null;
        AbstractContainerMenu menu = type.create(id, mc.player.getInventory());
        Screen screen = constructor.create(menu, mc.player.getInventory(), title);
        mc.player.containerMenu = menu;
        mc.setScreen(screen);
        return menu;
    }
}
