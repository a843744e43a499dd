/*
 * A horizontally facing display panel that creates a DisplayPanelBlockEntity and, on the server
 * only, gives it a ticker that calls its serverTick. An empty-hand use finds the clicked panel's
 * wall through DisplayCluster and opens the menu of the wall's origin panel, sending the origin as
 * the menu position. Item use is shared with the projector block through skipForRemote.
 */
package de.belretro.mcdisplays.block;

import de.belretro.mcdisplays.McDisplaysMod;
import de.belretro.mcdisplays.content.DisplayCluster;
import de.belretro.mcdisplays.item.CinemaRemoteItem;
import de.belretro.mcdisplays.menu.DisplayPanelMenu;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/** One panel of a display wall; it faces the player who places it. */
public class DisplayPanelBlock extends Block implements EntityBlock {
    /**
     * Horizontal directions only, so a panel never faces up or down.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public DisplayPanelBlock(Properties properties) {
        super(properties);
        // NORTH is only the default; getStateForPlacement replaces it when the block is placed.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The opposite of the placer's look direction, so the front faces them: a player looking
        // north places a panel facing south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DisplayPanelBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client and none for other block entity types, so the cast below only
        // ever sees display panel entities.
        return level.isClientSide || type != McDisplaysMod.DISPLAY_PANEL_BLOCK_ENTITY.get() ? null
                : (tickLevel, pos, tickState, blockEntity) -> ((DisplayPanelBlockEntity) blockEntity).serverTick();
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hitResult) {
        return skipForRemote(stack);
    }

    /** The cinema remote stores the wall and links the projector itself, so the block's own use stays shut for it. */
    static ItemInteractionResult skipForRemote(ItemStack stack) {
        // SKIP_DEFAULT_BLOCK_INTERACTION stops useWithoutItem from running and leaves the click to
        // the item's own use; every other stack, including an empty hand, passes to
        // useWithoutItem.
        return stack.getItem() instanceof CinemaRemoteItem ? ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION
                : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /** Opens the menu of the wall's origin, whose panel holds the item the wall shows. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide) {
            // The wall is found from the clicked panel, so clicking any panel of a wall opens the
            // same origin's menu and item slot.
            BlockPos origin = DisplayCluster.find(level, pos, state).origin();
            // If the origin has no panel entity, no menu opens, but the use still counts as a
            // success.
            if (level.getBlockEntity(origin) instanceof DisplayPanelBlockEntity panel) {
                player.openMenu(new SimpleMenuProvider((id, inventory, menuPlayer) -> new DisplayPanelMenu(id, inventory, panel),
                        getName()), origin);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
