/*
 * Builds villager quests from a catalogue of templates that is registered once, on first use. init
 * fills a flat list and a per-profession index through reg. It first adds hand-written vanilla
 * entries, then entries derived from each modded profession and the items and mobs that share its
 * namespace. generateQuest narrows a profession's templates by trade level, reputation and biome,
 * relaxing the filters step by step, then picks one at random and rolls a target and a count.
 * rebuild recreates a quest from a stored template id plus a known target and count. Template ids
 * embed the registration position, so the order of reg calls decides which id each template gets.
 */
package com.example.mymod.generation;

import com.example.mymod.providers.BiomeProvider;
import com.example.mymod.providers.ItemProvider;
import com.example.mymod.providers.MobProvider;
import com.example.mymod.providers.ProfessionProvider;
import com.example.mymod.quest.QuestDefinition;
import com.example.mymod.quest.QuestRarity;
import com.example.mymod.quest.QuestType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

/**
 * Unified Quest Generator.
 * Provides template-based quest generation for both vanilla and modded villagers.
 */
public class QuestGenerator {

    /**
     * Set before any template is registered. Any later call to init, including one made during
     * registration, returns at once, so the catalogue is built only once per class load.
     */
    private static boolean initialized = false;

    /**
     * Holds every template in registration order. Its size at the moment of each reg call becomes
     * the running number at the end of the template id. It is also the pool generateQuest falls
     * back to when a profession has no entry.
     */
    private static final List<UnifiedTemplate> TEMPLATES = new ArrayList<>();
    /**
     * Maps a profession key to the same template instances held in TEMPLATES, in registration
     * order. Vanilla keys are bare names such as farmer, and modded templates are filed under the
     * profession's path, so a modded path equal to a vanilla name would join that list.
     */
    private static final Map<String, List<UnifiedTemplate>> BY_PROFESSION = new HashMap<>();

    /**
     * generateQuest and getTemplates call this themselves, so an explicit call only builds the
     * catalogue earlier. Provider data is read once, when this first runs, so modded templates
     * reflect whatever the providers return at that moment.
     */
    public static void init() {
        if (initialized) return;
        initialized = true;
        // Vanilla entries are registered first, so they take the lowest running numbers and keep
        // the same ids whatever mods are present; modded ids follow after them.
        registerVanillaTemplates();
        registerModTemplates();
    }

    /**
     * One quest blueprint. rewardText holds reward text already built by generateReward at
     * registration, so it is fixed per template. A null biomeCategory means biome-neutral, and
     * targets is empty for quests with no item or mob target. reg guarantees 1 <= minCount <=
     * maxCount.
     */
    public record UnifiedTemplate(
            String id, String profession, QuestType type, int difficulty,
            List<String> targets, int minCount, int maxCount,
            String titlePattern, String descPattern,
            String rewardText, String timeLimit,
            BiomeProvider.BiomeCategory biomeCategory
    ) {}

    // =========================================================================
    //  VANILLA TEMPLATES
    // =========================================================================

