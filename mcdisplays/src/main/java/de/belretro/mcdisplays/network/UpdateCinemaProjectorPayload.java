/*
 * Carries one control request for a cinema projector: its position, an action code, a URL and
 * playback settings. The codec writes and reads the fields in a fixed order, so encode and decode
 * must be changed together. handle queues the work. It drops the request unless the sending player
 * has that projector's menu open or stands within 64 blocks of the block's centre. It then passes
 * the request to the block entity according to the action code. Unknown action codes, and
 * positions that hold no projector, change nothing.
 */
package de.belretro.mcdisplays.network;

import de.belretro.mcdisplays.block.CinemaProjectorBlockEntity;
import de.belretro.mcdisplays.menu.CinemaProjectorMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateCinemaProjectorPayload(
        BlockPos projectorPos,
        int action,
        String url,
        boolean loop,
        int volume,
        int distance,
        boolean audioFromProjector
) implements CustomPacketPayload {
    /**
     * Sent as plain ints; handle compares against these four values only, so any other code is
     * silently ignored.
     */
    public static final int ACTION_PLAY = 0;
    public static final int ACTION_STOP = 1;
    public static final int ACTION_UNLINK = 2;
    public static final int ACTION_SETTINGS = 3;

    public static final Type<UpdateCinemaProjectorPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("mcdisplays", "update_cinema_projector")
    );

    /**
     * Pairs the instance encode with the static decode.
     */
    public static final StreamCodec<FriendlyByteBuf, UpdateCinemaProjectorPayload> STREAM_CODEC =
            StreamCodec.ofMember(UpdateCinemaProjectorPayload::encode, UpdateCinemaProjectorPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeBlockPos(projectorPos);
        buffer.writeVarInt(action);
        // Capped at 2048 characters; writeUtf throws on a longer string, and readUtf rejects one
        // on the receiving side.
        buffer.writeUtf(url, 2048);
        buffer.writeBoolean(loop);
        // VarInts take one byte for small non-negative values but five for any negative value.
        buffer.writeVarInt(volume);
        buffer.writeVarInt(distance);
        buffer.writeBoolean(audioFromProjector);
    }

    public static UpdateCinemaProjectorPayload decode(FriendlyByteBuf buffer) {
        // Argument order must match the write order in encode, field by field.
        return new UpdateCinemaProjectorPayload(
                buffer.readBlockPos(),
                buffer.readVarInt(),
                buffer.readUtf(2048),
                buffer.readBoolean(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readBoolean()
        );
    }

    public static void handle(UpdateCinemaProjectorPayload payload, IPayloadContext context) {
        // Defers to the game's main thread rather than the network thread, where the level and
        // block entity can be read and changed.
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player == null) {
                return;
            }

            // Accept the request if the player has this projector's menu open or is within 64 blocks
            boolean validMenu = player.containerMenu instanceof CinemaProjectorMenu menu && menu.stillValid(player)
                    && menu.blockEntity().getBlockPos().equals(payload.projectorPos);
            // Compares squared distances to avoid a square root. For a player 40 blocks away along
            // X and 50 along Z, 1600 + 2500 = 4100 exceeds 4096, so the request is rejected unless
            // the menu check passed.
            boolean validDistance = player.distanceToSqr(
                    payload.projectorPos.getX() + 0.5D,
                    payload.projectorPos.getY() + 0.5D,
                    payload.projectorPos.getZ() + 0.5D
            ) <= 64D * 64D;

            if (!validMenu && !validDistance) {
                return;
            }

            // Looked up in the player's current level; if the position holds no projector, the
            // request has no effect.
            BlockEntity blockEntity = player.level().getBlockEntity(payload.projectorPos);
            if (blockEntity instanceof CinemaProjectorBlockEntity projector) {
                // PLAY and STOP both set the audio source first and then call updatePlayback with
                // the same URL, volume, distance and loop, differing only in the playing flag.
                if (payload.action == ACTION_PLAY) {
                    projector.setAudioFromProjector(payload.audioFromProjector);
                    projector.updatePlayback(payload.url, true, payload.volume, payload.distance, payload.loop);
                } else if (payload.action == ACTION_STOP) {
                    projector.setAudioFromProjector(payload.audioFromProjector);
                    projector.updatePlayback(payload.url, false, payload.volume, payload.distance, payload.loop);
                } else if (payload.action == ACTION_UNLINK) {
                    // Unlinking uses only the position; all other fields are ignored.
                    projector.unlinkScreen();
                } else if (payload.action == ACTION_SETTINGS) {
                    // Changes volume, distance, loop and audio source without passing the URL or a
                    // playing flag.
                    projector.updateSettings(payload.volume, payload.distance, payload.loop, payload.audioFromProjector);
                }
            }
        });
    }
}
