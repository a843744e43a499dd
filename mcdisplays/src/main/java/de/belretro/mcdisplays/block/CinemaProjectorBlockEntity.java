/*
 * Holds the projector's link to a display wall, as the position and size of the wall, together
 * with its playback settings. It saves these to NBT and sends them to clients as block updates.
 * Every setter ends in changed(), which marks the entity dirty and, on the server, resyncs the
 * entity and rewrites the linked panel's video from the current fields. Linking and unlinking
 * first clear the video from the old panel, before screenPos moves on.
 */
package de.belretro.mcdisplays.block;

import de.belretro.mcdisplays.McDisplaysMod;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The projector's linked wall and playback: while it plays, the wall shows its video as one cinema video filling the
 * whole wall.
 */
public class CinemaProjectorBlockEntity extends BlockEntity {
    /**
     * Position of the panel that receives the video markup, null while unlinked; width and height
     * are stored and shown in the menu, not used to build the markup.
     */
    @Nullable
    private BlockPos screenPos;
    private int screenWidth;
    private int screenHeight;
    /**
     * Kept non-null: updatePlayback turns null into the empty string, and a missing tag loads as
     * empty.
     */
    private String url = "";
    private boolean playing;
    private int volume = 100;
    private int distance = 32;
    private boolean loop = true;
    private boolean audioFromProjector = true;

    public CinemaProjectorBlockEntity(BlockPos pos, BlockState state) {
        super(McDisplaysMod.CINEMA_PROJECTOR_BLOCK_ENTITY.get(), pos, state);
    }

    public void linkToScreen(BlockPos pos, int width, int height) {
        // Runs before screenPos changes, so the video is removed from the previously linked panel
        // rather than the new one.
        showOnScreen(false);
        screenPos = pos;
        screenWidth = width;
        screenHeight = height;
        // If playing is still true, changed() then puts the video on the newly linked panel.
        changed();
    }

    public void unlinkScreen() {
        showOnScreen(false);
        screenPos = null;
        screenWidth = 0;
        screenHeight = 0;
        changed();
    }

    /** An empty URL plays nothing. */
    public void updatePlayback(String url, boolean playing, int volume, int distance, boolean loop) {
        this.url = url == null ? "" : url.trim();
        // Playing only counts with a URL: a URL of only spaces trims to empty, so playing is
        // stored as false and changed() takes the video off the wall.
        this.playing = playing && !this.url.isEmpty();
        this.volume = volume;
        this.distance = distance;
        this.loop = loop;
        changed();
    }

    /**
     * Leaves url and playing as they are, so a video that is playing is re-sent with the new
     * settings by changed().
     */
    public void updateSettings(int volume, int distance, boolean loop, boolean audioFromProjector) {
        this.volume = volume;
        this.distance = distance;
        this.loop = loop;
        this.audioFromProjector = audioFromProjector;
        changed();
    }

    public void setAudioFromProjector(boolean audioFromProjector) {
        this.audioFromProjector = audioFromProjector;
        changed();
    }

    private void changed() {
        setChanged();
        // Flag 3 notifies neighbours and sends the update to clients, who receive getUpdatePacket.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            // Rewrites the markup on every change so the wall matches the current fields; when
            // playing is false this removes the video.
            showOnScreen(playing);
        }
    }

    /** Puts the video on the linked wall's origin panel, or takes it off. */
    private void showOnScreen(boolean show) {
        if (level != null && !level.isClientSide && screenPos != null
                && level.getBlockEntity(screenPos) instanceof DisplayPanelBlockEntity panel) {
            // For example, url v.mp4, volume 80, distance 32, audio from the screen and loop on
            // give <video src="v.mp4" volume=80 distance=32 audio=screen cinema loop>.
            panel.showVideo(show ? "<video src=\"" + url + "\" volume=" + volume + " distance=" + distance + " audio="
                    + (audioFromProjector ? "projector" : "screen") + " cinema" + (loop ? " loop" : "") + ">" : null);
        }
    }

    @Nullable
    public BlockPos getScreenPos() {
        return screenPos;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getVolume() {
        return volume;
    }

    public int getDistance() {
        return distance;
    }

    public boolean isLoop() {
        return loop;
    }

    public boolean isAudioFromProjector() {
        return audioFromProjector;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (screenPos != null) {
            tag.putLong("screen", screenPos.asLong());
        }
        tag.putInt("screen_width", screenWidth);
        tag.putInt("screen_height", screenHeight);
        tag.putString("url", url);
        tag.putBoolean("playing", playing);
        tag.putInt("volume", volume);
        tag.putInt("distance", distance);
        tag.putBoolean("loop", loop);
        tag.putBoolean("audio_from_projector", audioFromProjector);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing screen key means unlinked; the fields after it read 0, empty or false when
        // their keys are absent.
        screenPos = tag.contains("screen") ? BlockPos.of(tag.getLong("screen")) : null;
        screenWidth = tag.getInt("screen_width");
        screenHeight = tag.getInt("screen_height");
        url = tag.getString("url");
        playing = tag.getBoolean("playing");
        volume = tag.getInt("volume");
        distance = tag.getInt("distance");
        loop = tag.getBoolean("loop");
        audioFromProjector = tag.getBoolean("audio_from_projector");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the full saved state, so the client's menu shows the current link and settings.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the contents of getUpdateTag to clients after sendBlockUpdated.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
