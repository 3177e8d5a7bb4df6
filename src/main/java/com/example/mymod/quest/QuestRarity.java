/*
 * Defines four quest rarity tiers, each with a fixed int value and a display name.
 * getFormattedName gives the same names with a § formatting-code prefix.
 */
package com.example.mymod.quest;

public enum QuestRarity {
    COMMON(0xAAFFFFFF, "Обычный"),
    UNCOMMON(0xAA55FF55, "Необычный"),
    RARE(0xAA5555FF, "Редкий"),
    EPIC(0xAAFF55FF, "Эпический");

    private final int chatColor;
    private final String displayName;

    QuestRarity(int chatColor, String displayName) {
        this.chatColor = chatColor;
        this.displayName = displayName;
    }

    public int getChatColor() {
        return chatColor;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The switch covers every constant, so adding a rarity will not compile until it gets a case
     * here.
     */
    public String getFormattedName() {
        return switch (this) {
            case COMMON -> "§7Обычный";
            case UNCOMMON -> "§aНеобычный";
            case RARE -> "§9Редкий";
            case EPIC -> "§5Эпический";
        };
    }
}
