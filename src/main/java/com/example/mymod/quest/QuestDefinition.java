/*
 * Holds one quest's fixed settings and turns them into values other code can show or act on. Three
 * constructors chain into the widest one, which fills defaults for rarity, chain data and reward
 * items, and replaces a null item list with an empty one; no field is reassigned after that. The
 * helpers read only those fields. getTimeLimitMs parses the free-text time limit, difficulty and
 * chain data feed the label and colour methods, and targetId is the key into a set of independent
 * string switch tables. Those tables give display names, drop items, and the structure and loot
 * for CLEAR quests (INVESTIGATION quests get only a structure type). An unknown id falls back to
 * the raw id, to null or to a fixed default, depending on the method.
 */
package com.example.mymod.quest;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every field is final and assigned only in the widest constructor. Nothing checks ranges or nulls
 * except for rewardItems, so a value such as difficulty 7 or a null targetId is stored as given
 * and only surfaces when a helper reads it.
 */
public class QuestDefinition {

    /**
     * Stored as given; nothing in this class compares or validates it.
     */
    private final String id;
    private final String title;
    private final String description;
    /**
     * Gates the helpers. The three drop methods answer only for KILL, getStructureType for CLEAR
     * and INVESTIGATION, and the other structure and loot methods only for CLEAR. A null type
     * fails each of these != checks, so those methods return null rather than throwing.
     */
    private final QuestType type;
    /**
     * The key every lookup switch matches on. It must be non-null wherever a switch is reached,
     * because switching on a null String throws NullPointerException.
     */
    private final String targetId;
    /**
     * Only the getter reads it, and the class places no bound on it, so zero or negative counts
     * pass through unchanged.
     */
    private final int targetCount;
    /**
     * Free text kept apart from rewardItems; nothing here parses it.
     */
    private final String rewardText;
    /**
     * Free text rather than a number, turned into milliseconds by getTimeLimitMs. There, null,
     * empty or digit-free text yields 0.
     */
    private final String timeLimit;
    /**
     * Stored and returned untouched; no helper here reads it.
     */
    private final String profession;
    /**
     * Values outside the noted range are not rejected; getDifficultyText and getDifficultyColor
     * send them to their default branches.
     */
    private final int difficulty; // 1-5 (1 = легко, 5 = эпик)
    private final QuestRarity rarity;
    /**
     * isChain and getDifficultyText test only this field for null, so chainStep has no visible
     * effect when chainId is null.
     */
    private final String chainId; // ID цепочки (null = не цепочка)
    /**
     * getDifficultyText adds one when showing it, so step 0 appears as 1.
     */
    private final int chainStep; // Шаг в цепочке (0 = первый)
    /**
     * Never null after construction. A null argument becomes Collections.emptyList(), which cannot
     * be modified. A non-null list is stored by reference, so later changes the caller makes to it
     * show through getRewardItems.
     */
    private final List<ItemReward> rewardItems;

    /**
     * Shortest form: delegates with rarity COMMON, no chain (null id, step 0) and an empty reward
     * item list.
     */
    public QuestDefinition(String id, String title, String description,
                          QuestType type, String targetId, int targetCount,
                          String rewardText, String timeLimit, String profession, int difficulty) {
        this(id, title, description, type, targetId, targetCount, rewardText, timeLimit, profession, difficulty, QuestRarity.COMMON, null, 0, Collections.emptyList());
    }

    /**
     * Adds rarity and chain data; only the reward item list is defaulted, to an empty list.
     */
    public QuestDefinition(String id, String title, String description,
                          QuestType type, String targetId, int targetCount,
                          String rewardText, String timeLimit, String profession, int difficulty,
                          QuestRarity rarity, String chainId, int chainStep) {
        this(id, title, description, type, targetId, targetCount, rewardText, timeLimit, profession, difficulty, rarity, chainId, chainStep, Collections.emptyList());
    }

    /**
     * The only constructor that assigns fields, so a new field must be set here and given a
     * default in the two shorter constructors.
     */
    public QuestDefinition(String id, String title, String description,
                          QuestType type, String targetId, int targetCount,
                          String rewardText, String timeLimit, String profession, int difficulty,
                          QuestRarity rarity, String chainId, int chainStep, List<ItemReward> rewardItems) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.type = type;
        this.targetId = targetId;
        this.targetCount = targetCount;
        this.rewardText = rewardText;
        this.timeLimit = timeLimit;
        this.profession = profession;
        this.difficulty = difficulty;
        this.rarity = rarity;
        this.chainId = chainId;
        this.chainStep = chainStep;
        // Substituting the empty list lets callers of getRewardItems iterate without a null check.
        // Adding to the returned list then throws UnsupportedOperationException, while a
        // caller-supplied list may accept it.
        this.rewardItems = rewardItems != null ? rewardItems : Collections.emptyList();
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public QuestType getType() { return type; }
    public String getTargetId() { return targetId; }
    public int getTargetCount() { return targetCount; }
    public String getRewardText() { return rewardText; }
    public String getTimeLimit() { return timeLimit; }
    public String getProfession() { return profession; }
    public int getDifficulty() { return difficulty; }
    public QuestRarity getRarity() { return rarity; }
    public String getChainId() { return chainId; }
    public int getChainStep() { return chainStep; }
    /**
     * Returns the stored list itself, not a copy.
     */
    public List<ItemReward> getRewardItems() { return rewardItems; }
    
    /**
     * Проверяет, является ли квест частью цепочки
     */
    public boolean isChain() {
        // A quest counts as part of a chain whenever chainId is non-null, whatever chainStep
        // holds.
        return chainId != null;
    }
    
