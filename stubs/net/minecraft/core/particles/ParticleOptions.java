// Stand-in for Minecraft's ParticleOptions (not the game): a particle to show.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