    private static void registerVanillaTemplates() {
        // Farmer
        reg("farmer", QuestType.GATHER, 1, List.of("wheat","potato","carrot","beetroot"), 8, 24, "Сбор %s", "Принеси %s для деревни.", 1, "День");
        // Arguments are profession, type, difficulty, targets, min and max count, title and
        // description patterns, reward tier and time label, with an optional biome last. In every
        // call in this file the reward tier equals the difficulty, so the reward is 4 emeralds at
        // difficulty 1, 8 at 2, 13 plus 1 diamond at 3, 19 plus 2 at 4, and 25 plus 3 diamonds and
        // a book at 5.
        reg("farmer", QuestType.GATHER, 2, List.of("wheat","pumpkin","melon_slice","sugar_cane"), 16, 48, "Заготовка %s", "Нужно больше %s для торговли.", 2, "1-2 дня");
        // As with the other GATHER entries, the chosen item id becomes the quest target, and its
        // name fills %s in both the title and the description.
        reg("farmer", QuestType.GATHER, 3, List.of("baked_potato","bread","cookie","mushroom_stew"), 8, 32, "Приготовление %s", "Деревне нужна еда: %s.", 3, "2-3 дня");
        reg("farmer", QuestType.KILL, 2, List.of("zombie","husk"), 5, 16, "Защита посевов", "Убей %s, портящих урожай.", 2, "1-2 дня");
        // Difficulty 4 is offered only when the trade level passed to generateQuest is at least 4.
        // In the first pass it also needs a reputation rank of at least 2, since difficulty must
        // not exceed rank plus 2.
        reg("farmer", QuestType.GATHER, 4, List.of("golden_apple","golden_carrot"), 2, 8, "Деликатес %s", "Принеси редкое %s для жителей.", 4, "3-5 дней");

        // Librarian
        reg("librarian", QuestType.GATHER, 1, List.of("paper","book"), 8, 32, "Сбор %s", "Нужны %s для библиотеки.", 1, "День");
        reg("librarian", QuestType.GATHER, 2, List.of("bookshelf","book","paper"), 4, 16, "Пополнение фонда", "Принеси %s для новой полки.", 2, "1-2 дня");
        reg("librarian", QuestType.GATHER, 3, List.of("enchanted_book","experience_bottle"), 1, 4, "Редкий %s", "Добудь %s для коллекции.", 3, "2-3 дня");
        // An empty target list marks a quest with no target, so buildFromTemplate uses an empty
        // target id and a count of 1. This description has no %s, so it is used as written.
        reg("librarian", QuestType.EXPLORE, 3, List.of(), 1, 1, "Поиск свитков", "Найди древние руины и вернись.", 3, "2-3 дня");

        // Weaponsmith
        reg("weaponsmith", QuestType.GATHER, 1, List.of("iron_ingot","coal"), 8, 32, "Заготовка %s", "Принеси %s для кузнечного дела.", 1, "День");
        // For a count range of 1..2, nextInt(2)+1 gives 1 or 2.
        reg("weaponsmith", QuestType.GATHER, 2, List.of("iron_sword","iron_axe"), 1, 2, "Заказ на %s", "Создай или найди %s.", 2, "1-2 дня");
        reg("weaponsmith", QuestType.GATHER, 3, List.of("diamond","diamond_sword","diamond_axe"), 1, 2, "Элитный %s", "Принеси %s для особого заказа.", 3, "2-3 дня");
        // The description has no %s, so only the title carries the name of the randomly chosen
        // target.
        reg("weaponsmith", QuestType.GATHER, 5, List.of("netherite_ingot","netherite_sword"), 1, 1, "Легендарный %s", "Добудь незерит для оружия мечты.", 5, "5-7 дней");
        reg("weaponsmith", QuestType.KILL, 3, List.of("zombie","skeleton","drowned"), 8, 24, "Испытание клинка", "Убей %s и докажи силу оружия.", 3, "2-3 дня");

        // Armorer
        reg("armorer", QuestType.GATHER, 1, List.of("iron_ingot","coal","raw_iron"), 8, 32, "Заготовка %s", "Принеси %s для брони.", 1, "День");
        reg("armorer", QuestType.GATHER, 2, List.of("iron_chestplate","iron_helmet","iron_leggings","iron_boots"), 1, 2, "Заказ на %s", "Добудь %s для комплекта.", 2, "1-2 дня");
        reg("armorer", QuestType.GATHER, 3, List.of("diamond","diamond_chestplate"), 1, 2, "Алмазная броня", "Принеси %s для элитной защиты.", 3, "2-3 дня");
        reg("armorer", QuestType.KILL, 2, List.of("zombie","skeleton"), 10, 32, "Испытание доспехов", "Убей %s в тяжёлой броне.", 2, "1-2 дня");
        reg("armorer", QuestType.GATHER, 5, List.of("netherite_chestplate","netherite_ingot"), 1, 1, "Незеритовая броня", "Добудь незерит для легендарного доспеха.", 5, "5-7 дней");

        // Toolsmith
        reg("toolsmith", QuestType.GATHER, 1, List.of("iron_ingot","coal","stick"), 8, 32, "Заготовка %s", "Принеси %s для инструментов.", 1, "День");
        reg("toolsmith", QuestType.GATHER, 2, List.of("iron_pickaxe","iron_shovel","iron_hoe"), 1, 2, "Заказ на %s", "Принеси %s для мастера.", 2, "1-2 дня");
        reg("toolsmith", QuestType.GATHER, 3, List.of("diamond_pickaxe","diamond","diamond_axe"), 1, 2, "Алмазный %s", "Добудь %s для усиления.", 3, "2-3 дня");
        reg("toolsmith", QuestType.EXPLORE, 2, List.of(), 1, 1, "Поиск руды", "Найди глубокую пещеру с рудой.", 2, "1-2 дня");
        reg("toolsmith", QuestType.GATHER, 5, List.of("netherite_pickaxe","netherite_scrap"), 1, 1, "Незеритовый %s", "Добудь незерит для инструмента мечты.", 5, "5-7 дней");

        // Cleric
        reg("cleric", QuestType.GATHER, 1, List.of("redstone","glowstone_dust"), 4, 16, "Сбор %s", "Принеси %s для алтаря.", 1, "День");
        reg("cleric", QuestType.GATHER, 2, List.of("nether_wart","fermented_spider_eye"), 4, 12, "Ингредиент %s", "Добудь %s для зелий.", 2, "1-2 дня");
        reg("cleric", QuestType.KILL, 3, List.of("zombie","skeleton","wither_skeleton"), 8, 24, "Очищение подземелья", "Убей нежить: %s.", 3, "2-3 дня");
        reg("cleric", QuestType.EXPLORE, 4, List.of(), 1, 1, "Поиск святыни", "Найди крепость Незера.", 4, "3-5 дней");
        // A single-element target list always yields that target, and the range 1..1 gives
        // nextInt(1)+1 = 1.
        reg("cleric", QuestType.GATHER, 5, List.of("totem_of_undying"), 1, 1, "Тотем бессмертия", "Добудь тотем для храма.", 5, "5-7 дней");

        // Butcher
        reg("butcher", QuestType.KILL, 1, List.of("cow","pig","sheep","chicken"), 4, 12, "Заготовка мяса", "Забей %s для мяса.", 1, "День");
        reg("butcher", QuestType.GATHER, 2, List.of("cooked_beef","cooked_porkchop","cooked_chicken","cooked_mutton"), 8, 24, "Доставка %s", "Принеси приготовленное %s.", 2, "1-2 дня");
        reg("butcher", QuestType.KILL, 3, List.of("cow","pig","sheep"), 16, 32, "Мясной запас", "Забей %s на склад.", 3, "2-3 дня");

        // Fletcher
        reg("fletcher", QuestType.GATHER, 1, List.of("stick","feather","flint"), 16, 64, "Заготовка %s", "Принеси %s для стрел.", 1, "День");
        reg("fletcher", QuestType.GATHER, 2, List.of("arrow","bow"), 8, 32, "Доставка %s", "Принеси %s для арсенала.", 2, "1-2 дня");
        reg("fletcher", QuestType.GATHER, 3, List.of("crossbow","string"), 1, 4, "Арбалет %s", "Принеси %s для элитного вооружения.", 3, "2-3 дня");

        // Fisherman
        reg("fisherman", QuestType.GATHER, 1, List.of("cod","salmon"), 4, 16, "Улов %s", "Принеси %s для деревни.", 1, "День");
        reg("fisherman", QuestType.GATHER, 2, List.of("cooked_cod","cooked_salmon","pufferfish","tropical_fish"), 4, 12, "Деликатес %s", "Принеси %s для пирушета.", 2, "1-2 дня");
        reg("fisherman", QuestType.GATHER, 3, List.of("name_tag","fishing_rod","nautilus_shell"), 1, 2, "Редкая добыча %s", "Найди %s на дне океана.", 3, "2-3 дня");

        // Mason
        reg("mason", QuestType.GATHER, 1, List.of("cobblestone","stone","andesite","diorite","granite"), 16, 64, "Добыча %s", "Принеси %s для кладки.", 1, "День");
        reg("mason", QuestType.GATHER, 2, List.of("brick","glass","stone_bricks"), 8, 32, "Заготовка %s", "Принеси %s для строительства.", 2, "1-2 дня");
        reg("mason", QuestType.GATHER, 3, List.of("quartz","polished_andesite","polished_diorite"), 8, 24, "Отделка %s", "Принеси %s для украшения.", 3, "2-3 дня");

        // Leatherworker
        reg("leatherworker", QuestType.GATHER, 1, List.of("leather","rabbit_hide"), 8, 32, "Заготовка %s", "Принеси %s для кожевенного дела.", 1, "День");
        reg("leatherworker", QuestType.GATHER, 2, List.of("leather_helmet","leather_chestplate","leather_leggings","leather_boots"), 1, 4, "Заказ на %s", "Принеси %s для торговли.", 2, "1-2 дня");
        reg("leatherworker", QuestType.KILL, 2, List.of("cow","horse"), 8, 20, "Заготовка шкур", "Забей %s для кожи.", 2, "1-2 дня");

        // Shepherd
        reg("shepherd", QuestType.GATHER, 1, List.of("white_wool","light_blue_wool","orange_wool"), 16, 48, "Заготовка %s", "Принеси %s для ткацкого дела.", 1, "День");
        reg("shepherd", QuestType.KILL, 1, List.of("sheep"), 4, 12, "Стрижка стада", "Забей %s для шерсти.", 1, "День");
        reg("shepherd", QuestType.GATHER, 2, List.of("white_bed","painting"), 2, 6, "Декор %s", "Принеси %s для обстановки.", 2, "1-2 дня");

        // Cartographer
        reg("cartographer", QuestType.EXPLORE, 1, List.of(), 1, 1, "Исследование биома", "Найди новый биом и вернись.", 1, "День");
        reg("cartographer", QuestType.EXPLORE, 2, List.of(), 1, 1, "Поиск деревни", "Отыщи ближайшую деревню.", 2, "1-2 дня");
        reg("cartographer", QuestType.EXPLORE, 3, List.of(), 1, 1, "Карта руин", "Найди древние руины.", 3, "2-3 дня");
        reg("cartographer", QuestType.GATHER, 2, List.of("empty_map","paper","compass"), 4, 12, "Заготовка %s", "Принеси %s для карт.", 2, "1-2 дня");
        // The same description can appear under several professions, as the cleric's shrine entry
        // shows. Each is still a distinct template with its own id and difficulty.
        reg("cartographer", QuestType.EXPLORE, 5, List.of(), 1, 1, "Экспедиция к крепости", "Найди крепость Незера.", 5, "5-7 дней");

        // Nitwit
        reg("nitwit", QuestType.GATHER, 1, List.of("wheat","potato","carrot"), 4, 12, "Помощь на ферме", "Принеси %s — пригодится!", 1, "День");
        reg("nitwit", QuestType.EXPLORE, 2, List.of(), 1, 1, "Исследование окрестностей", "Погуляй и вернись.", 2, "1-2 дня");

        // Higher-tier combat
        reg("weaponsmith", QuestType.KILL, 4, List.of("pillager","vindicator","evoker"), 8, 24, "Уничтожение разбойников", "Убей %s у аванпоста.", 4, "3-5 дней");
        reg("armorer", QuestType.KILL, 4, List.of("blaze","piglin_brute"), 8, 16, "Испытание в аду", "Убей %s в Незере.", 4, "3-5 дней");
        reg("cleric", QuestType.KILL, 4, List.of("blaze","wither_skeleton"), 5, 16, "Очищение Незера", "Убей %s у крепости.", 4, "3-5 дней");
        // CLEAR templates still list targets, so a target is rolled at random. With min and max
        // both 1 the count is always 1, and the title has no %s.
        reg("weaponsmith", QuestType.CLEAR, 4, List.of("pillager","vindicator"), 1, 1, "Зачистка аванпоста", "Уничтожь аванпост разбойников.", 4, "3-5 дней");
        reg("armorer", QuestType.CLEAR, 5, List.of("evoker","vindicator"), 1, 1, "Штурм особняка", "Зачисти лесной особняк.", 5, "5-7 дней");

        // Biome-specific templates
        reg("fisherman", QuestType.GATHER, 1, List.of("cod","salmon"), 6, 16, "Морской улов", "Собери рыбу из местных вод.", 1, "День", BiomeProvider.BiomeCategory.WATER);
        reg("fisherman", QuestType.GATHER, 2, List.of("cooked_cod","cooked_salmon","pufferfish","tropical_fish"), 6, 16, "Деликатес из моря", "Принеси приготовленную рыбу.", 2, "1-2 дня", BiomeProvider.BiomeCategory.WATER);
        reg("fisherman", QuestType.KILL, 3, List.of("guardian"), 4, 12, "Морской страж", "Убей стражей океана.", 3, "2-3 дня", BiomeProvider.BiomeCategory.WATER);
        reg("fisherman", QuestType.GATHER, 1, List.of("cod","salmon","pufferfish"), 4, 12, "Речной улов", "Рыба в местных реках.", 1, "День", BiomeProvider.BiomeCategory.FOREST);
        reg("fisherman", QuestType.GATHER, 2, List.of("tropical_fish","pufferfish","nautilus_shell"), 2, 8, "Тропический улов", "Редкая рыба из тёплых вод.", 2, "1-2 дня", BiomeProvider.BiomeCategory.ARID);
        reg("farmer", QuestType.GATHER, 1, List.of("wheat","carrot","potato","beetroot"), 8, 20, "Урожай полей", "Собери урожай с местных полей.", 1, "День", BiomeProvider.BiomeCategory.FOREST);
        reg("farmer", QuestType.GATHER, 2, List.of("pumpkin","melon_slice","sugar_cane"), 8, 24, "Осенний урожай", "Тыквы и арбузы для деревни.", 2, "1-2 дня", BiomeProvider.BiomeCategory.FOREST);
        reg("farmer", QuestType.KILL, 2, List.of("zombie","husk"), 6, 16, "Защита урожая", "Зомби портят посевы!", 2, "1-2 дня", BiomeProvider.BiomeCategory.FOREST);
        reg("farmer", QuestType.GATHER, 1, List.of("cactus","dead_bush","sugar_cane"), 8, 24, "Пустынный сбор", "Собери ресурсы пустыни.", 1, "День", BiomeProvider.BiomeCategory.ARID);
        reg("farmer", QuestType.GATHER, 2, List.of("wheat","beetroot","hay_block"), 12, 32, "Запас на зиму", "Собери зерно до морозов.", 2, "1-2 дня", BiomeProvider.BiomeCategory.SNOWY);
        reg("farmer", QuestType.KILL, 2, List.of("zombie","husk","drowned"), 8, 20, "Защита в пустыне", "Нежить в пустыне опасна!", 2, "1-2 дня", BiomeProvider.BiomeCategory.ARID);
        reg("farmer", QuestType.GATHER, 1, List.of("wheat","carrot","cocoa_beans"), 8, 20, "Тропический урожай", "Урожай тропических земель.", 1, "День", BiomeProvider.BiomeCategory.OTHER);
        // This entry shares its title with a biome-neutral shepherd entry, yet it is a separate
        // template with its own id. In a forest biome both can be eligible in the same draw.
        reg("shepherd", QuestType.KILL, 1, List.of("sheep"), 4, 12, "Стрижка стада", "Забей овец для шерсти.", 1, "День", BiomeProvider.BiomeCategory.FOREST);
        reg("shepherd", QuestType.KILL, 1, List.of("sheep"), 4, 12, "Пастбища пустыни", "Овцы пасутся на солнце.", 1, "День", BiomeProvider.BiomeCategory.ARID);
        reg("shepherd", QuestType.KILL, 2, List.of("sheep","rabbit"), 6, 16, "Зимний урожай шерсти", "Шерсть нужна до морозов.", 2, "1-2 дня", BiomeProvider.BiomeCategory.SNOWY);
        reg("shepherd", QuestType.KILL, 1, List.of("sheep"), 4, 12, "Горное стадо", "Овцы в горах дают лучшую шерсть.", 1, "День", BiomeProvider.BiomeCategory.MOUNTAIN);
        reg("fletcher", QuestType.GATHER, 1, List.of("stick","feather","flint"), 16, 48, "Лесные заготовки", "Собери материалы для стрел в лесу.", 1, "День", BiomeProvider.BiomeCategory.FOREST);
        reg("fletcher", QuestType.GATHER, 2, List.of("arrow","bow"), 8, 24, "Горное вооружение", "Принеси оружие для горных экспедиций.", 2, "1-2 дня", BiomeProvider.BiomeCategory.MOUNTAIN);
        reg("fletcher", QuestType.GATHER, 1, List.of("stick","feather","flint"), 12, 32, "Пустынные заготовки", "Собери материалы в пустыне.", 1, "День", BiomeProvider.BiomeCategory.ARID);
        reg("fletcher", QuestType.GATHER, 2, List.of("arrow","spectral_arrow"), 8, 20, "Снежные стрелы", "Стрелы для охоты в снегах.", 2, "1-2 дня", BiomeProvider.BiomeCategory.SNOWY);
        reg("mason", QuestType.GATHER, 1, List.of("cobblestone","stone","andesite","diorite","granite"), 16, 48, "Горная порода", "Добудь камень из местных пещер.", 1, "День", BiomeProvider.BiomeCategory.MOUNTAIN);
        reg("mason", QuestType.GATHER, 2, List.of("cobblestone","stone","dripstone_block"), 16, 48, "Камень глубин", "Добудь камень из подземелий.", 2, "1-2 дня", BiomeProvider.BiomeCategory.UNDERGROUND);
        reg("mason", QuestType.GATHER, 1, List.of("sandstone","red_sandstone","smooth_sandstone"), 16, 48, "Пустынный камень", "Добудь песчаник для строительства.", 1, "День", BiomeProvider.BiomeCategory.ARID);
        reg("mason", QuestType.GATHER, 2, List.of("stone_bricks","polished_andesite","polished_diorite"), 8, 24, "Отделка здания", "Принеси обработанный камень.", 2, "1-2 дня", BiomeProvider.BiomeCategory.FOREST);
        reg("mason", QuestType.GATHER, 3, List.of("quartz","quartz_block","smooth_quartz"), 8, 24, "Незерский кварц", "Добудь кварц из Незера.", 3, "2-3 дня", BiomeProvider.BiomeCategory.NETHER);
        reg("mason", QuestType.GATHER, 1, List.of("cobblestone","stone","packed_ice"), 16, 48, "Ледяной камень", "Добудь камень и лёд.", 1, "День", BiomeProvider.BiomeCategory.SNOWY);
        reg("armorer", QuestType.GATHER, 1, List.of("raw_iron","coal"), 8, 24, "Горная руда", "Добудь железо из гор.", 1, "День", BiomeProvider.BiomeCategory.MOUNTAIN);
        reg("armorer", QuestType.KILL, 2, List.of("stray"), 8, 20, "Ледяные стрелки", "Убей stray в заснеженных землях.", 2, "1-2 дня", BiomeProvider.BiomeCategory.SNOWY);
        reg("armorer", QuestType.KILL, 2, List.of("husk","zombie"), 8, 20, "Пустынная защита", "Убей нежить в пустыне.", 2, "1-2 дня", BiomeProvider.BiomeCategory.ARID);
        reg("armorer", QuestType.KILL, 3, List.of("drowned","guardian"), 8, 16, "Морская броня", "Убей морских врагов.", 3, "2-3 дня", BiomeProvider.BiomeCategory.WATER);
        reg("armorer", QuestType.KILL, 3, List.of("blaze","piglin"), 6, 16, "Адская броня", "Убей существ ада.", 3, "2-3 дня", BiomeProvider.BiomeCategory.NETHER);
        reg("weaponsmith", QuestType.GATHER, 3, List.of("blaze_rod"), 4, 12, "Огненные стержни", "Добудь blaze rod в Незере.", 3, "2-3 дня", BiomeProvider.BiomeCategory.NETHER);
        reg("weaponsmith", QuestType.KILL, 4, List.of("blaze","piglin_brute"), 6, 16, "Адское испытание", "Убей ада существ.", 4, "3-5 дней", BiomeProvider.BiomeCategory.NETHER);
        reg("weaponsmith", QuestType.KILL, 2, List.of("skeleton","stray"), 8, 20, "Ледяное оружие", "Убей скелетов в снегах.", 2, "1-2 дня", BiomeProvider.BiomeCategory.SNOWY);
        reg("weaponsmith", QuestType.KILL, 2, List.of("drowned","zombie"), 8, 20, "Пустынный бой", "Убей нежить в пустыне.", 2, "1-2 дня", BiomeProvider.BiomeCategory.ARID);
        reg("cleric", QuestType.GATHER, 2, List.of("nether_wart","glowstone_dust"), 4, 16, "Адские ингредиенты", "Собери ресурсы из Незера.", 2, "1-2 дня", BiomeProvider.BiomeCategory.NETHER);
        reg("cleric", QuestType.KILL, 3, List.of("wither_skeleton"), 6, 16, "Осквернители", "Убей визер-скелетов.", 3, "2-3 дня", BiomeProvider.BiomeCategory.NETHER);
        reg("cleric", QuestType.KILL, 2, List.of("phantom"), 6, 16, "Ночные призраки", "Убей фантомов.", 2, "1-2 дня", BiomeProvider.BiomeCategory.OTHER);
        reg("cleric", QuestType.GATHER, 2, List.of("redstone","glowstone_dust","ender_pearl"), 4, 12, "Магия глубин", "Собери ресурсы из пещер.", 2, "1-2 дня", BiomeProvider.BiomeCategory.UNDERGROUND);
        reg("butcher", QuestType.KILL, 1, List.of("cow","pig","chicken"), 4, 12, "Местный скот", "Забей скот для мяса.", 1, "День", BiomeProvider.BiomeCategory.FOREST);
        reg("butcher", QuestType.KILL, 1, List.of("cow","pig"), 4, 12, "Пустынный скот", "Мясо из пустыни.", 1, "День", BiomeProvider.BiomeCategory.ARID);
        reg("butcher", QuestType.KILL, 1, List.of("rabbit","chicken"), 6, 16, "Снежная охота", "Дичь из заснеженных земель.", 1, "День", BiomeProvider.BiomeCategory.SNOWY);
        reg("butcher", QuestType.KILL, 2, List.of("cow","pig","sheep"), 8, 20, "Горное стадо", "Скот в горах.", 2, "1-2 дня", BiomeProvider.BiomeCategory.MOUNTAIN);
        reg("leatherworker", QuestType.GATHER, 1, List.of("leather","rabbit_hide"), 8, 24, "Лесная кожа", "Собери шкуры из леса.", 1, "День", BiomeProvider.BiomeCategory.FOREST);
        reg("leatherworker", QuestType.KILL, 2, List.of("cow","horse","donkey"), 6, 16, "Пустынные шкуры", "Шкуры из пустыни.", 2, "1-2 дня", BiomeProvider.BiomeCategory.ARID);
        reg("leatherworker", QuestType.KILL, 1, List.of("rabbit"), 8, 20, "Снежные шкуры", "Кроличьи шкуры из снегов.", 1, "День", BiomeProvider.BiomeCategory.SNOWY);
        reg("cartographer", QuestType.EXPLORE, 1, List.of(), 1, 1, "Исследование биома", "Изучи местный биом.", 1, "День", BiomeProvider.BiomeCategory.FOREST);
        reg("cartographer", QuestType.EXPLORE, 1, List.of(), 1, 1, "Карта пустыни", "Составь карту пустынных земель.", 1, "День", BiomeProvider.BiomeCategory.ARID);
        reg("cartographer", QuestType.EXPLORE, 1, List.of(), 1, 1, "Морская карта", "Составь карту побережья.", 1, "День", BiomeProvider.BiomeCategory.WATER);
        reg("cartographer", QuestType.EXPLORE, 2, List.of(), 1, 1, "Горная карта", "Составь карту горных вершин.", 2, "1-2 дня", BiomeProvider.BiomeCategory.MOUNTAIN);
        reg("cartographer", QuestType.EXPLORE, 2, List.of(), 1, 1, "Карта ледников", "Составь карту заснеженных земель.", 2, "1-2 дня", BiomeProvider.BiomeCategory.SNOWY);
        // Nether and underground templates match only when the caller passes that exact category.
        // At difficulty 3 the first pass also needs a trade level of 3 and a reputation rank of 1
        // or more.
        reg("cartographer", QuestType.EXPLORE, 3, List.of(), 1, 1, "Карта Незера", "Составь карту ада.", 3, "2-3 дня", BiomeProvider.BiomeCategory.NETHER);
        reg("cartographer", QuestType.EXPLORE, 3, List.of(), 1, 1, "Карта подземелий", "Составь карту глубоких пещер.", 3, "2-3 дня", BiomeProvider.BiomeCategory.UNDERGROUND);
    }

