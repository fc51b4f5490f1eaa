// Stand-in for Forge's FMLCommonSetupEvent (not the game): common setup on the MOD bus.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // Setup runs on the one main thread here, so the work runs at once.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
