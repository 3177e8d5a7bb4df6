/*
 * Records once, when the class first initializes, whether each of three optional mods is in
 * Forge's mod list, so later checks read fixed flags.
 */
package com.example.mymod.common;

import net.minecraftforge.fml.ModList;

public class ModCompat {

    public static final boolean ICE_AND_FIRE      = isModLoaded("iceandfire");
    public static final boolean IRON_SPELLBOOKS   = isModLoaded("irons_spellbooks");
    public static final boolean DUNGEONS_AND_COMBAT = isModLoaded("dungeons_and_combat");

    private static boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }
}
