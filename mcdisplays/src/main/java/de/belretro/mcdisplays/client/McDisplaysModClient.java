package de.belretro.mcdisplays.client;

import de.belretro.mcdisplays.McDisplaysMod;
import de.belretro.mcdisplays.client.video.ClientVideoManager;
import de.belretro.mcdisplays.markdown.TextMetrics;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

/** Client-side entry point: renderers, menu screens, video lifecycle. */
@EventBusSubscriber(modid = "mcdisplays", value = Dist.CLIENT)
public final class McDisplaysModClient {

    /**
     * Guards registerGameEvents; set before the listeners are added and never reset.
     */
    private static boolean gameEventsRegistered = false;

    private McDisplaysModClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Install the client text metrics so the renderer and screen measure
        // text with the live client fonts.
        TextMetrics.Holder.install(ClientTextMetrics.INSTANCE);
        event.registerBlockEntityRenderer(McDisplaysMod.DISPLAY_PANEL_BLOCK_ENTITY.get(),
                DisplayPanelBlockEntityRenderer::new);
        // Game-bus listeners are added here rather than as annotated handlers, so they are tied to
        // client renderer setup.
        registerGameEvents();
    }

    @SubscribeEvent
    public static void registerMenuScreens(RegisterMenuScreensEvent event) {
        event.register(McDisplaysMod.DISPLAY_PANEL_MENU.get(),
                DisplayPanelScreen::new);
        event.register(McDisplaysMod.CINEMA_PROJECTOR_MENU.get(),
                CinemaProjectorScreen::new);
    }

    /**
     * Synchronized with the flag check so the listeners are added at most once, even if renderer
     * registration fires again; a second registration would tick video twice per client tick.
     */
    private static synchronized void registerGameEvents() {
        if (gameEventsRegistered) {
            return;
        }
        gameEventsRegistered = true;
        // Video playback is advanced once per client tick.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> ClientVideoManager.tickClient());
        // Release all video resources when the client world unloads or the player logs out.
        NeoForge.EVENT_BUS.addListener(LevelEvent.Unload.class, event -> {
            // Level unload also fires for server levels in single player; only the client level
            // should drop video resources.
            if (event.getLevel().isClientSide()) {
                ClientVideoManager.releaseAll();
            }
        });
        // Logout releases too, since leaving a server may not unload the client level first.
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class,
                event -> ClientVideoManager.releaseAll());
    }
}
