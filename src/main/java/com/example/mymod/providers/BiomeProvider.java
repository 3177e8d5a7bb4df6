/*
 * Maps biomes to a coarse BiomeCategory for suggestions and for lookups at a world position. A
 * fixed list of vanilla-namespace entries is the one source of data. getAllBiomes copies that
 * list, getBiomesByCategory filters it, and a static block indexes it by id into a map when the
 * class loads. getBiomeCategory reads the biome key at a position and tries that map first. Only
 * for keys the map lacks does it fall back to substring tests on the path, run in a fixed order
 * where the first hit wins.
 */
package com.example.mymod.providers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

/**
 * BiomeProvider — provides biome suggestions.
 *
 * Static list of vanilla biomes grouped by category,
 * plus a method to resolve the biome category at a position in the world level.
 *
 * Usage:
 *   BiomeProvider.getAllBiomes()                 → all known biomes
 *   BiomeProvider.getBiomesByCategory(WATER)     → water-related biomes
 *   BiomeProvider.getBiomeCategory(level, pos)   → BiomeCategory of a position
 */
public class BiomeProvider {

    /**
     * Shared by the static list and the runtime lookup. OTHER is a listed category (plains,
     * sunflower_plains) and also the fallback for null input or a path that matches no keyword.
     */
    public enum BiomeCategory {
        WATER, ARID, FOREST, MOUNTAIN, SNOWY, NETHER, END, UNDERGROUND, OTHER
    }

    /**
     * In every entry of the static list, isModded is false and path repeats the id's text after
     * "minecraft:".
     */
    public record BiomeInfo(
        String id,              // "minecraft:plains"
        String path,            // "plains"
        BiomeCategory category, // WATER, ARID, etc.
        boolean isModded        // non-minecraft namespace
    ) {}

    // ═══════════════════════════════════════════════════════
    // Static Biome List
    // ═══════════════════════════════════════════════════════

