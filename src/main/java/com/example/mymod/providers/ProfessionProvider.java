package com.example.mymod.providers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.VillagerProfession;

/**
 * ProfessionProvider — provides profession/class selection options.
 *
 * Includes all professions from the villager profession registry
 * (BuiltInRegistries.f_256735_): vanilla and modded.
 *
 * Usage:
 *   ProfessionProvider.getAllProfessions()  → all available professions
 *   ProfessionProvider.getVanillaProfessions()  → vanilla only
 */
public class ProfessionProvider {

    /**
     * displayName comes from VANILLA_PROFESSION_NAMES for a vanilla profession whose path has an
     * entry there, and from formatName otherwise.
     */
    public record ProfessionInfo(
        String id,              // "minecraft:cleric" or "mymod:warrior"
        String path,            // "cleric"
        String displayName,     // "Жрец" or "Warrior"
        boolean isModded
    ) {}

    // Display name overrides for vanilla professions (localized)
    private static final Map<String, String> VANILLA_PROFESSION_NAMES = new LinkedHashMap<>();
    static {
        // Keys are bare paths; only the "minecraft" namespace uses them, so a modded profession
        // whose path is "farmer" keeps its own name.
        VANILLA_PROFESSION_NAMES.put("armorer",        "Бронник");
        VANILLA_PROFESSION_NAMES.put("butcher",         "Мясник");
        VANILLA_PROFESSION_NAMES.put("cartographer",    "Картограф");
        VANILLA_PROFESSION_NAMES.put("cleric",          "Жрец");
        VANILLA_PROFESSION_NAMES.put("farmer",          "Фермер");
        VANILLA_PROFESSION_NAMES.put("fisherman",       "Рыбак");
        VANILLA_PROFESSION_NAMES.put("fletcher",        "Стрелочник");
        VANILLA_PROFESSION_NAMES.put("leatherworker",   "Кожевник");
        VANILLA_PROFESSION_NAMES.put("librarian",       "Библиотекарь");
        VANILLA_PROFESSION_NAMES.put("mason",           "Каменщик");
        VANILLA_PROFESSION_NAMES.put("shepherd",        "Пастух");
        VANILLA_PROFESSION_NAMES.put("toolsmith",       "Кузнец");
        VANILLA_PROFESSION_NAMES.put("weaponsmith",     "Оружейник");
        VANILLA_PROFESSION_NAMES.put("nitwit",          "Балбес");
    }

    private static List<ProfessionInfo> cachedProfessions;

    // ═══════════════════════════════════════════════════════
    // Public API
    // ═══════════════════════════════════════════════════════

    /**
     * Get ALL professions (vanilla + modded).
     */
    public static List<ProfessionInfo> getAllProfessions() {
        // The first call fills the cache. Later calls return that same list, not a copy, so edits
        // by one caller are seen by all. Professions registered after the first call never appear.
        if (cachedProfessions != null) return cachedProfessions;

        cachedProfessions = new ArrayList<>();

        for (VillagerProfession prof : BuiltInRegistries.f_256735_) {
            ResourceLocation key = BuiltInRegistries.f_256735_.m_7981_(prof);
            // Professions without a key are skipped rather than listed under a null id.
            if (key == null) continue;

            String path = key.m_135815_();
            // getOrDefault evaluates formatName even when an override exists, and that result is
            // then unused.
            String displayName = isModded(key) ? formatName(path)
                    : VANILLA_PROFESSION_NAMES.getOrDefault(path, formatName(path));

            cachedProfessions.add(new ProfessionInfo(
                key.toString(), path, displayName, isModded(key)
            ));
        }

        return cachedProfessions;
    }

    /**
     * Get only vanilla Minecraft professions.
     */
    public static List<ProfessionInfo> getVanillaProfessions() {
        return getAllProfessions().stream()
                .filter(p -> !p.isModded())
                .collect(Collectors.toList());
    }

    /**
     * Get only modded professions.
     */
    public static List<ProfessionInfo> getModdedProfessions() {
        return getAllProfessions().stream()
                .filter(ProfessionInfo::isModded)
                .collect(Collectors.toList());
    }

    // ═══════════════════════════════════════════════════════
    // Helpers
    // ═══════════════════════════════════════════════════════

    private static String formatName(String path) {
        StringBuilder sb = new StringBuilder();
        // Splits on '_', '.' and '/' and capitalizes the first letter of each piece:
        // "guild/iron_mage" → "Guild Iron Mage". Empty pieces from doubled separators are skipped.
        // Other letters keep their case.
        for (String part : path.split("[_./]")) {
            if (!part.isEmpty()) {
                sb.append(Character.toUpperCase(part.charAt(0)))
                  .append(part.substring(1))
                  .append(" ");
            }
        }
        // trim drops the space appended after the last word.
        return sb.toString().trim();
    }

    /**
     * Anything whose m_135827_() is not exactly "minecraft" counts as modded.
     */
    private static boolean isModded(ResourceLocation key) {
        return !"minecraft".equals(key.m_135827_());
    }
}
