/*
 * Builds the container behind a display panel's screen. Menu slot 0 is slot 0 of the wall's block
 * entity container and takes only AE2 CPU monitor items, slots 1 to 27 are the main inventory and
 * slots 28 to 36 the hotbar. The position-based constructor looks the block entity up in the
 * player's level and hands it to the other constructor. Shift-click moves stacks only between slot
 * 0 and the player slots, and the menu stays open while the display panel block is still at the
 * recorded position.
 */
package de.belretro.mcdisplays.menu;

import de.belretro.mcdisplays.McDisplaysMod;
import de.belretro.mcdisplays.block.DisplayPanelBlockEntity;
import de.belretro.mcdisplays.item.Ae2CpuMonitorItem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The wall's item slot (it takes the AE2 CPU monitor) and the player's inventory. */
public final class DisplayPanelMenu extends AbstractContainerMenu {
    /**
     * Level and position of the panel, kept so stillValid can check that the block is still there
     * and the player still within reach.
     */
    private final ContainerLevelAccess access;

    public DisplayPanelMenu(int containerId, Inventory playerInventory, BlockPos blockPos) {
        // Throws IllegalStateException when no display panel block entity stands at the position,
        // so a menu never opens without its container.
        this(containerId, playerInventory, requireBlockEntity(playerInventory.player.level(), blockPos));
    }

    public DisplayPanelMenu(int containerId, Inventory playerInventory, DisplayPanelBlockEntity blockEntity) {
        super(McDisplaysMod.DISPLAY_PANEL_MENU.get(), containerId);
        this.access = ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos());
        addSlot(new Slot(blockEntity.container(), 0, 80, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Refused stacks never enter the slot, by hand or by quickMoveStack, since
                // moveItemStackTo also consults mayPlace.
                return stack.getItem() instanceof Ae2CpuMonitorItem;
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9 to 35 hold the main inventory; for example, row 1, column 2
                // is index 20, drawn at x 44, y 102, 18 pixels per step.
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            // Hotbar indices 0 to 8 become menu slots 28 to 36, so menu slot 28 is hotbar slot 0.
            addSlot(new Slot(playerInventory, column, 8 + column * 18, 142));
        }
    }

    /** Shift-click moves between the wall's slot and the player's inventory. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        // From slot 0 the stack tries every player slot, filling from the last one (the hotbar)
        // first; from any player slot it may only go into slot 0. A false result means nothing
        // moved, and returning EMPTY ends the shift-click.
        if (index == 0 ? !moveItemStackTo(stack, 1, slots.size(), true) : !moveItemStackTo(stack, 0, 1, false)) {
            return ItemStack.EMPTY;
        }
        // moveItemStackTo shrinks the stack in place, so an emptied stack is cleared from the slot
        // and a partly moved one only marks the slot changed.
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // The copy taken before the move, which the caller compares against to decide whether to
        // repeat.
        return moved;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, McDisplaysMod.DISPLAY_PANEL.get());
    }

    private static DisplayPanelBlockEntity requireBlockEntity(Level level, BlockPos blockPos) {
        if (level.getBlockEntity(blockPos) instanceof DisplayPanelBlockEntity blockEntity) {
            return blockEntity;
        }
        throw new IllegalStateException("Missing display panel block entity at " + blockPos);
    }
}
