// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

import java.util.ArrayList;
import java.util.List;

/** Keeps the key and args; with no language files here its text is the key followed by the args. */
public class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() { return key; }
    public Object[] getArgs() { return args; }

    @Override
    public String getText() {
        if (args.length == 0) return key;
        List<String> parts = new ArrayList<>();
        for (Object arg : args) parts.add(arg instanceof Component c ? c.getString() : String.valueOf(arg));
        return key + "(" + String.join(", ", parts) + ")";
    }
}
