// Stand-in for Forge's DistExecutor (not the game): this one process is both client and server.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

public class DistExecutor {
    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        // Client and dedicated-server code both live in this process, so every side runs.
        toRun.get().run();
    }
}
