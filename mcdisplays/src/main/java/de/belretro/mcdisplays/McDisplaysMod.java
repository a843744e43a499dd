/*
 * Declares the mod's content as deferred registers and holders in static fields. The constructor
 * then attaches each register to the mod event bus, so the entries are created during
 * registration. Holders resolve lazily, which lets the block item and block entity suppliers call
 * DISPLAY_PANEL.get() and CINEMA_PROJECTOR.get(). The constructor also registers the single
 * client-to-server projector payload with its codec and handler, and the common config spec from
 * McDisplaysConfig.
 */
package de.belretro.mcdisplays;

import de.belretro.mcdisplays.block.CinemaProjectorBlock;
import de.belretro.mcdisplays.block.CinemaProjectorBlockEntity;
import de.belretro.mcdisplays.block.DisplayPanelBlock;
import de.belretro.mcdisplays.block.DisplayPanelBlockEntity;
import de.belretro.mcdisplays.item.Ae2CpuMonitorItem;
import de.belretro.mcdisplays.item.CinemaRemoteData;
import de.belretro.mcdisplays.item.CinemaRemoteItem;
import de.belretro.mcdisplays.menu.CinemaProjectorMenu;
import de.belretro.mcdisplays.menu.DisplayPanelMenu;
import de.belretro.mcdisplays.network.UpdateCinemaProjectorPayload;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's start: registers its blocks, items, block entity types, menus, data components, payload and config. */
@Mod(McDisplaysMod.MOD_ID)
public final class McDisplaysMod {
    public static final String MOD_ID = "mcdisplays";
    public static final Logger LOGGER = LoggerFactory.getLogger(McDisplaysMod.class);

    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, MOD_ID);
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, MOD_ID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, MOD_ID);
    private static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, MOD_ID);

    /**
     * strength(1.5f) gives hardness and blast resistance of 1.5 to both blocks; only the projector
     * adds noOcclusion, so it does not hide neighbouring faces.
     */
    public static final DeferredHolder<Block, DisplayPanelBlock> DISPLAY_PANEL = BLOCKS.register("display_panel",
            () -> new DisplayPanelBlock(BlockBehaviour.Properties.of().strength(1.5f)));
    public static final DeferredHolder<Block, CinemaProjectorBlock> CINEMA_PROJECTOR = BLOCKS.register("cinema_projector",
            () -> new CinemaProjectorBlock(BlockBehaviour.Properties.of().strength(1.5f).noOcclusion()));

    /**
     * The supplier calls DISPLAY_PANEL.get(), which works because blocks are registered before
     * items.
     */
    public static final DeferredHolder<Item, BlockItem> DISPLAY_PANEL_ITEM = ITEMS.register("display_panel",
            () -> new BlockItem(DISPLAY_PANEL.get(), new Item.Properties()));
    public static final DeferredHolder<Item, BlockItem> CINEMA_PROJECTOR_ITEM = ITEMS.register("cinema_projector",
            () -> new BlockItem(CINEMA_PROJECTOR.get(), new Item.Properties()));
    public static final DeferredHolder<Item, CinemaRemoteItem> CINEMA_REMOTE = ITEMS.register("cinema_remote",
            () -> new CinemaRemoteItem(new Item.Properties()));
    /**
     * Passed as a supplier, so Ae2CpuMonitorItem's constructor takes no arguments and sets its own
     * properties.
     */
    public static final DeferredHolder<Item, Ae2CpuMonitorItem> AE2_CPU_MONITOR = ITEMS.register("ae2_cpu_monitor",
            Ae2CpuMonitorItem::new);

    /**
     * Each block entity type is valid only on its own block; build(null) passes no data fixer
     * type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DisplayPanelBlockEntity>> DISPLAY_PANEL_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("display_panel",
                    () -> BlockEntityType.Builder.of(DisplayPanelBlockEntity::new, DISPLAY_PANEL.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CinemaProjectorBlockEntity>> CINEMA_PROJECTOR_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("cinema_projector",
                    () -> BlockEntityType.Builder.of(CinemaProjectorBlockEntity::new, CINEMA_PROJECTOR.get()).build(null));

    /** Both menus are opened with the block position as their extra data. */
    public static final DeferredHolder<MenuType<?>, MenuType<DisplayPanelMenu>> DISPLAY_PANEL_MENU = MENUS.register("display_panel",
            () -> IMenuTypeExtension.create((id, inventory, data) -> new DisplayPanelMenu(id, inventory, data.readBlockPos())));
    /**
     * The position read here is the one the blocks pass to player.openMenu; DisplayPanelBlock
     * passes the wall's origin rather than the clicked panel.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<CinemaProjectorMenu>> CINEMA_PROJECTOR_MENU = MENUS.register("cinema_projector",
            () -> IMenuTypeExtension.create((id, inventory, data) -> new CinemaProjectorMenu(id, inventory, data.readBlockPos())));

    /**
     * persistent saves the component with the item stack through CODEC; networkSynchronized sends
     * it to clients through STREAM_CODEC.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CinemaRemoteData>> CINEMA_REMOTE_DATA =
            DATA_COMPONENTS.register("cinema_remote", () -> DataComponentType.<CinemaRemoteData>builder()
                    .persistent(CinemaRemoteData.CODEC).networkSynchronized(CinemaRemoteData.STREAM_CODEC).build());
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Ae2CpuMonitorItem.Ae2MonitorData>> AE2_MONITOR_DATA =
            DATA_COMPONENTS.register("ae2_monitor", () -> DataComponentType.<Ae2CpuMonitorItem.Ae2MonitorData>builder()
                    .persistent(Ae2CpuMonitorItem.Ae2MonitorData.CODEC)
                    .networkSynchronized(Ae2CpuMonitorItem.Ae2MonitorData.STREAM_CODEC).build());

    /**
     * NeoForge supplies the mod bus and container. A register that is not attached to the bus here
     * never registers its entries, and its holders cannot be resolved.
     */
    public McDisplaysMod(IEventBus modBus, ModContainer container) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITY_TYPES.register(modBus);
        MENUS.register(modBus);
        DATA_COMPONENTS.register(modBus);
        // Channel version "1"; the projector payload only travels from client to server, where
        // UpdateCinemaProjectorPayload.handle receives it.
        modBus.addListener(RegisterPayloadHandlersEvent.class, event -> event.registrar("1")
                .playToServer(UpdateCinemaProjectorPayload.TYPE, UpdateCinemaProjectorPayload.STREAM_CODEC,
                        UpdateCinemaProjectorPayload::handle));
        // Common, since the blocked media hosts are read on the client too.
        container.registerConfig(ModConfig.Type.COMMON, McDisplaysConfig.SPEC);
    }
}
