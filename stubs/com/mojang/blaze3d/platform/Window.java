// Stand-in for Minecraft's Window (not the game): a fixed-size window with a fake handle.
package com.mojang.blaze3d.platform;

public class Window {
    private final int guiWidth;
    private final int guiHeight;
    private final long handle;

    public Window(int guiWidth, int guiHeight, long handle) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        this.handle = handle;
    }

    public long m_85439_() {
        return handle;
    }

    public int m_85445_() {
        return guiWidth;
    }

    public int m_85446_() {
        return guiHeight;
    }
}
