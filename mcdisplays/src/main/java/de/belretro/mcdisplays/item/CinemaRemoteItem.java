/*
 * Implements the cinema remote, which links a screen and a projector in two steps through
 * CinemaRemoteData on the stack. Using it on a DisplayPanelBlock finds that panel's cluster and
 * stores its origin and size. Using it on a block whose entity is a CinemaProjectorBlockEntity
 * passes the stored origin and size to linkToScreen. Writes and chat messages happen only on the
 * server with a player present. Both sides return sidedSuccess for these two block kinds, and any
 * other block gets the default behaviour.
 */
package de.belretro.mcdisplays.item;

import de.belretro.mcdisplays.McDisplaysMod;
import de.belretro.mcdisplays.block.CinemaProjectorBlockEntity;
import de.belretro.mcdisplays.block.DisplayPanelBlock;
import de.belretro.mcdisplays.content.DisplayCluster;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Fernbedienung für den Vorführraum: Rechtsklick auf einen Bildschirm verknüpft diesen, Rechtsklick auf einen
 * Projektor verbindet beide.
 */
public final class CinemaRemoteItem extends Item {

    public CinemaRemoteItem(Properties properties) {
        // The stack size is forced to one regardless of the properties passed in.
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();

        BlockState state = level.getBlockState(pos);

        // Klick auf einen Anzeigeblock → Cluster merken
        if (state.getBlock() instanceof DisplayPanelBlock) {
            // The cluster is computed on both sides, but it is only used on the server.
            DisplayCluster.Cluster cluster = DisplayCluster.find(level, pos, state);
            // A use without a player stores nothing, yet the click is still consumed below.
            if (!level.isClientSide && player != null) {
                // We only need the cluster definition (origin, size), not the full tile list
                CinemaRemoteData data = new CinemaRemoteData(cluster.origin(), cluster.width(), cluster.height());
                stack.set(McDisplaysMod.CINEMA_REMOTE_DATA.get(), data);
                player.displayClientMessage(Component.translatable("message.mcdisplays.cinema_remote.linked_screen",
                                cluster.width(), cluster.height(),
                                cluster.origin().getX(), cluster.origin().getY(), cluster.origin().getZ())
                        .withStyle(ChatFormatting.GREEN), true);
            }
            // A panel click counts as handled even when nothing was stored.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // Klick auf einen Projektor → mit gespeichertem Cluster verbinden
        BlockEntity be = level.getBlockEntity(pos);
        // Reached only when the clicked block is not a display panel.
        if (be instanceof CinemaProjectorBlockEntity projector) {
            CinemaRemoteData data = stack.getOrDefault(McDisplaysMod.CINEMA_REMOTE_DATA.get(), CinemaRemoteData.EMPTY);
            // Without a stored screen the server shows a warning, and the projector is left
            // unchanged.
            if (!data.hasTarget()) {
                if (!level.isClientSide && player != null) {
                    player.displayClientMessage(Component.translatable("message.mcdisplays.cinema_remote.no_target")
                            .withStyle(ChatFormatting.RED), true);
                }
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            if (!level.isClientSide && player != null) {
                // Pass the dimensions from the remote directly — no server-side recomputing
                projector.linkToScreen(data.targetPos(), data.width(), data.height());
                player.displayClientMessage(Component.translatable("message.mcdisplays.cinema_projector.connected_screen",
                                data.width(), data.height(),
                                data.targetPos().getX(), data.targetPos().getY(), data.targetPos().getZ())
                        .withStyle(ChatFormatting.AQUA), true);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // Blocks that are neither panels nor projectors get the default item behaviour.
        return super.useOn(context);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return super.use(level, player, hand);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // A stack without the component reads as EMPTY, so it shows the unlinked line.
        CinemaRemoteData data = stack.getOrDefault(McDisplaysMod.CINEMA_REMOTE_DATA.get(), CinemaRemoteData.EMPTY);
        if (data.hasTarget()) {
            tooltip.add(Component.translatable("tooltip.mcdisplays.cinema_remote.target",
                            data.width(), data.height(),
                            data.targetPos().getX(), data.targetPos().getY(), data.targetPos().getZ())
                    .withStyle(ChatFormatting.GOLD));
        } else {
            tooltip.add(Component.translatable("tooltip.mcdisplays.cinema_remote.unlinked")
                    .withStyle(ChatFormatting.GRAY));
        }
        // Both usage hints are always appended, whether or not a target is set.
        tooltip.add(Component.translatable("tooltip.mcdisplays.cinema_remote.hint_screen")
                .withStyle(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.translatable("tooltip.mcdisplays.cinema_remote.hint_projector")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
