/*
 * Builds, once, a suggestion list of EntityType registry entries, tagging each with a category and
 * a flag that is true for any namespace other than "minecraft". getAllMobs walks the registry,
 * drops paths found in EXCLUDED, classifies the rest with categorize, and caches the result. The
 * four filter methods stream over that cached list and return new lists. categorize tries the
 * exact HOSTILE_PATHS and PASSIVE_PATHS sets first, then boss keywords, then hostile keywords, and
 * falls back to NEUTRAL.
 */
package com.example.mymod.providers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

/**
 * MobProvider — dynamic entity/mob registry.
 *
 * Uses BuiltInRegistries.ENTITY_TYPE to return ALL registered entities
 * (vanilla + modded), grouped by category.
 */
public class MobProvider {

    /**
     * BOSS comes only from the keyword test in categorize, and NEUTRAL is what is left when
     * nothing else matches.
     */
    public enum MobCategory { HOSTILE, PASSIVE, NEUTRAL, BOSS }

    public record MobInfo(
        String id,            // "minecraft:zombie" or "modid:custom_zombie"
        String path,          // "zombie"
        MobCategory category,
        boolean isModded      // True if not minecraft namespace
    ) {}

    // Entities that should NOT appear in the suggestion list
    private static final Set<String> EXCLUDED = new HashSet<>(Arrays.asList(
        "player", "item", "falling_block", "lightning_bolt",
        "fishing_bobber", "experience_orb", "area_effect_cloud",
        "evoker_fangs", "dragon_fireball", "wither_skull", "ender_pearl",
        "snowball", "egg", "ender_signal", "potion",
        "spectral_arrow", "arrow", "firework_rocket",
        "boat", "minecart", "tnt_minecart", "hopper_minecart",
        "chest_minecart", "furnace_minecart", "command_block_minecart",
        "armor_stand", "marker", "interaction", "display",
        "text_display", "item_display", "block_display",
        "glow_item_frame", "item_frame", "painting",
        "leash_knot", "light", "villager", "iron_golem",
        "snow_golem", "wither", "ender_dragon", "elder_guardian"
    ));

    // Known hostile mob paths
    private static final Set<String> HOSTILE_PATHS = new HashSet<>(Arrays.asList(
        "zombie", "skeleton", "creeper", "spider", "cave_spider",
        "witch", "slime", "magma_cube", "ghast", "blaze",
        "piglin", "piglin_brute", "zombified_piglin", "wither_skeleton",
        "enderman", "guardian", "drowned", "husk", "stray",
        "phantom", "vex", "evoker", "vindicator", "pillager",
        "ravager", "silverfish", "endermite", "shulker",
        "breeze", "hoglin", "zoglin"
    ));

    /**
     * This set is checked after HOSTILE_PATHS, so a path listed in both would be HOSTILE.
     */
    private static final Set<String> PASSIVE_PATHS = new HashSet<>(Arrays.asList(
        "cow", "pig", "sheep", "chicken", "horse", "donkey",
        "mule", "rabbit", "cat", "wolf", "ocelot", "fox",
        "turtle", "panda", "bee", "parrot", "dolphin",
        "squid", "axolotl", "goat", "frog", "sniffer",
        "armadillo", "strider", "camel", "tadpole", "allay"
    ));

    // Cache — built on first request
    private static List<MobInfo> cachedMobs;

    // ═══════════════════════════════════════════════════════
    // Public API
    // ═══════════════════════════════════════════════════════

