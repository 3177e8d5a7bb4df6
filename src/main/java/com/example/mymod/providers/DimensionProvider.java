/*
 * Holds a fixed list of the three vanilla-namespace dimensions and hands out copies of it, without
 * reading the world or any registry.
 */
package com.example.mymod.providers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DimensionProvider — provides vanilla dimension info.
 *
 * Usage:
 *   DimensionProvider.getAllDimensions()  → standard 3 dimensions
 */
public class DimensionProvider {

    /**
     * Every shown entry has isModded false.
     */
    public record DimensionInfo(
        String id,           // "minecraft:overworld"
        String displayName,  // "Overworld"
        boolean isModded
    ) {}

    // ═══════════════════════════════════════════════════════
    // Static List
    // ═══════════════════════════════════════════════════════

    private static final List<DimensionInfo> KNOWN_DIMENSIONS = new ArrayList<>(Arrays.asList(
        new DimensionInfo("minecraft:overworld",    "Overworld",    false),
        new DimensionInfo("minecraft:the_nether",   "The Nether",   false),
        new DimensionInfo("minecraft:the_end",      "The End",      false)
    ));

    public static List<DimensionInfo> getAllDimensions() {
        // A new ArrayList on each call keeps callers from changing KNOWN_DIMENSIONS. The records
        // inside are immutable.
        return new ArrayList<>(KNOWN_DIMENSIONS);
    }
}
