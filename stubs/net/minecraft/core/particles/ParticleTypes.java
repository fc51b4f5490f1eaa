// Stand-in for Minecraft's ParticleTypes (not the game): the particles the mod shows.
package net.minecraft.core.particles;

/**
 * Each field is a plain object holding only its id, where Minecraft registers its particle types
 * in the game registry.
 */
public class ParticleTypes {
    public static final SimpleParticleType f_123746_ = new SimpleParticleType("minecraft:soul");
    public static final SimpleParticleType f_123747_ = new SimpleParticleType("minecraft:flash");
    public static final SimpleParticleType f_123750_ = new SimpleParticleType("minecraft:heart");
    public static final SimpleParticleType f_123760_ = new SimpleParticleType("minecraft:portal");
    public static final SimpleParticleType f_123766_ = new SimpleParticleType("minecraft:sweep_attack");
    public static final SimpleParticleType f_123767_ = new SimpleParticleType("minecraft:totem_of_undying");
    public static final SimpleParticleType f_123796_ = new SimpleParticleType("minecraft:cloud");
    public static final SimpleParticleType f_123797_ = new SimpleParticleType("minecraft:crit");
    public static final SimpleParticleType f_123799_ = new SimpleParticleType("minecraft:dragon_breath");
    public static final SimpleParticleType f_123813_ = new SimpleParticleType("minecraft:explosion");
    public static final SimpleParticleType f_175821_ = new SimpleParticleType("minecraft:snowflake");
}
