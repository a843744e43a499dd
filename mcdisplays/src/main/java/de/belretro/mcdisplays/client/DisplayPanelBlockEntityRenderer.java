/*
 * Renders a display wall from its origin panel's block entity. It finds the wall with
 * DisplayCluster, lays out the shown document for the wall's size with MarkdownLayout, and draws
 * one page of the result, chosen from game time. Layout ops become font draws, filled quads, image
 * frames with alt text, or video frames whose text comes from ClientVideoManager. Drawing happens
 * in a pose moved to the front face's top-left corner and scaled to layout pixels, so op
 * coordinates are layout pixels with y growing downward.
 */
package de.belretro.mcdisplays.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import de.belretro.mcdisplays.block.DisplayPanelBlock;
import de.belretro.mcdisplays.block.DisplayPanelBlockEntity;
import de.belretro.mcdisplays.client.video.ClientVideoManager;
import de.belretro.mcdisplays.content.DisplayCluster;
import de.belretro.mcdisplays.content.DisplayDocument;
import de.belretro.mcdisplays.markdown.LayoutPage;
import de.belretro.mcdisplays.markdown.MarkdownLayout;
import de.belretro.mcdisplays.markdown.MediaPolicy;
import de.belretro.mcdisplays.markdown.TextMetrics;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

/**
 * Draws a display wall's current page on the front of the wall. Only the wall's origin panel
 * draws, for the whole wall.
 */
public final class DisplayPanelBlockEntityRenderer implements BlockEntityRenderer<DisplayPanelBlockEntity> {
    /** A document of several pages moves on to the next page after this many seconds. */
    private static final int PAGE_SECONDS = 8;
    /** Quads sit this many page pixels behind the text. */
    private static final float QUAD_Z = -0.5f;
    /**
     * Opaque, very dark fill behind image and video frames.
     */
    private static final int FRAME_COLOR = 0xFF101418;

    private final Font font;