    // Получить время лимита в миллисекундах
    public long getTimeLimitMs() {
        // Null or empty text returns 0 before any parsing.
        if (timeLimit == null || timeLimit.isEmpty()) return 0;
        // Lower-casing and trimming let the exact-word check match "День" or " день ", which
        // returns one day (86,400,000 ms) without the digit scan. "1 день" takes the scan instead
        // and gives the same result.
        String lower = timeLimit.toLowerCase().trim();

        // Поддержка формата "N день" / "день" (день = 1 день)
        if (lower.equals("день")) return 24L * 60L * 60L * 1000L; // 1 день

        // Ищем все числа, берем максимальное
        Pattern p = Pattern.compile("(\\d+)");
        // The pattern is compiled anew on each call. Each run of digits is one candidate and the
        // words around it are ignored, so every number is read as a count of days whatever unit
        // the text names.
        Matcher m = p.matcher(lower);
        // Starting at 0 means text with no digits, or only zeros, fails the maxDays > 0 test below
        // and returns 0.
        int maxDays = 0;
        while (m.find()) {
            // A digit run beyond int range, such as eleven nines, makes parseInt throw
            // NumberFormatException, which propagates out of this method.
            int val = Integer.parseInt(m.group(1));
            // Keeping the largest value means a range such as "1-2 дня" gives 2 days, while "3
            // дня" gives 3.
            if (val > maxDays) {
                maxDays = val;
            }
        }
        if (maxDays > 0) {
            // The cast to long before multiplying prevents int overflow. 3 days become 3 ×
            // 86,400,000 = 259,200,000 ms, and even Integer.MAX_VALUE days fit in a long.
            return (long) maxDays * 24L * 60L * 60L * 1000L;
        }
        return 0;
    }
    
    // Получить текст оставшегося времени
    public String getTimeRemainingText(long remainingMs) {
        // Zero or a negative value returns the expired message instead of a negative count.
        if (remainingMs <= 0) return "Время вышло!";
        // Integer division truncates. 5,400,000 ms gives hours 1 and, from the 1,800,000
        // remainder, minutes 30, so the result is "1ч 30м"; 59,999 ms gives "0ч 0м".
        long hours = remainingMs / (1000 * 60 * 60);
        long minutes = (remainingMs % (1000 * 60 * 60)) / (1000 * 60);
        // From 24 hours on, minutes are dropped and days shown instead. 90,000,000 ms is 25 hours,
        // giving "1д 1ч".
        if (hours >= 24) {
            long days = hours / 24;
            return days + "д " + (hours % 24) + "ч";
        }
        return hours + "ч " + minutes + "м";
    }
    
    // Получить текст сложности
    public String getDifficultyText() {
        // A value outside 1 to 5 falls to the default label rather than failing.
        String base = switch (difficulty) {
            case 1 -> "Легко";
            case 2 -> "Просто";
            case 3 -> "Средне";
            case 4 -> "Сложно";
            case 5 -> "Эпик";
            default -> "Неизвестно";
        };
        
        // Добавляем информацию о цепочке
        if (chainId != null) {
            // For example, difficulty 3 with chainId "miner" and chainStep 1 gives "Средне [miner
            // 2]".
            return base + " [" + chainId + " " + (chainStep + 1) + "]";
        }
        
        return base;
    }
    
    // Получить цвет сложности (RGB)
    public int getDifficultyColor() {
        return switch (difficulty) {
            case 1 -> 0x55FF55; // зеленый
            case 2 -> 0x55AAFF; // голубой
            case 3 -> 0xFFDD55; // желтый
            case 4 -> 0xFF8855; // оранжевый
            case 5 -> 0xFF5555; // красный
            // Any value outside 1 to 5 gets white, matching the default label in
            // getDifficultyText.
            default -> 0xFFFFFF;
        };
    }
    
