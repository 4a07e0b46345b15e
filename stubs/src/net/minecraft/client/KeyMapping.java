// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();

    private final String name;
    private final String category;
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.key = type.getOrCreate(keyCode);
        MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
    }

    /** A press of the key: every mapping bound to it counts one click. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping m : MAP.getOrDefault(key, List.of())) m.clickCount++;
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping m : MAP.getOrDefault(key, List.of())) m.setDown(down);
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matches(int keyCode, int scanCode) {
        // Any key that is not KEYSYM, mouse buttons too, is matched by scanCode here; the game
        // matches SCANCODE keys by scanCode only when keyCode is unknown, and otherwise matches
        // KEYSYM keys by keyCode.
        return key.getType() == InputConstants.Type.KEYSYM ? key.getValue() == keyCode : key.getValue() == scanCode;
    }

    public Component getTranslatedKeyMessage() {
        return Component.translatable(key.getName());
    }
}
