// Stand-in for the host's API (Minecraft): a block kind with one state and an item form.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    /** Every block made, by id (Blocks.byId reads it). */
    static final Map<ResourceLocation, Block> BY_ID = new HashMap<>();

    private final ResourceLocation id;
    private final ResourceLocation itemId;
    private final BlockState defaultState = new BlockState(this);

    /** A block with this id whose item form is the item itemId (null: none, so air). */
    public Block(String id, String itemId) {
        this.id = new ResourceLocation(id);
        this.itemId = itemId == null ? null : new ResourceLocation(itemId);
        BY_ID.putIfAbsent(this.id, this);
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    /** The item form; air if the block has none. */
    public Item m_5456_() {
        Item item = itemId == null ? null : BuiltInRegistries.f_257033_.get(itemId);
        return item == null ? Items.f_41852_ : item;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