    // Получить название цели (для отображения пользователю)
    public String getTargetName() {
        return switch (targetId) {
            // Мобы
            case "zombie" -> "Зомби";
            case "skeleton" -> "Скелеты";
            case "creeper" -> "Криперы";
            case "cow" -> "Коровы";
            case "pig" -> "Свиньи";
            case "sheep" -> "Овцы";
            case "chicken" -> "Курицы";
            case "pillager" -> "Разбойники";
            case "vindicator" -> "Мстители";
            case "evoker" -> "Вызыватели";
            case "wither_skeleton" -> "Визер-скелеты";
            case "drowned" -> "Утопленники";
            case "spider" -> "Пауки";
            case "silverfish" -> "Чешуйницы";
            case "guardian" -> "Стражи";
            
            // Урожай
            case "wheat" -> "Пшеница";
            case "potato" -> "Картофель";
            case "carrot" -> "Морковь";
            case "beetroot" -> "Свёкла";
            case "sugar_cane" -> "Тростник";
            
            // Руды и материалы
            case "raw_iron" -> "Железная руда";
            case "raw_gold" -> "Золотая руда";
            case "diamond" -> "Алмазы";
            case "coal" -> "Уголь";
            case "cobblestone" -> "Булыжник";
            case "stone" -> "Камень";
            case "andesite" -> "Андезит";
            case "diorite" -> "Диорит";
            case "granite" -> "Гранит";
            case "dirt" -> "Земля";
            case "sandstone" -> "Песчаник";
            case "clay" -> "Глина";
            case "leather" -> "Кожа";
            case "cod" -> "Треска";
            case "salmon" -> "Лосось";
            case "pufferfish" -> "Иглобрюх";
            case "tropical_fish" -> "Тропическая рыба";
            case "rabbit" -> "Кролик";
            
            // Слитки
            case "iron_ingot" -> "Железные слитки";
            case "gold_ingot" -> "Золотые слитки";
            case "netherite_ingot" -> "Незеритовые слитки";
            case "netherite_scrap" -> "Незеритовый лом";
            
            // Инструменты
            case "netherite_pickaxe" -> "Незеритовая кирка";
            case "netherite_sword" -> "Незеритовый меч";
            case "iron_pickaxe" -> "Железная кирка";
            case "iron_sword" -> "Железный меч";
            case "iron_axe" -> "Железный топор";
            case "iron_shovel" -> "Железная лопата";
            case "iron_hoe" -> "Железная мотыга";
            case "iron_chestplate" -> "Железный нагрудник";
            case "stone_pickaxe" -> "Каменная кирка";
            case "diamond_pickaxe" -> "Алмазная кирка";
            case "diamond_sword" -> "Алмазный меч";
            case "diamond_axe" -> "Алмазный топор";
            case "diamond_hoe" -> "Алмазная мотыга";
            case "diamond_shovel" -> "Алмазная лопата";
            case "leather_helmet" -> "Кожаный шлем";
            case "leather_chestplate" -> "Кожаный нагрудник";
            case "leather_leggings" -> "Кожаные штаны";
            case "leather_boots" -> "Кожаные ботинки";
            
            // Еда
            case "bread" -> "Хлеб";
            case "cookie" -> "Печенье";
            case "baked_potato" -> "Печёный картофель";
            case "steak" -> "Стейк";
            case "cooked_porkchop" -> "Жареная свинина";
            case "cooked_chicken" -> "Жареная курица";
            case "cooked_mutton" -> "Жареная баранина";
            case "mushroom_stew" -> "Грибной суп";
            case "golden_apple" -> "Золотое яблоко";
            case "golden_carrot" -> "Золотая морковь";
            case "pumpkin" -> "Тыква";
            case "melon_slice" -> "Арбуз";
            case "honey_bottle" -> "Мёд";
            case "apple" -> "Яблоко";
            
            // Крафт предметы
            case "paper" -> "Бумага";
            case "book" -> "Книга";
            case "bookshelf" -> "Книжная полка";
            case "enchanted_book" -> "Зачарованная книга";
            case "experience_bottle" -> "Бутылка опыта";
            case "feather" -> "Перо";
            case "ink_sac" -> "Чернильный мешок";
            case "red_dye" -> "Красный краситель";
            case "blue_dye" -> "Синий краситель";
            case "orange_dye" -> "Оранжевый краситель";
            case "green_dye" -> "Зелёный краситель";
            case "yellow_dye" -> "Жёлтый краситель";
            case "purple_dye" -> "Фиолетовый краситель";
            case "dye" -> "Краситель";
            case "glass" -> "Стекло";
            case "glass_bottle" -> "Стеклянная бутылка";
            case "glowstone_dust" -> "Светокаменная пыль";
            case "redstone" -> "Редстоун";
            case "gunpowder" -> "Порох";
            case "string" -> "Нить";
            case "flint" -> "Кремень";
            case "cobweb" -> "Паутина";
            case "stick" -> "Палка";
            case "torch" -> "Факел";
            case "lantern" -> "Фонарь";
            case "clock" -> "Часы";
            case "compass" -> "Компас";
            case "name_tag" -> "Бирка";
            case "arrow" -> "Стрелы";
            case "crossbow" -> "Арбалет";
            case "bow" -> "Лук";
            case "potion" -> "Зелье";
            case "fermented_spider_eye" -> "Ферментированный паучий глаз";
            case "nether_wart" -> "Адский нарост";
            case "painting" -> "Картина";
            case "white_bed" -> "Белая кровать";
            case "white_wool" -> "Белая шерсть";
            case "light_blue_wool" -> "Голубая шерсть";
            case "orange_wool" -> "Оранжевая шерсть";
            case "nautilus_shell" -> "Раковина наутилуса";
            
            // Блоки
            case "stone_bricks" -> "Каменные кирпичи";
            case "quartz" -> "Кварц";
            case "polished_andesite" -> "Полированный андезит";
            case "polished_diorite" -> "Полированный диорит";
            case "hay_block" -> "Стог сена";
            case "iron_nugget" -> "Железная крошка";
            case "oak_planks" -> "Дубовая доска";
            case "oak_stairs" -> "Дубовая лестница";
            case "oak_fence" -> "Дубовый забор";
            case "oak_pressure_plate" -> "Дубовая нажимная плита";
            case "stone_slab" -> "Каменная плита";
            case "stone_stairs" -> "Каменная лестница";
            case "brick" -> "Кирпич";
            case "cobblestone_wall" -> "Булыжная стена";
            case "dead_horn_coral" -> "Мёртвый роговый коралл";

            // Моб-дропы
            case "rabbit_hide" -> "Кроличья шкурка";
            case "glow_squid" -> "Светящийся кальмар";

            // Драконы
            case "fire_dragon" -> "Огненный дракон";
            case "ice_dragon" -> "Ледяной дракон";
            case "lightning_dragon" -> "Молниеносный дракон";
            case "dragon" -> "Дракон";

            // Другие существа
            case "hippogryph" -> "Гиппогриф";
            case "cyclops" -> "Циклоп";
            case "troll" -> "Тролль";
            case "gorgon" -> "Горгона";
            case "siren" -> "Сирена";
            case "myrmex" -> "Мурма";
            case "cockatrice" -> "Кокатрис";
            case "deathworm" -> "Смерточервь";
            case "stymphalian_bird" -> "Стифалинская птица";
            case "amphithere" -> "Амфитера";

            // Существа
            case "necromancer" -> "Некроманты";
            case "pyromancer" -> "Пироманты";
            case "cryomancer" -> "Криоманты";
            case "archevoker" -> "Архевокеры";
            case "dead_king" -> "Мёртвый король";
            case "cultist" -> "Культисты";
            case "magehunter_vindicator" -> "Магоубийцы";
            case "apothecarist" -> "Апотекари";
            case "catacombs_zombie" -> "Катакомбные зомби";

            // Ресурсы
            case "blood_vial" -> "Кровавые флаконы";
            case "frozen_bone" -> "Замёрзлые кости";
            case "arcane_essence" -> "Тайная эссенция";
            case "arcane_ingot" -> "Тайные слитки";
            case "weapon_parts" -> "Части оружия";
            case "common_ink" -> "Обычные чернила";
            case "lightning_bottle" -> "Бутылка с молнией";
            case "cinder_essence" -> "Серафимная эссенция";
            case "divine_pearl" -> "Божественная жемчужина";
            case "hogskin" -> "Кабанья шкура";

            // Боссы и мобы
            case "kamath" -> "Камат";
            case "sunleia" -> "Санлея";
            case "pyro_knight" -> "Огненный рыцарь";
            case "grave_watcher" -> "Гробовщик";
            case "high_priest" -> "Верховный жрец";
            case "bloody_cultist" -> "Кровавый культист";
            case "skull_deserter" -> "Череп-дезертир";
            case "ghoul" -> "Гуль";
            case "infernus" -> "Инфернус";
            case "lady_blaze" -> "Леди Блейз";
            case "erno" -> "Эрнос";
            case "remanent" -> "Остаток";
            case "hermit_witch" -> "Отшельница- ведьма";
            case "sandstone_golem" -> "Песчаниковый голем";
            case "ammit" -> "Аммит";

            // Дропы
            case "cursed_soul" -> "Проклятая душа";
            case "fractured_soul" -> "Расколотая душа";
            case "ebony_scrap" -> "Обсидиановый лом";
            case "crimson_ingot" -> "Багровый слиток";
            case "sandstone_ingot" -> "Песчаниковый слиток";
            case "blessed_dust" -> "Благословенная пыль";
            case "essence_of_kamath" -> "Эссенция Камата";
            case "blazing_core" -> "Пылающее ядро";
            case "molten_bone" -> "Расплавленная кость";
            case "scorpion_claw" -> "Скорпионий коготь";
            case "armor_plate" -> "Бронепластина";

            // Прочее
            case "dandelion" -> "Одуванчик";
            case "poppy" -> "Мак";
            case "elder_guardian" -> "Старший страж";
            case "empty_map" -> "Пустая карта";
            case "exploration_map" -> "Карта сокровищ";
            case "glass_pane" -> "Стеклянная панель";
            case "cooked_cod" -> "Жареная треска";
            case "cooked_salmon" -> "Жареный лосось";
            case "fishing_rod" -> "Удочка";
            case "arcane_salvage" -> "Тайный лом";
            case "amphithere_feather" -> "Перо амфитеры";
            case "iron_feather" -> "Железное перо";
            case "blood_orb" -> "Кровавый орб";
            
            // Falling back to the raw id keeps the method total, so a new target shows its id
            // until an entry is added. Ids listed only in getTargetNameGenitive, such as
            // "hippogryph_feather", reach this branch.
            default -> targetId;
        };
    }

