// Stand-in for the host API (not the real one): only what the mod calls.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;

/** Keeps each registered screen constructor by its menu type. */
public class RegisterMenuScreensEvent extends Event {
    private final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> screens = new HashMap<>();

    public <M extends AbstractContainerMenu, U extends Screen> void register(
            MenuType<? extends M> menuType, MenuScreens.ScreenConstructor<M, U> screenConstructor) {
        // A repeated menu type silently overwrites here, unlike NeoForge, which throws
        // IllegalStateException.
        screens.put(menuType, screenConstructor);
        MenuScreens.register(menuType, screenConstructor);
    }

    public Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> getScreens() {
        return screens;
    }
}
