// Stand-in for the host's API (Minecraft): a block state (one per block here).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_60713_(Block block) {
        return this.block == block;
    }

    public boolean m_60795_() {
        return block == Blocks.f_50016_;
    }

    /** Destroy speed: 0 for air, 1.5 for everything else (nothing is unbreakable here). */
    public float m_60800_(LevelAccessor level, BlockPos pos) {
        return m_60795_() ? 0.0f : 1.5f;
    }

    /** Air and water can be replaced by placing a block. */
    public boolean m_247087_() {
        return block == Blocks.f_50016_ || block == Blocks.f_49990_;
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