    // Получить название цели в родительном падеже (для "20 Железных слитков")
    public String getTargetNameGenitive() {
        return switch (targetId) {
            // Мобы
            case "zombie" -> "Зомби";
            case "skeleton" -> "Скелетов";
            case "creeper" -> "Криперов";
            case "cow" -> "Коров";
            case "pig" -> "Свиней";
            case "sheep" -> "Овец";
            case "chicken" -> "Куриц";
            case "pillager" -> "Разбойников";
            case "vindicator" -> "Мстителей";
            case "evoker" -> "Вызывателей";
            case "wither_skeleton" -> "Визер-скелетов";
            case "drowned" -> "Утопленников";
            case "spider" -> "Пауков";
            case "silverfish" -> "Чешуйниц";
            case "guardian" -> "Стражей";
            
            // Урожай
            case "wheat" -> "Пшеницы";
            case "potato" -> "Картофеля";
            case "carrot" -> "Моркови";
            case "beetroot" -> "Свёклы";
            case "sugar_cane" -> "Тростника";
            
            // Руды и материалы
            case "raw_iron" -> "Железной руды";
            case "raw_gold" -> "Золотой руды";
            case "diamond" -> "Алмазов";
            case "coal" -> "Угля";
            case "cobblestone" -> "Булыжника";
            case "stone" -> "Камня";
            case "andesite" -> "Андезита";
            case "diorite" -> "Диорита";
            case "granite" -> "Гранита";
            case "dirt" -> "Земли";
            case "sandstone" -> "Песчаника";
            case "clay" -> "Глины";
            case "leather" -> "Кожи";
            case "cod" -> "Трески";
            case "salmon" -> "Лосося";
            case "pufferfish" -> "Иглобрюха";
            case "tropical_fish" -> "Тропических рыб";
            case "rabbit" -> "Кроликов";
            
            // Слитки
            case "iron_ingot" -> "Железных слитков";
            case "gold_ingot" -> "Золотых слитков";
            case "netherite_ingot" -> "Незеритовых слитков";
            case "netherite_scrap" -> "Незеритового лома";
            
            // Инструменты
            case "netherite_pickaxe" -> "Незеритовых кирок";
            case "netherite_sword" -> "Незеритовых мечей";
            case "iron_pickaxe" -> "Железных кирок";
            case "iron_sword" -> "Железных мечей";
            case "iron_axe" -> "Железных топоров";
            case "iron_shovel" -> "Железных лопат";
            case "iron_hoe" -> "Железных мотыг";
            case "iron_chestplate" -> "Железных нагрудников";
            case "stone_pickaxe" -> "Каменных кирок";
            case "diamond_pickaxe" -> "Алмазных кирок";
            case "diamond_sword" -> "Алмазных мечей";
            case "diamond_axe" -> "Алмазных топоров";
            case "diamond_hoe" -> "Алмазных мотыг";
            case "diamond_shovel" -> "Алмазных лопат";
            case "leather_helmet" -> "Кожаных шлемов";
            case "leather_chestplate" -> "Кожаных нагрудников";
            case "leather_leggings" -> "Кожаных штанов";
            case "leather_boots" -> "Кожаных ботинок";
            
            // Еда
            case "bread" -> "Хлеба";
            case "cookie" -> "Печенья";
            case "baked_potato" -> "Печёного картофеля";
            case "steak" -> "Стейков";
            case "cooked_porkchop" -> "Жареной свинины";
            case "cooked_chicken" -> "Жареной курицы";
            case "cooked_mutton" -> "Жареной баранины";
            case "mushroom_stew" -> "Грибного супа";
            case "golden_apple" -> "Золотых яблок";
            case "golden_carrot" -> "Золотых моркови";
            case "pumpkin" -> "Тыкв";
            case "melon_slice" -> "Арбузов";
            case "honey_bottle" -> "Мёда";
            case "apple" -> "Яблок";
            
            // Крафт предметы
            case "paper" -> "Бумаги";
            case "book" -> "Книг";
            case "bookshelf" -> "Книжных полок";
            case "enchanted_book" -> "Зачарованных книг";
            case "experience_bottle" -> "Бутылок опыта";
            case "feather" -> "Перьев";
            case "ink_sac" -> "Чернильных мешков";
            case "red_dye" -> "Красного красителя";
            case "blue_dye" -> "Синего красителя";
            case "orange_dye" -> "Оранжевого красителя";
            case "green_dye" -> "Зелёного красителя";
            case "yellow_dye" -> "Жёлтого красителя";
            case "purple_dye" -> "Фиолетового красителя";
            case "dye" -> "Красителя";
            case "glass" -> "Стёкол";
            case "glass_bottle" -> "Стеклянных бутылок";
            case "glowstone_dust" -> "Светокаменной пыли";
            case "redstone" -> "Редстоуна";
            case "gunpowder" -> "Пороха";
            case "string" -> "Нитей";
            case "flint" -> "Кремней";
            case "cobweb" -> "Паутины";
            case "stick" -> "Палок";
            case "torch" -> "Факелов";
            case "lantern" -> "Фонарей";
            case "clock" -> "Часов";
            case "compass" -> "Компасов";
            case "name_tag" -> "Бирок";
            case "arrow" -> "Стрел";
            case "crossbow" -> "Арбалетов";
            case "bow" -> "Луков";
            case "potion" -> "Зелий";
            case "fermented_spider_eye" -> "Ферментированных паучьих глаз";
            case "nether_wart" -> "Адских наростов";
            case "painting" -> "Картин";
            case "white_bed" -> "Белых кроватей";
            case "white_wool" -> "Белой шерсти";
            case "light_blue_wool" -> "Голубой шерсти";
            case "orange_wool" -> "Оранжевой шерсти";
            case "nautilus_shell" -> "Раковины наутилуса";
            
            // Блоки
            case "stone_bricks" -> "Каменных кирпичей";
            case "quartz" -> "Кварца";
            case "polished_andesite" -> "Полированного андезита";
            case "polished_diorite" -> "Полированного диорита";
            case "hay_block" -> "Стогов сена";
            case "iron_nugget" -> "Железных крошек";
            case "oak_planks" -> "Дубовых досок";
            case "oak_stairs" -> "Дубовых лестниц";
            case "oak_fence" -> "Дубовых заборов";
            case "oak_pressure_plate" -> "Дубовых нажимных плит";
            case "stone_slab" -> "Каменных плит";
            case "stone_stairs" -> "Каменных лестниц";
            case "brick" -> "Кирпичей";
            case "cobblestone_wall" -> "Булыжных стен";
            case "dead_horn_coral" -> "Мёртвых роговых кораллов";

            // Моб-дропы (genitive)
            case "rabbit_hide" -> "Кроличьих шкурок";
            case "glow_squid" -> "Светящихся кальмаров";

            // Драконы
            case "fire_dragon" -> "Огненных драконов";
            case "ice_dragon" -> "Ледяных драконов";
            case "lightning_dragon" -> "Молниеносных драконов";
            case "dragon" -> "Драконов";

            // Другие существа
            case "hippogryph" -> "Гиппогрифов";
            case "cyclops" -> "Циклопов";
            case "troll" -> "Троллей";
            case "gorgon" -> "Горгон";
            case "siren" -> "Сирен";
            case "myrmex" -> "Мурм";
            case "cockatrice" -> "Кокатрисов";
            case "deathworm" -> "Смерточервей";
            case "stymphalian_bird" -> "Стифалинских птиц";
            case "amphithere" -> "Амфитер";

            // Существа
            case "necromancer" -> "Некромантов";
            case "pyromancer" -> "Пиромантов";
            case "cryomancer" -> "Криомантов";
            case "archevoker" -> "Архевокеров";
            // Given in the singular, unlike most creature entries in this table.
            case "dead_king" -> "Мёртвого короля";
            case "cultist" -> "Культистов";
            case "magehunter_vindicator" -> "Магоубийц";
            case "apothecarist" -> "Апотекарей";
            case "catacombs_zombie" -> "Катакомбных зомби";

            // Ресурсы
            case "blood_vial" -> "Кровавых флаконов";
            case "frozen_bone" -> "Замёрзлых костей";
            case "arcane_essence" -> "Тайной эссенции";
            case "arcane_ingot" -> "Тайных слитков";
            case "weapon_parts" -> "Частей оружия";
            case "common_ink" -> "Обычных чернил";
            case "lightning_bottle" -> "Бутылок с молнией";
            case "cinder_essence" -> "Серафимной эссенции";
            case "divine_pearl" -> "Божественных жемчужин";
            case "hogskin" -> "Кабаньих шкур";

            // Боссы и мобы
            case "kamath" -> "Камата";
            case "sunleia" -> "Санлеи";
            case "pyro_knight" -> "Огненных рыцарей";
            case "grave_watcher" -> "Гробовщика";
            case "high_priest" -> "Верховного жреца";
            case "bloody_cultist" -> "Кровавых культистов";
            case "skull_deserter" -> "Черепов-дезертиров";
            case "ghoul" -> "Гулей";
            case "infernus" -> "Инфернусов";
            // Unchanged from the nominative entry, so counts for this target read the same in both
            // forms.
            case "lady_blaze" -> "Леди Блейз";
            case "erno" -> "Эрноса";
            case "remanent" -> "Остатков";
            case "hermit_witch" -> "Отшельниц-ведьм";
            case "sandstone_golem" -> "Песчаниковых големов";
            case "ammit" -> "Аммитов";

            // Дропы
            case "cursed_soul" -> "Проклятых душ";
            case "fractured_soul" -> "Расколотых душ";
            case "ebony_scrap" -> "Обсидиановых ломов";
            case "crimson_ingot" -> "Багровых слитков";
            case "sandstone_ingot" -> "Песчаниковых слитков";
            case "blessed_dust" -> "Благословенной пыли";
            case "essence_of_kamath" -> "Эссенции Камата";
            case "blazing_core" -> "Пылающих ядер";
            case "molten_bone" -> "Расплавленных костей";
            case "scorpion_claw" -> "Скорпионьих когтей";
            case "armor_plate" -> "Бронепластин";

            // Прочее
            case "dandelion" -> "Одуванчиков";
            case "poppy" -> "Маков";
            case "elder_guardian" -> "Старших стражей";
            case "empty_map" -> "Пустых карт";
            case "exploration_map" -> "Карт сокровищ";
            case "glass_pane" -> "Стеклянных панелей";
            case "cooked_cod" -> "Жареной трески";
            case "cooked_salmon" -> "Жареного лосося";
            case "fishing_rod" -> "Удочек";
            case "arcane_salvage" -> "Тайного лома";
            case "amphithere_feather" -> "Перьев амфитеры";
            case "iron_feather" -> "Железных перьев";
            case "blood_orb" -> "Кровавых орбов";

            // Дропы существ
            case "hippogryph_feather" -> "Перьев гиппогрифа";
            case "troll_skin" -> "Шкур троллей";
            case "cyclops_eye" -> "Глаз циклопа";
            case "gorgon_head" -> "Голов горгон";
            case "siren_pearl" -> "Жемчужин сирен";
            case "myrmex_stinger" -> "Жал мурм";
            case "deathworm_chitin" -> "Панцирей смерточервей";
            case "cockatrice_fang" -> "Клыков кокатрисов";
            case "dragon_bone" -> "Драконьих костей";
            case "dragon_heart" -> "Сердец драконов";
            case "fire_dragon_scale" -> "Чешуи огненных драконов";
            case "ice_dragon_scale" -> "Чешуи ледяных драконов";
            case "lightning_dragon_scale" -> "Чешуи молниеносных драконов";
            
            // Same fallback as the nominative table, so both methods return the raw id for an
            // unknown target.
            default -> targetId;
        };
    }
    
