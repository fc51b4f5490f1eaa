// Stand-in for Minecraft's Camera (not the game): sits at the player's eyes, unrotated.
package net.minecraft.client;

import org.joml.Quaternionf;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    // Eye height of a standing player.
    private static final double EYE_HEIGHT = 1.62;

    private Vec3 position = new Vec3(0.0, 0.0, 0.0);
    private final Quaternionf rotation = new Quaternionf();

    public void setup(Entity entity) {
        position = new Vec3(entity.m_20185_(), entity.m_20186_() + EYE_HEIGHT, entity.m_20189_());
    }

    public Vec3 m_90583_() {
        return position;
    }

    public Quaternionf m_253121_() {
        return rotation;
    }
}
