/*
 * Holds the lookup from profession ids to Russian display names and the rule that turns raw
 * profession strings into those ids. Vanilla names are fixed when the class loads. loadModdedNames
 * later adds provider-supplied names only for ids not already present. normalizeProfession
 * produces lowercase keys without a namespace, matching the map's keys.
 */
package com.example.mymod.common;

import com.example.mymod.providers.ProfessionProvider;

import java.util.HashMap;
import java.util.Map;

public class ModCommon {

    public static final Map<String, String> PROFESSION_NAMES = new HashMap<>();

    static {
        PROFESSION_NAMES.put("farmer",        "Фермер");
        PROFESSION_NAMES.put("librarian",     "Библиотекарь");
        PROFESSION_NAMES.put("weaponsmith",   "Оружейник");
        PROFESSION_NAMES.put("cleric",        "Священник");
        PROFESSION_NAMES.put("armorer",       "Бронник");
        PROFESSION_NAMES.put("butcher",       "Мясник");
        PROFESSION_NAMES.put("cartographer",  "Картограф");
        PROFESSION_NAMES.put("fisherman",     "Рыбак");
        PROFESSION_NAMES.put("fletcher",      "Стрелок");
        PROFESSION_NAMES.put("leatherworker", "Кожевник");
        PROFESSION_NAMES.put("mason",         "Каменщик");
        PROFESSION_NAMES.put("shepherd",      "Пастух");
        PROFESSION_NAMES.put("toolsmith",     "Инструментальщик");
        PROFESSION_NAMES.put("nitwit",        "Бестолочь");
    }

    /**
     * The flag is set before the provider loop runs, so a second call returns at once even if the
     * first stopped partway.
     */
    private static boolean moddedNamesLoaded = false;

    /** Загружаем названия профессий из модов (один раз) */
    public static void loadModdedNames() {
        if (moddedNamesLoaded) return;
        moddedNamesLoaded = true;
        for (ProfessionProvider.ProfessionInfo prof : ProfessionProvider.getModdedProfessions()) {
            String path = prof.path();
            // Не перезаписываем ванильные
            if (!PROFESSION_NAMES.containsKey(path)) {
                PROFESSION_NAMES.put(path, prof.displayName());
            }
        }
    }

    public static String normalizeProfession(String raw) {
        if (raw == null) return "nitwit";
        // Everything up to the last colon is dropped: "minecraft:farmer" becomes "farmer" and
        // "a:b:c" becomes "c". Lowercasing then makes "FARMER" match the key "farmer". A null
        // input maps to "nitwit".
        if (raw.contains(":")) raw = raw.substring(raw.lastIndexOf(':') + 1);
        return raw.toLowerCase();
    }
}
