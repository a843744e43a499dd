// Stand-in for the game and its loader (Minecraft 1.21.1 with NeoForge 21.1): it does the host's part for one mod, no more.
package standin;

import com.mojang.blaze3d.vertex.PoseStack;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Loads the mod named in {@code META-INF/neoforge.mods.toml} as a client with its integrated server: constructs its
 * {@code @Mod} class with a mod bus and container, subscribes its {@code @EventBusSubscriber} classes, posts
 * registration, payload registration, config loading and the client setup events, and then runs one world (overworld
 * and nether) with one player whose client watches the overworld. One host per JVM, as one game per process.
 */
public final class Host {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static Host instance;

    public final String modId;
    public final boolean ae2Loaded;
    public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    public final ModContainer container;
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level;
    public final ServerPlayer player;
    public final Minecraft client = Minecraft.getInstance();
    public final ClientLevel clientLevel;
    public final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> rendererProviders = new LinkedHashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new LinkedHashMap<>();

    private Host(boolean ae2Loaded) throws ReflectiveOperationException, IOException, URISyntaxException {
        URL toml = Host.class.getResource("/META-INF/neoforge.mods.toml");
        if (toml == null) {
            throw new IllegalStateException("No META-INF/neoforge.mods.toml on the class path");
        }
        Matcher id = MOD_ID.matcher(Files.readString(Paths.get(toml.toURI())));
        if (!id.find()) {
            throw new IllegalStateException("neoforge.mods.toml names no modId");
        }
        this.modId = id.group(1);
        this.ae2Loaded = ae2Loaded;
        ModList.setLoaded(ae2Loaded ? Set.of(modId, "ae2") : Set.of(modId));
        this.container = new ModContainer(modId, modBus);
        List<Class<?>> classes = modClasses(toml);
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                // Uses only a public constructor taking exactly an IEventBus then a ModContainer;
                // the loader also accepts other injectable parameter lists, such as ones with a
                // Dist, so such a mod fails here with NoSuchMethodException, wrapped by start.
                type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
            }
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId) && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                subscribe(type);
            }
        }
        modBus.post(new RegisterEvent(Registries.BLOCK, BuiltInRegistries.BLOCK));
        modBus.post(new RegisterEvent(Registries.ITEM, BuiltInRegistries.ITEM));
        for (Registry<?> registry : BuiltInRegistries.all()) {
            if (registry != BuiltInRegistries.BLOCK && registry != BuiltInRegistries.ITEM) {
                modBus.post(new RegisterEvent(registry.key(), registry));
            }
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        for (ModConfig config : container.getConfigs()) {
            ((ModConfigSpec) config.getSpec()).acceptConfig(config);
        }
        Language.getInstance().load(modId);

        this.level = server.createLevel(Level.OVERWORLD);
        server.createLevel(Level.NETHER);
        this.player = new ServerPlayer(level);
        this.clientLevel = new ClientLevel(Level.OVERWORLD);
        level.setWatcher(clientLevel);
        client.level = clientLevel;
        client.player = new LocalPlayer(clientLevel);

        modBus.post(new EntityRenderersEvent.RegisterRenderers(rendererProviders));
        modBus.post(new RegisterMenuScreensEvent());
        BlockEntityRendererProvider.Context context = new BlockEntityRendererProvider.Context(client.font);
        rendererProviders.forEach((type, provider) -> renderers.put(type, provider.create(context)));
    }

    /** Starts the game with the mod (and AE2 when asked), or returns the game this JVM already runs. */
    public static synchronized Host start(boolean withAe2) {
        if (instance == null) {
            try {
                instance = new Host(withAe2);
            } catch (ReflectiveOperationException | IOException | URISyntaxException e) {
                throw new IllegalStateException("The mod could not be loaded", e);
            }
        } else if (instance.ae2Loaded != withAe2) {
            throw new IllegalStateException("This JVM's game was started with ae2 " + (instance.ae2Loaded ? "" : "not ") + "loaded");
        }
        return instance;
    }

    public static Host get() {
        if (instance == null) {
            throw new IllegalStateException("The game has not been started");
        }
        return instance;
    }

    /** One game tick: the server's levels, then the client's tick events around its level. */
    public void tick() {
        server.getAllLevels().forEach(Level::tick);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (client.level != null) {
            client.level.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** The player uses the item in its main hand on a block, as the server's game mode handles the click. */
    public InteractionResult useItemOn(BlockPos pos, Direction face) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        BlockState state = player.level().getBlockState(pos);
        // Only the main hand decides whether sneaking skips the block; the game's server-side
        // handling also skips it when only the off hand holds an item.
        if (!(player.isSecondaryUseActive() && !stack.isEmpty())) {
            ItemInteractionResult result = state.useItemOn(stack, player.level(), player, InteractionHand.MAIN_HAND, hit);
            // Any consuming block result becomes CONSUME here, where the game returns that
            // result's own interaction result, so a SUCCESS stays SUCCESS.
            if (result.consumesAction()) { return InteractionResult.CONSUME; }
            if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
                InteractionResult used = state.useWithoutItem(player.level(), player, hit);
                if (used.consumesAction()) { return used; }
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    /** Draws the client's block entity at the position with its registered renderer, as one frame would. */
    @SuppressWarnings("unchecked")
    public Recorder render(BlockPos pos) {
        Recorder recorder = new Recorder();
        BlockEntity blockEntity = clientLevel.getBlockEntity(pos);
        BlockEntityRenderer<?> renderer = blockEntity == null ? null : renderers.get(blockEntity.getType());
        // Draws with partial tick 0, a fixed packed light and no overlay, not the light and timing
        // of a real frame.
        if (renderer != null) {
            ((BlockEntityRenderer<BlockEntity>) renderer).render(blockEntity, 0f, new PoseStack(), recorder, 0xF000F0, 0);
        }
        return recorder;
    }

    /** Unloads a level: the unload event, and a client level stops being the client's. */
    public void unload(Level unloaded) {
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(unloaded));
        if (unloaded == client.level) { client.level = null; }
    }

    public void logOut() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(client.player));
    }

    /** The start: runs the game with the mod (with {@code --ae2}, with AE2 too) and prints what the mod registered. */
    public static void main(String[] args) {
        Host host = start(List.of(args).contains("--ae2"));
        System.out.println("Started " + host.modId + (host.ae2Loaded ? " with ae2" : " without ae2"));
        for (Registry<?> registry : BuiltInRegistries.all()) {
            for (ResourceLocation name : registry.keySet()) {
                if (name.getNamespace().equals(host.modId)) {
                    System.out.println(registry.key().location().getPath() + ": " + name);
                }
            }
        }
        PayloadRegistrar.toServer().keySet().forEach(name -> System.out.println("payload to server: " + name));
        host.renderers.forEach((type, renderer) -> System.out.println("block entity renderer: "
                + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type) + " -> " + renderer.getClass().getName()));
        MenuScreens.registered().keySet().forEach(type -> System.out.println("menu screen for: " + BuiltInRegistries.MENU.getKey(type)));
        host.tick();
        host.unload(host.clientLevel);
        System.out.println("Ticked once and unloaded the client level.");
    }

    private void subscribe(Class<?> type) {
        for (Method method : type.getDeclaredMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 1) {
                @SuppressWarnings("unchecked")
                Class<Event> eventType = (Class<Event>) method.getParameterTypes()[0];
                // The bus comes from the event's type and the annotation's bus setting is ignored,
                // where NeoForge registers the class on the bus the annotation names.
                IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
                method.setAccessible(true);
                // Every listener gets normal priority and never receives cancelled events,
                // whatever its @SubscribeEvent asks; NeoForge honours the annotation's priority
                // and receiveCanceled.
                bus.addListener(EventPriority.NORMAL, false, eventType, event -> {
                    try {
                        method.invoke(null, event);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Listener " + method + " failed", e);
                    }
                });
            }
        }
    }

    /** The classes beside the mods.toml, in the folder that holds it (the build's output). */
    private static List<Class<?>> modClasses(URL toml) throws IOException, URISyntaxException, ClassNotFoundException {
        Path root = Paths.get(toml.toURI()).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                // Nested classes, whose names hold a dollar sign, are never loaded, so a nested
                // @Mod or @EventBusSubscriber class is missed, unlike the loader's scan, which
                // covers them.
                if (name.endsWith(".class") && !name.contains("$")) {
                    classes.add(Class.forName(name.substring(0, name.length() - 6), false, Host.class.getClassLoader()));
                }
            }
        }
        return classes;
    }

}