    private static final List<BiomeInfo> KNOWN_BIOMES = new ArrayList<>(Arrays.asList(
        new BiomeInfo("minecraft:plains",              "plains",              BiomeCategory.OTHER,   false),
        new BiomeInfo("minecraft:desert",              "desert",              BiomeCategory.ARID,    false),
        new BiomeInfo("minecraft:mountains",           "mountains",           BiomeCategory.MOUNTAIN,false),
        new BiomeInfo("minecraft:forest",              "forest",              BiomeCategory.FOREST,  false),
        new BiomeInfo("minecraft:taiga",               "taiga",               BiomeCategory.FOREST,  false),
        new BiomeInfo("minecraft:swamp",               "swamp",               BiomeCategory.FOREST,  false),
        new BiomeInfo("minecraft:river",               "river",               BiomeCategory.WATER,   false),
        new BiomeInfo("minecraft:nether_wastes",       "nether_wastes",       BiomeCategory.NETHER,  false),
        new BiomeInfo("minecraft:the_end",             "the_end",             BiomeCategory.END,     false),
        new BiomeInfo("minecraft:frozen_ocean",        "frozen_ocean",        BiomeCategory.WATER,   false),
        new BiomeInfo("minecraft:deep_ocean",          "deep_ocean",          BiomeCategory.WATER,   false),
        new BiomeInfo("minecraft:stony_shore",         "stony_shore",         BiomeCategory.WATER,   false),
        new BiomeInfo("minecraft:snowy_beach",         "snowy_beach",         BiomeCategory.WATER,   false),
        new BiomeInfo("minecraft:birch_forest",        "birch_forest",        BiomeCategory.FOREST,  false),
        new BiomeInfo("minecraft:dark_forest",         "dark_forest",         BiomeCategory.FOREST,  false),
        new BiomeInfo("minecraft:snowy_taiga",         "snowy_taiga",         BiomeCategory.SNOWY,   false),
        new BiomeInfo("minecraft:old_growth_pine_taiga","old_growth_pine_taiga",BiomeCategory.FOREST, false),
        new BiomeInfo("minecraft:old_growth_spruce_taiga","old_growth_spruce_taiga",BiomeCategory.FOREST,false),
        new BiomeInfo("minecraft:savanna",             "savanna",             BiomeCategory.ARID,    false),
        new BiomeInfo("minecraft:savanna_plateau",     "savanna_plateau",     BiomeCategory.ARID,    false),
        new BiomeInfo("minecraft:windswept_hills",     "windswept_hills",     BiomeCategory.MOUNTAIN,false),
        new BiomeInfo("minecraft:grove",               "grove",               BiomeCategory.SNOWY,   false),
        new BiomeInfo("minecraft:snowy_slopes",        "snowy_slopes",        BiomeCategory.SNOWY,   false),
        new BiomeInfo("minecraft:jagged_peaks",        "jagged_peaks",        BiomeCategory.MOUNTAIN,false),
        new BiomeInfo("minecraft:frozen_peaks",        "frozen_peaks",        BiomeCategory.MOUNTAIN,false),
        new BiomeInfo("minecraft:stony_peaks",         "stony_peaks",         BiomeCategory.MOUNTAIN,false),
        new BiomeInfo("minecraft:mushroom_fields",     "mushroom_fields",     BiomeCategory.FOREST,  false),
        new BiomeInfo("minecraft:beach",               "beach",               BiomeCategory.WATER,   false),
        new BiomeInfo("minecraft:desert_hills",        "desert_hills",        BiomeCategory.ARID,    false),
        new BiomeInfo("minecraft:forest_hills",        "forest_hills",        BiomeCategory.FOREST,  false),
        new BiomeInfo("minecraft:mountain_hills",      "mountain_hills",      BiomeCategory.MOUNTAIN,false),
        new BiomeInfo("minecraft:snowy_plains",        "snowy_plains",        BiomeCategory.SNOWY,   false),
        new BiomeInfo("minecraft:ice_spikes",          "ice_spikes",          BiomeCategory.SNOWY,   false),
        new BiomeInfo("minecraft:meadow",              "meadow",              BiomeCategory.FOREST,  false),
        new BiomeInfo("minecraft:cherry_grove",        "cherry_grove",        BiomeCategory.FOREST,  false),
        new BiomeInfo("minecraft:lush_caves",          "lush_caves",          BiomeCategory.UNDERGROUND,false),
        new BiomeInfo("minecraft:dripstone_caves",     "dripstone_caves",     BiomeCategory.UNDERGROUND,false),
        new BiomeInfo("minecraft:soul_sand_valley",    "soul_sand_valley",    BiomeCategory.NETHER,  false),
        new BiomeInfo("minecraft:crimson_forest",      "crimson_forest",      BiomeCategory.NETHER,  false),
        new BiomeInfo("minecraft:warped_forest",       "warped_forest",       BiomeCategory.NETHER,  false),
        new BiomeInfo("minecraft:basalt_deltas",       "basalt_deltas",       BiomeCategory.NETHER,  false),
        new BiomeInfo("minecraft:end_highlands",       "end_highlands",       BiomeCategory.END,     false),
        new BiomeInfo("minecraft:end_midlands",        "end_midlands",        BiomeCategory.END,     false),
        new BiomeInfo("minecraft:end_stone_islands",   "end_stone_islands",   BiomeCategory.END,     false),
        new BiomeInfo("minecraft:small_end_islands",   "small_end_islands",   BiomeCategory.END,     false),
        new BiomeInfo("minecraft:mangrove_swamp",      "mangrove_swamp",      BiomeCategory.WATER,   false),
        new BiomeInfo("minecraft:deep_dark",           "deep_dark",           BiomeCategory.UNDERGROUND,false),
        new BiomeInfo("minecraft:windswept_gravelly_hills","windswept_gravelly_hills",BiomeCategory.MOUNTAIN,false),
        new BiomeInfo("minecraft:windswept_forest",    "windswept_forest",    BiomeCategory.FOREST,   false),
        new BiomeInfo("minecraft:sunflower_plains",    "sunflower_plains",    BiomeCategory.OTHER,    false),
        new BiomeInfo("minecraft:flower_forest",       "flower_forest",       BiomeCategory.FOREST,   false),
        new BiomeInfo("minecraft:eroded_badlands",     "eroded_badlands",     BiomeCategory.ARID,     false),
        new BiomeInfo("minecraft:wooded_badlands",     "wooded_badlands",     BiomeCategory.ARID,     false),
        new BiomeInfo("minecraft:jungle",              "jungle",              BiomeCategory.FOREST,   false),
        new BiomeInfo("minecraft:sparse_jungle",       "sparse_jungle",       BiomeCategory.FOREST,   false),
        new BiomeInfo("minecraft:bamboo_jungle",       "bamboo_jungle",       BiomeCategory.FOREST,   false),
        new BiomeInfo("minecraft:badlands",            "badlands",            BiomeCategory.ARID,     false)
    ));

    /**
     * Returns a new ArrayList on each call, so a caller that adds or removes entries leaves
     * KNOWN_BIOMES and the id map unchanged. The records inside are immutable.
     */
    public static List<BiomeInfo> getAllBiomes() {
        return new ArrayList<>(KNOWN_BIOMES);
    }

