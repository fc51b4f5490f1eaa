// Stand-in for Minecraft's DamageTypes (not the game): keys of the damage types used here.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DamageTypes {
    static final Map<ResourceKey<DamageType>, DamageType> TYPES = new HashMap<>();

    public static final ResourceKey<DamageType> f_268515_ = register("magic", "magic");
    public static final ResourceKey<DamageType> f_268493_ = register("indirect_magic", "indirectMagic");
    public static final ResourceKey<DamageType> f_268565_ = register("wither", "wither");
    public static final ResourceKey<DamageType> f_268631_ = register("sonic_boom", "sonic_boom");
    public static final ResourceKey<DamageType> f_268468_ = register("dragon_breath", "dragonBreath");
    public static final ResourceKey<DamageType> f_268546_ = register("wither_skull", "witherSkull");
    public static final ResourceKey<DamageType> IN_FIRE = register("in_fire", "inFire");
    public static final ResourceKey<DamageType> FREEZE = register("freeze", "freeze");
    public static final ResourceKey<DamageType> MOB_ATTACK = register("mob_attack", "mob");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = register("player_attack", "player");
    public static final ResourceKey<DamageType> THORNS = register("thorns", "thorns");

    /**
     * Records each type in a static map under its key. In Minecraft these keys only name entries
     * of the damage type registry, and the registry holds the types.
     */
    private static ResourceKey<DamageType> register(String path, String msgId) {
        ResourceKey<DamageType> key = ResourceKey.create(new ResourceLocation("minecraft", "damage_type"),
                new ResourceLocation("minecraft", path));
        TYPES.put(key, new DamageType(msgId));
        return key;
    }
}
