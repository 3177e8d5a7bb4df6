package com.example.mymod.quest;

/**
 * Quest definitions. This section registers the Iron Spellbooks quests, grouped by the profession
 * key passed as the first argument to reg.
 */
public class QuestRegistry {

    // ============================================================
    // IRON SPELLBOOKS
    // ============================================================
    private static void registerIronSpellbooksQuests() {
        // Each call passes, in order: profession, quest id, title, description, QuestType, target
        // id, required count, reward text, duration text and a final number. In every call here
        // that final number tracks the duration text: "1-2 дня" gets 2, "2-3 дня" gets 3, "3-5
        // дней" gets 4 and "5-7 дней" gets 5. Keep the two in step when editing an entry.
        reg("librarian", "iss_necro_1", "Некромантическая угроза",
            "Некроманты атакуют деревню! Уничтожь их.",
            QuestType.KILL, "necromancer", 2, "8 изумрудов + 3 алмаза",
            "2-3 дня", 3);
        reg("librarian", "iss_archevoker_1", "Архевокер-захватчик",
            "Архевокер угрожает библиотеке!",
            QuestType.KILL, "archevoker", 1, "10 изумрудов + 4 алмаза",
            "3-5 дней", 4);
        // Only the dead_king quests use the longer form, adding QuestRarity.EPIC and the trailing
        // null and 0. All three are at tier 5 and carry the largest rewards in this set, between
        // 18 and 22 emeralds.
        reg("librarian", "iss_dead_king_1", "Мёртвый король",
            "Убей Мёртвого короля в катакомбах!",
            QuestType.KILL, "dead_king", 1, "20 изумрудов + 12 алмазов",
            "5-7 дней", 5, QuestRarity.EPIC, null, 0);
        reg("librarian", "iss_ink_1", "Магические чернила",
            "Собери чернила для написания свитков.",
            QuestType.GATHER, "common_ink", 8, "3 изумруда + 4 бумаги",
            "1-2 дня", 2);
        reg("librarian", "iss_essence_1", "Тайная эссенция",
            "Найди тайную эссенцию для ритуала.",
            QuestType.GATHER, "arcane_essence", 4, "8 изумрудов + 4 алмаза",
            "3-5 дней", 4);

        reg("weaponsmith", "iss_magehunter_1", "Магоубийца",
            "Убей магоубийцу-виндикатора.",
            QuestType.KILL, "magehunter_vindicator", 2, "8 изумрудов + 3 алмаза",
            "2-3 дня", 3);
        reg("weaponsmith", "iss_pyro_1", "Пиромантическая угроза",
            "Пироманты поджигают деревню!",
            QuestType.KILL, "pyromancer", 2, "8 изумрудов + 3 алмаза",
            "2-3 дня", 3);
        // Ids take an iss_ prefix and a numeric suffix that counts up per target across
        // professions. For example, dead_king is _1 under librarian, _2 here and _3 under cleric,
        // so a new entry for an existing target needs the next free number.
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

        reg("fletcher", "iss_catacombs_1", "Катакомбные зомби",
            "Зомби заполонили катакомбы!",
            QuestType.KILL, "catacombs_zombie", 6, "4 изумруда + 2 алмаза",
            "1-2 дня", 2);
        reg("fletcher", "iss_necro_3", "Призыватель нежити",
            "Некромант призывает мертвецов!",
            QuestType.KILL, "necromancer", 3, "8 изумрудов + 3 алмаза",
            "2-3 дня", 3);
        // This shares its title with iss_frozen_bone_2 under leatherworker. The two differ by id,
        // description and count (6 here, 12 there).
        reg("fletcher", "iss_frozen_bone_1", "Замёрзлые кости",
            "Собери замёрзлые кости из катакомб.",
            QuestType.GATHER, "frozen_bone", 6, "4 изумруда + 2 алмаза",
            "1-2 дня", 2);

        reg("butcher", "iss_apothecarist_1", "Апотекари-отравители",
            "Апотекари отравляют колодцы!",
            QuestType.KILL, "apothecarist", 3, "6 изумрудов + 2 алмаза",
            "1-2 дня", 2);
        reg("butcher", "iss_necro_4", "Некромантическая жатва",
            "Некроманты жнут жизни!",
            QuestType.KILL, "necromancer", 2, "8 изумрудов + 3 алмаза",
            "2-3 дня", 3);
        // The same target can appear more than once with different counts and rewards. blood_vial
        // asks for 4 under cleric and 8 here.
        reg("butcher", "iss_blood_vial_2", "Кровавый урожай",
            "Собери много кровавых флаконов.",
            QuestType.GATHER, "blood_vial", 8, "6 изумрудов + 2 алмаза",
            "2-3 дня", 3);
        reg("butcher", "iss_catacombs_2", "Катакомбная зачистка",
            "Прочисти катакомбы от зомби.",
            QuestType.KILL, "catacombs_zombie", 8, "5 изумрудов + 2 алмаза",
            "2-3 дня", 3);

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

}