    /**
     * Scans the whole list in declaration order into a new list. Null yields an empty list because
     * every entry has a non-null category. For example, UNDERGROUND yields lush_caves,
     * dripstone_caves and deep_dark.
     */
    public static List<BiomeInfo> getBiomesByCategory(BiomeCategory category) {
        return KNOWN_BIOMES.stream()
                .filter(b -> b.category() == category)
                .collect(Collectors.toList());
    }

    // ═══════════════════════════════════════════════════════
    // Biome ID → Category mapping for runtime lookup
    // ═══════════════════════════════════════════════════════

    private static final Map<String, BiomeCategory> BIOME_ID_TO_CATEGORY = new HashMap<>();
    static {
        // Must stay below the KNOWN_BIOMES declaration, because static initializers run in text
        // order and the loop would otherwise read a null list. The list has no repeated ids, so
        // each put stores its own entry's category.
        for (BiomeInfo info : KNOWN_BIOMES) {
            BIOME_ID_TO_CATEGORY.put(info.id(), info.category());
        }
    }

    // ═══════════════════════════════════════════════════════
    // Runtime Biome Resolution
    // ═══════════════════════════════════════════════════════

    /**
     * Resolve the BiomeCategory at the given position in the world.
     * Falls back to keyword-based detection if the biome is not in the static list.
     */
    public static BiomeCategory getBiomeCategory(Level level, BlockPos pos) {
        // A null level or position returns OTHER before any world access, so callers get a
        // category instead of an exception.
        if (level == null || pos == null) return BiomeCategory.OTHER;

        Biome biome = level.m_204166_(pos).m_203334_();
        // biomeKey is the only input to both lookups below. An exact match needs it to equal a
        // list id character for character, e.g. "minecraft:cherry_grove".
        String biomeKey = level.m_9598_().m_175515_(Registries.f_256952_).m_7981_(biome).toString();

        // Exact match from static list
        BiomeCategory cat = BIOME_ID_TO_CATEGORY.get(biomeKey);
        // The exact match takes priority over the keywords below. "minecraft:cherry_grove" returns
        // FOREST here, while its path alone would reach the "grove" test and give SNOWY.
        if (cat != null) return cat;

        // Heuristic based on biome path
        String path = biomeKey.contains(":") ? biomeKey.substring(biomeKey.indexOf(':') + 1) : biomeKey;

        // Keyword groups are tested in this order and the first hit returns, so a path matching
        // two groups takes the earlier one. A modded "frozen_river" hits "river" and is WATER,
        // never reaching "frozen". The path is everything after the first ':', and a key without
        // ':' is tested whole.
        if (path.contains("ocean") || path.contains("river") || path.contains("beach")
                || path.contains("mangrove")) return BiomeCategory.WATER;
        // Tested before FOREST, so a path such as "savanna_forest" is ARID.
        if (path.contains("desert") || path.contains("savanna") || path.contains("badlands")) return BiomeCategory.ARID;
        // A modded "crimson_forest" matches "forest" here and is FOREST, because NETHER is tested
        // later. Only the vanilla id reaches NETHER, through the exact map.
        if (path.contains("forest") || path.contains("jungle") || path.contains("taiga")
                || path.contains("swamp") || path.contains("mushroom")) return BiomeCategory.FOREST;
        // This test comes before SNOWY, so "snowy_hills" matches "hill" and is MOUNTAIN.
        if (path.contains("mountain") || path.contains("peak") || path.contains("hill")) return BiomeCategory.MOUNTAIN;
        if (path.contains("snow") || path.contains("ice") || path.contains("frozen")
                || path.contains("grove")) return BiomeCategory.SNOWY;
        // Reached only by paths with no water, arid, forest, mountain or snowy keyword. "soul" and
        // "basalt" catch paths that lack the word nether.
        if (path.contains("nether") || path.contains("crimson") || path.contains("warped")
                || path.contains("basalt") || path.contains("soul")) return BiomeCategory.NETHER;
        // "end" is a bare substring that matches anywhere in the path once every earlier group has
        // failed, e.g. a modded "end_barrens".
        if (path.contains("end")) return BiomeCategory.END;
        // Checked after END, so a path holding both keywords, such as "end_caves", is END, not
        // UNDERGROUND.
        if (path.contains("cave") || path.contains("deep_dark") || path.contains("dripstone")
                || path.contains("lush")) return BiomeCategory.UNDERGROUND;

        // Paths with no keyword, e.g. a modded "tall_plains", end here as OTHER, the same category
        // the list gives vanilla plains.
        return BiomeCategory.OTHER;
    }
}
