// Stand-in for the host's API (Minecraft): a set of item slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int m_6643_();

    /** The live stack in a slot (the empty stack if none). */
    ItemStack m_8020_(int slot);

    /** Puts the stack in a slot. */
    void m_6836_(int slot, ItemStack stack);
}
