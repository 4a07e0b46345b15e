// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.util;

/** A line of styled text as laid out by a font; it holds no text of its own here. */
public interface FormattedCharSequence {
}
