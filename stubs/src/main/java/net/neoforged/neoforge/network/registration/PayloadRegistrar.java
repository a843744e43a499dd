// Stand-in for the host.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /** Stand-in only: the payloads a server accepts, by id, with their codec and handler. */
    public record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                              IPayloadHandler<T> handler) {
    }

    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new LinkedHashMap<>();
    /**
     * The version is dropped; NeoForge keeps it with each payload registered through this
     * registrar for connection negotiation.
     */
    public PayloadRegistrar(String version) {
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
                                                                         StreamCodec<? super RegistryFriendlyByteBuf, T> reader,
                                                                         IPayloadHandler<T> handler) {
        if (TO_SERVER.putIfAbsent(type.id(), new Registration<>(reader, handler)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
        }
        return this;
    }

    public static Map<ResourceLocation, Registration<?>> toServer() { return TO_SERVER; }
}
