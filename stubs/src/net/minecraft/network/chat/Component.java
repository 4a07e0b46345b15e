// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

import java.util.List;

public interface Component {
    ComponentContents getContents();

    Style getStyle();

    List<Component> getSiblings();

    /** The readable text: this component's own text followed by its siblings'. */
    default String getString() {
        StringBuilder out = new StringBuilder(getContents().getText());
        for (Component sibling : getSiblings()) out.append(sibling.getString());
        return out.toString();
    }

    default MutableComponent copy() {
        MutableComponent copy = MutableComponent.create(getContents()).setStyle(getStyle());
        // Deep-copies the siblings; the host's copy puts the same sibling components into a new
        // list.
        for (Component sibling : getSiblings()) copy.append(sibling.copy());
        return copy;
    }

    static MutableComponent literal(String text) {
        return MutableComponent.create(new PlainTextContents(text));
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, args));
    }
}
