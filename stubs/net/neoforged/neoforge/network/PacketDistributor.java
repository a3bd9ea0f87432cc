// Stand-in for the host class net.neoforged.neoforge.network.PacketDistributor.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * In-process "network": a sent payload is written with its registered StreamCodec, read back from the
 * bytes, and handed to its registered handler on the receiving side (client and server share one JVM).
 */
public final class PacketDistributor {
    /** Client to server: the receiving side is the server's copy of the client player (the same object here). */
    public static void sendToServer(CustomPacketPayload payload) {
        Player player = Minecraft.getInstance().player;
        if (player == null) throw new IllegalStateException("sendToServer without a client player");
        deliver(payload, player, true);
    }

    /** Server to one client: the receiving side is that client's own player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Player local = Minecraft.getInstance().player;
        deliver(payload, local != null ? local : player, false);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(CustomPacketPayload payload, Player receiver, boolean toServer) {
        PayloadRegistrar.Registration reg = PayloadRegistrar.lookup(payload.type());
        if (reg == null || (toServer ? !reg.toServer() : !reg.toClient())) {
            throw new IllegalStateException("payload " + payload.type() + " is not registered to go to the " + (toServer ? "server" : "client"));
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), receiver.registryAccess());
        StreamCodec codec = reg.codec();
        codec.encode(buf, payload);
        CustomPacketPayload copy = (CustomPacketPayload) codec.decode(buf);
        if (buf.readableBytes() > 0) throw new IllegalStateException("payload " + payload.type() + " left " + buf.readableBytes() + " unread bytes");
        // The one player object serves both sides: on the client it shows the client's copy of the open menu.
        var serverMenu = receiver.containerMenu;
        var clientMenu = !toServer && receiver instanceof ServerPlayer sp ? sp.getClientMenu() : null;
        if (clientMenu != null) receiver.containerMenu = clientMenu;
        try {
            reg.handler().handle(copy, new Context(receiver));
        } finally {
            if (clientMenu != null && receiver.containerMenu == clientMenu) receiver.containerMenu = serverMenu;
        }
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
