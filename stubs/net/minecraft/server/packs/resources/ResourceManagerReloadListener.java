// Stand-in for Minecraft's ResourceManagerReloadListener (not the game): a reload listener that just reads the manager.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void m_6213_(ResourceManager resourceManager);

    @Override
    default void reloadNow(ResourceManager resourceManager) {
        m_6213_(resourceManager);
    }
}
