// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.client.gui;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

/** No glyphs are loaded here: text measures 0 wide, so nothing ever wraps, and drawing does nothing. */
public class Font {
    public final int lineHeight = 9;

    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH,
        POLYGON_OFFSET
    }

    private record Line(Component text) implements FormattedCharSequence {
    }

    public int width(String text) {
        return 0;
    }

    public int width(Component text) {
        return 0;
    }

    public int width(FormattedCharSequence text) {
        return 0;
    }

    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        return List.of(new Line(text));
    }

    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                           MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        return (int) x + width(text);
    }
}
