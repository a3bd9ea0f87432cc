// Stand-in for the host class net.neoforged.neoforge.network.handling.IPayloadContext.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sending player on the server side, the client's own player on the client side. */
    Player player();

    /** Handlers already run on the host's one thread, so the work runs right away. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