    // =========================================================================
    //  MOD TEMPLATES
    // =========================================================================

    private static void registerModTemplates() {
        // Each modded profession is handled on its own, and the item and mob lists are fetched and
        // filtered again for every profession. Two professions from one namespace therefore get
        // the same items and mobs, and each gets its own set of templates.
        List<ProfessionProvider.ProfessionInfo> moddedProfs = ProfessionProvider.getModdedProfessions();

        for (ProfessionProvider.ProfessionInfo prof : moddedProfs) {
            // The namespace before the colon of the profession id is the key that links items and
            // mobs to this profession.
            String modId = getModIdFromProfession(prof);
            if (modId == null || modId.isEmpty()) continue;

            // Only items flagged modded whose id begins with the namespace plus a colon qualify.
            // The colon stops a namespace mod from matching items of modx, which merely starts
            // with the same letters.
            List<ItemProvider.ItemInfo> modItems = ItemProvider.getAllItems().stream()
                    .filter(i -> i.isModded() && i.id().startsWith(modId + ":"))
                    .collect(Collectors.toList());

            List<MobProvider.MobInfo> modMobs = MobProvider.getAllMobs().stream()
                    .filter(m -> m.isModded() && m.id().startsWith(modId + ":"))
                    .collect(Collectors.toList());

            // A profession with neither items nor mobs gets no templates at all, not even explore
            // ones. With either, all three helpers run, and each skips the categories it has
            // nothing for.
            if (modItems.isEmpty() && modMobs.isEmpty()) continue;

            // The path, not the full id, becomes the profession key, so generateQuest must be
            // called with that same path to find these templates.
            String profPath = prof.path();

            registerModGatherQuests(profPath, modItems, modId);
            registerModKillQuests(profPath, modMobs, modId);
            // Explore templates need no provider data and are registered for every profession that
            // reaches this point.
            registerModExploreQuests(profPath, modId);
        }
    }

