// Stand-in for the host.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {

    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers;

        /** Stand-in: the loader passes the map it creates renderers from. */
        public RegisterRenderers(Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers) {
            this.providers = providers;
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> blockEntityType,
                                                                         BlockEntityRendererProvider<T> blockEntityRendererProvider) {
            // Stores the provider in the passed map, where the game hands it to
            // BlockEntityRenderers.register.
            providers.put(blockEntityType, blockEntityRendererProvider);
        }
    }
}
