/*
 * Value object for a quest item reward that holds an item id and a count, both fixed at
 * construction, plus a lookup that turns known ids into Russian display text.
 */
package com.example.mymod.quest;

/**
 * Represents an item reward for a quest
 */
public class ItemReward {
    /**
     * Bare item path without a namespace, matched exactly by getDisplayName; an id such as
     * minecraft:diamond does not match the diamond case and falls through to the default.
     */
    private final String itemId;
    /**
     * Stored as given; nothing checks that it is positive.
     */
    private final int count;

    /**
     * Neither argument is validated; a null itemId is stored and only fails later, when
     * getDisplayName switches on it and throws NullPointerException.
     */
    public ItemReward(String itemId, int count) {
        this.itemId = itemId;
        this.count = count;
    }

    public String getItemId() {
        return itemId;
    }

    public int getCount() {
        return count;
    }

    /**
     * Russian display name for known item ids; unknown ids are returned as is
     */
    public String getDisplayName() {
        // Exact, case-sensitive match on the id, so for example Diamond or diamond_block hit the
        // default arm and come back unchanged; the count never appears in the returned text.
        return switch (itemId) {
            case "diamond" -> "Алмаз";
            case "emerald" -> "Изумруд";
            case "iron_ingot" -> "Железный слиток";
            case "gold_ingot" -> "Золотой слиток";
            case "netherite_ingot" -> "Незеритовый слиток";
            case "netherite_scrap" -> "Незеритовый лом";
            case "coal" -> "Уголь";
            case "redstone" -> "Редстоун";
            case "lapis_lazuli" -> "Лапис лазури";
            case "wheat" -> "Пшеница";
            case "bread" -> "Хлеб";
            case "cooked_beef" -> "Стейк";
            case "cooked_porkchop" -> "Жареная свинина";
            case "cooked_chicken" -> "Жареная курица";
            case "cooked_mutton" -> "Жареная баранина";
            case "cooked_cod" -> "Жареная треска";
            case "cooked_salmon" -> "Жареный лосось";
            case "golden_apple" -> "Золотое яблоко";
            case "enchanted_golden_apple" -> "Зачарованное яблоко";
            case "ender_pearl" -> "Жемчужина камня";
            case "blaze_rod" -> "Блейзовый стержень";
            case "nether_star" -> "Адская звезда";
            case "totem_of_undying" -> "Тотем бессмертия";
            case "elytra" -> "Элитра";
            case "diamond_sword" -> "Алмазный меч";
            case "diamond_pickaxe" -> "Алмазная кирка";
            case "diamond_axe" -> "Алмазный топор";
            case "diamond_hoe" -> "Алмазная мотыга";
            case "diamond_shovel" -> "Алмазная лопата";
            case "netherite_sword" -> "Незеритовый меч";
            case "netherite_pickaxe" -> "Незеритовая кирка";
            case "netherite_axe" -> "Незеритовый топор";
            case "iron_sword" -> "Железный меч";
            case "iron_pickaxe" -> "Железная кирка";
            case "iron_axe" -> "Железный топор";
            case "enchanted_book" -> "Зачарованная книга";
            case "experience_bottle" -> "Бутылка опыта";
            case "ender_chest" -> "Эндер-честь";
            case "shulker_box" -> "Шалкеровый ящик";
            case "beacon" -> "Маяк";
            case "anvil" -> "Наковальня";
            case "crafting_table" -> "Верстак";
            case "furnace" -> "Печь";
            case "enchanting_table" -> "Стол зачарования";
            case "bookshelf" -> "Книжная полка";
            case "name_tag" -> "Бирка";
            case "saddle" -> "Седло";
            case "lead" -> "Поводок";
            case "trident" -> "Тридент";
            case "shield" -> "Щит";
            case "crossbow" -> "Арбалет";
            case "bow" -> "Лук";
            // Unknown ids come back as the raw id instead of failing, so supporting a new item
            // only needs another case above.
            default -> itemId;
        };
    }
}
