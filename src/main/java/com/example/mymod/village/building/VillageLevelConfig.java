/*
 * Static lookup tables for a ten-level village progression. Each level maps to a reputation
 * threshold, a pair of building ids and a display name, and each building id maps to a display
 * name and a build time in seconds. Levels are 1-based everywhere, while the reputation array is
 * indexed by level minus one, so getRequiredReputation and getReputationForNextLevel read
 * neighbouring entries of the same array. Unknown levels and ids get a sentinel, an empty list or
 * a default value instead of an exception.
 */
package com.example.mymod.village.building;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VillageLevelConfig {

    /**
     * Upper bound for the range checks below; REPUTATION_THRESHOLDS and LEVEL_BUILDINGS each hold
     * exactly this many levels.
     */
    public static final int MAX_LEVEL = 10;

    /**
     * Entry i is the reputation needed to reach level i + 1, so level 1 needs 0 and level 4 needs
     * 350.
     */
    private static final int[] REPUTATION_THRESHOLDS = {
            0, 50, 150, 350, 650, 1050, 1550, 2150, 2850, 3650
    };

    /**
     * Filled once in the static block with keys 1 to 10; levels outside that range have no entry.
     */
    private static final Map<Integer, List<String>> LEVEL_BUILDINGS = new LinkedHashMap<>();

    static {
        LEVEL_BUILDINGS.put(1, List.of("wooden_house", "well"));
        LEVEL_BUILDINGS.put(2, List.of("blacksmith", "farm"));
        LEVEL_BUILDINGS.put(3, List.of("market_stall", "library"));
        LEVEL_BUILDINGS.put(4, List.of("stone_walls", "watchtower"));
        LEVEL_BUILDINGS.put(5, List.of("armory", "enchant_room"));
        LEVEL_BUILDINGS.put(6, List.of("temple", "bell_tower"));
        LEVEL_BUILDINGS.put(7, List.of("grand_market", "warehouse"));
        LEVEL_BUILDINGS.put(8, List.of("academy", "knowledge_tower"));
        LEVEL_BUILDINGS.put(9, List.of("barracks", "arsenal"));
        LEVEL_BUILDINGS.put(10, List.of("castle", "monument"));
    }

    public static List<String> getBuildingsForLevel(int level) {
        // Levels with no entry, such as 0 or 11, give an empty list rather than null.
        return LEVEL_BUILDINGS.getOrDefault(level, Collections.emptyList());
    }

    public static List<String> getAllBuildingsUpToLevel(int level) {
        List<String> all = new ArrayList<>();
        // The bound is clamped to MAX_LEVEL. For level 2 the result is wooden_house, well,
        // blacksmith, farm; level 15 gives all twenty ids; for level 0 or below the loop never
        // runs and the list is empty.
        for (int i = 1; i <= Math.min(level, MAX_LEVEL); i++) {
            all.addAll(getBuildingsForLevel(i));
        }
        return all;
    }

    public static int getRequiredReputation(int level) {
        // Integer.MAX_VALUE works as an unreachable threshold for out-of-range levels; level 3
        // reads index 2, which is 150.
        if (level < 1 || level > MAX_LEVEL) return Integer.MAX_VALUE;
        return REPUTATION_THRESHOLDS[level - 1];
    }

    public static int getReputationForNextLevel(int currentLevel) {
        if (currentLevel >= MAX_LEVEL) return Integer.MAX_VALUE;
        // Indexing with currentLevel itself reads the following level's threshold: currentLevel 3
        // gives index 3, which is 350, the same as getRequiredReputation(4). currentLevel must be
        // at least 0, because the check above does not catch negative values.
        return REPUTATION_THRESHOLDS[currentLevel];
    }

    public static String getLevelName(int level) {
        return switch (level) {
            case 1 -> "Поселение";
            case 2 -> "Кузнец";
            case 3 -> "Торговля";
            case 4 -> "Оборона";
            case 5 -> "Оружие";
            case 6 -> "Вера";
            case 7 -> "Богатство";
            case 8 -> "Знания";
            case 9 -> "Мощь";
            case 10 -> "Величие";
            // Any level outside 1 to 10 gets the generic fallback name.
            default -> "Неизвестно";
        };
    }

    public static String getBuildingName(String buildingId) {
        return switch (buildingId) {
            case "wooden_house" -> "Деревянный дом";
            case "well" -> "Колодец";
            case "blacksmith" -> "Кузница";
            case "farm" -> "Ферма";
            case "market_stall" -> "Рынок";
            case "library" -> "Библиотека";
            case "stone_walls" -> "Каменные стены";
            case "watchtower" -> "Башня";
            case "armory" -> "Оружейная";
            case "enchant_room" -> "Зачаровка";
            case "temple" -> "Храм";
            case "bell_tower" -> "Колокольня";
            case "grand_market" -> "Большой рынок";
            case "warehouse" -> "Склад";
            case "academy" -> "Академия";
            case "knowledge_tower" -> "Башня знаний";
            case "barracks" -> "Казарма";
            case "arsenal" -> "Арсенал";
            case "castle" -> "Замок";
            case "monument" -> "Памятник";
            // Unknown ids are shown as the raw id; a null id throws, as any switch on a null
            // String does.
            default -> buildingId;
        };
    }

    public static int getBuildTimeSeconds(String buildingId) {
        return switch (buildingId) {
            case "wooden_house" -> 20;
            case "well" -> 15;
            case "farm" -> 20;
            case "blacksmith" -> 25;
            case "library" -> 25;
            case "market_stall" -> 20;
            case "stone_walls" -> 35;
            case "watchtower" -> 35;
            case "armory" -> 30;
            case "enchant_room" -> 30;
            case "temple" -> 40;
            case "bell_tower" -> 40;
            case "warehouse" -> 35;
            case "grand_market" -> 35;
            case "academy" -> 45;
            case "knowledge_tower" -> 45;
            case "barracks" -> 40;
            case "arsenal" -> 40;
            case "castle" -> 60;
            case "monument" -> 50;
            // Any id not listed here takes 30 seconds.
            default -> 30;
        };
    }
}
