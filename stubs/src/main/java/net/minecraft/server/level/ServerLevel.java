// Stand-in for the host.
package net.minecraft.server.level;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A server level; what changes in it reaches the client level that watches it, as the network would carry it. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    @Nullable
    private ClientLevel watcher;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    /** Stand-in only: the client level that receives this level's blocks and block entity data. */
    public void setWatcher(@Nullable ClientLevel watcher) { this.watcher = watcher; }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!super.setBlock(pos, state, flags)) { return false; }
        // Mirrors regardless of flags; Minecraft sends to clients only with flag 2, and block
        // entity data by update packet.
        if (watcher != null) {
            watcher.setBlock(pos, state, flags);
            BlockEntity blockEntity = getBlockEntity(pos);
            BlockEntity client = watcher.getBlockEntity(pos);
            if (blockEntity != null && client != null) {
                client.handleUpdateTag(blockEntity.getUpdateTag(registryAccess()), watcher.registryAccess());
            }
        }
        return true;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity blockEntity = getBlockEntity(pos);
        BlockEntity client = watcher == null ? null : watcher.getBlockEntity(pos);
        if (client != null && blockEntity != null && blockEntity.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet
                && !packet.getTag().isEmpty()) {
            // Skips any onDataPacket override NeoForge would call on the client block entity.
            client.loadWithComponents(packet.getTag(), watcher.registryAccess());
        }
    }
}
