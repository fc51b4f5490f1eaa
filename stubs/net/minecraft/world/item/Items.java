// Stand-in for Minecraft's Items (not the game): the vanilla items registered here.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public class Items {
    public static final Item AIR = new Item(0);
    /**
     * Unlike the game's sword and axe constructors, these take no attack speed.
     */
    public static final Item IRON_SWORD = new SwordItem(Tiers.IRON, 3);
    public static final Item DIAMOND_SWORD = new SwordItem(Tiers.DIAMOND, 3);
    public static final Item IRON_AXE = new AxeItem(Tiers.IRON, 6.0f);
    public static final Item TRIDENT = new TridentItem();
    public static final Item IRON_HELMET = new ArmorItem(EquipmentSlot.HEAD, 2, 165);
    public static final Item IRON_CHESTPLATE = new ArmorItem(EquipmentSlot.CHEST, 6, 240);
    public static final Item IRON_LEGGINGS = new ArmorItem(EquipmentSlot.LEGS, 5, 225);
    public static final Item IRON_BOOTS = new ArmorItem(EquipmentSlot.FEET, 2, 195);
    public static final Item DIAMOND_HELMET = new ArmorItem(EquipmentSlot.HEAD, 3, 363);
    public static final Item DIAMOND_CHESTPLATE = new ArmorItem(EquipmentSlot.CHEST, 8, 528);
    public static final Item DIAMOND_LEGGINGS = new ArmorItem(EquipmentSlot.LEGS, 6, 495);
    public static final Item DIAMOND_BOOTS = new ArmorItem(EquipmentSlot.FEET, 3, 429);
    public static final Item STICK = new Item(0);
    public static final Item BONE = new Item(0);
}
