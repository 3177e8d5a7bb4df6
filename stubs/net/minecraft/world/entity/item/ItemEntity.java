// Stand-in for the host's API (Minecraft): an item stack lying on the ground.
package net.minecraft.world.entity.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * An entity at a given position that holds one item stack.
 */
public class ItemEntity extends Entity {
    private static final EntityType<ItemEntity> TYPE = new EntityType<>(new ResourceLocation("item"));

    private final ItemStack stack;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(TYPE, level);
        this.stack = stack;
        setPos(x, y, z);
    }

    @Override
    public String toString() {
        return stack.m_41613_() + " " + stack.m_41720_().getId();
    }
}
