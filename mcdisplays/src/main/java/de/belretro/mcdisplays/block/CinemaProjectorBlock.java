/*
 * Creates the projector's block entity. On an empty-hand use on the server, it opens the projector
 * menu bound to that entity and sends the block position as the menu's extra data. Item uses go
 * through DisplayPanelBlock.skipForRemote: a held cinema remote skips the block's own use, while
 * any other stack falls through to useWithoutItem.
 */
package de.belretro.mcdisplays.block;

import de.belretro.mcdisplays.menu.CinemaProjectorMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The cinema projector; using it opens its controls. */
public class CinemaProjectorBlock extends Block implements EntityBlock {

    public CinemaProjectorBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CinemaProjectorBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hitResult) {
        return DisplayPanelBlock.skipForRemote(stack);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Only the server opens the menu; the client rebuilds it from the position through the
        // menu type's factory.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof CinemaProjectorBlockEntity projector) {
            player.openMenu(new SimpleMenuProvider((id, inventory, menuPlayer) -> new CinemaProjectorMenu(id, inventory, projector),
                    getName()), pos);
        }
        // SUCCESS on the client, which swings the arm, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
