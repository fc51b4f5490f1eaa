// Stand-in for Minecraft's Inventory (not the game): a player's 36 item, 4 armour and 1 offhand slots.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    public int f_35977_;
    public int m_6643_() {
        return f_35974_.size() + f_35975_.size() + f_35976_.size();
    }

    public ItemStack m_8020_(int index) {
        if (index < f_35974_.size()) return f_35974_.get(index);
        index -= f_35974_.size();
        if (index < f_35975_.size()) return f_35975_.get(index);
        index -= f_35975_.size();
        return index < f_35976_.size() ? f_35976_.get(index) : ItemStack.f_41583_;
    }

    public ItemStack m_36056_() {
        return f_35974_.get(f_35977_);
    }

    /** add: merges into matching stacks, then fills the first empty slots; the given stack is left with what did not fit. */
    public boolean m_36054_(ItemStack stack) {
        // Unlike the game, which first tops up the selected hotbar slot and the offhand, merging
        // here only scans the 36 item slots in order.
        if (stack.m_41619_()) return false;
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack slot = f_35974_.get(i);
            if (!slot.m_41619_() && ItemStack.m_41656_(slot, stack)) {
                int moved = Math.min(stack.m_41613_(), slot.m_41741_() - slot.m_41613_());
                if (moved > 0) {
                    slot.m_41764_(slot.m_41613_() + moved);
                    stack.m_41764_(stack.m_41613_() - moved);
                }
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                int moved = Math.min(stack.m_41613_(), stack.m_41741_());
                ItemStack placed = stack.m_41777_();
                placed.m_41764_(moved);
                f_35974_.set(i, placed);
                stack.m_41764_(stack.m_41613_() - moved);
            }
        }
        return stack.m_41619_();
    }
}
