/*
 * Drives the cinema features end to end on the test Host: a 2x2 wall of south-facing panels at x 0
 * to 1, y 64 to 65, z 0, a cinema projector three blocks in front of it, and a cinema remote.
 * Before each test the remote stores the wall, then links the projector, and an empty-handed use
 * opens the projector's screen. Tests then type into its fields and press its buttons, render the
 * wall, and check ClientVideoManager's playback, chat lines and tooltips; two tests send
 * UpdateCinemaProjectorPayload directly instead of using the screen. The Host and its positions
 * are static and shared by all tests, so each test starts by resetting them.
 */
package de.belretro.mcdisplays;

import static org.junit.jupiter.api.Assertions.*;

import de.belretro.mcdisplays.block.*;
import de.belretro.mcdisplays.client.video.ClientVideoManager;
import de.belretro.mcdisplays.network.UpdateCinemaProjectorPayload;
import java.util.*;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.*;
import net.minecraft.core.*;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.*;
import standin.*;

class CinemaTest {
    static Host h = Host.start(false);
    /**
     * The wall faces south, so its right is east and its top-left panel as seen from the front is
     * the lowest x at the top row: 0, 65, 0.
     */
    static BlockPos o = new BlockPos(0, 65, 0), p = new BlockPos(0, 64, 3);
    static String U = "https://example.com/movie.mp4";
    ItemStack remote = new ItemStack(McDisplaysMod.CINEMA_REMOTE.get());

    /**
     * Playbacks are keyed by the wall's origin, not by the projector.
     */
    static ClientVideoManager.Playback v() { return ClientVideoManager.playback(o); }
    static CinemaProjectorBlockEntity pj() { return (CinemaProjectorBlockEntity) h.level.getBlockEntity(p); }
    static List<String> said() { return h.player.shownMessages.stream().map(Component::getString).toList(); }
    /**
     * The stack goes into hotbar slot 0, which is the held item, before the block is used.
     */
    static void use(ItemStack s, BlockPos at) { h.player.getInventory().setItem(0, s); h.useItemOn(at, Direction.SOUTH); }
    /**
     * Render comes first so the playback is marked drawn before the tick, which drops undrawn
     * playbacks and advances the rest by one tick.
     */
    static Recorder frame() { Recorder r = h.render(o); h.tick(); return r; }
    /**
     * The screen's widgets by position; the tests use 0 as the URL field and 1 as the volume
     * field.
     */
    static EditBox field(int i) { return (EditBox) h.client.screen.children().get(i); }
    static void press(String l) { for (var w : h.client.screen.children()) if (w instanceof Button b && b.getMessage().getString().equals(l)) b.onPress(); }
    static void play(String url) { field(0).setValue(url); press("Play"); }
    /**
     * Renders the open screen into a Recorder and returns every string it drew.
     */
    static List<String> shown() { Recorder r = new Recorder(); h.client.screen.render(new GuiGraphics(h.client, r), 0, 0, 0); return r.strings(); }
    static List<String> tip(ItemStack s) { List<Component> l = new ArrayList<>(); s.getItem().appendHoverText(s, Item.TooltipContext.EMPTY, l, TooltipFlag.NORMAL); return l.stream().map(Component::getString).toList(); }
    /**
     * The player is moved first so the server's distance check uses the new position.
     */
    static void send(double z) { h.player.setPos(0, 64, z); PacketDistributor.sendToServer(new UpdateCinemaProjectorPayload(p, 0, U, true, 50, 32, true)); }

    @BeforeEach
    void wallRemoteAndScreen() {
        var panel = McDisplaysMod.DISPLAY_PANEL.get().defaultBlockState().setValue(DisplayPanelBlock.FACING, Direction.SOUTH);
        // i % 2 gives x 0 or 1 and i / 2 gives y 64 or 65, four panels in a 2x2 square.
        for (int i = 0; i < 4; i++) h.level.setBlock(new BlockPos(i % 2, 64 + i / 2, 0), panel, 3);
        // Air first replaces the block entity, so each test gets a new projector rather than the
        // one a previous test changed.
        h.level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
        h.level.setBlock(p, McDisplaysMod.CINEMA_PROJECTOR.get().defaultBlockState(), 3);
        h.player.setPos(1, 64, 2);
        h.player.shownMessages.clear();
        // The shared host keeps chat lines and playbacks from earlier tests; both are cleared.
        ClientVideoManager.releaseAll();
        // The remote is used on panel 1, 64, 0, not on the origin; it still stores the whole wall
        // at 0, 65, 0.
        use(remote, new BlockPos(1, 64, 0));
        use(remote, p);
        use(ItemStack.EMPTY, p);
    }