    /**
     * For an id such as somemod:baker the result is somemod. An id with no colon, or one whose
     * colon is at index 0, gives null, which the caller treats as a reason to skip.
     */
    private static String getModIdFromProfession(ProfessionProvider.ProfessionInfo prof) {
        String id = prof.id();
        int colon = id.indexOf(':');
        if (colon > 0) return id.substring(0, colon);
        return null;
    }

    private static void registerModGatherQuests(String profession, List<ItemProvider.ItemInfo> items, String modId) {
        // Groups the mod's items by category and leaves spawn eggs out, so they never become
        // gather targets. Within each group items keep the provider's order, and that order
        // decides which items fit into the capped target lists below.
        Map<ItemProvider.ItemCategory, List<ItemProvider.ItemInfo>> byCategory = items.stream()
                .filter(i -> i.category() != ItemProvider.ItemCategory.SPAWN_EGG)
                .collect(Collectors.groupingBy(ItemProvider.ItemInfo::category));

        List<String> mats = getCategoryIds(byCategory, ItemProvider.ItemCategory.MATERIAL);
        if (!mats.isEmpty()) {
            // Takes at most the first four material paths in provider order, and the second tier
            // the next four. They are stored without the mod namespace, the same bare form as the
            // vanilla targets.
            reg(profession, QuestType.GATHER, 1, mats.subList(0, Math.min(4, mats.size())), 4, 16, "Сбор %s [" + modId + "]", "Принеси %s для обработки.", 1, "День");
            // With six materials, for example, the first template takes indices 0 to 3 and this
            // one takes 4 to 5. Materials past the eighth are never used.
            if (mats.size() > 4)
                reg(profession, QuestType.GATHER, 2, mats.subList(4, Math.min(8, mats.size())), 8, 24, "Заготовка %s [" + modId + "]", "Нужно больше %s.", 2, "1-2 дня");
        }

        // Every other category yields at most one template, capped at four targets for food and
        // building and three for the rest. An absent category gives an empty list and registers
        // nothing.
        List<String> food = getCategoryIds(byCategory, ItemProvider.ItemCategory.FOOD);
        if (!food.isEmpty())
            reg(profession, QuestType.GATHER, 1, food.subList(0, Math.min(4, food.size())), 4, 12, "Доставка %s [" + modId + "]", "Принеси %s для жителей.", 1, "День");

        List<String> tools = getCategoryIds(byCategory, ItemProvider.ItemCategory.TOOL);
        if (!tools.isEmpty())
            reg(profession, QuestType.GATHER, 2, tools.subList(0, Math.min(3, tools.size())), 1, 2, "Заказ на %s [" + modId + "]", "Принеси %s для мастера.", 2, "1-2 дня");

        List<String> weapons = getCategoryIds(byCategory, ItemProvider.ItemCategory.WEAPON);
        if (!weapons.isEmpty())
            reg(profession, QuestType.GATHER, 3, weapons.subList(0, Math.min(3, weapons.size())), 1, 2, "Оружие %s [" + modId + "]", "Добудь %s для вооружения.", 3, "2-3 дня");

        List<String> armor = getCategoryIds(byCategory, ItemProvider.ItemCategory.ARMOR);
        if (!armor.isEmpty())
            reg(profession, QuestType.GATHER, 3, armor.subList(0, Math.min(3, armor.size())), 1, 2, "Доспех %s [" + modId + "]", "Принеси %s для защиты.", 3, "2-3 дня");

        List<String> magic = getCategoryIds(byCategory, ItemProvider.ItemCategory.MAGIC);
        if (!magic.isEmpty())
            reg(profession, QuestType.GATHER, 4, magic.subList(0, Math.min(3, magic.size())), 1, 2, "Реликвия %s [" + modId + "]", "Добудь могущественный %s.", 4, "3-5 дней");

        List<String> utility = getCategoryIds(byCategory, ItemProvider.ItemCategory.UTILITY);
        if (!utility.isEmpty())
            reg(profession, QuestType.GATHER, 2, utility.subList(0, Math.min(3, utility.size())), 2, 8, "Заготовка %s [" + modId + "]", "Принеси %s для дела.", 2, "1-2 дня");

        List<String> building = getCategoryIds(byCategory, ItemProvider.ItemCategory.BUILDING);
        if (!building.isEmpty())
            reg(profession, QuestType.GATHER, 1, building.subList(0, Math.min(4, building.size())), 8, 32, "Строительство %s [" + modId + "]", "Принеси %s для постройки.", 1, "День");
    }

