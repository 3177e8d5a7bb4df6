// Stand-in for the host's API (Minecraft): the item constants the mod uses (ids from items.txt).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Each constant is looked up rather than registered, so an id absent from the registry fails at
 * class load; Minecraft's Items registers each constant itself.
 */
public class Items {
    public static final Item f_41852_ = get("air");
    public static final Item f_42616_ = get("emerald");
    public static final Item f_42415_ = get("diamond");
    public static final Item f_42417_ = get("gold_ingot");
    public static final Item f_42416_ = get("iron_ingot");
    public static final Item f_42419_ = get("netherite_ingot");
    public static final Item f_42413_ = get("coal");
    public static final Item f_42451_ = get("redstone");
    public static final Item f_42534_ = get("lapis_lazuli");
    public static final Item f_42690_ = get("enchanted_book");
    public static final Item f_42517_ = get("book");
    public static final Item f_42411_ = get("bow");
    public static final Item f_42523_ = get("fishing_rod");
    public static final Item f_42385_ = get("iron_pickaxe");
    public static final Item f_42383_ = get("iron_sword");
    public static final Item f_42676_ = get("map");
    public static final Item f_151049_ = get("amethyst_shard");
    public static final Item f_42412_ = get("arrow");
    public static final Item f_42615_ = get("written_book");
    public static final Item f_42573_ = get("filled_map");
    public static final Item f_42395_ = get("netherite_pickaxe");
    public static final Item f_42747_ = get("totem_of_undying");
    public static final Item f_42480_ = get("netherite_helmet");
    public static final Item f_42481_ = get("netherite_chestplate");
    public static final Item f_42482_ = get("netherite_leggings");
    public static final Item f_42483_ = get("netherite_boots");
    public static final Item f_42436_ = get("golden_apple");

    private static Item get(String path) {
        Item item = BuiltInRegistries.f_257033_.get(new ResourceLocation("minecraft", path));
        if (item == null) throw new IllegalStateException("minecraft:" + path + " is missing from items.txt");
        return item;
    }
}
