// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record PlainTextContents(String text) implements ComponentContents {
    @Override
    public String getText() { return text; }
}
