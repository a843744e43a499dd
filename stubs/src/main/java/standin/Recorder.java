// Stand-in for the game's renderer: records what is drawn so a caller can read it; there is no window.
package standin;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Style;

import org.joml.Vector3f;

public final class Recorder implements MultiBufferSource {
    /** A line of text at its transformed position. */
    public record Text(String text, int color, Style style, Vector3f position) {
    }

    /** A filled quad: its colour and its transformed corners. */
    public record Quad(int argb, List<Vector3f> corners) {
    }

    public final List<Text> texts = new ArrayList<>();
    public final List<Quad> quads = new ArrayList<>();

    public void text(String text, int color, Style style, Vector3f position) {
        texts.add(new Text(text, color, style, position));
    }

    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        return new VertexConsumer() {
            private final List<Vector3f> corners = new ArrayList<>();
            private int color;

            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                corners.add(new Vector3f(x, y, z));
                return this;
            }

            @Override
            public VertexConsumer setColor(int argb) {
                color = argb;
                return this;
            }

            @Override
            public VertexConsumer setLight(int packedLight) {
                if (corners.size() == 4) {
                    quads.add(new Quad(color, List.copyOf(corners)));
                    corners.clear();
                }
                return this;
            }
        };
    }

    /** Every recorded text, in drawing order. */
    public List<String> strings() { return texts.stream().map(Text::text).toList(); }
}
