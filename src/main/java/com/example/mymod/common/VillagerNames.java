package com.example.mymod.common;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * Система имён и полов для жителей Wayora.
 * Каждый житель с уникальным UUID получает имя, выбранное по зерну из UUID.
 * UUID неизменен, поэтому имя одно и то же между перезапусками мира.
 */
public class VillagerNames {

    // Кэш: UUID -> имя (заполняется из NBT в loadAll)
    private static final Map<UUID, String> NAME_CACHE = new HashMap<>();
    // Кэш: UUID -> пол (true = мужской, false = женский)
    private static final Map<UUID, Boolean> GENDER_CACHE = new HashMap<>();

    // Мужские имена
    private static final String[] MALE_NAMES = {
        "Артём", "Максим", "Александр", "Дмитрий", "Иван",
        "Сергей", "Андрей", "Павел", "Никита", "Егор",
        "Тимур", "Роман", "Виктор", "Олег", "Степан",
        "Лев", "Матвей", "Кирилл", "Даниил", "Марк",
        "Богдан", "Глеб", "Захар", "Ильяс", "Фёдор",
        "Ярослав", "Тарас", "Руслан", "Арсений", "Владислав",
        "Денис", "Константин"
    };

    // Женские имена
    private static final String[] FEMALE_NAMES = {
        "Анна", "Мария", "Елена", "Дарья", "Алиса",
        "Виктория", "Полина", "Софья", "Екатерина", "Арина",
        "Вера", "Злата", "Ксения", "Людмила", "Надежда",
        "Ольга", "Татьяна", "Ульяна", "Юлия", "Яна",
        "Алёна", "Варвара", "Глафира", "Евгения", "Ирина",
        "Лариса", "Маргарита", "Наталья", "Регина", "Светлана",
        "Таисия", "Элеонора"
    };

    // Фамилии
    private static final String[] SURNAMES = {
        "Каменщиков", "Дубов", "Кузнецов", "Медников", "Железнов",
        "Каменных", "Булыжников", "Мраморов", "Гранитов", "Сланцев",
        "Мостовиков", "Стенов", "Башенных", "Кирпичных", "Плотников",
        "Каменев", "Горных", "Шахтёров", "Штукатур", "Плиточных",
        "Кладовщиков", "Мозаичных", "Фундаментов", "Сводов", "Арочных",
        "Колонн", "Пилястр", "Карнизов", "Тёсаных", "Резных",
        "Шлифованных", "Полированных"
    };

    /**
     * Получить имя житель по его UUID.
     * Если имя ещё не сгенерировано — генерирует детерминированно.
     */
    public static String getName(UUID uuid) {
        // Names loaded from NBT are returned as stored, so editing the name lists never renames a
        // villager that was already saved.
        String cached = NAME_CACHE.get(uuid);
        if (cached != null) return cached;

        // Детерминированная генерация через UUID
        long seed = uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits();
        Random rng = new Random(seed);

        // 50% шанс мужчина/женщина
        boolean male = rng.nextBoolean();
        GENDER_CACHE.put(uuid, male);

        String firstName = male
            ? MALE_NAMES[Math.abs(rng.nextInt(MALE_NAMES.length))]
            : FEMALE_NAMES[Math.abs(rng.nextInt(FEMALE_NAMES.length))];

        String surname = SURNAMES[Math.abs(rng.nextInt(SURNAMES.length))];
        String fullName = firstName + " " + surname;

        NAME_CACHE.put(uuid, fullName);
        return fullName;
    }

    /**
     * Получить пол жителя по UUID.
     * true = женщина, false = мужчина.
     */
    public static boolean isFemale(UUID uuid) {
        ensureGenerated(uuid);
        // A UUID with a loaded name but no stored gender is not regenerated and, through the false
        // default, is reported female.
        return !GENDER_CACHE.getOrDefault(uuid, false);
    }

    private static void ensureGenerated(UUID uuid) {
        if (!NAME_CACHE.containsKey(uuid)) {
            getName(uuid); // Генерирует имя и пол
        }
    }

    // ── Сохранение / загрузка ────────────────────────────────

    /** Сохранить все имена и полы в NBT */
    public static void saveAll(CompoundTag tag) {
        CompoundTag names = new CompoundTag();
        CompoundTag genders = new CompoundTag();
        // Iterating names means a gender is saved only alongside a name; keys are the UUID string
        // form that loadAll parses back.
        for (Map.Entry<UUID, String> e : NAME_CACHE.entrySet()) {
            String uuid = e.getKey().toString();
            names.m_128359_(uuid, e.getValue());
            Boolean gender = GENDER_CACHE.get(e.getKey());
            if (gender != null) genders.m_128379_(uuid, gender);
        }
        tag.m_128365_("VillagerNames", names);
        tag.m_128365_("VillagerGenders", genders);
    }

    /** Загрузить все имена и полы из NBT */
    public static void loadAll(CompoundTag tag) {
        // Clearing first keeps entries from a previously loaded world out of this one.
        NAME_CACHE.clear();
        GENDER_CACHE.clear();
        CompoundTag names = tag.m_128469_("VillagerNames");
        CompoundTag genders = tag.m_128469_("VillagerGenders");
        for (String key : names.m_128431_()) {
            // A key that is not a valid UUID, or any other failure on one entry, skips only that
            // entry.
            try {
                UUID uuid = UUID.fromString(key);
                NAME_CACHE.put(uuid, names.m_128461_(key));
                if (genders.m_128441_(key)) GENDER_CACHE.put(uuid, genders.m_128471_(key));
            } catch (Exception ignored) {}
        }
    }

    /** Очистить кэш */
    public static void clearCache() {
        NAME_CACHE.clear();
        GENDER_CACHE.clear();
    }
}
