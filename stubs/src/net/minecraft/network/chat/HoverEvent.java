// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.network.chat;

public class HoverEvent {
    public static class Action<T> {
        public static final Action<Component> SHOW_TEXT = new Action<>();
    }

    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public Action<?> getAction() { return action; }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Action<T> action) {
        return this.action == action ? (T) value : null;
    }
}
