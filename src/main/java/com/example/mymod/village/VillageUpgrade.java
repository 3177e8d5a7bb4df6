/*
 * Defines the fixed catalogue of village upgrades. Each upgrade has a string id, a display name, a
 * description, a required village level and a cost given as text. BY_ID indexes the constants by
 * id for getById, which VillageProgression uses when checking a purchase. getLevelText and
 * getLevelColor turn the required level into a label and a colour for display.
 */
package com.example.mymod.village;

import java.util.HashMap;
import java.util.Map;

public enum VillageUpgrade {
    BLACKSMITH("blacksmith", "Кузница", "Позволяет получать улучшённые награды оружия", 1, "10 алмазов"),
    LIBRARY("library", "Библиотека", "Доступ к зачарованным книгам как награде", 1, "15 изумрудов"),
    MARKET("market", "Рынок", "Увеличивает количество предложений торговцев", 2, "20 изумрудов + 5 алмазов"),
    WALLS("walls", "Стены деревни", "Защита от рейдов, +25% к награде за рейд", 2, "64 булыжника + 32 дубовых доски"),
    FARM("farm", "Расширенная ферма", "Жители-фермеры дают двойные награды за еду", 2, "32 пшеницы + 16 картофеля"),
    TOWER("tower", "Сигнальная башня", "Отмечает деревню на карте, +100 блоков видимости", 3, "32 камня + 8 факелов"),
    LIBRARY_ADV("library_adv", "Зачаровательная комната", "Доступ к редким зачарованиям как награде", 3, "30 лазуритовых блоков + 10 алмазов"),
    ARMORY("armory", "Оружейная", "Доступ к незеритовому снаряжению как награде", 4, "5 незеритовых слитков + 10 алмазов"),
    TEMPLE("temple", "Храм", "Полное восстановление здоровья при посещении деревни", 4, "20 золотых слитков + 5 тотемов"),
    HERO_HALL("hero_hall", "Зал героев", "Уникальные эпические квесты и легендарные награды", 5, "50 алмазов + 20 изумрудов + 10 незеритовых слитков");

    /**
     * Filled in the static block, which runs after every constant is built, so values() is
     * complete there. An id not in the catalogue maps to null.
     */
    private static final Map<String, VillageUpgrade> BY_ID = new HashMap<>();
    static {
        for (VillageUpgrade up : values()) {
            BY_ID.put(up.id, up);
        }
    }

    public final String id;
    public final String name;
    public final String description;
    public final int requiredLevel;
    /**
     * Kept as display text; purchaseUpgrade checks only the village level and whether the upgrade
     * was already bought.
     */
    public final String costText;

    VillageUpgrade(String id, String name, String description, int requiredLevel, String costText) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.requiredLevel = requiredLevel;
        this.costText = costText;
    }

    public static VillageUpgrade getById(String id) {
        return BY_ID.get(id);
    }

    public String getLevelText() {
        return "Ур. " + requiredLevel;
    }

    public int getLevelColor() {
        // Levels 1 to 5, the range the constants use, each get their own hex colour, and any other
        // value falls back to 0xFFFFFF.
        switch (requiredLevel) {
            case 1: return 0x55FF55;
            case 2: return 0x55AAFF;
            case 3: return 0xFFDD55;
            case 4: return 0xFF8855;
            case 5: return 0xFF5555;
            default: return 0xFFFFFF;
        }
    }
}