    // Статический метод для получения названия цели без создания экземпляра квеста
    public static String getTargetNameStatic(String targetId) {
        return switch (targetId) {
            case "zombie" -> "Зомби";
            case "skeleton" -> "Скелеты";
            case "creeper" -> "Криперы";
            case "cow" -> "Коровы";
            case "pig" -> "Свиньи";
            case "sheep" -> "Овцы";
            case "chicken" -> "Курицы";
            case "pillager" -> "Разбойники";
            case "vindicator" -> "Мстители";
            case "evoker" -> "Вызыватели";
            case "wither_skeleton" -> "Визер-скелеты";
            case "drowned" -> "Утопленники";
            case "spider" -> "Пауки";
            case "guardian" -> "Стражи";
            case "wheat" -> "Пшеница";
            case "potato" -> "Картофель";
            case "carrot" -> "Морковь";
            case "beetroot" -> "Свёкла";
            case "sugar_cane" -> "Тростник";
            case "raw_iron" -> "Железная руда";
            case "raw_gold" -> "Золотая руда";
            case "diamond" -> "Алмазы";
            case "coal" -> "Уголь";
            case "cobblestone" -> "Булыжник";
            case "stone" -> "Камень";
            case "leather" -> "Кожа";
            case "cod" -> "Треска";
            case "salmon" -> "Лосось";
            case "rabbit" -> "Кролик";
            case "iron_ingot" -> "Железные слитки";
            case "gold_ingot" -> "Золотые слитки";
            case "netherite_scrap" -> "Незеритовый лом";
            case "bread" -> "Хлеб";
            case "steak" -> "Стейк";
            case "cooked_chicken" -> "Жареная курица";
            case "cooked_porkchop" -> "Жареная свинина";
            case "baked_potato" -> "Печёный картофель";
            case "golden_apple" -> "Золотое яблоко";
            case "golden_carrot" -> "Золотая морковь";
            case "pumpkin" -> "Тыква";
            case "melon_slice" -> "Арбуз";
            case "paper" -> "Бумага";
            case "book" -> "Книга";
            case "enchanted_book" -> "Зачарованная книга";
            case "feather" -> "Перо";
            case "ink_sac" -> "Чернильный мешок";
            case "glass" -> "Стекло";
            case "lantern" -> "Фонарь";
            case "compass" -> "Компас";
            case "name_tag" -> "Бирка";
            case "blaze" -> "Блейзы";
            case "ghast" -> "Гасты";
            case "piglin" -> "Пиглины";
            case "piglin_brute" -> "Пиглины-бруты";
            case "zombified_piglin" -> "Зомбифицированные пиглины";
            case "witch" -> "Ведьмы";
            case "cave_spider" -> "Пещерные пауки";
            case "stray" -> "Стрелки";
            case "husk" -> "Хаски";
            case "ravager" -> "Опустошители";
            case "fire_dragon" -> "Огненный дракон";
            case "ice_dragon" -> "Ледяной дракон";
            case "lightning_dragon" -> "Молниеносный дракон";
            case "cyclops" -> "Циклоп";
            case "hippogryph" -> "Гиппогриф";
            case "troll" -> "Тролль";
            case "gorgon" -> "Горгона";
            case "siren" -> "Сирена";
            case "myrmex" -> "Мурма";

            // Драконы
            case "fire_dragon_scale" -> "Чешуя огненного дракона";
            case "ice_dragon_scale" -> "Чешуя ледяного дракона";
            case "dragon_bone" -> "Драконья кость";
            case "dragon_heart" -> "Сердце дракона";

            case "orange_wool" -> "Оранжевая шерсть";
            case "white_wool" -> "Белая шерсть";
            case "light_blue_wool" -> "Голубая шерсть";
            case "nautilus_shell" -> "Раковина наутилуса";
            case "stone_bricks" -> "Каменные кирпичи";
            case "quartz" -> "Кварц";
            case "polished_andesite" -> "Полированный андезит";
            case "polished_diorite" -> "Полированный диорит";

            // Существа
            case "necromancer" -> "Некроманты";
            case "pyromancer" -> "Пироманты";
            case "cryomancer" -> "Криоманты";
            case "archevoker" -> "Архевокеры";
            case "dead_king" -> "Мёртвый король";
            case "cultist" -> "Культисты";
            case "magehunter_vindicator" -> "Магоубийцы";
            case "apothecarist" -> "Апотекари";
            case "catacombs_zombie" -> "Катакомбные зомби";

            // Ресурсы
            case "blood_vial" -> "Кровавые флаконы";
            case "frozen_bone" -> "Замёрзлые кости";
            case "arcane_essence" -> "Тайная эссенция";
            case "arcane_ingot" -> "Тайные слитки";
            case "weapon_parts" -> "Части оружия";
            case "common_ink" -> "Обычные чернила";
            case "lightning_bottle" -> "Бутылка с молнией";
            case "cinder_essence" -> "Серафимная эссенция";
            case "divine_pearl" -> "Божественная жемчужина";
            case "hogskin" -> "Кабанья шкура";

            case "kamath" -> "Камат";
            case "sunleia" -> "Санлея";
            case "pyro_knight" -> "Огненный рыцарь";
            case "grave_watcher" -> "Гробовщик";
            case "high_priest" -> "Верховный жрец";
            case "bloody_cultist" -> "Кровавый культист";
            case "skull_deserter" -> "Череп-дезертир";
            case "ghoul" -> "Гуль";
            case "infernus" -> "Инфернус";
            case "lady_blaze" -> "Леди Блейз";
            case "erno" -> "Эрнос";
            case "remanent" -> "Остаток";
            case "hermit_witch" -> "Отшельница- ведьма";
            case "sandstone_golem" -> "Песчаниковый голем";
            case "ammit" -> "Аммит";
            case "cursed_soul" -> "Проклятая душа";
            case "fractured_soul" -> "Расколотая душа";
            case "ebony_scrap" -> "Обсидиановый лом";
            case "crimson_ingot" -> "Багровый слиток";
            case "sandstone_ingot" -> "Песчаниковый слиток";
            case "blessed_dust" -> "Благословенная пыль";
            case "essence_of_kamath" -> "Эссенция Камата";
            case "blazing_core" -> "Пылающее ядро";
            case "molten_bone" -> "Расплавленная кость";
            case "scorpion_claw" -> "Скорпионий коготь";
            case "armor_plate" -> "Бронепластина";
            case "arcane_salvage" -> "Тайный лом";
            case "amphithere_feather" -> "Перо амфитеры";
            case "iron_feather" -> "Железное перо";
            case "blood_orb" -> "Кровавый орб";
            case "stymphalian_bird" -> "Стифалинская птица";
            
            // Unlisted ids come back unchanged, and a null argument throws NullPointerException
            // from the switch.
            default -> targetId;
        };
    }
    
