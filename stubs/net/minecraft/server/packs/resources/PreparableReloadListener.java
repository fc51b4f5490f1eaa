// Stand-in for Minecraft's PreparableReloadListener (not the game): something rebuilt when data packs reload.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Stand-in: prepares and applies at once, on the calling thread. */
    void reloadNow(ResourceManager resourceManager);
}
