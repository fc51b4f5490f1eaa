// Stand-in for Minecraft's DamageSources (not the game): factory of the damage sources used here.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /**
     * Builds a new source on every call. Minecraft reuses single instances of sources without
     * entities, such as magic, in-fire and freeze.
     */
    private DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(key, direct, causing);
    }

    public DamageSource m_269425_() {
        return source(DamageTypes.f_268515_, null, null);
    }

    public DamageSource m_269333_(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob, mob);
    }

    public DamageSource m_269075_(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player, player);
    }

    public DamageSource m_269374_(Entity entity) {
        return source(DamageTypes.THORNS, entity, entity);
    }

    public DamageSource m_269387_() {
        return source(DamageTypes.IN_FIRE, null, null);
    }

    public DamageSource m_269109_() {
        return source(DamageTypes.FREEZE, null, null);
    }
}
