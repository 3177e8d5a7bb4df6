/*
 * Holds the catalogue of quests that villagers hand out, grouped by profession, and picks one
 * quest for a given villager. The static initializer runs each registration block whose ModCompat
 * flag is set, and each block feeds reg, which appends definitions to a per-profession list. Those
 * lists are filled once while the class loads and are only read afterwards. getForVillager takes
 * the enabled built-in and QuestConfig custom quests, filters them by difficulty, and falls back
 * through wider pools and QuestGenerator output, caching each generated definition under its id.
 * getById resolves an id against the built-ins, then the custom quests, then that cache, which
 * restoreGenerated refills from saved data.
 */
package com.example.mymod.quest;

import com.example.mymod.common.ModCompat;
import com.example.mymod.generation.QuestGenerator;
import com.example.mymod.providers.BiomeProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public class QuestRegistry {

    /**
     * Maps a profession name to its built-in quests, in registration order. When a profession
     * appears in several blocks, the entries from registerIceAndFireQuests come first, then
     * registerIronSpellbooksQuests, then registerDungeonsAndCombatQuests, because that is the
     * order of the static initializer. Only reg writes here, and reg runs only during class
     * initialization. After that, a list changes only if a caller modifies the list that
     * getAllForProfession returns.
     */
    private static final Map<String, List<QuestDefinition>> BY_PROFESSION = new HashMap<>();
    /**
     * Holds generated quests keyed by id, so getById can resolve an id that is neither a built-in
     * nor a custom quest. getForVillager stores each entry under the generated definition's own
     * id, and restoreGenerated stores it under the id it was given. Nothing in this class removes
     * entries, so each distinct generated id stays reachable for as long as the class is loaded.
     */
    private static final Map<String, QuestDefinition> GENERATED_CACHE = new HashMap<>();

    static {
        // Each flag gates one block on its own. With all three false, BY_PROFESSION stays empty,
        // so every getForVillager call skips the catalogue and goes to the generator paths. The
        // order of these three lines fixes the order of quests inside each profession list. That
        // order matters to getById's scan and to callers of getAllForProfession, but not to
        // selection, which is uniform random.
        if (ModCompat.ICE_AND_FIRE) registerIceAndFireQuests();
        // This block adds at most five quests per profession and registers the only armorer quests
        // outside the last block. With only this flag set, armorer has three quests, at
        // difficulties 4, 3 and 4.
        if (ModCompat.IRON_SPELLBOOKS) registerIronSpellbooksQuests();
        // This block registers ten quests per difficulty level, from 1 to 5, for weaponsmith,
        // armorer, cleric, butcher and mason. When its flag is set, those professions always have
        // difficulty-1 quests, so the filtered pool in getForVillager is never empty for them at
        // trade level 1 or above.
        if (ModCompat.DUNGEONS_AND_COMBAT) registerDungeonsAndCombatQuests();
    }

    /**
     * Shorthand for ordinary quests that forwards to the full overload with COMMON rarity, no
     * chain id and chain step 0. Most entries here use this form. The EPIC entries call the longer
     * form but also pass null and 0, so no quest registered in this class belongs to a chain.
     */
    private static void reg(String prof, String id, String title, String desc,
                            QuestType type, String target, int count, String reward, String time, int difficulty) {
        reg(prof, id, title, desc, type, target, count, reward, time, difficulty,
            QuestRarity.COMMON, null, 0);
    }

    /**
     * Builds one definition and files it under its profession. Ids must stay unique across all
     * professions, because getById returns the first match its scan reaches. Nothing here checks
     * the id, count, difficulty or target, so a value entered wrongly is stored as written.
     */
    private static void reg(String prof, String id, String title, String desc,
                            QuestType type, String target, int count, String reward, String time, int difficulty,
                            QuestRarity rarity, String chainId, int chainStep) {
        // The constructor takes the profession after the time text and difficulty before rarity,
        // while reg takes the profession first. When parameters are added, keep the two argument
        // orders lined up, or strings will land in the wrong fields without a compile error.
        QuestDefinition def = new QuestDefinition(id, title, desc, type, target, count, reward, time, prof, difficulty,
            rarity, chainId, chainStep);
        // computeIfAbsent creates a profession's list on its first quest and appends on later
        // calls. For example, the first armorer entry comes from registerIronSpellbooksQuests when
        // that flag is set, and the armorer entries from the last block then join the same list.
        BY_PROFESSION.computeIfAbsent(prof, k -> new ArrayList<>()).add(def);
    }

    // ===== Ice and Fire quests =====

    private static void registerIceAndFireQuests() {
        // WEAPONSMITH — драконье оружие
        reg("weaponsmith", "iaf_dragon_1", "Молодой дракон", "Убей дракона в окрестностях.", QuestType.KILL, "fire_dragon", 1, "10 изумрудов + 4 алмаза", "2-3 дня", 3);
        // Each entry pairs a type with a target and count. This one asks for a single KILL of
        // ice_dragon at difficulty 4. Because getForVillager keeps only difficulties at or below
        // the trade level, it enters the filtered pool only from trade level 4 up.
        reg("weaponsmith", "iaf_dragon_2", "Ледяной дракон", "Убей ледяного дракона.", QuestType.KILL, "ice_dragon", 1, "12 изумрудов + 5 алмазов", "3-5 дней", 4);
        reg("weaponsmith", "iaf_dragon_3", "Молниеносный дракон", "Убей молниеносного дракона.", QuestType.KILL, "lightning_dragon", 1, "14 изумрудов + 6 алмазов", "5-7 дней", 5);
        reg("weaponsmith", "iaf_dragon_4", "Драконья чешуя", "Принеси чешую дракона.", QuestType.GATHER, "fire_dragon_scale", 4, "8 изумрудов + 3 алмаза", "2-3 дня", 3);
        reg("weaponsmith", "iaf_dragon_5", "Драконьи кости", "Принеси драконьи кости.", QuestType.GATHER, "dragon_bone", 8, "10 изумрудов + 4 алмаза", "3-5 дней", 4);

        // FLETCHER — птицы IaF
        reg("fletcher", "iaf_hippogryph_1", "Гиппогриф", "Убей гиппогрифа.", QuestType.KILL, "hippogryph", 1, "6 изумрудов + 2 алмаза", "1-2 дня", 2);
        // No block registers a difficulty-1 fletcher quest: the fletcher entries here are at
        // difficulties 2 to 4, and those in registerIronSpellbooksQuests at 2 and 3. So a fletcher
        // at trade level 1 gets an empty filtered pool, unless custom quests add one.
        // getForVillager then widens to every enabled fletcher quest, including this difficulty-3
        // one.
        reg("fletcher", "iaf_cockatrice_1", "Кокатрис", "Убей кокатриса.", QuestType.KILL, "cockatrice", 2, "8 изумрудов + 3 алмаза", "2-3 дня", 3);
        reg("fletcher", "iaf_stymphalian_1", "Стифалинская птица", "Убей стифалинских птиц.", QuestType.KILL, "stymphalian_bird", 4, "6 изумрудов + 2 алмаза", "1-2 дня", 2);
        reg("fletcher", "iaf_amphithere_1", "Амфитера", "Убей амфитеру.", QuestType.KILL, "amphithere", 1, "10 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("fletcher", "iaf_hippogryph_2", "Перо гиппогрифа", "Принеси перья гиппогрифа.", QuestType.GATHER, "hippogryph_feather", 4, "6 изумрудов + 2 алмаза", "1-2 дня", 2);

        // LEATHERWORKER — тролли, кожа IaF
        reg("leatherworker", "iaf_troll_1", "Тролль", "Убей тролля в горах.", QuestType.KILL, "troll", 1, "6 изумрудов + 2 алмаза", "1-2 дня", 2);
        // Worked pool at trade level 3 with both of the first two flags set: here iaf_troll_1,
        // this entry and iaf_deathworm_1 qualify, and all four leatherworker quests from the
        // second block qualify too. That gives seven entries, each drawn with probability 1/7 if
        // none is disabled and no custom leatherworker quest exists.
        reg("leatherworker", "iaf_troll_2", "Шкура тролля", "Принеси шкуру тролля.", QuestType.GATHER, "troll_skin", 4, "8 изумрудов + 3 алмаза", "2-3 дня", 3);
        reg("leatherworker", "iaf_cyclops_1", "Циклоп", "Убей циклопа.", QuestType.KILL, "cyclops", 1, "10 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("leatherworker", "iaf_cyclops_2", "Глаз циклопа", "Принеси глаз циклопа.", QuestType.GATHER, "cyclops_eye", 2, "10 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("leatherworker", "iaf_deathworm_1", "Смерточервь", "Убей смерточервя.", QuestType.KILL, "deathworm", 2, "8 изумрудов + 3 алмаза", "2-3 дня", 3);

        // BUTCHER — уникальная плоть IaF
        reg("butcher", "iaf_myrmex_1", "Мурма", "Убей мурму.", QuestType.KILL, "myrmex", 3, "6 изумрудов + 2 алмаза", "1-2 дня", 2);
        // Targets are plain ids with no namespace, and this class only stores them. How a GATHER
        // target such as myrmex_stinger is matched against items is decided by whatever reads the
        // definition.
        reg("butcher", "iaf_myrmex_2", "Жало мурмы", "Принеси жала мурмы.", QuestType.GATHER, "myrmex_stinger", 6, "8 изумрудов + 3 алмаза", "2-3 дня", 3);
        reg("butcher", "iaf_deathworm_2", "Панцирь смерточервя", "Принеси панцири.", QuestType.GATHER, "deathworm_chitin", 4, "8 изумрудов + 3 алмаза", "2-3 дня", 3);
        reg("butcher", "iaf_cockatrice_2", "Клык кокатриса", "Принеси клыки кокатриса.", QuestType.GATHER, "cockatrice_fang", 4, "8 изумрудов + 3 алмаза", "2-3 дня", 3);
        // Reuses the myrmex target of iaf_myrmex_1 with a larger count and a higher difficulty.
        // The two are separate quests with distinct ids, and at trade level 4 both sit in the same
        // butcher pool.
        reg("butcher", "iaf_myrmex_3", "Большая мурма", "Убей крупную мурму.", QuestType.KILL, "myrmex", 6, "10 изумрудов + 4 алмаза", "3-5 дней", 4);

        // LIBRARIAN — редкие компоненты
        reg("librarian", "iaf_gorgon_1", "Горгона", "Убей горгону.", QuestType.KILL, "gorgon", 1, "10 изумрудов + 4 алмаза", "3-5 дней", 4);
        // A count of 1 at difficulty 4. Reward and time are free text carried on the definition
        // for display, and nothing in this class parses them or scales them by count.
        reg("librarian", "iaf_gorgon_2", "Голова горгоны", "Принеси голову горгоны.", QuestType.GATHER, "gorgon_head", 1, "12 изумрудов + 5 алмазов", "3-5 дней", 4);
        reg("librarian", "iaf_siren_1", "Сирена", "Найди и убей сирену.", QuestType.KILL, "siren", 1, "8 изумрудов + 3 алмаза", "2-3 дня", 3);
        reg("librarian", "iaf_siren_2", "Жемчужина сирены", "Принеси жемчужину сирены.", QuestType.GATHER, "siren_pearl", 2, "8 изумрудов + 3 алмаза", "2-3 дня", 3);
        reg("librarian", "iaf_dragon_6", "Чешуя ледяного дракона", "Принеси ледяную чешую.", QuestType.GATHER, "ice_dragon_scale", 4, "10 изумрудов + 4 алмаза", "3-5 дней", 4);

        // MASON — структурные IaF
        reg("mason", "iaf_bone_1", "Драконьи кости для стен", "Кости для укрепления.", QuestType.GATHER, "dragon_bone", 16, "10 изумрудов + 4 алмаза", "3-5 дней", 4);
        // The same dragon_bone target appears with counts 8 under weaponsmith, and 16 and 32 under
        // mason. Targets may repeat freely across professions and difficulties. Only the id has to
        // be unique.
        reg("mason", "iaf_bone_2", "Драконий скелет", "Кости для декора.", QuestType.GATHER, "dragon_bone", 32, "14 изумрудов + 6 алмазов", "5-7 дней", 5);
        reg("mason", "iaf_scale_1", "Чешуя для облицовки", "Чешуя для стен.", QuestType.GATHER, "fire_dragon_scale", 8, "12 изумрудов + 5 алмазов", "3-5 дней", 4);
        reg("mason", "iaf_scale_2", "Ледяная облицовка", "Ледяная чешуя для стен.", QuestType.GATHER, "ice_dragon_scale", 8, "12 изумрудов + 5 алмазов", "3-5 дней", 4);
        reg("mason", "iaf_scale_3", "Молниеносная облицовка", "Молниеносная чешуя.", QuestType.GATHER, "lightning_dragon_scale", 8, "14 изумрудов + 6 алмазов", "5-7 дней", 5);

        // CLERIC — ритуальные IaF
        reg("cleric", "iaf_ritual_1", "Сердце дракона", "Найди сердце дракона для ритуала.", QuestType.GATHER, "dragon_heart", 1, "16 изумрудов + 8 алмазов", "5-7 дней", 5);
        // Cleric entries from this block are at difficulties 4 and 5 only. If this is the only
        // flag set, a cleric below trade level 4 gets an empty filtered pool, and getForVillager
        // widens to all five.
        reg("cleric", "iaf_ritual_2", "Чешуя для алтаря", "Чешуя для ритуального алтаря.", QuestType.GATHER, "fire_dragon_scale", 6, "10 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("cleric", "iaf_ritual_3", "Глаз циклопа для пророцания", "Глаз для ритуала.", QuestType.GATHER, "cyclops_eye", 2, "10 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("cleric", "iaf_ritual_4", "Горгона для защиты", "Убей горгону для защиты деревни.", QuestType.KILL, "gorgon", 1, "12 изумрудов + 5 алмазов", "3-5 дней", 4);
        reg("cleric", "iaf_ritual_5", "Сирена для очищения", "Убей сирену у озера.", QuestType.KILL, "siren", 2, "10 изумрудов + 4 алмаза", "3-5 дней", 4);
    }

    // ============================================================
    // IRON SPELLBOOKS
    // ============================================================
    private static void registerIronSpellbooksQuests() {
        // These librarian quests are appended after the five librarian entries of the first block
        // when both flags are set. getAllForProfession("librarian") therefore lists the iaf_ ids
        // before the iss_ ids.
        reg("librarian", "iss_necro_1", "Некромантическая угроза",
            "Некроманты атакуют деревню! Уничтожь их.",
            QuestType.KILL, "necromancer", 2, "8 изумрудов + 3 алмаза",
            "2-3 дня", 3);
        reg("librarian", "iss_archevoker_1", "Архевокер-захватчик",
            "Архевокер угрожает библиотеке!",
            QuestType.KILL, "archevoker", 1, "10 изумрудов + 4 алмаза",
            "3-5 дней", 4);
        // Uses the long form only to mark the quest EPIC. Rarity is stored on the definition but
        // plays no part in getForVillager, so a librarian at trade level 5 draws this with the
        // same chance as any other eligible entry.
        reg("librarian", "iss_dead_king_1", "Мёртвый король",
            "Убей Мёртвого короля в катакомбах!",
            QuestType.KILL, "dead_king", 1, "20 изумрудов + 12 алмазов",
            "5-7 дней", 5, QuestRarity.EPIC, null, 0);
        // Goes through the short overload, so it is COMMON with no chain. At difficulty 2 it is
        // eligible from trade level 2.
        reg("librarian", "iss_ink_1", "Магические чернила",
            "Собери чернила для написания свитков.",
            QuestType.GATHER, "common_ink", 8, "3 изумруда + 4 бумаги",
            "1-2 дня", 2);
        reg("librarian", "iss_essence_1", "Тайная эссенция",
            "Найди тайную эссенцию для ритуала.",
            QuestType.GATHER, "arcane_essence", 4, "8 изумрудов + 4 алмаза",
            "3-5 дней", 4);

        // Worked pool for a weaponsmith at trade level 3 with all three flags set. This block
        // contributes four entries, because only iss_dead_king_2 at difficulty 5 is excluded. The
        // first block contributes iaf_dragon_1 and iaf_dragon_4, and the last block contributes
        // its 30 entries of difficulties 1 to 3. That is 36 candidates in all.
        reg("weaponsmith", "iss_magehunter_1", "Магоубийца",
            "Убей магоубийцу-виндикатора.",
            QuestType.KILL, "magehunter_vindicator", 2, "8 изумрудов + 3 алмаза",
            "2-3 дня", 3);
        reg("weaponsmith", "iss_pyro_1", "Пиромантическая угроза",
            "Пироманты поджигают деревню!",
            QuestType.KILL, "pyromancer", 2, "8 изумрудов + 3 алмаза",
            "2-3 дня", 3);
        reg("weaponsmith", "iss_dead_king_2", "Убийца короля",
            "Покончи с Мёртвым королём!",
            QuestType.KILL, "dead_king", 1, "18 изумрудов + 10 алмазов",
            "5-7 дней", 5, QuestRarity.EPIC, null, 0);
        reg("weaponsmith", "iss_weapon_parts_1", "Части оружия",
            "Собери части магического оружия.",
            QuestType.GATHER, "weapon_parts", 4, "6 изумрудов + 2 алмаза",
            "2-3 дня", 3);
        reg("weaponsmith", "iss_arcane_ingot_1", "Тайный слиток",
            "Принеси тайный слиток для ковки.",
            QuestType.GATHER, "arcane_ingot", 2, "8 изумрудов + 3 алмаза",
            "2-3 дня", 3);

        // The necromancer target is shared by librarian, cleric, fletcher and butcher entries with
        // counts 2 or 3. Each registration is a separate definition, so disabling one id in
        // QuestConfig leaves the others available.
        reg("cleric", "iss_necro_2", "Нечестивая тьма",
            "Некроманты оскверняют святыни!",
            QuestType.KILL, "necromancer", 3, "8 изумрудов + 3 алмаза",
            "2-3 дня", 3);
        reg("cleric", "iss_cultist_1", "Культисты",
            "Уничтожь культистов у алтаря.",
            QuestType.KILL, "cultist", 4, "6 изумрудов + 2 алмаза",
            "1-2 дня", 2);
        reg("cleric", "iss_dead_king_3", "Священная карта",
            "Свергни Мёртвого короля!",
            QuestType.KILL, "dead_king", 1, "22 изумрудов + 14 алмазов",
            "5-7 дней", 5, QuestRarity.EPIC, null, 0);
        reg("cleric", "iss_blood_vial_1", "Кровавые флаконы",
            "Собери кровавые флаконы для ритуала.",
            QuestType.GATHER, "blood_vial", 4, "4 изумруда + 2 алмаза",
            "1-2 дня", 2);
        reg("cleric", "iss_divine_pearl_1", "Божественная жемчужина",
            "Найди божественную жемчужину.",
            QuestType.GATHER, "divine_pearl", 2, "10 изумрудов + 5 алмазов",
            "3-5 дней", 4);

        // Three fletcher entries, at difficulties 2, 3 and 2. Because the last block registers no
        // fletcher quests, these and the fletcher entries of the first block make up the whole
        // built-in fletcher pool.
        reg("fletcher", "iss_catacombs_1", "Катакомбные зомби",
            "Зомби заполонили катакомбы!",
            QuestType.KILL, "catacombs_zombie", 6, "4 изумруда + 2 алмаза",
            "1-2 дня", 2);
        reg("fletcher", "iss_necro_3", "Призыватель нежити",
            "Некромант призывает мертвецов!",
            QuestType.KILL, "necromancer", 3, "8 изумрудов + 3 алмаза",
            "2-3 дня", 3);
        reg("fletcher", "iss_frozen_bone_1", "Замёрзлые кости",
            "Собери замёрзлые кости из катакомб.",
            QuestType.GATHER, "frozen_bone", 6, "4 изумруда + 2 алмаза",
            "1-2 дня", 2);

        // Butcher quests from this block are at difficulties 2 and 3. They join the fifty butcher
        // entries of the last block when that flag is set, which dilutes the chance of drawing any
        // single one of them.
        reg("butcher", "iss_apothecarist_1", "Апотекари-отравители",
            "Апотекари отравляют колодцы!",
            QuestType.KILL, "apothecarist", 3, "6 изумрудов + 2 алмаза",
            "1-2 дня", 2);
        reg("butcher", "iss_necro_4", "Некромантическая жатва",
            "Некроманты жнут жизни!",
            QuestType.KILL, "necromancer", 2, "8 изумрудов + 3 алмаза",
            "2-3 дня", 3);
        reg("butcher", "iss_blood_vial_2", "Кровавый урожай",
            "Собери много кровавых флаконов.",
            QuestType.GATHER, "blood_vial", 8, "6 изумрудов + 2 алмаза",
            "2-3 дня", 3);
        reg("butcher", "iss_catacombs_2", "Катакомбная зачистка",
            "Прочисти катакомбы от зомби.",
            QuestType.KILL, "catacombs_zombie", 8, "5 изумрудов + 2 алмаза",
            "2-3 дня", 3);

        // The same catacombs_zombie target and count 6 also appear under fletcher in
        // iss_catacombs_1. These are distinct definitions filed under different professions, and a
        // villager only ever draws from its own profession's list.
        reg("leatherworker", "iss_catacombs_3", "Замёрзшие трупы",
            "Зомби в катакомбах носят шкуры.",
            QuestType.KILL, "catacombs_zombie", 6, "4 изумруда + 2 алмаза",
            "1-2 дня", 2);
        reg("leatherworker", "iss_cultist_2", "Шкуры культистов",
            "Культисты носят особые одеяния.",
            QuestType.KILL, "cultist", 3, "6 изумрудов + 2 алмаза",
            "2-3 дня", 3);
        reg("leatherworker", "iss_frozen_bone_2", "Замёрзлые кости",
            "Кости для обработки.",
            QuestType.GATHER, "frozen_bone", 12, "5 изумрудов + 2 алмаза",
            "2-3 дня", 3);
        reg("leatherworker", "iss_hogskin_1", "Кабанья шкура",
            "Собери кабанью шкуру для доспехов.",
            QuestType.GATHER, "hogskin", 4, "6 изумрудов + 2 алмаза",
            "2-3 дня", 3);

        // Mason entries here ask for counts of 6, 8 and 4 at difficulties 3, 2 and 4. With only
        // this flag set, a mason at trade level 2 is left with iss_arcane_salvage_1 alone, which
        // is then returned every time.
        reg("mason", "iss_arcane_ingot_2", "Тайная облицовка",
            "Тайные слитки для облицовки стен.",
            QuestType.GATHER, "arcane_ingot", 6, "8 изумрудов + 3 алмаза",
            "2-3 дня", 3);
        reg("mason", "iss_arcane_salvage_1", "Тайный лом",
            "Собери тайный лом для строительства.",
            QuestType.GATHER, "arcane_salvage", 8, "4 изумруда + 2 алмаза",
            "1-2 дня", 2);
        reg("mason", "iss_cinder_1", "Серафимная эссенция",
            "Эссенция для магической кладки.",
            QuestType.GATHER, "cinder_essence", 4, "8 изумрудов + 4 алмаза",
            "3-5 дней", 4);

        // The first armorer registrations in the file. With the last flag off, a level-2 armorer
        // finds nothing at difficulty 2 or below, so getForVillager widens to these three and
        // returns one of them even though they are rated 3 and 4.
        reg("armorer", "iss_magehunter_2", "Магоубийцы-элиты",
            "Элитные магоубийцы слишком сильны!",
            QuestType.KILL, "magehunter_vindicator", 3, "10 изумрудов + 5 алмазов",
            "3-5 дней", 4);
        reg("armorer", "iss_weapon_parts_2", "Части доспехов",
            "Собери части для магических доспехов.",
            QuestType.GATHER, "weapon_parts", 6, "6 изумрудов + 3 алмаза",
            "2-3 дня", 3);
        reg("armorer", "iss_arcane_ingot_3", "Тайная броня",
            "Создай тайную броню из слитков.",
            QuestType.GATHER, "arcane_ingot", 4, "8 изумрудов + 4 алмаза",
            "3-5 дней", 4);
    }

    private static void registerDungeonsAndCombatQuests() {
        // ====================================================================
        // WEAPONSMITH — 50 квестов (кузнец, оружейник)
        // ====================================================================
        // ---- Difficulty 1: Беглые Дезертиры ----
        reg("weaponsmith", "dac_w1a", "Череп-дезертир", "Убей черепов-дезертиров у ворот.",
            QuestType.KILL, "skull_deserter", 4, "1 изумруд", "День", 1);
        // Together with the entry above, these are the first difficulty-1 quests in the file. The
        // time text in this block follows the difficulty level, so entries of the same level show
        // the same time.
        reg("weaponsmith", "dac_w1b", "Когти скорпионов", "Собери когти для оружия.",
            QuestType.GATHER, "scorpion_claw", 4, "1 изумруд", "День", 1);
        reg("weaponsmith", "dac_w1c", "Бронепластины", "Собери пластины для ковки.",
            QuestType.GATHER, "armor_plate", 6, "1 изумруд + 4 бронепластин", "День", 1);
        reg("weaponsmith", "dac_w1d", "Расплавленные кости", "Кости из огненных созданий.",
            QuestType.GATHER, "molten_bone", 8, "2 изумруда", "День", 1);
        reg("weaponsmith", "dac_w1e", "Скелеты катакомб", "Очисти вход в катакомбы.",
            QuestType.KILL, "skull_deserter", 8, "1 изумруд + 4 бронепластин", "День", 1);
        reg("weaponsmith", "dac_w1f", "Песчаник для наковальни", "Песчаник нужен для ковни.",
            QuestType.GATHER, "sandstone_ingot", 8, "1 изумруд", "День", 1);
        reg("weaponsmith", "dac_w1g", "Первый трофей", "Принеси трофей с врага.",
            QuestType.KILL, "skull_deserter", 12, "2 изумруда", "День", 1);
        reg("weaponsmith", "dac_w1h", "Когти для ножен", "Когти для украшения.",
            QuestType.GATHER, "scorpion_claw", 8, "1 изумруд + 4 когтя", "День", 1);
        reg("weaponsmith", "dac_w1i", "Пластины для щита", "Пластины для щита.",
            QuestType.GATHER, "armor_plate", 10, "2 изумруда", "День", 1);
        reg("weaponsmith", "dac_w1j", "Готов к бою", "Убей 16 дезертиров.",
            QuestType.KILL, "skull_deserter", 16, "1 изумруд + 4 когтя", "День", 1);

        // ---- Difficulty 2: Гули и Прокляты Души ----
        reg("weaponsmith", "dac_w2a", "Гули катакомб", "Гули заполонили катакомбы!",
            QuestType.KILL, "ghoul", 8, "3 изумруда", "1-2 дня", 2);
        // Same target, higher counts as the level rises. ghoul is asked for 8, 16, 24 and 32
        // across this tier. All of these are eligible together from trade level 2, because the
        // filter compares only difficulty.
        reg("weaponsmith", "dac_w2b", "Проклятые души", "Собери проклятые души.",
            QuestType.GATHER, "cursed_soul", 4, "3 изумруда", "1-2 дня", 2);
        reg("weaponsmith", "dac_w2c", "Багровые слитки", "Собери багровые слитки.",
            QuestType.GATHER, "crimson_ingot", 6, "2 изумруда + 4 багровых слитка", "1-2 дня", 2);
        reg("weaponsmith", "dac_w2d", "Гульи охота", "Больше гулей нужно!",
            QuestType.KILL, "ghoul", 16, "3 изумруда", "1-2 дня", 2);
        reg("weaponsmith", "dac_w2e", "Эбеновые ломы", "Собери ломы для стали.",
            QuestType.GATHER, "ebony_scrap", 8, "2 изумруда + 4 лома", "1-2 дня", 2);
        reg("weaponsmith", "dac_w2f", "Проклятая сталь", "Собери много проклятых душ.",
            QuestType.GATHER, "cursed_soul", 8, "3 изумруда", "1-2 дня", 2);
        reg("weaponsmith", "dac_w2g", "Гулей побольше", "Уничтожь всех гулей!",
            QuestType.KILL, "ghoul", 24, "3 изумруда + 4 проклятых души", "1-2 дня", 2);
        reg("weaponsmith", "dac_w2h", "Пластины для брони", "Пластины для экипировки.",
            QuestType.GATHER, "armor_plate", 16, "2 изумруда + 4 пластины", "1-2 дня", 2);
        reg("weaponsmith", "dac_w2i", "Когти элиты", "Когти крупных скорпионов.",
            QuestType.GATHER, "scorpion_claw", 12, "3 изумруда", "1-2 дня", 2);
        reg("weaponsmith", "dac_w2j", "Вход в крепость", "Прочисти путь к крепости.",
            QuestType.KILL, "ghoul", 32, "3 изумруда + 8 проклятых душ", "1-2 дня", 2);

        // ---- Difficulty 3: Инфернусы и Эрнос ----
        reg("weaponsmith", "dac_w3a", "Инфернусы", "Инфернусы защищают крепость!",
            QuestType.KILL, "infernus", 8, "5 изумрудов", "2-3 дня", 3);
        // At trade level 3 this block's weaponsmith share is thirty quests: ten each at
        // difficulties 1, 2 and 3. Without the other blocks, each has a 1/30 chance per call,
        // minus any ids disabled in QuestConfig.
        reg("weaponsmith", "dac_w3b", "Пылающие ядра", "Собери ядра из инфернусов.",
            QuestType.GATHER, "blazing_core", 4, "5 изумрудов", "2-3 дня", 3);
        reg("weaponsmith", "dac_w3c", "Эрнос в пещере", "Убей Эрноса в его логове.",
            QuestType.KILL, "erno", 1, "4 изумруда + 2 алмаза", "2-3 дня", 3);
        reg("weaponsmith", "dac_w3d", "Пыль из крепости", "Собери благословенную пыль.",
            QuestType.GATHER, "blessed_dust", 8, "4 изумруда + 2 алмаза", "2-3 дня", 3);
        reg("weaponsmith", "dac_w3e", "Инфернусы горят", "Больше инфернусов!",
            QuestType.KILL, "infernus", 16, "5 изумрудов + 4 ядра", "2-3 дня", 3);
        reg("weaponsmith", "dac_w3f", "Расколотые души", "Собери расколотые души.",
            QuestType.GATHER, "fractured_soul", 6, "5 изумрудов", "2-3 дня", 3);
        reg("weaponsmith", "dac_w3g", "Леди Блейз", "Убей Леди Блейз!",
            QuestType.KILL, "lady_blaze", 2, "4 изумруда + 3 алмаза", "2-3 дня", 3);
        reg("weaponsmith", "dac_w3h", "Эбони для оружия", "Эбони для клинков.",
            QuestType.GATHER, "ebony_scrap", 12, "5 изумрудов", "2-3 дня", 3);
        reg("weaponsmith", "dac_w3i", "Огонь и пламя", "Убей всех огненных созданий.",
            QuestType.KILL, "infernus", 24, "4 изумруда + 4 ядра", "2-3 дня", 3);
        reg("weaponsmith", "dac_w3j", "Элитная ковка", "Создай оружие из эбони.",
            QuestType.GATHER, "ebony_scrap", 16, "5 изумрудов + 4 алмаза", "2-3 дня", 3);

        // ---- Difficulty 4: Пирокнайт и легендарное оружие ----
        reg("weaponsmith", "dac_w4a", "Огненный рыцарь", "Убей Огненного рыцаря!",
            QuestType.KILL, "pyro_knight", 1, "8 изумрудов + 3 алмаза", "3-5 дней", 4);
        // Difficulty 4 unlocks at trade level 4. From then on the pool grows to forty entries from
        // this block, so low-level quests keep being offered alongside the harder ones rather than
        // being replaced.
        reg("weaponsmith", "dac_w4b", "Гробовщик", "Убей Гробовщика на поле павших!",
            QuestType.KILL, "grave_watcher", 1, "8 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("weaponsmith", "dac_w4c", "Бронепластины элиты", "Много пластин для оружия.",
            QuestType.GATHER, "armor_plate", 24, "7 изумрудов + 2 алмаза", "3-5 дней", 4);
        reg("weaponsmith", "dac_w4d", "Проклятые души для руна", "Души для рунического оружия.",
            QuestType.GATHER, "cursed_soul", 12, "8 изумрудов + 3 алмаза", "3-5 дней", 4);
        reg("weaponsmith", "dac_w4e", "Два огненных рыцаря", "Убей двух рыцарей!",
            QuestType.KILL, "pyro_knight", 2, "7 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("weaponsmith", "dac_w4f", "Эссенция ядер", "Много ядер для клинков.",
            QuestType.GATHER, "blazing_core", 8, "8 изумрудов + 3 алмаза", "3-5 дней", 4);
        reg("weaponsmith", "dac_w4g", "Гробовщик и рыцари", "Убей элитных врагов.",
            QuestType.KILL, "pyro_knight", 2, "7 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("weaponsmith", "dac_w4h", "Расколотые души элиты", "Души для легендарного оружия.",
            QuestType.GATHER, "fractured_soul", 12, "8 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("weaponsmith", "dac_w4i", "Дезертиры-элиты", "Убей элитных дезертиров.",
            QuestType.KILL, "skull_deserter", 32, "7 изумрудов + 2 алмаза", "3-5 дней", 4);
        reg("weaponsmith", "dac_w4j", "Легендарная ковка", "Создай эбониевое оружие.",
            QuestType.GATHER, "ebony_scrap", 24, "8 изумрудов + 6 алмазов", "3-5 дней", 4);

        // ---- Difficulty 5: Камат — легенда оружейника ----
        reg("weaponsmith", "dac_w5a", "Камат — рука Элдрича", "Убей Камата в катакомбах!",
            QuestType.KILL, "kamath", 1, "14 изумрудов + 8 алмазов", "5-7 дней", 5, QuestRarity.EPIC, null, 0);
        // In this tier only dac_w5a, dac_w5e and dac_w5j go through the long form with EPIC. The
        // other seven are COMMON, and all ten are drawn with equal weight once the trade level
        // reaches 5.
        reg("weaponsmith", "dac_w5b", "Эссенция Камата", "Собери эссенцию для оружия богов.",
            QuestType.GATHER, "essence_of_kamath", 4, "12 изумрудов + 6 алмазов", "5-7 дней", 5);
        reg("weaponsmith", "dac_w5c", "Три огненных рыцаря", "Убей трёх рыцарей!",
            QuestType.KILL, "pyro_knight", 3, "10 изумрудов + 4 алмаза", "5-7 дней", 5);
        reg("weaponsmith", "dac_w5d", "Благословенная пыль", "Пыль для ритуала.",
            QuestType.GATHER, "blessed_dust", 16, "10 изумрудов + 4 алмаза", "5-7 дней", 5);
        reg("weaponsmith", "dac_w5e", "Камат возвращается", "Убей Камата снова!",
            QuestType.KILL, "kamath", 1, "16 изумрудов + 10 алмазов", "5-7 дней", 5, QuestRarity.EPIC, null, 0);
        reg("weaponsmith", "dac_w5f", "Проклятые души богов", "Души для оружия богов.",
            QuestType.GATHER, "cursed_soul", 16, "12 изумрудов + 6 алмазов", "5-7 дней", 5);
        reg("weaponsmith", "dac_w5g", "Все огненные рыцари", "Уничтожь всех рыцарей!",
            QuestType.KILL, "pyro_knight", 4, "10 изумрудов + 6 алмазов", "5-7 дней", 5);
        reg("weaponsmith", "dac_w5h", "Эбониевая легенда", "Создай легендарное оружие.",
            QuestType.GATHER, "ebony_scrap", 32, "14 изумрудов + 8 алмазов", "5-7 дней", 5);
        reg("weaponsmith", "dac_w5i", "Тёмный меч", "Собери все материалы для тёмного меча.",
            QuestType.GATHER, "essence_of_kamath", 8, "16 изумрудов + 10 алмазов", "5-7 дней", 5);
        reg("weaponsmith", "dac_w5j", "Легенда оружейника", "Стань легендой!",
            QuestType.KILL, "kamath", 2, "20 изумрудов + 16 алмазов", "5-7 дней", 5, QuestRarity.EPIC, null, 0);

        // ====================================================================
        // ARMORER — 50 квестов (оружейник, бронник)
        // ====================================================================
        // ---- Difficulty 1: Беглые Дезертиры ----
        reg("armorer", "dac_a1a", "Черепы у стен", "Убей черепов у стен аванпоста.",
            QuestType.KILL, "skull_deserter", 4, "1 изумруд", "День", 1);
        // Some armorer rewards name items instead of emerald counts. The reward is stored as
        // display text, so any mapping from this text to real items happens outside this class.
        reg("armorer", "dac_a1b", "Бронепластины", "Собери пластины для брони.",
            QuestType.GATHER, "armor_plate", 6, "1 изумруд", "День", 1);
        reg("armorer", "dac_a1c", "Эбониевые ломы", "Ломы для обработки.",
            QuestType.GATHER, "ebony_scrap", 4, "Железный нагрудник", "День", 1);
        reg("armorer", "dac_a1d", "Песчаник для основы", "Песчаник для каркаса.",
            QuestType.GATHER, "sandstone_ingot", 8, "Железные ботинки", "День", 1);
        reg("armorer", "dac_a1e", "Ночная стража", "Зомби и черепы у стен.",
            QuestType.KILL, "skull_deserter", 8, "1 изумруд + 4 пластины", "День", 1);
        reg("armorer", "dac_a1f", "Когти для заклёпок", "Когти для крепежа.",
            QuestType.GATHER, "scorpion_claw", 4, "Железный шлем", "День", 1);
        reg("armorer", "dac_a1g", "Пластины на выходе", "Пластины для ворот.",
            QuestType.GATHER, "armor_plate", 10, "2 изумруда", "День", 1);
        reg("armorer", "dac_a1h", "Укрепление стен", "Укрепи стены деревни.",
            QuestType.KILL, "skull_deserter", 12, "Железные поножи", "День", 1);
        reg("armorer", "dac_a1i", "Расплавленные кости", "Кости для плавки.",
            QuestType.GATHER, "molten_bone", 8, "1 изумруд + 4 костей", "День", 1);
        reg("armorer", "dac_a1j", "Железная стража", "Очисти территорию.",
            QuestType.KILL, "skull_deserter", 16, "Железная броня", "День", 1);

        // ---- Difficulty 2: Гули и Прокляты Души ----
        reg("armorer", "dac_a2a", "Гули у ворот", "Гули штурмуют ворота!",
            QuestType.KILL, "ghoul", 8, "Железная броня + изумруд", "1-2 дня", 2);
        // Armorer difficulty-2 entries mix KILL targets ghoul, sandstone_golem and remanent with
        // GATHER targets. Type and target are independent fields, so a new entry can pair any type
        // with any target string.
        reg("armorer", "dac_a2b", "Эбониевые ломы для брони", "Собери ломы.",
            QuestType.GATHER, "ebony_scrap", 12, "2 изумруда", "1-2 дня", 2);
        reg("armorer", "dac_a2c", "Песчаниковый голем", "Убей голема!",
            QuestType.KILL, "sandstone_golem", 2, "2 изумруда + железный нагрудник", "1-2 дня", 2);
        reg("armorer", "dac_a2d", "Пластины для нагрудника", "Много пластин нужно.",
            QuestType.GATHER, "armor_plate", 20, "2 изумруда", "1-2 дня", 2);
        reg("armorer", "dac_a2e", "Гулей больше", "Больше гулей!",
            QuestType.KILL, "ghoul", 16, "Железная броня", "1-2 дня", 2);
        reg("armorer", "dac_a2f", "Проклятые души для обработки", "Души для закалки.",
            QuestType.GATHER, "cursed_soul", 6, "2 изумруда + 4 души", "1-2 дня", 2);
        reg("armorer", "dac_a2g", "Песчаниковые стены", "Песчаник для стен.",
            QuestType.GATHER, "sandstone_ingot", 16, "Железная броня", "1-2 дня", 2);
        reg("armorer", "dac_a2h", "Остатки у стен", "Убей Остатки!",
            QuestType.KILL, "remanent", 3, "2 изумруда + 4 пластины", "1-2 дня", 2);
        reg("armorer", "dac_a2i", "Когти элиты", "Когти крупных скорпионов.",
            QuestType.GATHER, "scorpion_claw", 12, "2 изумруда", "1-2 дня", 2);
        reg("armorer", "dac_a2j", "Железный бастион", "Построй железный бастион.",
            QuestType.KILL, "ghoul", 24, "Железная броня + 2 изумруда", "1-2 дня", 2);

        // ---- Difficulty 3: Остатки в катакомбах ----
        reg("armorer", "dac_a3a", "Остатки в катакомбах", "Остатки защищают сокровища.",
            QuestType.KILL, "remanent", 6, "Алмазный нагрудник + 2 изумруда", "2-3 дня", 3);
        // Rewards at this tier name diamond items. Like all reward text here, they are free text
        // and not parsed by this class.
        reg("armorer", "dac_a3b", "Эбони для доспехов", "Эбони для элитной брони.",
            QuestType.GATHER, "ebony_scrap", 16, "Алмазный шлем", "2-3 дня", 3);
        reg("armorer", "dac_a3c", "Проклятые души для закалки", "Души для стали.",
            QuestType.GATHER, "cursed_soul", 10, "Алмазные ботинки + 3 изумруда", "2-3 дня", 3);
        reg("armorer", "dac_a3d", "Песчаниковые големы", "Убей нескольких големов!",
            QuestType.KILL, "sandstone_golem", 4, "Алмазный шлем + 2 изумруда", "2-3 дня", 3);
        reg("armorer", "dac_a3e", "Пластины для полного набора", "Много пластин!",
            QuestType.GATHER, "armor_plate", 32, "Алмазный нагрудник + 5 изумрудов", "2-3 дня", 3);
        reg("armorer", "dac_a3f", "Гули катакомб", "Очисти катакомбы!",
            QuestType.KILL, "ghoul", 32, "Алмазный нагрудник + 3 алмаза", "2-3 дня", 3);
        reg("armorer", "dac_a3g", "Благословенная пыль", "Пыль для обработки брони.",
            QuestType.GATHER, "blessed_dust", 8, "Алмазные поножи + 2 изумруда", "2-3 дня", 3);
        reg("armorer", "dac_a3h", "Остатки-элиты", "Убей сильных Остатков.",
            QuestType.KILL, "remanent", 12, "Алмазный нагрудник + 3 алмаза", "2-3 дня", 3);
        reg("armorer", "dac_a3i", "Пылающие ядра", "Ядра для огненной брони.",
            QuestType.GATHER, "blazing_core", 4, "Алмазные ботинки + 4 золотых слитка", "2-3 дня", 3);
        reg("armorer", "dac_a3j", "Крепость из эбони", "Построй крепость.",
            QuestType.GATHER, "ebony_scrap", 24, "Алмазная броня + 5 изумрудов", "2-3 дня", 3);

        // ---- Difficulty 4: Пирокнайт и легендарная броня ----
        reg("armorer", "dac_a4a", "Огненный рыцарь", "Рыцарь слишком силён!",
            QuestType.KILL, "pyro_knight", 1, "Алмазная броня + 5 изумрудов", "3-5 дней", 4);
        // The ammit target appears at difficulty 4 here, at difficulties 4 and 5 later in this
        // section, and under butcher at difficulty 3 in dac_b3i. The same creature can therefore
        // unlock at different trade levels for different professions.
        reg("armorer", "dac_a4b", "Аммит в песках", "Убей Аммит!",
            QuestType.KILL, "ammit", 1, "Алмазный нагрудник + 3 изумруда", "3-5 дней", 4);
        reg("armorer", "dac_a4c", "Эбони для идеальной брони", "Много эбони!",
            QuestType.GATHER, "ebony_scrap", 32, "Алмазная броня + 5 алмазов", "3-5 дней", 4);
        reg("armorer", "dac_a4d", "Проклятые души для стали", "Души для тёмной стали.",
            QuestType.GATHER, "cursed_soul", 12, "Алмазный нагрудник + 5 алмазов", "3-5 дней", 4);
        reg("armorer", "dac_a4e", "Два огненных рыцаря", "Убей двух!",
            QuestType.KILL, "pyro_knight", 2, "Алмазная броня + 6 алмазов", "3-5 дней", 4);
        reg("armorer", "dac_a4f", "Расколотые души", "Души для доспехов.",
            QuestType.GATHER, "fractured_soul", 12, "Алмазная броня + 5 изумрудов", "3-5 дней", 4);
        reg("armorer", "dac_a4g", "Гробовщик", "Убей Гробовщика!",
            QuestType.KILL, "grave_watcher", 1, "Алмазный нагрудник + 5 алмазов", "3-5 дней", 4);
        reg("armorer", "dac_a4h", "Пылающие ядра для обработки", "Ядра для стали.",
            QuestType.GATHER, "blazing_core", 8, "Алмазная броня + 6 алмазов", "3-5 дней", 4);
        reg("armorer", "dac_a4i", "Остатки-гвардейцы", "Убей гвардейцев.",
            QuestType.KILL, "remanent", 24, "Алмазный нагрудник + 5 алмазов", "3-5 дней", 4);
        reg("armorer", "dac_a4j", "Броня из эбони", "Создай эбониевую броню.",
            QuestType.GATHER, "ebony_scrap", 40, "Алмазная броня + 8 алмазов", "3-5 дней", 4);

        // ---- Difficulty 5: Камат — легендарная броня ----
        reg("armorer", "dac_a5a", "Камат — испытание", "Выдержи удар Камата!",
            QuestType.KILL, "kamath", 1, "Полный набор алмазной брони", "5-7 дней", 5, QuestRarity.EPIC, null, 0);
        // Only dac_a5a, dac_a5e and dac_a5j in this tier are EPIC. This entry uses the short form
        // and is COMMON despite its difficulty of 5.
        reg("armorer", "dac_a5b", "Эссенция Камата", "Эссенция для легендарной брони.",
            QuestType.GATHER, "essence_of_kamath", 4, "Полный набор алмазной брони + 5 изумрудов", "5-7 дней", 5);
        reg("armorer", "dac_a5c", "Три рыцаря огня", "Убей трёх рыцарей!",
            QuestType.KILL, "pyro_knight", 3, "Полный набор алмазной брони + 10 алмазов", "5-7 дней", 5);
        reg("armorer", "dac_a5d", "Эбониевая легенда", "Создай легендарную броню.",
            QuestType.GATHER, "ebony_scrap", 48, "Полный набор незеритовой брони + 5 алмазов", "5-7 дней", 5);
        reg("armorer", "dac_a5e", "Камат вторично", "Убей Камата снова!",
            QuestType.KILL, "kamath", 1, "Полный набор незеритовой брони", "5-7 дней", 5, QuestRarity.EPIC, null, 0);
        reg("armorer", "dac_a5f", "Проклятые души богов", "Души для брони богов.",
            QuestType.GATHER, "cursed_soul", 20, "Полный набор алмазной брони + 10 алмазов", "5-7 дней", 5);
        reg("armorer", "dac_a5g", "Аммит-разрушитель", "Убей Аммит!",
            QuestType.KILL, "ammit", 2, "Полный набор алмазной брони + 8 алмазов", "5-7 дней", 5);
        reg("armorer", "dac_a5h", "Благословенная сталь", "Сталь для брони богов.",
            QuestType.GATHER, "blessed_dust", 16, "Полный набор незеритовой брони", "5-7 дней", 5);
        reg("armorer", "dac_a5i", "Все огненные рыцари", "Уничтожь всех!",
            QuestType.KILL, "pyro_knight", 4, "Полный набор алмазной брони + 10 алмазов", "5-7 дней", 5);
        reg("armorer", "dac_a5j", "Легенда бронника", "Неприступная броня!",
            QuestType.KILL, "kamath", 2, "Полный набор незеритовой брони + 10 алмазов", "5-7 дней", 5, QuestRarity.EPIC, null, 0);

        // ====================================================================
        // CLERIC — 50 квестов (священник, целитель)
        // ====================================================================
        // ---- Difficulty 1 ----
        reg("cleric", "dac_c1a", "Гули у святыни", "Гули оскверняют святыню.",
            QuestType.KILL, "ghoul", 4, "1 изумруд", "День", 1);
        // The cleric pool can also include iaf_ritual entries and iss_ cleric entries when their
        // flags are set. With all three flags set, a cleric at trade level 1 still draws only from
        // this block's ten difficulty-1 entries, because the other blocks start at 2 or higher.
        reg("cleric", "dac_c1b", "Благословенная пыль", "Собери пыль для ритуала.",
            QuestType.GATHER, "blessed_dust", 4, "1 изумруд", "День", 1);
        reg("cleric", "dac_c1c", "Проклятые души", "Избавься от проклятых душ.",
            QuestType.GATHER, "cursed_soul", 4, "1 изумруд + 4 пыли", "День", 1);
        reg("cleric", "dac_c1d", "Очищение святыни", "Очисти святыню от гулей.",
            QuestType.KILL, "ghoul", 8, "1 изумруд", "День", 1);
        reg("cleric", "dac_c1e", "Багровые слитки", "Собери слитки для алтаря.",
            QuestType.GATHER, "crimson_ingot", 6, "2 изумруда", "День", 1);
        reg("cleric", "dac_c1f", "Гули в подземелье", "Гули под святыней.",
            QuestType.KILL, "ghoul", 12, "1 изумруд + 4 слитка", "День", 1);
        reg("cleric", "dac_c1g", "Пыль для молитв", "Пыль для святых молитв.",
            QuestType.GATHER, "blessed_dust", 8, "1 изумруд", "День", 1);
        reg("cleric", "dac_c1h", "Дезертиры-еретики", "Убей еретиков-дезертиров.",
            QuestType.KILL, "skull_deserter", 8, "1 изумруд + 4 пыли", "День", 1);
        reg("cleric", "dac_c1i", "Кровь для алтаря", "Собери багровые слитки.",
            QuestType.GATHER, "crimson_ingot", 10, "2 изумруда", "День", 1);
        reg("cleric", "dac_c1j", "Очищение завершено", "Убей всех гулей.",
            QuestType.KILL, "ghoul", 16, "1 изумруд + 4 слитка", "День", 1);

        // ---- Difficulty 2: Кровавые Еретики ----
        reg("cleric", "dac_c2a", "Кровавые культисты", "Культисты оскверняют храм!",
            QuestType.KILL, "bloody_cultist", 4, "3 изумруда", "1-2 дня", 2);
        // The bloody_cultist target used in this tier is a different string from the cultist
        // target used in the second block. The two are separate targets even though both are KILL
        // quests under cleric.
        reg("cleric", "dac_c2b", "Багровые слитки для крови", "Собери много слитков.",
            QuestType.GATHER, "crimson_ingot", 12, "2 изумруда + 4 слитка", "1-2 дня", 2);
        reg("cleric", "dac_c2c", "Проклятые души культа", "Души культистов.",
            QuestType.GATHER, "cursed_soul", 8, "3 изумруда", "1-2 дня", 2);
        reg("cleric", "dac_c2d", "Очисти храм", "Очисти храм от культистов.",
            QuestType.KILL, "bloody_cultist", 8, "2 изумруда + 4 души", "1-2 дня", 2);
        reg("cleric", "dac_c2e", "Гули в подземельях", "Гули заполонили подземелья.",
            QuestType.KILL, "ghoul", 16, "3 изумруда", "1-2 дня", 2);
        reg("cleric", "dac_c2f", "Пыль для освящения", "Пыль для освящения.",
            QuestType.GATHER, "blessed_dust", 12, "2 изумруда + 4 пыли", "1-2 дня", 2);
        reg("cleric", "dac_c2g", "Культисты и гули", "Очисти от скверны.",
            QuestType.KILL, "bloody_cultist", 12, "3 изумруда", "1-2 дня", 2);
        reg("cleric", "dac_c2h", "Эбониевые ломы", "Ломы для алтаря.",
            QuestType.GATHER, "ebony_scrap", 8, "2 изумруда + 4 лома", "1-2 дня", 2);
        reg("cleric", "dac_c2i", "Очищение могил", "Очисти могилы от гулей.",
            QuestType.KILL, "ghoul", 24, "3 изумруда + 4 слитка", "1-2 дня", 2);
        reg("cleric", "dac_c2j", "Святая война", "Уничтожь культ.",
            QuestType.KILL, "bloody_cultist", 16, "3 изумруда + 4 пыли", "1-2 дня", 2);

        // ---- Difficulty 3: Верховный Жрец ----
        reg("cleric", "dac_c3a", "Верховный жрец", "Убей Верховного жреца!",
            QuestType.KILL, "high_priest", 1, "5 изумрудов + 3 алмаза", "2-3 дня", 3);
        // high_priest and hermit_witch first appear at difficulty 3. A cleric at trade level 2
        // cannot draw them from the filtered pool, because this block always provides
        // lower-difficulty entries.
        reg("cleric", "dac_c3b", "Багровая кровь", "Собери много крови культа.",
            QuestType.GATHER, "crimson_ingot", 16, "4 изумруда + 2 алмаза", "2-3 дня", 3);
        reg("cleric", "dac_c3c", "Отшельница-ведьма", "Убей ведьму-отшельницу.",
            QuestType.KILL, "hermit_witch", 1, "5 изумрудов + 2 алмаза", "2-3 дня", 3);
        reg("cleric", "dac_c3d", "Проклятые души для ритуала", "Души для великого ритуала.",
            QuestType.GATHER, "cursed_soul", 12, "4 изумруда + 3 алмаза", "2-3 дня", 3);
        reg("cleric", "dac_c3e", "Культисты-жрецы", "Убей жрецов культа.",
            QuestType.KILL, "bloody_cultist", 16, "5 изумрудов", "2-3 дня", 3);
        reg("cleric", "dac_c3f", "Расколотые души", "Души для прорицания.",
            QuestType.GATHER, "fractured_soul", 8, "4 изумруда + 3 алмаза", "2-3 дня", 3);
        reg("cleric", "dac_c3g", "Гули в могилах", "Очисти все могилы.",
            QuestType.KILL, "ghoul", 32, "5 изумрудов + 4 слитка", "2-3 дня", 3);
        reg("cleric", "dac_c3h", "Пыль для алтаря", "Много пыли для алтаря.",
            QuestType.GATHER, "blessed_dust", 16, "4 изумруда + 2 алмаза", "2-3 дня", 3);
        reg("cleric", "dac_c3i", "Кровавый ритуал", "Сорви кровавый ритуал.",
            QuestType.KILL, "high_priest", 2, "5 изумрудов + 4 алмаза", "2-3 дня", 3);
        reg("cleric", "dac_c3j", "Священная война", "Убей всех культистов.",
            QuestType.KILL, "bloody_cultist", 24, "5 изумрудов + 4 алмаза", "2-3 дня", 3);

        // ---- Difficulty 4: Гробовщик и проклятые души ----
        reg("cleric", "dac_c4a", "Гробовщик", "Убей Гробовщика!",
            QuestType.KILL, "grave_watcher", 1, "8 изумрудов + 4 алмаза", "3-5 дней", 4);
        // Difficulty-4 cleric entries join the pool at trade level 4. That pool then holds forty
        // entries from this block plus any eligible cleric entries from the other blocks.
        reg("cleric", "dac_c4b", "Проклятые души для очищения", "Души для очищения.",
            QuestType.GATHER, "cursed_soul", 16, "7 изумрудов + 3 алмаза", "3-5 дней", 4);
        reg("cleric", "dac_c4c", "Кровавый жрец", "Убей верховного жреца.",
            QuestType.KILL, "high_priest", 2, "8 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("cleric", "dac_c4d", "Благословенная пыль для обряда", "Пыль для обряда.",
            QuestType.GATHER, "blessed_dust", 20, "7 изумрудов + 2 алмаза", "3-5 дней", 4);
        reg("cleric", "dac_c4e", "Культисты-гарпии", "Убей элитных культистов.",
            QuestType.KILL, "bloody_cultist", 24, "8 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("cleric", "dac_c4f", "Багровая эссенция", "Эссенция крови.",
            QuestType.GATHER, "crimson_ingot", 24, "7 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("cleric", "dac_c4g", "Остатки-еретики", "Убей остатки-еретиков.",
            QuestType.KILL, "remanent", 12, "8 изумрудов + 3 алмаза", "3-5 дней", 4);
        reg("cleric", "dac_c4h", "Расколотые души для проклятия", "Души для проклятия.",
            QuestType.GATHER, "fractured_soul", 12, "7 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("cleric", "dac_c4i", "Верховный жрец вторично", "Убей жреца снова.",
            QuestType.KILL, "high_priest", 3, "8 изумрудов + 6 алмазов", "3-5 дней", 4);
        reg("cleric", "dac_c4j", "Священная броня", "Создай священную броню.",
            QuestType.GATHER, "ebony_scrap", 24, "8 изумрудов + 6 алмазов", "3-5 дней", 4);

        // ---- Difficulty 5: Санлея — богиня солнца ----
        reg("cleric", "dac_c5a", "Санлея — богиня солнца", "Убей Санлею!",
            QuestType.KILL, "sunleia", 1, "14 изумрудов + 8 алмазов", "5-7 дней", 5, QuestRarity.EPIC, null, 0);
        // Here dac_c5a, dac_c5e and dac_c5j are the EPIC entries. The sunleia target appears only
        // in those three.
        reg("cleric", "dac_c5b", "Благословенная пыль богов", "Пыль для ритуала богов.",
            QuestType.GATHER, "blessed_dust", 24, "12 изумрудов + 6 алмазов", "5-7 дней", 5);
        reg("cleric", "dac_c5c", "Эссенция Камата", "Эссенция для священного оружия.",
            QuestType.GATHER, "essence_of_kamath", 4, "10 изумрудов + 6 алмазов", "5-7 дней", 5);
        reg("cleric", "dac_c5d", "Три верховных жреца", "Убей трёх жрецов!",
            QuestType.KILL, "high_priest", 3, "10 изумрудов + 4 алмаза", "5-7 дней", 5);
        reg("cleric", "dac_c5e", "Санлея снова", "Убей Санлею снова!",
            QuestType.KILL, "sunleia", 1, "16 изумрудов + 10 алмазов", "5-7 дней", 5, QuestRarity.EPIC, null, 0);
        reg("cleric", "dac_c5f", "Проклятые души богов", "Души для священного обряда.",
            QuestType.GATHER, "cursed_soul", 20, "12 изумрудов + 6 алмазов", "5-7 дней", 5);
        reg("cleric", "dac_c5g", "Все культисты", "Уничтожь всех культистов!",
            QuestType.KILL, "bloody_cultist", 40, "10 изумрудов + 6 алмазов", "5-7 дней", 5);
        reg("cleric", "dac_c5h", "Багровая легенда", "Создай.legendарный алтарь.",
            QuestType.GATHER, "crimson_ingot", 32, "14 изумрудов + 8 алмазов", "5-7 дней", 5);
        reg("cleric", "dac_c5i", "Священная война", "Убей всех элитных врагов.",
            QuestType.KILL, "grave_watcher", 2, "12 изумрудов + 8 алмазов", "5-7 дней", 5);
        reg("cleric", "dac_c5j", "Легенда жреца", "Стань легендой!",
            QuestType.KILL, "sunleia", 2, "20 изумрудов + 16 алмазов", "5-7 дней", 5, QuestRarity.EPIC, null, 0);

        // ====================================================================
        // BUTCHER — 50 квестов (мясник)
        // ====================================================================
        // ---- Difficulty 1 ----
        reg("butcher", "dac_b1a", "Гули для мяса", "Гули для забоя.",
            QuestType.KILL, "ghoul", 4, "1 изумруд + 4 стейка", "День", 1);
        // Butcher difficulty-1 entries alternate between KILL ghoul and GATHER of molten_bone or
        // scorpion_claw. Counts rise from 4 to 16 within the tier.
        reg("butcher", "dac_b1b", "Расплавленные кости", "Собери кости для плавки.",
            QuestType.GATHER, "molten_bone", 8, "1 изумруд", "День", 1);
        reg("butcher", "dac_b1c", "Скорпионьи когти", "Собери когти.",
            QuestType.GATHER, "scorpion_claw", 4, "1 изумруд + 4 когтя", "День", 1);
        reg("butcher", "dac_b1d", "Гулей побольше", "Забей больше гулей.",
            QuestType.KILL, "ghoul", 8, "1 изумруд", "День", 1);
        reg("butcher", "dac_b1e", "Когти для торговли", "Когти ценятся.",
            QuestType.GATHER, "scorpion_claw", 8, "2 изумруда", "День", 1);
        reg("butcher", "dac_b1f", "Кости для обработки", "Кости для плавильни.",
            QuestType.GATHER, "molten_bone", 12, "1 изумруд + 4 кости", "День", 1);
        reg("butcher", "dac_b1g", "Проклятое мясо", "Гули дают проклятое мясо.",
            QuestType.KILL, "ghoul", 12, "2 изумруда", "День", 1);
        reg("butcher", "dac_b1h", "Когти для оружия", "Когти для ножей.",
            QuestType.GATHER, "scorpion_claw", 12, "1 изумруд", "День", 1);
        reg("butcher", "dac_b1i", "Кости элиты", "Кости из сильных врагов.",
            QuestType.GATHER, "molten_bone", 16, "2 изумруда", "День", 1);
        reg("butcher", "dac_b1j", "Мясник гулей", "Стань мясником гулей!",
            QuestType.KILL, "ghoul", 16, "1 изумруд + 4 когтя", "День", 1);

        // ---- Difficulty 2 ----
        reg("butcher", "dac_b2a", "Инфернусы", "Инфернусы горят!",
            QuestType.KILL, "infernus", 4, "3 изумруда", "1-2 дня", 2);
        // blazing_core is gathered under butcher, weaponsmith, armorer and mason at differing
        // counts. Each use is its own definition with its own id.
        reg("butcher", "dac_b2b", "Пылающие ядра", "Собери ядра из огня.",
            QuestType.GATHER, "blazing_core", 4, "2 изумруда + 4 ядра", "1-2 дня", 2);
        reg("butcher", "dac_b2c", "Расплавленные кости огня", "Кости из огненных.",
            QuestType.GATHER, "molten_bone", 16, "3 изумруда", "1-2 дня", 2);
        reg("butcher", "dac_b2d", "Инфернусы горят", "Больше огня!",
            QuestType.KILL, "infernus", 8, "2 изумруда + 4 ядра", "1-2 дня", 2);
        reg("butcher", "dac_b2e", "Гули и инфернусы", "Убей всех!",
            QuestType.KILL, "ghoul", 16, "3 изумруда", "1-2 дня", 2);
        reg("butcher", "dac_b2f", "Когти скорпионов", "Много когтей.",
            QuestType.GATHER, "scorpion_claw", 16, "2 изумруда + 4 когтя", "1-2 дня", 2);
        reg("butcher", "dac_b2g", "Ядра для обработки", "Ядра для плавильни.",
            QuestType.GATHER, "blazing_core", 8, "3 изумруда", "1-2 дня", 2);
        reg("butcher", "dac_b2h", "Проклятое мясо инфернусов", "Инфернусы — дичь.",
            QuestType.KILL, "infernus", 12, "2 изумруда + 4 ядра", "1-2 дня", 2);
        reg("butcher", "dac_b2i", "Кости из крепости", "Кости из огненной крепости.",
            QuestType.GATHER, "molten_bone", 24, "3 изумруда", "1-2 дня", 2);
        reg("butcher", "dac_b2j", "Мясник огня", "Стань мясником огня!",
            QuestType.KILL, "infernus", 16, "3 изумруда + 8 костей", "1-2 дня", 2);

        // ---- Difficulty 3: Леди Блейз ----
        reg("butcher", "dac_b3a", "Леди Блейз", "Убей Леди Блейз!",
            QuestType.KILL, "lady_blaze", 1, "5 изумрудов + 2 алмаза", "2-3 дня", 3);
        // lady_blaze is asked for 1, 2 and 3 kills in this tier, 4 at difficulty 4 and 8 at
        // difficulty 5. The count grows with difficulty while the target stays the same.
        reg("butcher", "dac_b3b", "Пылающие ядра элиты", "Ядра элиты.",
            QuestType.GATHER, "blazing_core", 8, "4 изумруда + 2 алмаза", "2-3 дня", 3);
        reg("butcher", "dac_b3c", "Инфернусы-гвардейцы", "Убей гвардейцев.",
            QuestType.KILL, "infernus", 16, "5 изумрудов", "2-3 дня", 3);
        reg("butcher", "dac_b3d", "Проклятые души для мяса", "Души для обработки.",
            QuestType.GATHER, "cursed_soul", 8, "4 изумруда + 3 алмаза", "2-3 дня", 3);
        reg("butcher", "dac_b3e", "Леди Блейз вторично", "Убей снова!",
            QuestType.KILL, "lady_blaze", 2, "5 изумрудов + 3 алмаза", "2-3 дня", 3);
        reg("butcher", "dac_b3f", "Когти из пустыни", "Когти из глубин.",
            QuestType.GATHER, "scorpion_claw", 20, "4 изумруда + 2 алмаза", "2-3 дня", 3);
        reg("butcher", "dac_b3g", "Гули и Леди", "Убей всех огненных!",
            QuestType.KILL, "infernus", 24, "5 изумрудов + 4 алмаза", "2-3 дня", 3);
        reg("butcher", "dac_b3h", "Расплавленные кости элиты", "Кости элиты.",
            QuestType.GATHER, "molten_bone", 32, "4 изумруда + 2 алмаза", "2-3 дня", 3);
        reg("butcher", "dac_b3i", "Аммит в песках", "Убей Аммит!",
            QuestType.KILL, "ammit", 1, "5 изумрудов + 3 алмаза", "2-3 дня", 3);
        reg("butcher", "dac_b3j", "Мясник крепости", "Очисти крепость!",
            QuestType.KILL, "lady_blaze", 3, "5 изумрудов + 4 алмаза", "2-3 дня", 3);

        // ---- Difficulty 4: Пирокнайт ----
        reg("butcher", "dac_b4a", "Огненный рыцарь", "Убей Огненного рыцаря!",
            QuestType.KILL, "pyro_knight", 1, "8 изумрудов + 4 алмаза", "3-5 дней", 4);
        // Difficulty 4 butcher entries become eligible at trade level 4. A butcher at that level
        // draws from forty entries of this block, plus any eligible butcher entries from the other
        // two blocks.
        reg("butcher", "dac_b4b", "Пылающие ядра для оружия", "Ядра для оружия.",
            QuestType.GATHER, "blazing_core", 12, "7 изумрудов + 3 алмаза", "3-5 дней", 4);
        reg("butcher", "dac_b4c", "Инфернусы-элиты", "Убей элитных инфернусов.",
            QuestType.KILL, "infernus", 32, "8 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("butcher", "dac_b4d", "Проклятые души огня", "Души для огненного оружия.",
            QuestType.GATHER, "cursed_soul", 16, "7 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("butcher", "dac_b4e", "Два Огненных рыцаря", "Убей двух!",
            QuestType.KILL, "pyro_knight", 2, "8 изумрудов + 6 алмазов", "3-5 дней", 4);
        reg("butcher", "dac_b4f", "Когти аммитов", "Когти из песков.",
            QuestType.GATHER, "scorpion_claw", 24, "7 изумрудов + 3 алмаза", "3-5 дней", 4);
        reg("butcher", "dac_b4g", "Леди и инфернусы", "Убей всех!",
            QuestType.KILL, "lady_blaze", 4, "8 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("butcher", "dac_b4h", "Расплавленные кости богов", "Кости для богов.",
            QuestType.GATHER, "molten_bone", 40, "7 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("butcher", "dac_b4i", "Аммит-разрушитель", "Убей Аммит!",
            QuestType.KILL, "ammit", 2, "8 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("butcher", "dac_b4j", "Мясник крепостей", "Очисти все крепости!",
            QuestType.KILL, "pyro_knight", 3, "8 изумрудов + 6 алмазов", "3-5 дней", 4);

        // ---- Difficulty 5: Всеобщее уничтожение ----
        reg("butcher", "dac_b5a", "Огненный рыцарь-легенда", "Убей легендарного рыцаря!",
            QuestType.KILL, "pyro_knight", 1, "14 изумрудов + 8 алмазов", "5-7 дней", 5, QuestRarity.EPIC, null, 0);
        // This butcher tier marks only dac_b5a and dac_b5j as EPIC, so it has two EPIC entries
        // where the other professions' fifth tiers each have three.
        reg("butcher", "dac_b5b", "Пылающие ядра богов", "Ядра для богов огня.",
            QuestType.GATHER, "blazing_core", 16, "12 изумрудов + 6 алмазов", "5-7 дней", 5);
        reg("butcher", "dac_b5c", "Все инфернусы", "Уничтожь всех!",
            QuestType.KILL, "infernus", 48, "10 изумрудов + 4 алмаза", "5-7 дней", 5);
        reg("butcher", "dac_b5d", "Проклятые души богов", "Души для брони богов.",
            QuestType.GATHER, "cursed_soul", 24, "10 изумрудов + 6 алмазов", "5-7 дней", 5);
        reg("butcher", "dac_b5e", "Три Огненных рыцаря", "Убей трёх!",
            QuestType.KILL, "pyro_knight", 3, "12 изумрудов + 6 алмазов", "5-7 дней", 5);
        reg("butcher", "dac_b5f", "Расплавленные кости богов", "Кости для легенд.",
            QuestType.GATHER, "molten_bone", 64, "10 изумрудов + 4 алмаза", "5-7 дней", 5);
        reg("butcher", "dac_b5g", "Аммит-бог", "Убей двух Аммит!",
            QuestType.KILL, "ammit", 2, "14 изумрудов + 8 алмазов", "5-7 дней", 5);
        reg("butcher", "dac_b5h", "Ядра для легенд", "Ядра для легендарного оружия.",
            QuestType.GATHER, "blazing_core", 24, "12 изумрудов + 6 алмазов", "5-7 дней", 5);
        reg("butcher", "dac_b5i", "Все Леди Блейз", "Убей всех!",
            QuestType.KILL, "lady_blaze", 8, "10 изумрудов + 6 алмазов", "5-7 дней", 5);
        reg("butcher", "dac_b5j", "Легенда мясника", "Стань легендой!",
            QuestType.KILL, "pyro_knight", 4, "20 изумрудов + 16 алмазов", "5-7 дней", 5, QuestRarity.EPIC, null, 0);

        // ====================================================================
        // MASON — 50 квестов (каменщик)
        // ====================================================================
        // ---- Difficulty 1 ----
        reg("mason", "dac_m1a", "Песчаниковый голем", "Убей голема для блоков.",
            QuestType.KILL, "sandstone_golem", 2, "1 изумруд", "День", 1);
        // Mason difficulty-1 entries use sandstone_golem kills with counts from 2 to 8, alongside
        // GATHER entries for ingots, scrap, claws and plates.
        reg("mason", "dac_m1b", "Песчаниковые слитки", "Собери слитки для кладки.",
            QuestType.GATHER, "sandstone_ingot", 8, "1 изумруд", "День", 1);
        reg("mason", "dac_m1c", "Эбониевые ломы", "Ломы для обработки камня.",
            QuestType.GATHER, "ebony_scrap", 4, "1 изумруд + 4 лома", "День", 1);
        reg("mason", "dac_m1d", "Големы у стен", "Големы защищают руины.",
            QuestType.KILL, "sandstone_golem", 4, "2 изумруда", "День", 1);
        reg("mason", "dac_m1e", "Песчаник для стен", "Песчаник для стен.",
            QuestType.GATHER, "sandstone_ingot", 12, "1 изумруд + 4 слитка", "День", 1);
        reg("mason", "dac_m1f", "Когти для кладки", "Когти для заклёпок.",
            QuestType.GATHER, "scorpion_claw", 4, "1 изумруд", "День", 1);
        reg("mason", "dac_m1g", "Очисти руины", "Очисти руины от големов.",
            QuestType.KILL, "sandstone_golem", 6, "2 изумруда", "День", 1);
        reg("mason", "dac_m1h", "Пластины для дверей", "Пластины для крепких дверей.",
            QuestType.GATHER, "armor_plate", 8, "1 изумруд + 4 пластины", "День", 1);
        reg("mason", "dac_m1i", "Ломы для фундамента", "Ломы для фундамента.",
            QuestType.GATHER, "ebony_scrap", 8, "2 изумруда", "День", 1);
        reg("mason", "dac_m1j", "Каменщик-новичок", "Построй первый дом.",
            QuestType.KILL, "sandstone_golem", 8, "1 изумруд + 8 слитков", "День", 1);

        // ---- Difficulty 2 ----
        reg("mason", "dac_m2a", "Отшельница-ведьма", "Убей ведьму в хижине.",
            QuestType.KILL, "hermit_witch", 1, "3 изумруда", "1-2 дня", 2);
        // The mason pool at trade level 2 holds the twenty entries of difficulties 1 and 2 from
        // this block, plus iss_arcane_salvage_1 when the second flag is set.
        reg("mason", "dac_m2b", "Песчаниковые блоки для строительства", "Много слитков.",
            QuestType.GATHER, "sandstone_ingot", 16, "2 изумруда + 4 слитка", "1-2 дня", 2);
        reg("mason", "dac_m2c", "Эбони для стен", "Эбони для укрепления.",
            QuestType.GATHER, "ebony_scrap", 12, "3 изумруда", "1-2 дня", 2);
        reg("mason", "dac_m2d", "Големы-стражи", "Убей стражей.",
            QuestType.KILL, "sandstone_golem", 4, "2 изумруда + 4 слитка", "1-2 дня", 2);
        reg("mason", "dac_m2e", "Пыль для раствора", "Пыль для раствора.",
            QuestType.GATHER, "blessed_dust", 8, "3 изумруда", "1-2 дня", 2);
        reg("mason", "dac_m2f", "Ведьма в руинах", "Ведьма защищает руины.",
            QuestType.KILL, "hermit_witch", 2, "2 изумруда + 4 слитка", "1-2 дня", 2);
        reg("mason", "dac_m2g", "Слитки для фундамента", "Слитки для основания.",
            QuestType.GATHER, "sandstone_ingot", 24, "3 изумруда", "1-2 дня", 2);
        reg("mason", "dac_m2h", "Пластины для колонн", "Пластины для колонн.",
            QuestType.GATHER, "armor_plate", 12, "2 изумруда + 4 пластины", "1-2 дня", 2);
        reg("mason", "dac_m2i", "Каменщик средний", "Построй крепость.",
            QuestType.KILL, "sandstone_golem", 8, "3 изумруда + 8 слитков", "1-2 дня", 2);
        reg("mason", "dac_m2j", "Два дома", "Построй два дома.",
            QuestType.GATHER, "sandstone_ingot", 32, "3 изумруда + 4 слитка", "1-2 дня", 2);

        // ---- Difficulty 3: Остатки в руинах ----
        reg("mason", "dac_m3a", "Остатки в руинах", "Остатки защищают стены.",
            QuestType.KILL, "remanent", 4, "5 изумрудов + 2 алмаза", "2-3 дня", 3);
        // Counts at this tier reach 40, in dac_m3e. Counts are stored as given, and this class
        // sets no upper limit on them.
        reg("mason", "dac_m3b", "Эбони для элитных стен", "Эбони для стен храма.",
            QuestType.GATHER, "ebony_scrap", 20, "4 изумруда + 2 алмаза", "2-3 дня", 3);
        reg("mason", "dac_m3c", "Проклятые души для раствора", "Души для проклятого раствора.",
            QuestType.GATHER, "cursed_soul", 8, "5 изумрудов", "2-3 дня", 3);
        reg("mason", "dac_m3d", "Остатки-элиты", "Убей элитных Остатков.",
            QuestType.KILL, "remanent", 8, "4 изумруда + 3 алмаза", "2-3 дня", 3);
        reg("mason", "dac_m3e", "Песчаниковый храм", "Построй храм из песчаника.",
            QuestType.GATHER, "sandstone_ingot", 40, "5 изумрудов + 4 алмаза", "2-3 дня", 3);
        reg("mason", "dac_m3f", "Отшельница и остатки", "Очисти от ведьм и остатков.",
            QuestType.KILL, "hermit_witch", 3, "4 изумруда + 2 алмаза", "2-3 дня", 3);
        reg("mason", "dac_m3g", "Благословенная пыль для стен", "Пыль для освящения стен.",
            QuestType.GATHER, "blessed_dust", 12, "5 изумрудов + 3 алмаза", "2-3 дня", 3);
        reg("mason", "dac_m3h", "Пластины для арок", "Пластины для арочных сводов.",
            QuestType.GATHER, "armor_plate", 24, "4 изумруда + 3 алмаза", "2-3 дня", 3);
        reg("mason", "dac_m3i", "Очисти замок", "Очисти замок от врагов.",
            QuestType.KILL, "remanent", 12, "5 изумрудов + 4 алмаза", "2-3 дня", 3);
        reg("mason", "dac_m3j", "Каменщик-мастер", "Построй великий храм.",
            QuestType.GATHER, "ebony_scrap", 24, "5 изумрудов + 4 алмаза", "2-3 дня", 3);

        // ---- Difficulty 4: Пирокнайт у крепости ----
        reg("mason", "dac_m4a", "Огненный рыцарь", "Рыцарь защищает крепость!",
            QuestType.KILL, "pyro_knight", 1, "8 изумрудов + 4 алмаза", "3-5 дней", 4);
        // pyro_knight and grave_watcher appear under mason from difficulty 4. The same targets
        // also appear under weaponsmith, armorer, cleric and butcher at their own difficulties.
        reg("mason", "dac_m4b", "Пылающие ядра для кузни", "Ядра для кузни.",
            QuestType.GATHER, "blazing_core", 8, "7 изумрудов + 3 алмаза", "3-5 дней", 4);
        reg("mason", "dac_m4c", "Эбони для огненной крепости", "Эбони для стен.",
            QuestType.GATHER, "ebony_scrap", 32, "8 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("mason", "dac_m4d", "Расколотые души для стен", "Души для стен.",
            QuestType.GATHER, "fractured_soul", 12, "7 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("mason", "dac_m4e", "Два рыцаря у стен", "Убей двух рыцарей!",
            QuestType.KILL, "pyro_knight", 2, "8 изумрудов + 6 алмазов", "3-5 дней", 4);
        reg("mason", "dac_m4f", "Песчаниковая крепость", "Построй крепость из песчаника.",
            QuestType.GATHER, "sandstone_ingot", 64, "7 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("mason", "dac_m4g", "Гробовщик у ворот", "Гробовщик защищает ворота!",
            QuestType.KILL, "grave_watcher", 1, "8 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("mason", "dac_m4h", "Благословенная пыль для храма", "Пыль для великого храма.",
            QuestType.GATHER, "blessed_dust", 20, "7 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("mason", "dac_m4i", "Остатки-гвардейцы", "Убей гвардейцев.",
            QuestType.KILL, "remanent", 24, "8 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("mason", "dac_m4j", "Каменщик-легенда", "Построй величайшую крепость.",
            QuestType.GATHER, "ebony_scrap", 40, "8 изумрудов + 8 алмазов", "3-5 дней", 4);

        // ---- Difficulty 5: Камат в его крепости ----
        reg("mason", "dac_m5a", "Камат и его крепость", "Убей Камата в его крепости!",
            QuestType.KILL, "kamath", 1, "14 изумрудов + 8 алмазов", "5-7 дней", 5, QuestRarity.EPIC, null, 0);
        // dac_m5a, dac_m5e and dac_m5j are this tier's EPIC entries. This entry and dac_m5h, whose
        // count of 128 is the largest in the file, are COMMON.
        reg("mason", "dac_m5b", "Эбониевая крепость", "Построй эбониевую крепость.",
            QuestType.GATHER, "ebony_scrap", 48, "12 изумрудов + 6 алмазов", "5-7 дней", 5);
        reg("mason", "dac_m5c", "Эссенция Камата", "Эссенция для башни богов.",
            QuestType.GATHER, "essence_of_kamath", 4, "10 изумрудов + 6 алмазов", "5-7 дней", 5);
        reg("mason", "dac_m5d", "Три рыцаря у стен", "Убей трёх рыцарей!",
            QuestType.KILL, "pyro_knight", 3, "10 изумрудов + 6 алмазов", "5-7 дней", 5);
        reg("mason", "dac_m5e", "Камат снова", "Убей Камата снова!",
            QuestType.KILL, "kamath", 1, "16 изумрудов + 10 алмазов", "5-7 дней", 5, QuestRarity.EPIC, null, 0);
        reg("mason", "dac_m5f", "Пылающие ядра для башни", "Ядра для огненной башни.",
            QuestType.GATHER, "blazing_core", 16, "12 изумрудов + 6 алмазов", "5-7 дней", 5);
        reg("mason", "dac_m5g", "Все огненные рыцари", "Уничтожь всех!",
            QuestType.KILL, "pyro_knight", 4, "10 изумрудов + 8 алмазов", "5-7 дней", 5);
        reg("mason", "dac_m5h", "Песчаниковый колосс", "Построй колосс из песчаника.",
            QuestType.GATHER, "sandstone_ingot", 128, "14 изумрудов + 8 алмазов", "5-7 дней", 5);
        reg("mason", "dac_m5i", "Проклятая кладка", "Собери все материалы.",
            QuestType.GATHER, "cursed_soul", 16, "12 изумрудов + 8 алмазов", "5-7 дней", 5);
        reg("mason", "dac_m5j", "Легенда каменщика", "Стань легендой!",
            QuestType.KILL, "kamath", 2, "20 изумрудов + 16 алмазов", "5-7 дней", 5, QuestRarity.EPIC, null, 0);

    }

    /**
     * Convenience overload that passes a null biome category. That makes the profession-level
     * generation step use the three-argument QuestGenerator.generateQuest, and makes the nitwit
     * generation step receive null as its category.
     */
    public static QuestDefinition getForVillager(String profession, int villagerId, int tradeLevel) {
        return getForVillager(profession, villagerId, tradeLevel, null);
    }

    /**
     * Returns a random pick from the first non-empty candidate list, or a freshly generated quest,
     * trying these stages in order. The stages are: enabled quests whose difficulty is at most
     * tradeLevel; all enabled quests of the profession; a generated quest for the profession; the
     * built-in nitwit list; a generated nitwit quest; and finally null. Only generated results are
     * cached, because built-in and custom quests are already reachable through getById.
     */
    public static QuestDefinition getForVillager(String profession, int villagerId, int tradeLevel,
                                                   BiomeProvider.BiomeCategory biomeCategory) {
        // getAllEnabledQuests builds a fresh list each time, so when the filter finds nothing it
        // is called a second time at the widening step. Its cost is linear in the profession's
        // quest count plus the custom quest count.
        List<QuestDefinition> available = new ArrayList<>();
        for (QuestDefinition q : getAllEnabledQuests(profession)) {
            // Worked cases: at trade level 2, difficulties 1 and 2 pass. At level 5 or above,
            // every entry passes. At level 0 or below, none pass, and control moves to the
            // widening step.
            if (q.getDifficulty() <= tradeLevel) {
                available.add(q);
            }
        }

        // Widening ignores difficulty completely. For example, a level-1 fletcher can receive
        // iaf_amphithere_1 at difficulty 4, because no fletcher quest has difficulty 1.
        if (available.isEmpty()) {
            available = new ArrayList<>(getAllEnabledQuests(profession));
        }

        // Reached only when the profession has no enabled built-in or custom quest at all. That
        // happens for a profession string with no registrations, or one whose every entry is
        // disabled in QuestConfig. The biome-aware generator overload is chosen whenever a
        // category is supplied.
        if (available.isEmpty() && biomeCategory != null) {
            // The second and third arguments are tradeLevel and tradeLevel raised to at least 1.
            // Level 0 passes 0 and 1, and level 3 passes 3 and 3.
            QuestDefinition generated = QuestGenerator.generateQuest(profession, tradeLevel, Math.max(1, tradeLevel), biomeCategory);
            if (generated != null) {
                // Caching by the generated id lets getById resolve this quest later. Without this,
                // getById would return null for an id handed out here.
                GENERATED_CACHE.put(generated.getId(), generated);
                return generated;
            }
        } else if (available.isEmpty()) {
            // Same step without a biome. If the generator returns null, the method continues to
            // the nitwit stages rather than returning.
            QuestDefinition generated = QuestGenerator.generateQuest(profession, tradeLevel, Math.max(1, tradeLevel));
            if (generated != null) {
                GENERATED_CACHE.put(generated.getId(), generated);
                return generated;
            }
        }

        // Fall back to the nitwit quests, then to a generated nitwit quest
        if (available.isEmpty()) {
            // No reg call in this class uses the nitwit profession, so this lookup yields the
            // empty list. Unlike getAllEnabledQuests, it applies no disabled-id check and adds no
            // custom quests, so custom nitwit quests are not picked up at this stage.
            available = BY_PROFESSION.getOrDefault("nitwit", Collections.emptyList());
        }

        if (available.isEmpty()) {
            // Unlike the earlier generation step, this always uses the four-argument overload,
            // passing biomeCategory even when it is null. Its result is cached the same way, so
            // getById can find it.
            QuestDefinition generated = QuestGenerator.generateQuest("nitwit", tradeLevel, Math.max(1, tradeLevel), biomeCategory);
            if (generated != null) {
                GENERATED_CACHE.put(generated.getId(), generated);
                return generated;
            }
        }

        // Null is returned only when every stage came up empty, including both generator calls, so
        // callers must handle a missing quest.
        if (available.isEmpty()) return null;
        // Makes a uniform choice. The bound passed to nextInt is the list size, which the
        // preceding check guarantees is above zero. With the 36-entry weaponsmith pool traced
        // above, each quest has a 1/36 chance per call.
        return available.get(ThreadLocalRandom.current().nextInt(available.size()));
    }

    /**
     * A quest counts as enabled when QuestConfig does not list its id as disabled. Built-ins come
     * first, then custom quests of the same profession. The result is a new ArrayList that the
     * caller may filter or keep.
     */
    private static List<QuestDefinition> getAllEnabledQuests(String profession) {
        List<QuestDefinition> result = new ArrayList<>();
        for (QuestDefinition q : BY_PROFESSION.getOrDefault(profession, Collections.emptyList())) {
            // Disabling is per id, and the same check applies to custom quests below. A disabled
            // built-in is still returned by getById and getAllForProfession.
            if (!QuestConfig.isQuestDisabled(q.getId())) {
                result.add(q);
            }
        }
        for (QuestDefinition q : QuestConfig.getCustomQuests()) {
            // Custom quests are matched to the profession by exact string equality. They are never
            // stored in BY_PROFESSION, so each call asks QuestConfig for them again.
            if (q.getProfession().equals(profession) && !QuestConfig.isQuestDisabled(q.getId())) {
                result.add(q);
            }
        }
        return result;
    }

    /**
     * Returns the registry's own list, not a copy. It includes disabled quests and excludes custom
     * and generated ones. For a profession with no registrations it returns the immutable empty
     * list, so adding to that result fails.
     */
    public static List<QuestDefinition> getAllForProfession(String profession) {
        return BY_PROFESSION.getOrDefault(profession, Collections.emptyList());
    }

    /**
     * Builds a new flat list on every call. Professions appear in HashMap iteration order, which
     * is not defined, while quests within a profession keep their registration order. Disabled
     * quests are included; custom and generated quests are not.
     */
    public static List<QuestDefinition> getAllBuiltinQuests() {
        List<QuestDefinition> all = new ArrayList<>();
        for (List<QuestDefinition> quests : BY_PROFESSION.values()) {
            all.addAll(quests);
        }
        return all;
    }

    /**
     * Rebuilds a generated quest from what was saved with an active quest and caches it again, so
     * getById resolves it after a new start; null when its template is gone.
     */
    public static QuestDefinition restoreGenerated(String questId, String profession, String targetId, int count) {
        // Delegates the rebuild to QuestGenerator using only the saved id, profession, target and
        // count. Any other field of the rebuilt definition comes from the generator.
        QuestDefinition generated = QuestGenerator.rebuild(questId, profession, targetId, count);
        // Stores the entry under the id the caller passed in, so a later getById with that same id
        // finds it. A null result is not cached.
        if (generated != null) GENERATED_CACHE.put(questId, generated);
        return generated;
    }

    /**
     * Looks up an id in this order: built-ins, then custom quests, then generated ones. It does
     * not consult QuestConfig's disabled list. With all three flags set, the built-in scan alone
     * covers 317 entries.
     */
    public static QuestDefinition getById(String questId) {
        for (List<QuestDefinition> quests : BY_PROFESSION.values()) {
            for (QuestDefinition q : quests) {
                // Returns the first match, so when ids collide across professions, which one wins
                // depends on the order HashMap iterates professions.
                if (q.getId().equals(questId)) return q;
            }
        }
        // Custom quests are searched only after every built-in, so a custom quest that reuses a
        // built-in id is never returned here.
        for (QuestDefinition q : QuestConfig.getCustomQuests()) {
            if (q.getId().equals(questId)) return q;
        }
        // Returns null when the id is not in the cache either, for example a generated id from an
        // earlier run that restoreGenerated has not yet rebuilt.
        return GENERATED_CACHE.get(questId);
    }
}