    @Test
    void remoteStoresWallThenLinksProjector() {
        assertEquals(List.of("Stored the 2x2 screen at 0, 65, 0", "Projector linked to the 2x2 screen at 0, 65, 0"), said());
        assertEquals(o, pj().getScreenPos());
    }

    @Test
    void screenPlaysTypedUrlAsOneVideoOverWholeWall() {
        assertTrue(shown().contains("Screen: 2x2 at 0, 65, 0"));
        play(U);
        Recorder r = frame();
        var c = r.quads.get(0).corners();
        assertEquals(1, r.quads.size());
        // One quad spans the whole wall: corners 0 and 2 are two blocks apart in x, corners 0 and
        // 1 two blocks apart in y.
        assertEquals(2, c.get(2).x - c.get(0).x, 1e-4);
        assertEquals(2, c.get(0).y - c.get(1).y, 1e-4);
        assertEquals(U, v().url());
    }

    @Test
    void videoTimeGrowsWithClientTicksUntilClientLeaves() {
        play(U);
        for (int i = 0; i < 60; i++) frame();
        // After 60 ticks the running time is 60 / 20 = 3 seconds, shown as 0:03.
        assertTrue(frame().strings().contains("0:03"));
        h.logOut();
        // Logging out drops every playback; a render afterwards starts one again from the
        // projector's stored URL.
        assertNull(v());
        h.render(o);
        h.unload(h.level);
        // Unloading the server level leaves the client's playback alone; only unloading the client
        // level drops it.
        assertNotNull(v());
        h.unload(h.clientLevel);
        assertNull(v());
    }

    @Test
    void applySettingsChangesVolumeKeepingTime() {
        play(U);
        for (int i = 0; i < 30; i++) frame();
        field(1).setValue("30");
        press("Apply settings");
        frame();
        assertEquals(30, v().volume());
        // The same URL keeps the playback, so 30 ticks run on to 31 while only the volume changes.
        assertEquals(31, v().ticks());
        use(ItemStack.EMPTY, p);
        // Reopening the screen shows the volume the projector stored.
        assertEquals("30", field(1).getValue());
    }

    @Test
    void stopTakesVideoOff() {
        play(U);
        frame();
        press("Stop");
        // With the video stopped nothing draws it, so the next tick drops its playback.
        frame();
        assertNull(v());
    }

    @Test
    void unlinkForgetsWall() {
        play(U);
        frame();
        press("Unlink");
        frame();
        assertNull(pj().getScreenPos());
        assertNull(v());
        assertTrue(shown().contains("No screen linked"));
    }

    @Test
    void payloadIsTakenWithoutMenuOnlyWithin64Blocks() {
        h.player.closeContainer();
        // The projector is at z 3, so the player is 67 blocks away here and 57 blocks away in the
        // next send.
        send(70);
        assertFalse(pj().isPlaying());
        send(60);
        assertTrue(pj().isPlaying());
    }

    @Test
    void openMenuTakesNoPayloadForAnotherFarProjector() {
        BlockPos far = new BlockPos(0, 64, 100);
        h.level.setBlock(far, McDisplaysMod.CINEMA_PROJECTOR.get().defaultBlockState(), 3);
        // The menu for projector p is still open from setup, yet a payload for a projector 97
        // blocks away is not applied.
        PacketDistributor.sendToServer(new UpdateCinemaProjectorPayload(far, 0, U, true, 50, 32, true));
        assertFalse(((CinemaProjectorBlockEntity) h.level.getBlockEntity(far)).isPlaying());
    }

    @Test
    void blockedHostShowsBlocked() {
        McDisplaysConfig.BLOCKED_MEDIA_HOSTS.set(List.of("blocked.example"));
        play("https://blocked.example/v.mp4");
        assertTrue(frame().strings().contains("Blocked: blocked.example"));
        // The wall shows the blocked host, and a blocked video gets no playback.
        assertNull(v());
    }

    @Test
    void remoteWithoutWallSaysSoAndTooltipTellsWall() {
        ItemStack fresh = new ItemStack(McDisplaysMod.CINEMA_REMOTE.get());
        use(fresh, p);
        // Index 2 because setup already produced the remote's two messages.
        assertEquals("No screen stored: right-click a display panel first", said().get(2));
        assertEquals(List.of("Screen: 2x2 at 0, 65, 0", "Right-click a display panel to store its screen",
                "Right-click a cinema projector to link it to that screen"), tip(remote));
        assertEquals("No screen stored", tip(fresh).get(0));
    }
}
