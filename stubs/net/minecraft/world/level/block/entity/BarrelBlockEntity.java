// Stand-in for the host's API (Minecraft): the barrel's 27 item slots.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class BarrelBlockEntity extends BlockEntity implements Container {
    private final ItemStack[] items = new ItemStack[27];

    public BarrelBlockEntity(BlockPos pos) {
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

    public void m_6836_(int slot, ItemStack stack) {
        items[slot] = stack;
    }
}