    public DisplayPanelBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.getFont();
    }

    @Override
    public void render(DisplayPanelBlockEntity be, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {
        Level level = be.getLevel();
        // While a projector video plays, it replaces the item's document here.
        DisplayDocument doc = be.shownDocument();
        if (level == null || doc == null) {
            return;
        }
        BlockState state = be.getBlockState();
        // Panels other than the origin return early, so the wall is drawn once, not once per
        // panel.
        DisplayCluster.Cluster c = DisplayCluster.find(level, be.getBlockPos(), state);
        if (!c.origin().equals(be.getBlockPos())) {
            return;
        }
        // Layout is recomputed every frame for the whole document, using the metrics held by
        // TextMetrics.Holder.
        List<LayoutPage> pages = MarkdownLayout.layout(doc.title(), doc.pages(), c.width(), c.height(),
                TextMetrics.Holder.get());
        // Each page shows for 160 ticks; at game time 500 with 3 pages, 500 / 160 = 3 and 3 % 3 =
        // 0, which picks the first page.
        LayoutPage page = pages.get((int) (level.getGameTime() / (PAGE_SECONDS * 20L) % pages.size()));

        Direction facing = state.getValue(DisplayPanelBlock.FACING);
        poseStack.pushPose();
        // To the top-left corner of the origin's front face: x to the viewer's right, y down.
        poseStack.translate(0.5f, 0.5f, 0.5f);
        // Rotates about the block centre by the facing's yaw, so the following translate lands on
        // the front face for each of the four facings.
        poseStack.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
        // Moves to the left and top edge of the block and 0.51 out, which puts the drawing 0.01 in
        // front of the face.
        poseStack.translate(-0.5f, 0.5f, 0.51f);
        float scale = 1f / MarkdownLayout.PX_PER_BLOCK;
        // The negative y scale makes y grow downward; one unit then equals one layout pixel, with
        // PX_PER_BLOCK pixels per block.
        poseStack.scale(scale, -scale, scale);
        for (LayoutPage.Op op : page.ops()) {
            if (op instanceof LayoutPage.TextOp text) {
                poseStack.pushPose();
                // Scales about the page origin, so the positions are divided by the same factor: x
                // 40 at scale 2 is drawn at 20, and the scale doubles it back to 40.
                poseStack.scale(text.scale, text.scale, 1f);
                font.drawInBatch(ClientTextMetrics.styled(text.text, text.flags), text.x / text.scale,
                        text.y / text.scale, text.color, false, poseStack.last().pose(), buffer,
                        Font.DisplayMode.POLYGON_OFFSET, 0, packedLight);
                poseStack.popPose();
            } else if (op instanceof LayoutPage.RectOp rect) {
                quad(poseStack, buffer, rect.x(), rect.y(), rect.width(), rect.height(), rect.argb(), packedLight);
            } else if (op instanceof LayoutPage.ImageOp image) {
                // No image loader: the frame with its alt text.
                frame(poseStack, buffer, image.x(), image.y(), image.width(), image.height(), packedLight, image.alt());
            } else if (op instanceof LayoutPage.VideoOp video) {
                // A null playback is shown as blocked with the URL's host, or with the whole URL
                // when no host can be read from it.
                ClientVideoManager.Playback playback = ClientVideoManager.draw(c.origin(), video);
                String[] lines;
                if (playback == null) {
                    String host = MediaPolicy.hostOf(video.url());
                    lines = new String[] {"Blocked: " + (host == null ? video.url() : host)};
                } else {
                    long s = playback.seconds();
                    // Elapsed time in minutes and two-digit seconds: 125 seconds shows as 2:05.
                    lines = new String[] {playback.title(), String.format("%d:%02d", s / 60, s % 60)};
                }
                frame(poseStack, buffer, video.x(), video.y(), video.width(), video.height(), packedLight, lines);
            }
        }
        poseStack.popPose();
    }

    @Override
    public boolean shouldRenderOffScreen(DisplayPanelBlockEntity be) {
        // The wall reaches beyond the origin's block.
        return true;
    }

    /** A dark frame with its lines centred on it. */
    private void frame(PoseStack poseStack, MultiBufferSource buffer, float x, float y, float width, float height,
                       int packedLight, String... lines) {
        quad(poseStack, buffer, x, y, width, height, FRAME_COLOR, packedLight);
        // Centres the block of lines vertically: with height 90 and two lines of 9 pixels, the
        // first line starts 36 below y.
        float top = y + (height - lines.length * font.lineHeight) / 2f;
        for (int i = 0; i < lines.length; i++) {
            Component text = Component.literal(lines[i]);
            // Each line is centred horizontally on its own width.
            font.drawInBatch(text, x + (width - font.width(text)) / 2f, top + i * font.lineHeight, 0xFFE0E0E0, false,
                    poseStack.last().pose(), buffer, Font.DisplayMode.POLYGON_OFFSET, 0, packedLight);
        }
    }

    /** A filled rect, wound to face the viewer. */
    private static void quad(PoseStack poseStack, MultiBufferSource buffer, float x, float y, float width,
                             float height, int argb, int packedLight) {
        Matrix4f pose = poseStack.last().pose();
        // A colour-only render type with per-vertex light and no texture.
        VertexConsumer vc = buffer.getBuffer(RenderType.textBackground());
        // Vertices go top-left, bottom-left, bottom-right, top-right; QUAD_Z places the quad
        // behind text drawn at z 0.
        vc.addVertex(pose, x, y, QUAD_Z).setColor(argb).setLight(packedLight);
        vc.addVertex(pose, x, y + height, QUAD_Z).setColor(argb).setLight(packedLight);
        vc.addVertex(pose, x + width, y + height, QUAD_Z).setColor(argb).setLight(packedLight);
        vc.addVertex(pose, x + width, y, QUAD_Z).setColor(argb).setLight(packedLight);
    }
}