    /**
     * Splits mobs into three groups by category; mobs in any other category produce no kill
     * template.
     */
    private static void registerModKillQuests(String profession, List<MobProvider.MobInfo> mobs, String modId) {
        List<MobProvider.MobInfo> hostile = mobs.stream().filter(m -> m.category() == MobProvider.MobCategory.HOSTILE).collect(Collectors.toList());
        List<MobProvider.MobInfo> passive = mobs.stream().filter(m -> m.category() == MobProvider.MobCategory.PASSIVE).collect(Collectors.toList());
        List<MobProvider.MobInfo> bosses = mobs.stream().filter(m -> m.category() == MobProvider.MobCategory.BOSS).collect(Collectors.toList());

        if (!hostile.isEmpty()) {
            List<String> ids = hostile.stream().map(MobProvider.MobInfo::path).collect(Collectors.toList());
            // Hostile mobs yield two templates over the same first three mobs, differing only in
            // difficulty, count range and text. The same mob can therefore be a target at both
            // difficulty 2 and 3.
            reg(profession, QuestType.KILL, 2, ids.subList(0, Math.min(3, ids.size())), 5, 16, "Охота на %s [" + modId + "]", "Убей %s угрожающих жителям.", 2, "1-2 дня");
            reg(profession, QuestType.KILL, 3, ids.subList(0, Math.min(3, ids.size())), 8, 24, "Истребление %s [" + modId + "]", "Уничтожь %s в большом количестве.", 3, "2-3 дня");
        }

        if (!passive.isEmpty()) {
            List<String> ids = passive.stream().map(MobProvider.MobInfo::path).collect(Collectors.toList());
            reg(profession, QuestType.KILL, 1, ids.subList(0, Math.min(3, ids.size())), 4, 12, "Заготовка %s [" + modId + "]", "Забей %s для ресурсов.", 1, "День");
        }

        if (!bosses.isEmpty()) {
            List<String> ids = bosses.stream().map(MobProvider.MobInfo::path).collect(Collectors.toList());
            // Bosses use at most two targets. The HUNT title has no %s and stays fixed while the
            // description names the boss, and the count is always exactly 1.
            reg(profession, QuestType.HUNT, 5, ids.subList(0, Math.min(2, ids.size())), 1, 1, "Легендарная охота [" + modId + "]", "Найди и убей %s.", 5, "5-7 дней");
            // CLEAR shares the boss list with HUNT at difficulty 4, but unlike HUNT its title does
            // format the boss name.
            reg(profession, QuestType.CLEAR, 4, ids.subList(0, Math.min(2, ids.size())), 1, 1, "Уничтожение %s [" + modId + "]", "Ликвидируй угрозу: %s.", 4, "3-5 дней");
        }
    }

