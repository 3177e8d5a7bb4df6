// Stand-in for the host's API (Minecraft): the block constants the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;

/**
 * Each constant is built here with its item id and goes into Block's id map, not into a registry
 * as in Minecraft.
 */
public class Blocks {
    public static final Block f_50016_ = new Block("air", "air");
    public static final Block f_49990_ = new Block("water", null);
    public static final Block f_50087_ = new Block("chest", "chest");
    public static final Block f_50618_ = new Block("barrel", "barrel");
    public static final Block f_50705_ = new Block("oak_planks", "oak_planks");
    public static final Block f_49999_ = new Block("oak_log", "oak_log");
    public static final Block f_50652_ = new Block("cobblestone", "cobblestone");
    public static final Block f_50222_ = new Block("stone_bricks", "stone_bricks");
    public static final Block f_50411_ = new Block("stone_brick_slab", "stone_brick_slab");
    public static final Block f_50132_ = new Block("oak_fence", "oak_fence");
    public static final Block f_50154_ = new Block("oak_door", "oak_door");
    public static final Block f_50166_ = new Block("iron_door", "iron_door");
    public static final Block f_50185_ = new Block("glass_pane", "glass_pane");
    public static final Block f_50091_ = new Block("crafting_table", "crafting_table");
    public static final Block f_50081_ = new Block("torch", "torch");
    public static final Block f_50082_ = new Block("wall_torch", "torch");
    public static final Block f_50681_ = new Block("lantern", "lantern");
    public static final Block f_50680_ = new Block("bell", "bell");
    public static final Block f_50078_ = new Block("bookshelf", "bookshelf");
    public static final Block f_50201_ = new Block("enchanting_table", "enchanting_table");
    public static final Block f_50255_ = new Block("brewing_stand", "brewing_stand");
    public static final Block f_50322_ = new Block("anvil", "anvil");
    public static final Block f_50620_ = new Block("blast_furnace", "blast_furnace");
    public static final Block f_50623_ = new Block("grindstone", "grindstone");
    public static final Block f_50625_ = new Block("smithing_table", "smithing_table");
    public static final Block f_50093_ = new Block("farmland", "farmland");
    public static final Block f_50092_ = new Block("wheat", "wheat_seeds");
    public static final Block f_50398_ = new Block("oak_slab", "oak_slab");
    public static final Block f_50095_ = new Block("oak_sign", "oak_sign");
    public static final Block f_50183_ = new Block("iron_bars", "iron_bars");
    public static final Block f_50028_ = new Block("white_bed", "white_bed");
    public static final Block f_50333_ = new Block("smooth_quartz", "smooth_quartz");
    public static final Block f_50283_ = new Block("quartz_pillar", "quartz_pillar");
    public static final Block f_50413_ = new Block("quartz_slab", "quartz_slab");
    public static final Block f_50074_ = new Block("gold_block", "gold_block");
    public static final Block f_50265_ = new Block("ender_chest", "ender_chest");
    public static final Block f_50273_ = new Block("beacon", "beacon");
    public static final Block f_50090_ = new Block("diamond_block", "diamond_block");
    public static final Block f_50281_ = new Block("quartz_block", "quartz_block");

    /** The block with this id, or null (for the blocks a saved world names). */
    public static Block byId(ResourceLocation id) {
        // Calling this loads Blocks first, so its constants are in the map; any other id gives
        // null, where Minecraft's registry holds every block.
        return Block.BY_ID.get(id);
    }
}
