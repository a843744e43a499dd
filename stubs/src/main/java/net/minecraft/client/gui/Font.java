// Stand-in for the host.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import standin.Recorder;

/** Measures text by per-glyph advances; drawing goes to a {@link Recorder} when it is the buffer. */
public class Font {
    public final int lineHeight = 9;

    public int width(FormattedText text) {
        // Only the outer component's style is used, so styled siblings are measured with it, while
        // Minecraft's Font measures each styled part with its own style.
        return width(text.getString(), text instanceof Component component ? component.getStyle() : Style.EMPTY);
    }

    private static int width(String text, Style style) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += advance(text.charAt(i)) + (style.isBold() ? 1 : 0);
        }
        return width;
    }

    /** Glyph width plus one pixel of spacing. */
    private static int advance(char c) {
        if ("!',.:;i|".indexOf(c) >= 0) {
            return 2;
        }
        if ("`l".indexOf(c) >= 0) { return 3; }
        if (" ()*I[]t{}\"".indexOf(c) >= 0) {
            return 4;
        }
        if ("<>fk".indexOf(c) >= 0) { return 5; }
        return c == '@' || c == '~' ? 7 : 6;
    }

    public int drawInBatch(Component text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                           MultiBufferSource bufferSource, DisplayMode displayMode, int backgroundColor, int packedLightCoords) {
        return draw(text.getString(), text.getStyle(), x, y, color, pose, bufferSource);
    }

    private int draw(String text, Style style, float x, float y, int color, Matrix4f pose, MultiBufferSource bufferSource) {
        if (bufferSource instanceof Recorder recorder) {
            recorder.text(text, color, style, pose.transformPosition(x, y, 0f, new Vector3f()));
        }
        return (int) x + width(text, style);
    }

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }
}