    /**
     * Registers two quests with no target, at difficulty 2 and 4, filed under the profession path
     * like the other modded templates.
     */
    private static void registerModExploreQuests(String profession, String modId) {
        reg(profession, QuestType.EXPLORE, 2, List.of(), 1, 1, "Исследование земель [" + modId + "]", "Исследуй новые территории мода.", 2, "1-2 дня");
        reg(profession, QuestType.EXPLORE, 4, List.of(), 1, 1, "Поиск логова [" + modId + "]", "Найди логово опасных существ мода.", 4, "3-5 дней");
    }

    // =========================================================================
    //  HELPERS
    // =========================================================================

    private static List<String> getCategoryIds(Map<ItemProvider.ItemCategory, List<ItemProvider.ItemInfo>> byCategory, ItemProvider.ItemCategory cat) {
        // A category with no items maps to an empty list, so callers can test isEmpty rather than
        // check for null. Only the path of each item is kept.
        List<ItemProvider.ItemInfo> items = byCategory.getOrDefault(cat, List.of());
        return items.stream().map(ItemProvider.ItemInfo::path).collect(Collectors.toList());
    }

    /**
     * Shorthand for a biome-neutral template: it passes a null biome category.
     */
    private static void reg(String profession, QuestType type, int difficulty,
                            List<String> targets, int minCount, int maxCount,
                            String titlePattern, String descPattern, int rewardTier, String time) {
        reg(profession, type, difficulty, targets, minCount, maxCount, titlePattern, descPattern, rewardTier, time, null);
    }

