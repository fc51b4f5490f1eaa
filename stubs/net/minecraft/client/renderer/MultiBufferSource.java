// Stand-in for Minecraft's MultiBufferSource (not the game): target of batched draws; nothing is drawn.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {
        public void m_109911_() {
            // No GPU buffers exist in the stand-in, so there is nothing to flush.
        }
    }
}
