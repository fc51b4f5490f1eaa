// Stand-in for Minecraft's ItemEntity (not the game): an item stack lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(EntityType.ITEM, level);
        m_6034_(x, y, z);
        this.item = stack;
        gatherCapabilities();
    }

    public ItemStack m_32055_() {
        return item;
    }

    @Override
    public Component m_7755_() {
        // Unlike the game, a custom name does not take precedence over the item's translated name.
        return item.m_41619_() ? super.m_7755_() : Component.m_237115_(item.m_41720_().m_5524_());
    }
}
