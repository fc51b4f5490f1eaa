// Stand-in for Minecraft's BossEvent (not the game): a boss bar's name, colour, overlay, progress and flags.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    protected Component name;
    protected float progress = 1.0f;
    protected BossBarColor color;
    protected BossBarOverlay overlay;
    protected boolean darkenScreen;
    protected boolean playBossMusic;
    protected boolean createWorldFog;

    /**
     * No UUID is taken. Minecraft's constructor also takes the bar's UUID as its first argument.
     */
    protected BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public void m_6456_(Component name) {
        this.name = name;
    }

    public void m_142711_(float progress) {
        this.progress = progress;
    }

    public BossEvent m_7003_(boolean value) {
        darkenScreen = value;
        return this;
    }

    public BossEvent m_7005_(boolean value) {
        playBossMusic = value;
        return this;
    }

    public BossEvent m_7006_(boolean value) {
        createWorldFog = value;
        return this;
    }

    public enum BossBarColor {
        PINK,
        BLUE,
        RED,
        GREEN,
        YELLOW,
        PURPLE,
        WHITE
    }

    public enum BossBarOverlay {
        PROGRESS,
        NOTCHED_6,
        NOTCHED_10,
        NOTCHED_12,
        NOTCHED_20
    }
}