    // Получить ID предмета-дропа для KILL квестов
    public String getDropItemId() {
        if (type != QuestType.KILL) return null;
        return switch (targetId) {
            // Ваниль
            case "zombie" -> "rotten_flesh";
            case "skeleton" -> "bone";
            case "creeper" -> "gunpowder";
            case "cow" -> "leather";
            case "pig" -> "porkchop";
            case "sheep" -> "mutton";
            // The drop id equals the target id here only because the entry says so; no rule
            // derives one from the other.
            case "chicken" -> "chicken";
            case "pillager" -> "crossbow";
            case "vindicator" -> "iron_axe";
            case "evoker" -> "totem_of_undying";
            
            // Драконы
            case "fire_dragon" -> "fire_dragon_scale";
            case "ice_dragon" -> "ice_dragon_scale";
            case "lightning_dragon" -> "lightning_dragon_scale";
            // The generic "dragon" target gives a bone, while the three specific dragons give
            // their own scales.
            case "dragon" -> "dragon_bone";
            
            // Кастомные
            case "hippogryph" -> "hippogryph_feather";
            case "cyclops" -> "cyclops_eye";
            case "troll" -> "troll_skin";
            case "gorgon" -> "gorgon_head";
            case "siren" -> "siren_pearl";
            case "myrmex" -> "myrmex_stinger";
            case "cockatrice" -> "cockatrice_fang";
            case "deathworm" -> "deathworm_chitin";
            case "stymphalian_bird" -> "iron_feather";
            case "amphithere" -> "amphithere_feather";

            // Существа
            case "necromancer" -> "blood_vial";
            case "pyromancer" -> "fire_rune";
            case "cryomancer" -> "ice_rune";
            case "archevoker" -> "evocation_rune";
            case "dead_king" -> "arcane_essence";
            case "cultist" -> "blood_rune";
            case "magehunter_vindicator" -> "weapon_parts";
            case "apothecarist" -> "common_ink";
            case "catacombs_zombie" -> "frozen_bone";
            case "kamath" -> "cursed_soul";
            case "sunleia" -> "blessed_dust";
            case "pyro_knight" -> "blazing_core";
            case "grave_watcher" -> "essence_of_kamath";
            case "high_priest" -> "blood_orb";
            case "bloody_cultist" -> "crimson_ingot";
            case "skull_deserter" -> "armor_plate";
            // This and "kamath" map to the same item. So do "infernus" and "lady_blaze",
            // "skull_deserter" and "remanent", and "sunleia" and "hermit_witch". An item id alone
            // therefore does not identify which of these targets dropped it.
            case "ghoul" -> "cursed_soul";
            case "infernus" -> "molten_bone";
            case "lady_blaze" -> "molten_bone";
            case "erno" -> "fractured_soul";
            case "remanent" -> "armor_plate";
            case "hermit_witch" -> "blessed_dust";
            case "sandstone_golem" -> "sandstone_ingot";
            case "ammit" -> "scorpion_claw";

            // Unlisted targets give null here, whereas the two drop-name methods below fall back
            // to targetId.
            default -> null;
        };
    }
    
