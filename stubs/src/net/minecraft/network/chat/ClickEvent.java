// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.network.chat;

public class ClickEvent {
    public enum Action { SUGGEST_COMMAND }

    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public Action getAction() { return action; }
    public String getValue() { return value; }
}
