// Stand-in for Minecraft's LevelData (not the game): the world's spawn point.
package net.minecraft.world.level.storage;

public interface LevelData {
    int m_6789_();

    int m_6527_();

    int m_6526_();
}
