/*
 * Draws the display panel's container screen with plain fills instead of a texture: one light grey
 * rectangle over the whole image and a darker square behind every slot of the menu, player slots
 * included.
 */
package de.belretro.mcdisplays.client;

import de.belretro.mcdisplays.menu.DisplayPanelMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** The display panel's menu: the slot for the item the wall shows and the player's inventory. */
public final class DisplayPanelScreen extends AbstractContainerScreen<DisplayPanelMenu> {

    public DisplayPanelScreen(DisplayPanelMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        guiGraphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        for (Slot slot : menu.slots) {
            int x = leftPos + slot.x;
            int y = topPos + slot.y;
            // The square runs from one pixel before to one pixel past the 16-pixel item area, so
            // each slot gets an 18-pixel frame; slot coordinates are relative to the image, so
            // leftPos and topPos are added first.
            guiGraphics.fill(x - 1, y - 1, x + 17, y + 17, 0xFF8B8B8B);
        }
    }
}
