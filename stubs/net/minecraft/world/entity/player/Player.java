// Stand-in for Minecraft's Player (not the game): a named living entity with an inventory and console messages.
package net.minecraft.world.entity.player;

import javax.annotation.Nullable;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory();

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    @Override
    public String m_6302_() {
        return name;
    }

    @Override
    public void m_213846_(Component message) {
        // Messages are printed to the console here instead of being sent to the player's client.
        Main.print("[" + name + "] " + message.getString());
    }

    public void m_5661_(Component message, boolean actionBar) {
        Main.print("[" + name + (actionBar ? " actionbar] " : "] ") + message.getString());
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.m_20749_());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.m_20749_(), stack);
        }
    }

    @Override
    public Iterable<ItemStack> m_6168_() {
        return inventory.f_35975_;
    }

    public boolean m_36356_(ItemStack stack) {
        return inventory.m_36054_(stack);
    }

    /** drop: throws the stack into the world from about eye height. */
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        // Unlike the game, the dropped item gets no throw velocity, pickup delay or thrower.
        if (stack.m_41619_() || level.m_5776_()) return null;
        ItemEntity item = new ItemEntity(level, m_20185_(), m_20186_() + 1.32, m_20189_(), stack);
        level.m_7967_(item);
        return item;
    }

    public CommandSourceStack m_20203_() {
        int permission = this instanceof ServerPlayer serverPlayer ? serverPlayer.permissionLevel : 0;
        ServerLevel serverLevel = level instanceof ServerLevel sl ? sl : null;
        return new CommandSourceStack(m_20194_(), serverLevel, m_20182_(), this, permission, name);
    }

    /** PlayerTickEvent START, the living tick, then PlayerTickEvent END. */
    @Override
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
}