    // Получить русское название предмета-дропа
    public String getDropItemName() {
        if (type != QuestType.KILL) return null;
        return switch (targetId) {
            // Ваниль
            case "zombie" -> "Плоть зомби";
            case "skeleton" -> "Кости";
            case "creeper" -> "Порох";
            case "cow" -> "Кожа";
            case "pig" -> "Свиная отбивная";
            case "sheep" -> "Баранина";
            case "chicken" -> "Курица";
            case "pillager" -> "Арбалет";
            case "vindicator" -> "Железный топор";
            case "evoker" -> "Тотем бессмертия";
            
            // Драконы
            case "fire_dragon" -> "Чешуя огненного дракона";
            case "ice_dragon" -> "Чешуя ледяного дракона";
            case "lightning_dragon" -> "Чешуя молниеносного дракона";
            case "dragon" -> "Драконья кость";

            // Кастомные существа
            case "hippogryph" -> "Перо гиппогрифа";
            case "cyclops" -> "Глаз циклопа";
            case "troll" -> "Шкура тролля";
            case "gorgon" -> "Голова горгоны";
            case "siren" -> "Жемчужина сирены";
            case "myrmex" -> "Жало мурмы";
            case "cockatrice" -> "Клык кокатриса";
            case "deathworm" -> "Панцирь смерточервя";
            case "stymphalian_bird" -> "Железное перо";
            case "amphithere" -> "Перо амфитеры";

            // Существа
            case "necromancer" -> "Кровавый флакон";
            case "pyromancer" -> "Огненная руна";
            case "cryomancer" -> "Ледяная руна";
            case "archevoker" -> "Руна вызова";
            case "dead_king" -> "Тайная эссенция";
            case "cultist" -> "Кровавая руна";
            case "magehunter_vindicator" -> "Части оружия";
            case "apothecarist" -> "Обычные чернила";
            case "catacombs_zombie" -> "Замёрзлая кость";
            case "kamath" -> "Проклятая душа";
            case "sunleia" -> "Благословенная пыль";
            case "pyro_knight" -> "Пылающее ядро";
            case "grave_watcher" -> "Эссенция Камата";
            case "high_priest" -> "Кровавый орб";
            case "bloody_cultist" -> "Багровый слиток";
            case "skull_deserter" -> "Бронепластина";
            case "ghoul" -> "Проклятая душа";
            case "infernus" -> "Расплавленная кость";
            case "lady_blaze" -> "Расплавленная кость";
            case "erno" -> "Расколотая душа";
            case "remanent" -> "Бронепластина";
            case "hermit_witch" -> "Благословенная пыль";
            case "sandstone_golem" -> "Песчаниковый слиток";
            case "ammit" -> "Скорпионий коготь";

            // Returns the target id itself, so a caller showing this text for an unknown target
            // displays the creature id where an item name would go.
            default -> targetId;
        };
    }
    
