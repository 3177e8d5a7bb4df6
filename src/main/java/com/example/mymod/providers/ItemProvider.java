package com.example.mymod.providers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * ItemProvider — dynamic item registry.
 *
 * Uses BuiltInRegistries.ITEM to return ALL registered items (vanilla + modded).
 *
 * Usage:
 *   ItemProvider.getAllItems()          → all registered items
 *   ItemProvider.getItemsByCategory(WEAPON) → filtered by type
 */
public class ItemProvider {

    public enum ItemCategory {
        WEAPON, ARMOR, TOOL, MATERIAL, FOOD, MAGIC, UTILITY, BUILDING, SPAWN_EGG, OTHER
    }

    public record ItemInfo(
        String id,              // "minecraft:diamond_sword"
        String path,            // "diamond_sword"
        ItemCategory category,
        boolean isModded
    ) {}

    // Items to exclude from the suggestion list (invisible/admin/junk)
    private static final Set<String> EXCLUDED_ITEMS = new HashSet<>(Arrays.asList(
            "air", "knowledge_book", "command_block_minecart", "spawner",
            "debug_stick", "bundle"
    ));

    // Cache — built on first request
    private static List<ItemInfo> cachedItems;

    // ═══════════════════════════════════════════════════════
    // Public API
    // ═══════════════════════════════════════════════════════

    /**
     * Get ALL registered items from BuiltInRegistries (vanilla + modded).
     * Filters out purely admin items.
     */
    public static List<ItemInfo> getAllItems() {
        // The first call fills the cache. Later calls return that same list, not a copy, so one
        // caller's edits are seen by every later caller. Items registered after the first call
        // never appear.
        if (cachedItems != null) return cachedItems;

        cachedItems = new ArrayList<>();

        for (Item item : BuiltInRegistries.f_257033_) {
            ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(item);
            // Items without a key are skipped rather than listed under a null id.
            if (key == null) continue;

            String path = key.m_135815_();
            // Exclusion compares the path only, so a modded item whose path is "air" is dropped
            // too.
            if (EXCLUDED_ITEMS.contains(path)) continue;

            ItemCategory category = categorize(path);
            cachedItems.add(new ItemInfo(key.toString(), path, category, isModded(key)));
        }

        return cachedItems;
    }

    /**
     * Get items filtered by category.
     */
    public static List<ItemInfo> getItemsByCategory(ItemCategory category) {
        // Builds the cache if needed, then returns a new filtered list on each call.
        return getAllItems().stream()
                .filter(i -> i.category() == category)
                .collect(Collectors.toList());
    }

    // ═══════════════════════════════════════════════════════
    // Internal
    // ═══════════════════════════════════════════════════════

    private static ItemCategory categorize(String path) {
        // The first matching group wins, so order settles overlaps: "diamond_sword" is WEAPON, not
        // MATERIAL. Paths containing "pickaxe" are kept out of WEAPON so that "diamond_pickaxe"
        // reaches TOOL, and "waxed" blocks and "bowl" are kept out as well.
        if (path.contains("sword") || (path.contains("axe") && !path.contains("pickaxe") && !path.contains("waxed"))
                || (path.contains("bow") && !path.contains("bowl"))
                || path.contains("crossbow") || path.contains("trident")
                || path.contains("mace") || path.contains("arrow"))
            return ItemCategory.WEAPON;
        if (path.contains("helmet") || path.contains("chestplate") || path.contains("leggings")
                || path.contains("boots") || path.contains("shield"))
            return ItemCategory.ARMOR;
        if (path.contains("pickaxe") || path.contains("shovel") || path.contains("hoe")
                || path.contains("flint_and_steel") || path.contains("shears"))
            return ItemCategory.TOOL;
        if (path.contains("ingot") || path.contains("nugget") || path.contains("scrap")
                || (path.contains("diamond") && !path.contains("horse")) || path.contains("emerald") || path.contains("lapis")
                || path.contains("redstone") || path.contains("quartz") || path.contains("amethyst"))
            return ItemCategory.MATERIAL;
        // Only paths that no earlier group took arrive here, e.g. "leather_horse_armor";
        // "diamond_horse_armor" is kept out of MATERIAL above so that it arrives too.
        if (path.contains("helmet") || path.contains("horse"))
            return ItemCategory.ARMOR; // horse armor -> armor
        if (path.contains("bread") || path.contains("steak") || path.contains("cooked")
                || path.contains("stew") || path.contains("pie") || path.contains("cake")
                || path.contains("cookie") || path.contains("apple") || path.contains("carrot")
                || path.contains("potato") || path.contains("beetroot") || path.contains("mushroom")
                || path.contains("melon") || path.contains("pumpkin"))
            return ItemCategory.FOOD;
        if (path.contains("potion") || path.contains("splash_potion") || path.contains("lingering_potion")
                || path.contains("totem"))
            return ItemCategory.MAGIC;
        if (path.contains("book") || path.contains("paper") || path.contains("map")
                || path.contains("compass") || path.contains("clock"))
            return ItemCategory.UTILITY;
        if (path.contains("wool") || path.contains("plank") || path.contains("log")
                || path.contains("cobblestone") || path.contains("stone") || path.contains("brick")
                || path.contains("sand") || path.contains("glass") || path.contains("fence")
                || path.contains("stair") || path.contains("slab"))
            return ItemCategory.BUILDING;
        if (path.contains("spawn_egg"))
            return ItemCategory.SPAWN_EGG;
        return ItemCategory.OTHER;
    }

    /**
     * Anything whose m_135827_() is not exactly "minecraft" counts as modded.
     */
    private static boolean isModded(ResourceLocation key) {
        return !"minecraft".equals(key.m_135827_());
    }
}
