// Stand-in for Minecraft's MobEffects (not the game): the status effects used here.
package net.minecraft.world.effect;

public class MobEffects {
    public static final MobEffect f_19596_ = effect("speed");
    public static final MobEffect f_19597_ = effect("slowness");
    public static final MobEffect f_19604_ = effect("nausea");
    public static final MobEffect f_19605_ = effect("regeneration");
    public static final MobEffect f_19606_ = effect("resistance");
    public static final MobEffect f_19610_ = effect("blindness");
    public static final MobEffect f_19615_ = effect("wither");
    public static final MobEffect f_19620_ = effect("levitation");
    public static final MobEffect f_216964_ = effect("darkness");

    /**
     * Gives only a description id; Minecraft's effects also have a category and a colour.
     */
    private static MobEffect effect(String name) {
        return new MobEffect("effect.minecraft." + name);
    }
}