    // Получить название предмета-дропа в родительном падеже
    public String getDropItemNameGenitive() {
        if (type != QuestType.KILL) return null;
        return switch (targetId) {
            // Ваниль
            case "zombie" -> "Плоти зомби";
            case "skeleton" -> "Костей";
            case "creeper" -> "Пороха";
            case "cow" -> "Кожи";
            case "pig" -> "Свиных отбивных";
            case "sheep" -> "Баранины";
            case "chicken" -> "Курицы";
            case "pillager" -> "Арбалетов";
            case "vindicator" -> "Железных топоров";
            case "evoker" -> "Тотемов бессмертия";
            
            // Драконы
            case "fire_dragon" -> "Чешуи огненного дракона";
            case "ice_dragon" -> "Чешуи ледяного дракона";
            case "lightning_dragon" -> "Чешуи молниеносного дракона";
            case "dragon" -> "Драконьих костей";

            // Кастомные существа
            case "hippogryph" -> "Перьев гиппогрифа";
            case "cyclops" -> "Глаз циклопа";
            case "troll" -> "Шкур троллей";
            case "gorgon" -> "Голов горгон";
            case "siren" -> "Жемчужин сирен";
            case "myrmex" -> "Жал мурм";
            case "cockatrice" -> "Клыков кокатрисов";
            case "deathworm" -> "Панцирей смерточервей";
            case "stymphalian_bird" -> "Железных перьев";
            case "amphithere" -> "Перьев амфитеры";

            // Существа
            case "necromancer" -> "Кровавых флаконов";
            case "pyromancer" -> "Огненных рун";
            case "cryomancer" -> "Ледяных рун";
            case "archevoker" -> "Рун вызова";
            case "dead_king" -> "Тайной эссенции";
            case "cultist" -> "Кровавых рун";
            case "magehunter_vindicator" -> "Частей оружия";
            case "apothecarist" -> "Обычных чернил";
            case "catacombs_zombie" -> "Замёрзлых костей";
            case "kamath" -> "Проклятых душ";
            case "sunleia" -> "Благословенной пыли";
            case "pyro_knight" -> "Пылающих ядер";
            case "grave_watcher" -> "Эссенции Камата";
            case "high_priest" -> "Кровавых орбов";
            case "bloody_cultist" -> "Багровых слитков";
            case "skull_deserter" -> "Бронепластин";
            case "ghoul" -> "Проклятых душ";
            case "infernus" -> "Расплавленных костей";
            case "lady_blaze" -> "Расплавленных костей";
            case "erno" -> "Расколотых душ";
            case "remanent" -> "Бронепластин";
            case "hermit_witch" -> "Благословенной пыли";
            case "sandstone_golem" -> "Песчаниковых слитков";
            case "ammit" -> "Скорпионьих когтей";

            // Предметы
            case "iron_feather" -> "Железных перьев";
            case "amphithere_feather" -> "Перьев амфитеры";
            case "blood_orb" -> "Кровавых орбов";

            // Unknown targets return targetId, as in getDropItemName.
            default -> targetId;
        };
    }
    
    // === CLEAR quest helpers ===
    
    public String getStructureType() {
        // Returns null for any quest type other than CLEAR and INVESTIGATION (whose place is found
        // the same way). A target not listed falls back to "pillager_outpost" instead of null. The
        // four CLEAR helpers use the same keys and the same default, so a target added to one needs
        // adding to all four to keep structure, name and loot consistent.
        if (type != QuestType.CLEAR && type != QuestType.INVESTIGATION) return null;
        // For example, targetId "evoker" gives "woodland_mansion", "elder_guardian" gives
        // "monument", and "zombie" lands on the default.
        return switch (targetId) {
            case "pillager", "vindicator" -> "pillager_outpost";
            case "evoker" -> "woodland_mansion";
            case "guardian", "elder_guardian" -> "monument";
            default -> "pillager_outpost";
        };
    }
    
    /**
     * Display name of the structure, with the same keys and default as getStructureType. It checks
     * only for CLEAR, so an INVESTIGATION quest gets a structure type from getStructureType but
     * null here.
     */
    public String getStructureName() {
        if (type != QuestType.CLEAR) return null;
        return switch (targetId) {
            case "pillager", "vindicator" -> "Аванпост разбойников";
            case "evoker" -> "Лесной особняк";
            case "guardian", "elder_guardian" -> "Океанский монумент";
            default -> "Аванпост разбойников";
        };
    }
    
    /**
     * Item id of the loot tied to the cleared structure, keyed like the other CLEAR helpers; null
     * for any type other than CLEAR.
     */
    public String getClearLootId() {
        if (type != QuestType.CLEAR) return null;
        return switch (targetId) {
            case "pillager", "vindicator" -> "black_banner";
            // This evoker case gives the same item id as getDropItemId's evoker entry. This method
            // answers only for CLEAR quests and that one only for KILL, so a single quest never
            // gets both.
            case "evoker" -> "totem_of_undying";
            case "guardian", "elder_guardian" -> "prismarine_crystals";
            default -> "black_banner";
        };
    }
    
    /**
     * Display name paired with getClearLootId for the same target. The two switches stay aligned
     * case by case only by hand; for example, "guardian" pairs "prismarine_crystals" with
     * "Кристаллы призмарина".
     */
    public String getClearLootName() {
        if (type != QuestType.CLEAR) return null;
        return switch (targetId) {
            case "pillager", "vindicator" -> "Знамя разбойников";
            case "evoker" -> "Тотем бессмертия";
            case "guardian", "elder_guardian" -> "Кристаллы призмарина";
            default -> "Знамя разбойников";
        };
    }
}
