// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Immutable text style; each with* returns a changed copy. Null means "not set". */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null);

    private final ChatFormatting color;
    private final Boolean bold;
    private final Boolean italic;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    /**
     * There is no equals override, so equal styles compare by identity, unlike the host's Style.
     */
    private Style(ChatFormatting color, Boolean bold, Boolean italic, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public ChatFormatting getColor() { return color; }
    public boolean isBold() { return bold == Boolean.TRUE; }
    public boolean isItalic() { return italic == Boolean.TRUE; }
    public ClickEvent getClickEvent() { return clickEvent; }
    public HoverEvent getHoverEvent() { return hoverEvent; }

    public Style withColor(ChatFormatting color) {
        return new Style(color, bold, italic, clickEvent, hoverEvent);
    }

    public Style withBold(Boolean bold) {
        return new Style(color, bold, italic, clickEvent, hoverEvent);
    }

    public Style withItalic(Boolean italic) {
        return new Style(color, bold, italic, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, bold, italic, clickEvent, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent hoverEvent) {
        return new Style(color, bold, italic, clickEvent, hoverEvent);
    }

    /** A colour replaces the colour; a format (bold, italic) switches itself on. */
    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.BOLD) return withBold(true);
        if (format == ChatFormatting.ITALIC) return withItalic(true);
        if (format.isColor()) return withColor(format);
        return this;
    }
}
