// Stand-in for Forge's ForgeRegistries (not the game): the item, entity type and attribute registries with the few vanilla entries used here.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>(mc("air"));
    /**
     * With no default key, unknown ids give null here; Forge's entity type registry falls back to
     * minecraft:pig.
     */
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>(null);
    public static final IForgeRegistry<Attribute> ATTRIBUTES = new ForgeRegistry<>(null);

    static {
        // Only these vanilla entries exist here; under Forge every vanilla item, entity type and
        // attribute is registered.
        ITEMS.register(mc("air"), Items.AIR);
        ITEMS.register(mc("iron_sword"), Items.IRON_SWORD);
        ITEMS.register(mc("diamond_sword"), Items.DIAMOND_SWORD);
        ITEMS.register(mc("iron_axe"), Items.IRON_AXE);
        ITEMS.register(mc("trident"), Items.TRIDENT);
        ITEMS.register(mc("iron_helmet"), Items.IRON_HELMET);
        ITEMS.register(mc("iron_chestplate"), Items.IRON_CHESTPLATE);
        ITEMS.register(mc("iron_leggings"), Items.IRON_LEGGINGS);
        ITEMS.register(mc("iron_boots"), Items.IRON_BOOTS);
        ITEMS.register(mc("diamond_helmet"), Items.DIAMOND_HELMET);
        ITEMS.register(mc("diamond_chestplate"), Items.DIAMOND_CHESTPLATE);
        ITEMS.register(mc("diamond_leggings"), Items.DIAMOND_LEGGINGS);
        ITEMS.register(mc("diamond_boots"), Items.DIAMOND_BOOTS);
        ITEMS.register(mc("stick"), Items.STICK);
        ITEMS.register(mc("bone"), Items.BONE);

        for (EntityType<?> type : new EntityType<?>[] {EntityType.PLAYER, EntityType.ZOMBIE, EntityType.SKELETON,
                EntityType.ITEM, EntityType.EXPERIENCE_ORB}) {
            ENTITY_TYPES.register(mc(type.id()), type);
        }

        ATTRIBUTES.register(mc("generic.max_health"), Attributes.f_22276_);
        ATTRIBUTES.register(mc("generic.movement_speed"), Attributes.f_22279_);
        ATTRIBUTES.register(mc("generic.attack_damage"), Attributes.f_22281_);
        ATTRIBUTES.register(mc("generic.armor"), Attributes.f_22284_);
    }

    private static ResourceLocation mc(String path) {
        return new ResourceLocation("minecraft", path);
    }
}
