// Stand-in for the host class net.neoforged.fml.event.lifecycle.FMLClientSetupEvent.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

public class FMLClientSetupEvent extends net.neoforged.bus.api.Event {
    public FMLClientSetupEvent() {}

    /** Setup runs on the host's one thread, so the work runs right away. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
