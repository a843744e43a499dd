/*
 * Binds an open screen to one cinema projector block entity, so the server can keep checking that
 * the player may still use it. The position-based constructor looks the block entity up in the
 * player's level, failing if it is absent, and then hands it to the main constructor. The main
 * constructor records a level access that stillValid later checks against the projector block. The
 * menu adds no slots, so quickMoveStack has nothing to move.
 */
package de.belretro.mcdisplays.menu;

import de.belretro.mcdisplays.McDisplaysMod;
import de.belretro.mcdisplays.block.CinemaProjectorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class CinemaProjectorMenu extends AbstractContainerMenu {
    private final CinemaProjectorBlockEntity blockEntity;
    private final ContainerLevelAccess access;

    public CinemaProjectorMenu(int containerId, Inventory playerInventory, BlockPos blockPos) {
        // Resolves the block entity from the player's own level before delegating, so both
        // constructors end up holding a real projector.
        this(containerId, playerInventory, requireBlockEntity(playerInventory.player.level(), blockPos));
    }

    public CinemaProjectorMenu(int containerId, Inventory playerInventory, CinemaProjectorBlockEntity blockEntity) {
        super(McDisplaysMod.CINEMA_PROJECTOR_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        // Built from the block entity's own level and position; stillValid depends on this
        // pairing.
        this.access = ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos());
    }

    public CinemaProjectorBlockEntity blockEntity() {
        return blockEntity;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // With no slots, a shift-click moves nothing and always yields the empty stack.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The inherited helper checks that the block at the stored position is still the projector
        // and that the player is close enough to use it.
        return stillValid(access, player, McDisplaysMod.CINEMA_PROJECTOR.get());
    }

    private static CinemaProjectorBlockEntity requireBlockEntity(Level level, BlockPos blockPos) {
        if (level.getBlockEntity(blockPos) instanceof CinemaProjectorBlockEntity blockEntity) {
            return blockEntity;
        }
        // Thrown when the position holds no block entity or one of another type.
        throw new IllegalStateException("Missing cinema projector block entity at " + blockPos);
    }
}
