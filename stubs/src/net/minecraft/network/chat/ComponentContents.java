// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** This part's own readable text. */
    String getText();
}
