/*
 * Holds a fixed, static catalogue of structure descriptors and answers queries over it. Each entry
 * pairs a namespaced id with its bare path, a category and a modded flag. The query methods all
 * read the one shared list: one copies it whole, and the others stream it through a filter. Either
 * way callers get a new list, never the backing one, and entries keep their declaration order.
 */
package com.example.mymod.providers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Provides known structure information
 */
public class StructureProvider {

    /**
     * Descriptor whose components are fixed once built; id is the namespaced form and path repeats
     * the part after the colon, e.g. minecraft:igloo has path igloo.
     */
    public record StructureInfo(
            String id,
            String path,
            StructureCategory category,
            boolean isModded
    ) {}

    /**
     * Coarse grouping for entries; getDangerousStructures treats only DUNGEON and MILITARY as
     * dangerous.
     */
    public enum StructureCategory {
        VILLAGE, MILITARY, DUNGEON, OCEAN, LANDMARK, PORTAL, MODDED, OTHER
    }

    /**
     * Wrapped in an ArrayList, so the backing list itself is resizable; its order is the order
     * that every query result keeps.
     */
    private static final List<StructureInfo> KNOWN_STRUCTURES = new ArrayList<>(Arrays.asList(
            // Vanilla structures
            new StructureInfo("minecraft:village", "village", StructureCategory.VILLAGE, false),
            new StructureInfo("minecraft:pillager_outpost", "pillager_outpost", StructureCategory.MILITARY, false),
            new StructureInfo("minecraft:monument", "monument", StructureCategory.OCEAN, false),
            new StructureInfo("minecraft:mansion", "mansion", StructureCategory.MILITARY, false),
            new StructureInfo("minecraft:fortress", "fortress", StructureCategory.DUNGEON, false),
            new StructureInfo("minecraft:stronghold", "stronghold", StructureCategory.DUNGEON, false),
            new StructureInfo("minecraft:buried_treasure", "buried_treasure", StructureCategory.LANDMARK, false),
            new StructureInfo("minecraft:desert_pyramid", "desert_pyramid", StructureCategory.LANDMARK, false),
            new StructureInfo("minecraft:igloo", "igloo", StructureCategory.LANDMARK, false),
            new StructureInfo("minecraft:jungle_pyramid", "jungle_pyramid", StructureCategory.LANDMARK, false),
            new StructureInfo("minecraft:swamp_hut", "swamp_hut", StructureCategory.LANDMARK, false),
            new StructureInfo("minecraft:ocean_ruin", "ocean_ruin", StructureCategory.OCEAN, false),
            new StructureInfo("minecraft:shipwreck", "shipwreck", StructureCategory.OCEAN, false),
            new StructureInfo("minecraft:bastion_remnant", "bastion_remnant", StructureCategory.DUNGEON, false),
            new StructureInfo("minecraft:ancient_city", "ancient_city", StructureCategory.DUNGEON, false),
            new StructureInfo("minecraft:mineshaft", "mineshaft", StructureCategory.DUNGEON, false),
            new StructureInfo("minecraft:ruined_portal", "ruined_portal", StructureCategory.PORTAL, false),
            new StructureInfo("minecraft:end_city", "end_city", StructureCategory.DUNGEON, false),
            new StructureInfo("minecraft:nether_fossil", "nether_fossil", StructureCategory.DUNGEON, false),
            new StructureInfo("minecraft:trail_ruins", "trail_ruins", StructureCategory.LANDMARK, false)
    ));

    /**
     * Get all known structures
     */
    public static List<StructureInfo> getAllStructures() {
        // Copies the list, so a caller that adds or removes entries in the result does not change
        // the shared catalogue.
        return new ArrayList<>(KNOWN_STRUCTURES);
    }

    /**
     * Get vanilla structures only
     */
    public static List<StructureInfo> getVanillaStructures() {
        // Keeps entries whose isModded is false; with the entries above, this yields all 20 in
        // declaration order.
        return KNOWN_STRUCTURES.stream()
                .filter(s -> !s.isModded())
                .collect(Collectors.toList());
    }

    /**
     * Get modded structures
     */
    public static List<StructureInfo> getModdedStructures() {
        // Inverse filter of getVanillaStructures, so each entry lands in exactly one of the two
        // results.
        return KNOWN_STRUCTURES.stream()
                .filter(StructureInfo::isModded)
                .collect(Collectors.toList());
    }

    /**
     * Get dangerous structures (dungeon and military categories)
     */
    public static List<StructureInfo> getDangerousStructures() {
        // An entry matches if its category is either value: minecraft:mansion is included through
        // MILITARY and minecraft:fortress through DUNGEON, while minecraft:monument, which is
        // OCEAN, is left out.
        return KNOWN_STRUCTURES.stream()
                .filter(s -> s.category() == StructureCategory.DUNGEON || s.category() == StructureCategory.MILITARY)
                .collect(Collectors.toList());
    }

}
