/*
 * Client screen for the projector menu. init fills its fields from the menu's block entity, and
 * each of the four buttons calls send with its own action code. send reads the fields, clamps the
 * numbers and sends a single UpdateCinemaProjectorPayload with the projector's position; the
 * screen never writes to the block entity itself. The labels re-read the block entity every frame,
 * so the link line follows updates synced from the server.
 */
package de.belretro.mcdisplays.client;

import de.belretro.mcdisplays.block.CinemaProjectorBlockEntity;
import de.belretro.mcdisplays.menu.CinemaProjectorMenu;
import de.belretro.mcdisplays.network.UpdateCinemaProjectorPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/** The cinema projector's controls; each button sends the fields with its action to the server. */
public final class CinemaProjectorScreen extends AbstractContainerScreen<CinemaProjectorMenu> {
    /**
     * Prefix of every translation key used here; a key is this prefix plus a suffix such as url or
     * loop.
     */
    private static final String KEY = "gui.mcdisplays.cinema_projector.";
    /**
     * Opaque light grey in ARGB, used for every label.
     */
    private static final int TEXT_COLOR = 0xFFE0E0E0;

    private EditBox url;
    private EditBox volume;
    private EditBox distance;
    private Checkbox loop;
    private Checkbox audioFromProjector;

    public CinemaProjectorScreen(CinemaProjectorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Panel size in GUI pixels; super.init centres leftPos and topPos from it, so it must be
        // set before init runs.
        imageWidth = 256;
        imageHeight = 148;
    }

    @Override
    protected void init() {
        super.init();
        CinemaProjectorBlockEntity projector = menu.blockEntity();
        int x = leftPos + 8;
        url = addRenderableWidget(new EditBox(font, x, topPos + 42, 240, 16, Component.translatable(KEY + "url")));
        // The length limit first: setValue cuts to the current limit.
        url.setMaxLength(2048);
        url.setValue(projector.getUrl());
        volume = addRenderableWidget(new EditBox(font, x, topPos + 74, 60, 16, Component.translatable(KEY + "volume")));
        // Filled from the synced block entity, so a reopened screen shows the stored values, not
        // edits that were never sent.
        volume.setValue(Integer.toString(projector.getVolume()));
        distance = addRenderableWidget(
                new EditBox(font, x + 100, topPos + 74, 60, 16, Component.translatable(KEY + "distance")));
        distance.setValue(Integer.toString(projector.getDistance()));
        loop = addRenderableWidget(Checkbox.builder(Component.translatable(KEY + "loop"), font)
                .pos(x, topPos + 96).selected(projector.isLoop()).build());
        audioFromProjector = addRenderableWidget(Checkbox.builder(Component.translatable(KEY + "audio_from_projector"),
                font).pos(x + 100, topPos + 96).selected(projector.isAudioFromProjector()).build());
        // One row at y 120: play at 0, stop at 52, unlink at 104, and apply at 156 with width 84,
        // ending at 240 like the URL box.
        button("play", UpdateCinemaProjectorPayload.ACTION_PLAY, 0, 50);
        button("stop", UpdateCinemaProjectorPayload.ACTION_STOP, 52, 50);
        button("unlink", UpdateCinemaProjectorPayload.ACTION_UNLINK, 104, 50);
        button("apply", UpdateCinemaProjectorPayload.ACTION_SETTINGS, 156, 84);
    }

    private void button(String key, int action, int x, int width) {
        // Every button sends the whole form; only the action code differs.
        addRenderableWidget(Button.builder(Component.translatable(KEY + key), b -> send(action))
                .bounds(leftPos + 8 + x, topPos + 120, width, 20).build());
    }

    private void send(int action) {
        CinemaProjectorBlockEntity projector = menu.blockEntity();
        // Volume is clamped to 0..100, while distance is only kept from going below 0; "150" sends
        // 100, "-5" sends 0, and text that is not a number sends the stored value.
        int vol = Math.max(0, Math.min(100, parse(volume, projector.getVolume())));
        int dist = Math.max(0, parse(distance, projector.getDistance()));
        // The URL is trimmed here as well; the block position tells the server which projector the
        // payload is for.
        PacketDistributor.sendToServer(new UpdateCinemaProjectorPayload(projector.getBlockPos(), action,
                url.getValue().trim(), loop.selected(), vol, dist, audioFromProjector.selected()));
    }

    /** The field's number, or the fallback when it is not one. */
    private static int parse(EditBox box, int fallback) {
        try {
            // Trimmed first, so " 40 " parses as 40; a value out of int range such as 99999999999
            // also throws NumberFormatException and gets the fallback.
            return Integer.parseInt(box.getValue().trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // A nearly opaque dark fill, used instead of a texture, over the whole imageWidth by
        // imageHeight area.
        guiGraphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xF0202428);
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        CinemaProjectorBlockEntity projector = menu.blockEntity();
        // Null while the projector is unlinked, which selects the not_linked label.
        BlockPos screen = projector.getScreenPos();
        guiGraphics.drawString(font, title, titleLabelX, titleLabelY, TEXT_COLOR, false);
        // The linked label gets five arguments: width, height, then the x, y and z of the linked
        // panel.
        guiGraphics.drawString(font, screen == null ? Component.translatable(KEY + "not_linked")
                : Component.translatable(KEY + "linked", projector.getScreenWidth(), projector.getScreenHeight(),
                        screen.getX(), screen.getY(), screen.getZ()), 8, 18, TEXT_COLOR, false);
        // Positions are relative to the panel's top-left corner; the URL label at 32 sits above
        // its box at topPos + 42, and the number labels at 64 sit above the boxes at 74.
        guiGraphics.drawString(font, Component.translatable(KEY + "url"), 8, 32, TEXT_COLOR, false);
        guiGraphics.drawString(font, Component.translatable(KEY + "volume"), 8, 64, TEXT_COLOR, false);
        guiGraphics.drawString(font, Component.translatable(KEY + "distance"), 108, 64, TEXT_COLOR, false);
    }
}
