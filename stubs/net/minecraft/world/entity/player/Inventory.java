// Stand-in for the host's API (Minecraft): a player's 36 item slots.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.Objects;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    private static final int MAX_STACK = 64;

    private final ItemStack[] items = new ItemStack[36];

    public Inventory() {
        Arrays.fill(items, ItemStack.f_41583_);
    }

    @Override
    public int m_6643_() {
        return items.length;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return items[slot];
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    /** Marks the inventory changed (nothing to do here). */
    public void m_6596_() {
    }

    /**
     * Adds the stack: first onto stacks of the same item and tag (up to 64 each), then into empty
     * slots, in slot order. The given stack shrinks by what was added; true if all of it fitted.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (ItemStack s : items) {
            if (stack.m_41619_()) break;
            if (!s.m_41619_() && s.m_41720_() == stack.m_41720_() && Objects.equals(s.m_41783_(), stack.m_41783_())) {
                int moved = Math.min(stack.m_41613_(), MAX_STACK - s.m_41613_());
                if (moved > 0) {
                    s.setCount(s.m_41613_() + moved);
                    stack.m_41774_(moved);
                }
            }
        }
        for (int i = 0; i < items.length && !stack.m_41619_(); i++) {
            if (items[i].m_41619_()) {
                ItemStack put = stack.copy();
                int moved = Math.min(stack.m_41613_(), MAX_STACK);
                put.setCount(moved);
                items[i] = put;
                stack.m_41774_(moved);
            }
        }
        return stack.m_41619_();
    }
}
