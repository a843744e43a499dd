// Stand-in for the host.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource bufferSource;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource bufferSource) { this.bufferSource = bufferSource; }

    public PoseStack pose() { return pose; }

    /**
     * Corners are used as given, while Minecraft's GuiGraphics first swaps them when a minimum
     * exceeds its maximum.
     */
    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        Matrix4f matrix = pose.last().pose();
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.gui());
        consumer.addVertex(matrix, minX, minY, 0).setColor(color).setLight(0);
        consumer.addVertex(matrix, minX, maxY, 0).setColor(color).setLight(0);
        consumer.addVertex(matrix, maxX, maxY, 0).setColor(color).setLight(0);
        consumer.addVertex(matrix, maxX, minY, 0).setColor(color).setLight(0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return font.drawInBatch(text, x, y, color, dropShadow, pose.last().pose(), bufferSource, Font.DisplayMode.NORMAL, 0, 0xF000F0);
    }
}
