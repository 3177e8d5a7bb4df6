// Stand-in for the host's API (Minecraft): a block entity holding 27 item slots (chest, barrel).
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    private final ItemStack[] items = new ItemStack[27];

    protected BaseContainerBlockEntity(BlockPos pos) {
        super(pos);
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
        // Stores the stack as given, without Minecraft's trim to the stack limit or marking the
        // container changed.
        items[slot] = stack;
    }
}
