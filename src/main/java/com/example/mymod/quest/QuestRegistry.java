package com.example.mymod.quest;

/**
 * Quest definitions grouped by profession key. Each row passes, in order: profession key, quest
 * id, title, description, QuestType, target name, required count, reward text, duration text and a
 * final integer. Ids are unique in this file even where numbering runs across professions; for
 * example, iaf_dragon_6 sits under librarian and iaf_deathworm_2 under butcher.
 */
public class QuestRegistry {

    // ===== Ice and Fire quests =====

    private static void registerIceAndFireQuests() {
        // WEAPONSMITH — драконье оружие
        reg("weaponsmith", "iaf_dragon_1", "Молодой дракон", "Убей дракона в окрестностях.", QuestType.KILL, "fire_dragon", 1, "10 изумрудов + 4 алмаза", "2-3 дня", 3);
        // In every row the final integer matches the duration text: "1-2 дня" goes with 2, "2-3
        // дня" with 3, "3-5 дней" with 4 and "5-7 дней" with 5. A new row that breaks this pairing
        // would be the only one.
        reg("weaponsmith", "iaf_dragon_2", "Ледяной дракон", "Убей ледяного дракона.", QuestType.KILL, "ice_dragon", 1, "12 изумрудов + 5 алмазов", "3-5 дней", 4);
        reg("weaponsmith", "iaf_dragon_3", "Молниеносный дракон", "Убей молниеносного дракона.", QuestType.KILL, "lightning_dragon", 1, "14 изумрудов + 6 алмазов", "5-7 дней", 5);
        // Target names repeat across professions with their own counts. For example,
        // fire_dragon_scale appears here with 4, for mason with 8 and for cleric with 6. So only
        // the id tells quests apart.
        reg("weaponsmith", "iaf_dragon_4", "Драконья чешуя", "Принеси чешую дракона.", QuestType.GATHER, "fire_dragon_scale", 4, "8 изумрудов + 3 алмаза", "2-3 дня", 3);
        reg("weaponsmith", "iaf_dragon_5", "Драконьи кости", "Принеси драконьи кости.", QuestType.GATHER, "dragon_bone", 8, "10 изумрудов + 4 алмаза", "3-5 дней", 4);

        // FLETCHER — птицы IaF
        reg("fletcher", "iaf_hippogryph_1", "Гиппогриф", "Убей гиппогрифа.", QuestType.KILL, "hippogryph", 1, "6 изумрудов + 2 алмаза", "1-2 дня", 2);
        reg("fletcher", "iaf_cockatrice_1", "Кокатрис", "Убей кокатриса.", QuestType.KILL, "cockatrice", 2, "8 изумрудов + 3 алмаза", "2-3 дня", 3);
        reg("fletcher", "iaf_stymphalian_1", "Стифалинская птица", "Убей стифалинских птиц.", QuestType.KILL, "stymphalian_bird", 4, "6 изумрудов + 2 алмаза", "1-2 дня", 2);
        reg("fletcher", "iaf_amphithere_1", "Амфитера", "Убей амфитеру.", QuestType.KILL, "amphithere", 1, "10 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("fletcher", "iaf_hippogryph_2", "Перо гиппогрифа", "Принеси перья гиппогрифа.", QuestType.GATHER, "hippogryph_feather", 4, "6 изумрудов + 2 алмаза", "1-2 дня", 2);

        // LEATHERWORKER — тролли, кожа IaF
        reg("leatherworker", "iaf_troll_1", "Тролль", "Убей тролля в горах.", QuestType.KILL, "troll", 1, "6 изумрудов + 2 алмаза", "1-2 дня", 2);
        reg("leatherworker", "iaf_troll_2", "Шкура тролля", "Принеси шкуру тролля.", QuestType.GATHER, "troll_skin", 4, "8 изумрудов + 3 алмаза", "2-3 дня", 3);
        reg("leatherworker", "iaf_cyclops_1", "Циклоп", "Убей циклопа.", QuestType.KILL, "cyclops", 1, "10 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("leatherworker", "iaf_cyclops_2", "Глаз циклопа", "Принеси глаз циклопа.", QuestType.GATHER, "cyclops_eye", 2, "10 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("leatherworker", "iaf_deathworm_1", "Смерточервь", "Убей смерточервя.", QuestType.KILL, "deathworm", 2, "8 изумрудов + 3 алмаза", "2-3 дня", 3);

        // BUTCHER — уникальная плоть IaF
        reg("butcher", "iaf_myrmex_1", "Мурма", "Убей мурму.", QuestType.KILL, "myrmex", 3, "6 изумрудов + 2 алмаза", "1-2 дня", 2);
        reg("butcher", "iaf_myrmex_2", "Жало мурмы", "Принеси жала мурмы.", QuestType.GATHER, "myrmex_stinger", 6, "8 изумрудов + 3 алмаза", "2-3 дня", 3);
        reg("butcher", "iaf_deathworm_2", "Панцирь смерточервя", "Принеси панцири.", QuestType.GATHER, "deathworm_chitin", 4, "8 изумрудов + 3 алмаза", "2-3 дня", 3);
        reg("butcher", "iaf_cockatrice_2", "Клык кокатриса", "Принеси клыки кокатриса.", QuestType.GATHER, "cockatrice_fang", 4, "8 изумрудов + 3 алмаза", "2-3 дня", 3);
        // Same profession and myrmex target as iaf_myrmex_1. Only the id and the count (6 against
        // 3) differ.
        reg("butcher", "iaf_myrmex_3", "Большая мурма", "Убей крупную мурму.", QuestType.KILL, "myrmex", 6, "10 изумрудов + 4 алмаза", "3-5 дней", 4);

        // LIBRARIAN — редкие компоненты
        reg("librarian", "iaf_gorgon_1", "Горгона", "Убей горгону.", QuestType.KILL, "gorgon", 1, "10 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("librarian", "iaf_gorgon_2", "Голова горгоны", "Принеси голову горгоны.", QuestType.GATHER, "gorgon_head", 1, "12 изумрудов + 5 алмазов", "3-5 дней", 4);
        reg("librarian", "iaf_siren_1", "Сирена", "Найди и убей сирену.", QuestType.KILL, "siren", 1, "8 изумрудов + 3 алмаза", "2-3 дня", 3);
        reg("librarian", "iaf_siren_2", "Жемчужина сирены", "Принеси жемчужину сирены.", QuestType.GATHER, "siren_pearl", 2, "8 изумрудов + 3 алмаза", "2-3 дня", 3);
        reg("librarian", "iaf_dragon_6", "Чешуя ледяного дракона", "Принеси ледяную чешую.", QuestType.GATHER, "ice_dragon_scale", 4, "10 изумрудов + 4 алмаза", "3-5 дней", 4);

        // MASON — структурные IaF
        reg("mason", "iaf_bone_1", "Драконьи кости для стен", "Кости для укрепления.", QuestType.GATHER, "dragon_bone", 16, "10 изумрудов + 4 алмаза", "3-5 дней", 4);
        // The dragon_bone count doubles with each larger reward: 8 for weaponsmith, 16 in the row
        // above and 32 here.
        reg("mason", "iaf_bone_2", "Драконий скелет", "Кости для декора.", QuestType.GATHER, "dragon_bone", 32, "14 изумрудов + 6 алмазов", "5-7 дней", 5);
        reg("mason", "iaf_scale_1", "Чешуя для облицовки", "Чешуя для стен.", QuestType.GATHER, "fire_dragon_scale", 8, "12 изумрудов + 5 алмазов", "3-5 дней", 4);
        reg("mason", "iaf_scale_2", "Ледяная облицовка", "Ледяная чешуя для стен.", QuestType.GATHER, "ice_dragon_scale", 8, "12 изумрудов + 5 алмазов", "3-5 дней", 4);
        reg("mason", "iaf_scale_3", "Молниеносная облицовка", "Молниеносная чешуя.", QuestType.GATHER, "lightning_dragon_scale", 8, "14 изумрудов + 6 алмазов", "5-7 дней", 5);

        // CLERIC — ритуальные IaF
        reg("cleric", "iaf_ritual_1", "Сердце дракона", "Найди сердце дракона для ритуала.", QuestType.GATHER, "dragon_heart", 1, "16 изумрудов + 8 алмазов", "5-7 дней", 5);
        reg("cleric", "iaf_ritual_2", "Чешуя для алтаря", "Чешуя для ритуального алтаря.", QuestType.GATHER, "fire_dragon_scale", 6, "10 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("cleric", "iaf_ritual_3", "Глаз циклопа для пророцания", "Глаз для ритуала.", QuestType.GATHER, "cyclops_eye", 2, "10 изумрудов + 4 алмаза", "3-5 дней", 4);
        reg("cleric", "iaf_ritual_4", "Горгона для защиты", "Убей горгону для защиты деревни.", QuestType.KILL, "gorgon", 1, "12 изумрудов + 5 алмазов", "3-5 дней", 4);
        reg("cleric", "iaf_ritual_5", "Сирена для очищения", "Убей сирену у озера.", QuestType.KILL, "siren", 2, "10 изумрудов + 4 алмаза", "3-5 дней", 4);
    }

}
