// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.network.chat;

public class ComponentUtils {
    public static MutableComponent wrapInSquareBrackets(Component component) {
        // The host wraps through the translatable key chat.square_brackets instead.
        return Component.literal("[").append(component).append("]");
    }
}