    /**
     * Get ALL registered entity types for the suggestion list.
     * This includes vanilla + any modded entities.
     */
    public static List<MobInfo> getAllMobs() {
        // After the first call, every call returns this same list object. Entries registered later
        // never appear, and a caller that mutates the returned list changes what all later callers
        // see.
        if (cachedMobs != null) return cachedMobs;

        cachedMobs = new ArrayList<>();

        for (EntityType<?> type : BuiltInRegistries.f_256780_) {
            ResourceLocation key = BuiltInRegistries.f_256780_.m_7981_(type);
            if (key == null) continue;

            String id = key.toString();
            String path = key.m_135815_();

            // Exclusion checks the path only, so both "minecraft:arrow" and "modid:arrow" are
            // dropped. The set also removes villager, iron_golem, snow_golem, wither, ender_dragon
            // and elder_guardian before they are categorized.
            if (EXCLUDED.contains(path)) continue;

            cachedMobs.add(new MobInfo(id, path, categorize(path), isModded(key)));
        }

        return cachedMobs;
    }

    /**
     * Get only hostile mobs.
     */
    public static List<MobInfo> getHostileMobs() {
        // Each filter re-reads the cached list and returns a new list in its order, so the caller
        // may change the result freely.
        return getAllMobs().stream()
                .filter(m -> m.category() == MobCategory.HOSTILE)
                .collect(Collectors.toList());
    }

    /**
     * Get only passive mobs.
     */
    public static List<MobInfo> getPassiveMobs() {
        return getAllMobs().stream()
                .filter(m -> m.category() == MobCategory.PASSIVE)
                .collect(Collectors.toList());
    }

    /**
     * Get only boss mobs.
     */
    public static List<MobInfo> getBossMobs() {
        // Only paths that contain "dragon", "wither" or "warden" and are absent from both exact
        // sets land here. The paths wither and ender_dragon are excluded earlier, so they never
        // do.
        return getAllMobs().stream()
                .filter(m -> m.category() == MobCategory.BOSS)
                .collect(Collectors.toList());
    }

    /**
     * Get only modded (non-vanilla) entities.
     */
    public static List<MobInfo> getModdedMobs() {
        return getAllMobs().stream()
                .filter(MobInfo::isModded)
                .collect(Collectors.toList());
    }

    // ═══════════════════════════════════════════════════════
    // Internal
    // ═══════════════════════════════════════════════════════

    private static MobCategory categorize(String path) {
        // Exact membership comes first, so "wither_skeleton" is HOSTILE even though it contains
        // "wither".
        if (HOSTILE_PATHS.contains(path)) return MobCategory.HOSTILE;
        // Exact match only: "skeleton_horse" is not in this set despite holding "horse", passes
        // the boss test, and becomes HOSTILE through the "skeleton" keyword.
        if (PASSIVE_PATHS.contains(path)) return MobCategory.PASSIVE;
        // Substring tests start here and run before the hostile keywords, so a modded
        // "wither_knight" is BOSS even though "wither" appears in both groups. A path matching no
        // word, such as "bat", falls through to NEUTRAL.
        if (path.contains("dragon") || path.contains("wither") || path.contains("warden"))
            return MobCategory.BOSS;
        // Heuristic guesses
        if (path.contains("zombie") || path.contains("skeleton") || path.contains("creeper")
                || path.contains("spider") || path.contains("witch") || path.contains("slime")
                || path.contains("ghast") || path.contains("blaze") || path.contains("piglin")
                || path.contains("drowned") || path.contains("phantom") || path.contains("vex")
                || path.contains("evoker") || path.contains("vindicator") || path.contains("pillager")
                || path.contains("ravager") || path.contains("silverfish") || path.contains("shulker")
                || path.contains("hoglin") || path.contains("zoglin") || path.contains("stray")
                || path.contains("husk") || path.contains("wither") || path.contains("guardian")
                || path.contains("endermite") || path.contains("magma"))
            return MobCategory.HOSTILE;
        // Default to neutral for unknown entities
        return MobCategory.NEUTRAL;
    }

    /**
     * Any value other than exactly "minecraft", null included, counts as modded. Calling equals on
     * the literal avoids a null dereference.
     */
    private static boolean isModded(ResourceLocation key) {
        return !"minecraft".equals(key.m_135827_());
    }
}