    private static void reg(String profession, QuestType type, int difficulty,
                            List<String> targets, int minCount, int maxCount,
                            String titlePattern, String descPattern, int rewardTier, String time,
                            BiomeProvider.BiomeCategory biomeCategory) {
        // The id joins the profession, the lower-case type, the difficulty and the one-based
        // position in TEMPLATES; the first farmer entry becomes gen_farmer_gather_1_1. Adding,
        // removing or reordering reg calls, or a change in modded data, shifts the ids of all
        // later templates. Stored ids passed to rebuild would then find a different template or
        // none.
        String id = "gen_" + profession + "_" + type.name().toLowerCase() + "_" + difficulty + "_" + (TEMPLATES.size() + 1);
        // Clamps the range: a minimum below 1 becomes 1, and a maximum below the minimum is raised
        // to it. So 0..0 is stored as 1..1 and 5..3 as 5..5, which keeps the bound given to
        // nextInt in buildFromTemplate positive.
        int finalMin = Math.max(1, minCount);
        int finalMax = Math.max(finalMin, maxCount);
        // The reward text is computed once here from difficulty and tier and stored on the
        // template, so every quest from it shows the same reward.
        String reward = generateReward(difficulty, rewardTier);
        TEMPLATES.add(new UnifiedTemplate(id, profession, type, difficulty,
                targets, finalMin, finalMax, titlePattern, descPattern, reward, time, biomeCategory));
        // Adds the instance just appended to TEMPLATES, so both structures hold the same object.
        BY_PROFESSION.computeIfAbsent(profession, k -> new ArrayList<>()).add(TEMPLATES.get(TEMPLATES.size() - 1));
    }

    /**
     * Generate a quest for a given profession and villager state.
     */
    public static QuestDefinition generateQuest(String profession, int tradeLevel, int reputationRank) {
        // With a null biome, only biome-neutral templates pass the biome filter in the first two
        // passes.
        return generateQuest(profession, tradeLevel, reputationRank, null);
    }

