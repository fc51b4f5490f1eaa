// Stand-in for Minecraft's ExperienceOrb (not the game): an orb holding experience points.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        super(EntityType.EXPERIENCE_ORB, level);
        m_6034_(x, y, z);
        this.value = value;
        gatherCapabilities();
    }

    public int m_20801_() {
        return value;
    }

    /** award: drops the amount as one orb at the position (the stand-in does not split it). */
    public static void m_147082_(ServerLevel level, Vec3 pos, int amount) {
        if (amount > 0) level.m_7967_(new ExperienceOrb(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, amount));
    }
}
