// Stand-in for Minecraft's Explosion (not the game): where and how strong an explosion was (nothing is destroyed).
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;

public class Explosion {
    @Nullable private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;

    public Explosion(@Nullable Entity source, double x, double y, double z, float radius) {
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
    }

    @Override
    public String toString() {
        return "Explosion[source=" + source + ", x=" + x + ", y=" + y + ", z=" + z + ", radius=" + radius + "]";
    }
}