    public static QuestDefinition generateQuest(String profession, int tradeLevel, int reputationRank,
                                                BiomeProvider.BiomeCategory biomeCategory) {
        // Makes sure the catalogue exists before any lookup.
        init();

        // An unknown profession key falls back to the whole catalogue, but the requested
        // profession is still written into the resulting quest.
        List<UnifiedTemplate> templates = BY_PROFESSION.getOrDefault(profession, List.of());
        if (templates.isEmpty()) {
            // Fallback: all registered templates
            templates = TEMPLATES;
        }

        // Filter by difficulty appropriate for villager level
        List<UnifiedTemplate> eligible = templates.stream()
                .filter(t -> t.difficulty() <= Math.max(1, tradeLevel))
                .filter(t -> t.difficulty() <= reputationRank + 2)
                .filter(t -> t.biomeCategory() == null || t.biomeCategory() == biomeCategory)
                .collect(Collectors.toList());

        // The first pass above keeps templates whose difficulty is within both the trade level
        // (treated as at least 1) and the reputation rank plus 2, and whose biome is null or equal
        // to the caller's. For trade level 3 and rank 0 the cap is min(3, 2) = 2. If that pass
        // leaves nothing, this one drops the reputation cap.
        if (eligible.isEmpty()) {
            eligible = templates.stream()
                    .filter(t -> t.difficulty() <= Math.max(1, tradeLevel))
                    .filter(t -> t.biomeCategory() == null || t.biomeCategory() == biomeCategory)
                    .collect(Collectors.toList());
        }

        // The last pass drops the biome condition as well, so a template meant for another biome
        // can be chosen; only the trade-level cap remains.
        if (eligible.isEmpty()) {
            eligible = templates.stream()
                    .filter(t -> t.difficulty() <= Math.max(1, tradeLevel))
                    .collect(Collectors.toList());
        }

        // Null comes back when no candidate has a difficulty at or below the trade level. An
        // example is a modded profession with only hostile mobs, whose templates are all
        // difficulty 2 or more, asked at trade level 1.
        if (eligible.isEmpty()) return null;

        // Every eligible template is equally likely; nothing weights the pick by difficulty or
        // biome.
        UnifiedTemplate template = eligible.get(ThreadLocalRandom.current().nextInt(eligible.size()));
        return buildFromTemplate(template, profession);
    }

    private static QuestDefinition buildFromTemplate(UnifiedTemplate t, String profession) {
        // Target and count are rolled independently and uniformly, and nextInt(max - min + 1) +
        // min covers both ends. A range of 8..24 draws from nextInt(17) and gives 8 to 24.
        // Templates with no target always get an empty target id and a count of 1, whatever their
        // range.
        String targetId = t.targets().isEmpty() ? "" : t.targets().get(ThreadLocalRandom.current().nextInt(t.targets().size()));
        int count = t.targets().isEmpty() ? 1 : ThreadLocalRandom.current().nextInt(t.maxCount() - t.minCount() + 1) + t.minCount();
        return buildFromTemplate(t, profession, targetId, count);
    }

    /**
     * A generated quest again, from its id (its template's), profession, target and count; null
     * when no template has the id.
     */
    public static QuestDefinition rebuild(String id, String profession, String targetId, int count) {
        // getTemplates runs init, so rebuild works even before any quest has been generated. The
        // search is linear and returns on the first matching id. targetId and count are used as
        // given, and profession need not match the template's own.
        for (UnifiedTemplate t : getTemplates()) {
            if (t.id().equals(id)) return buildFromTemplate(t, profession, targetId, count);
        }
        return null;
    }

    private static QuestDefinition buildFromTemplate(UnifiedTemplate t, String profession, String targetId, int count) {
        // targetId must not be null, because isEmpty is called on it. An empty id gives an empty
        // name without a lookup.
        String targetName = targetId.isEmpty() ? "" : QuestDefinition.getTargetNameStatic(targetId);
        // A pattern without %s is used as written, so fixed titles and titles that name the target
        // can share this path. With %s, the pattern is filled with the name returned by
        // QuestDefinition.getTargetNameStatic.
        String title = t.titlePattern().contains("%s") ? String.format(t.titlePattern(), targetName) : t.titlePattern();
        String desc = t.descPattern().contains("%s") ? String.format(t.descPattern(), targetName) : t.descPattern();

        // The quest keeps the template id, which is what rebuild later looks up, along with the
        // template's precomputed reward text and time label.
        return new QuestDefinition(t.id(), title, desc,
                t.type(), targetId, count,
                t.rewardText(), t.timeLimit(),
                profession, t.difficulty(), QuestRarity.COMMON, null, 0);
    }

    /**
     * Emeralds are a base set by difficulty plus the tier: 3, 6, 10, 15 and 20 for difficulties 1
     * to 5, and 2 for any other value. From difficulty 3 on, diamonds are added at difficulty
     * minus 2, and difficulty 5 or more adds an enchanted book. So difficulty 3 with tier 3 gives
     * 13 emeralds and 1 diamond.
     */
    private static String generateReward(int difficulty, int tier) {
        int emeralds = switch (difficulty) {
            case 1 -> 3 + tier;
            case 2 -> 6 + tier;
            case 3 -> 10 + tier;
            case 4 -> 15 + tier;
            case 5 -> 20 + tier;
            default -> 2 + tier;
        };
        StringBuilder r = new StringBuilder();
        r.append(emeralds).append(" изумрудов");
        if (difficulty >= 3) r.append(" + ").append(difficulty - 2).append(" алмазов");
        if (difficulty >= 5) r.append(" + зачарованная книга");
        return r.toString();
    }

    /**
     * Returns a read-only view over the live list, so callers cannot add or remove templates
     * through it.
     */
    public static List<UnifiedTemplate> getTemplates() {
        init();
        return Collections.unmodifiableList(TEMPLATES);
    }
}
