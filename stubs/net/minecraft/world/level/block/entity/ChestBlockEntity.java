// Stand-in for the host's API (Minecraft): the chest's 27 item slots.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public class ChestBlockEntity extends BaseContainerBlockEntity {
    public ChestBlockEntity(BlockPos pos) {
        super(pos);
    }
}
