/*
 * Checks the mod's registration and the display panel's basic behaviour on a Host started with
 * true: which blocks, items, block entities, menus, screens, renderers, data components and
 * payloads are registered, how panels form walls, which way a placed panel faces, what the wall's
 * slot accepts, and how a monitor item renders, saves, syncs and pages. The wall helper builds a
 * 3x2 wall, inserts a stack through the menu, and returns the origin's block entity for the other
 * tests to inspect.
 */
package de.belretro.mcdisplays;

import static de.belretro.mcdisplays.McDisplaysMod.*;
import static net.minecraft.core.registries.BuiltInRegistries.*;
import static org.junit.jupiter.api.Assertions.*;

import de.belretro.mcdisplays.block.*;
import de.belretro.mcdisplays.content.DisplayCluster;
import de.belretro.mcdisplays.item.*;
import de.belretro.mcdisplays.menu.DisplayPanelMenu;
import java.util.*;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;
import standin.Host;

class McDisplaysModTest {
    static Host h = Host.start(true);
    static BlockState S = DISPLAY_PANEL.get().defaultBlockState().setValue(DisplayPanelBlock.FACING, Direction.SOUTH);

    static ResourceLocation id(String n) { return ResourceLocation.fromNamespaceAndPath(MOD_ID, n); }

    static DisplayPanelBlockEntity wall(int z, ItemStack stack) {
        // i % 3 gives x 0 to 2 and i / 3 gives y 64 or 65, a wall three panels wide and two high.
        for (int i = 0; i < 6; i++) h.level.setBlock(new BlockPos(i % 3, 64 + i / 3, z), S, 3);
        h.player.getInventory().setItem(0, stack);
        // Using the held stack on the bottom-right panel opens the wall's menu; menu slot 28,
        // hotbar slot 0, is then shift-clicked toward the wall slot.
        h.useItemOn(new BlockPos(2, 64, z), Direction.SOUTH);
        ((DisplayPanelMenu) h.player.containerMenu).quickMoveStack(h.player, 28);
        // The item is read from the top-left panel at 0, 65, z, though it went in through another
        // panel of the wall.
        return (DisplayPanelBlockEntity) h.level.getBlockEntity(new BlockPos(0, 65, z));
    }

    static ItemStack monitor() {
        var s = new ItemStack(AE2_CPU_MONITOR.get());
        // Twenty short paragraphs of cached text, enough for the wall to split them over two
        // pages.
        Ae2CpuMonitorItem.setData(s, new Ae2CpuMonitorItem.Ae2MonitorData("x:y", 0, List.of("x\n\n".repeat(20)), 1));
        return s;
    }

    // The start registers all the mod's parts and loads its config.
    @Test
    void startRegistersTheMod() {
        // Both blocks must have a block item, a block entity type valid for their default state
        // and a registered menu screen.
        for (var n : List.of("display_panel", "cinema_projector")) {
            var block = BLOCK.get(id(n));
            assertSame(block, ((BlockItem) ITEM.get(id(n))).getBlock());
            assertTrue(BLOCK_ENTITY_TYPE.get(id(n)).isValid(block.defaultBlockState()));
            assertNotNull(MenuScreens.registered().get(MENU.get(id(n))));
        }
        // Only the display panel's block entity has a renderer.
        assertEquals(h.rendererProviders.keySet(), Set.of(BLOCK_ENTITY_TYPE.get(id("display_panel"))));
        assertInstanceOf(CinemaRemoteItem.class, ITEM.get(id("cinema_remote")));
        assertInstanceOf(Ae2CpuMonitorItem.class, ITEM.get(id("ae2_cpu_monitor")));
        assertSame(CinemaRemoteData.CODEC, DATA_COMPONENT_TYPE.get(id("cinema_remote")).codec());
        assertSame(Ae2CpuMonitorItem.Ae2MonitorData.CODEC, DATA_COMPONENT_TYPE.get(id("ae2_monitor")).codec());
        assertNotNull(PayloadRegistrar.toServer().get(id("update_cinema_projector")));
        // The configured warning time must lie below the alert time.
        assertTrue(McDisplaysConfig.warnMinutes() < McDisplaysConfig.alertMinutes());
    }

    @Test
    void anyPanelGivesItsWallButAnLIsNone() {
        wall(0, ItemStack.EMPTY);
        // Every one of the six panels finds the same wall: origin 0, 65, 0, three wide, two high.
        for (int i = 0; i < 6; i++) assertEquals(new DisplayCluster.Cluster(new BlockPos(0, 65, 0), 3, 2),
                DisplayCluster.find(h.level, new BlockPos(i % 3, 64 + i / 3, 0), S));
        // i / 2 and i % 2 place panels at 0, 64; 0, 65 and 1, 64, an L shape: its 2x2 bounding box
        // holds 4 positions but only 3 panels, so the panel stands alone with width 1.
        for (int i = 0; i < 3; i++) h.level.setBlock(new BlockPos(i / 2, 64 + i % 2, 2), S, 3);
        assertEquals(1, DisplayCluster.find(h.level, new BlockPos(0, 64, 2), S).width());
    }

    @Test
    void placedPanelFacesThePlayer() {
        // Yaw 90 faces the player west, so a panel facing the player faces east.
        h.player.setYRot(90);
        h.player.getInventory().setItem(0, new ItemStack(DISPLAY_PANEL_ITEM.get()));
        var p = new BlockPos(0, 64, 4);
        h.useItemOn(p, Direction.UP);
        assertEquals(Direction.EAST, h.level.getBlockState(p).getValue(DisplayPanelBlock.FACING));
    }

    @Test
    void slotRefusesOtherItems() {
        // The panel item is refused by the slot, so the wall's container stays empty.
        assertTrue(wall(6, new ItemStack(DISPLAY_PANEL_ITEM.get())).container().getItem(0).isEmpty());
    }

    @Test
    void monitorPutInAtACornerIsDrawnAcrossTheWall() {
        var title = h.render(wall(8, monitor()).getBlockPos()).texts.get(0);
        assertEquals("AE2 Crafting CPUs", title.text());
        // The title starts more than one block along, so it is laid out over the whole wall rather
        // than within a single panel.
        assertTrue(title.position().x > 1);
    }

    @Test
    void panelSavesAndSyncs() {
        var be = wall(10, monitor());
        var reg = h.level.registryAccess();
        var copy = new DisplayPanelBlockEntity(be.getBlockPos(), S);
        // The copy is loaded from the saved tag; below it and the client level's block entity must
        // both hold the same monitor and show the same document.
        copy.loadWithComponents(be.saveWithoutMetadata(reg), reg);
        for (var o : List.of(copy, (DisplayPanelBlockEntity) h.clientLevel.getBlockEntity(be.getBlockPos()))) {
            assertTrue(ItemStack.matches(monitor(), o.container().getItem(0)));
            assertEquals(be.shownDocument(), o.shownDocument());
        }
    }

    @Test
    void secondPageShowsAfterEightSeconds() {
        var o = wall(12, monitor()).getBlockPos();
        assertTrue(h.render(o).strings().contains("< 1/2 >"));
        // 160 ticks at 20 a second are eight seconds, after which the second page is shown.
        for (int i = 0; i < 160; i++) h.tick();
        assertTrue(h.render(o).strings().contains("< 2/2 >"));
    }
}
