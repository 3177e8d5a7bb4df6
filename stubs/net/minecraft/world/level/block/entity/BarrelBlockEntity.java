// Stand-in for the host's API (Minecraft): the barrel's 27 item slots.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public class BarrelBlockEntity extends BaseContainerBlockEntity {
    public BarrelBlockEntity(BlockPos pos) {
        super(pos);
    }
}
