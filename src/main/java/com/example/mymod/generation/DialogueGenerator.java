/*
 * Builds randomized Russian-language villager lines for greetings, quest offers, quest completion,
 * refusals and idle chatter by joining fragments picked from fixed phrase tables. Each public
 * method chooses tables from the game time, biome category, trust value, profession and
 * personality trait, then appends one random entry per part. The private helpers return those
 * tables or single fragments. All randomness goes through pick, which draws from
 * ThreadLocalRandom, so no generator is shared between calls. Trust is bucketed with the same
 * cut-off everywhere: 500 or more counts as high.
 */
package com.example.mymod.generation;

import com.example.mymod.personality.VillagerPersonality;
import com.example.mymod.providers.BiomeProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * DialogueGenerator — генератор контекстно-зависимых диалогов.
 *
 * Использует:
 * - Профессию жителя
 * - Биом, в котором находится игрок
 * - Время суток (день/ночь)
 * - Уровень доверия (отношения игрока и жителя)
 * - Личность (если задана)
 */
public class DialogueGenerator {

    // ─── Шаблоны приветствий по времени суток ────────────────────────────────
    private static final String[][] TIME_GREETINGS = {
        // Утро (6:00–12:00)
        {"Доброе утро! ", "Утро! ", "Солнце уже встало... ", "Новый день начинается... "},
        // День (12:00–18:00)
        {"Добрый день! ", "Привет! ", "О, посетитель! ", "Здравствуй! "},
        // Вечер (18:00–22:00)
        {"Добрый вечер! ", "Вечером зашёл? ", "Закат... ", "Вечерний час... "},
        // Ночь (22:00–6:00)
        {"Ночью? Серьёзно?.. ", "Поздно пришёл... ", "Ночь — не время для разговоров... ", "Тьма на улице... "}
    };

    // ─── Шаблоны реакций на уровень доверия ─────────────────────────────────
    private static final String[][] TRUST_PHRASES = {
        // Низкое доверие (меньше 200)
        {"Хм, я тебя не знаю... ", "Незнакомец... ", "Будь осторожен... ", "Не уверен, что могу доверять... "},
        // Среднее доверие (200-500)
        {"Ты знакомый, да? ", "А, это ты... ", "Нормально, что ты здесь. ", "Давай, рассказывай. "},
        // Высокое доверие (500+)
        {"Друг! Рад тебя видеть! ", "Старый друг! ", "Ты всегда желанный гость! ", "Наш лучший помощник! "}
    };

    // ─── Шаблоны биом-специфичных реакций ────────────────────────────────────
    private static final String[][] BIOME_REACTIONS = {
        // FOREST
        {"Запах хвои в воздухе... ", "Лес шумит за стенами... ", "Деревья aquí такие высокие... ", "Здесь много древесины... "},
        // ARID
        {"Жара какая сегодня... ", "Песок везде... ", "Солнце жжёт... ", "Пустыня не прощает ошибок... "},
        // MOUNTAIN
        {"Горный воздух чист... ", "С гор видно всю долину... ", "Камень — мой лучший друг... ", "Высота пугает, но вдохновляет... "},
        // SNOWY
        {"Снег идёт... ", "Мороз крепчает... ", "Зима долгая будет... ", "Снег скрипит под ногами... "},
        // WATER
        {"Шум волн... ", "Рыба сегодня ловится хорошо... ", "Вода — источник жизни... ", "Море спокойно... "},
        // NETHER
        {"Адское пламя горит... ", "Лава пузырится... ", "Здесь опасно... ", "Незер — не место для слабых... "},
        // UNDERGROUND
        {"Темно здесь... ", "Камень вокруг... ", "Подземелья скрывают тайны... ", "Свет факела — единственная защита... "},
        // OTHER
        {"", "", "", ""}
    };

    // ─── Профессиональные истории (идлы) ──────────────────────────────────────
    private static final Map<String, String[][]> PROFESSION_STORIES = new HashMap<>();

    static {
        // farmer
        PROFESSION_STORIES.put("farmer", new String[][]{
            {"Помнишь, как я посадил первый урожай? ", "Земля отблагодарила — три корзины пшеницы!"},
            {"В прошлом году град побил一半 посевов... ", "Но мы восстановились."},
            {"Соседний фермер завидует моим арбузам... ", "Он не знает секрета — любовь к земле."},
            {"Я мечтаю о большом田园... ", "С温室 и всеми овощами."},
            {"Знаешь, что делает хороший урожай? ", "Терпение и чистая вода."},
            {"Мой дед научил меня: «Земля — мать...» ", "И я верю в это."},
            {"Кроты опять роют под полем! ", "Надо бы от них избавиться."}
        });

        // weaponsmith
        PROFESSION_STORIES.put("weaponsmith", new String[][]{
            {"Мой отец был кузнецом. ", "Он научил меня обращаться с мечом и молотом."},
            {"Когда-то я выковал меч из метеорита... ", "Клинок до сих пор у меня."},
            {"Знаешь, что значит «сталь»? ", "Это когда характер закаляется огнём."},
            {"Однажды ко мне пришёл волк... ", "И попросил меч. Серьёзно!"},
            {"Мой лучший клиент — рыцарь из деревни. ", "Он всегда возвращается за новым клинком."},
            {"Кузница — это не просто работа. ", "Это образ жизни."},
            {"Адское железо — лучший материал. ", "Но добывать его — смертельный риск."}
        });

        // librarian
        PROFESSION_STORIES.put("librarian", new String[][]{
            {"Эта книга стоит целое состояние... ", "Но знания бесценны."},
            {"Однажды я нашёл древний манускрипт... ", "Он описывал мир до Незера."},
            {"Знаешь, почему я люблю книги? ", "Потому что они не предают."},
            {"В моей библиотеке есть тайная комната... ", "Там хранятся запретные знания."},
            {"Читатель, который не спрашивает — не читатель. ", "Спрашивай, и я отвечу."},
            {"Скелеты в библиотеке — проблема №1. ", "Они едят страницы!"},
            {"Книга — это портал в другой мир. ", "Буквально."}
        });

        // cleric
        PROFESSION_STORIES.put("cleric", new String[][]{
            {"Свет направляет мой путь... ", "Я верю в это всем сердцем."},
            {"Однажды я исцелил раненого волка... ", "Он стал моим другом."},
            {"Знаешь, что самое страшное в темноте? ", "Не мобы. А одиночество."},
            {"Молитва — это не просьба. ", "Это разговор с чем-то большим."},
            {"Я видел, как свет побеждает тьму... ", "Это最美的景象."},
            {"Храм — это место покоя. ", "Но покой нужно защищать."},
            {"Духи предков помогают нам... ", "Если мы слушаем."}
        });

        // armorer
        PROFESSION_STORIES.put("armorer", new String[][]{
            {"Эта броня выдержала удар дракона! ", "Я горжусь ею."},
            {"Знаешь, что делает броню крепкой? ", "Не металл. А характер кузнеца."},
            {"Однажды мне принесли слезу визера... ", "Я сделал из неё легендарный нагрудник."},
            {"Мой отец говорил: «Доспех — вторая кожа». ", "И он был прав."},
            {"Алмазная броня — мечта любого воина. ", "Но незеритовая — мечта легенды."},
            {"Каждая пластина — это история. ", "Каждый удар — урок."},
            {"Зимой в горах холодно. ", "Но в моей броне тепло."}
        });

        // toolsmith
        PROFESSION_STORIES.put("toolsmith", new String[][]{
            {"Хороший инструмент — полдела. ", "Вторая половина — мастер."},
            {"Эта кирка пробила алмазную жилу! ", "Лучший инструмент в деревне."},
            {"Знаешь, почему инструменты ломаются? ", "Потому что их делают дилетанты."},
            {"Мой молот весит 20 кг. ", "Но в моих руках он весит перо."},
            {"Однажды я починил наковальню одним ударом. ", "Легенда деревни!"},
            {"Инструмент должен быть острым. ", "Как ум мастера."},
            {"Незеритовая кирка — это не инструмент. ", "Это произведение искусства."}
        });

        // butcher
        PROFESSION_STORIES.put("butcher", new String[][]{
            {"Свежее мясо — лучшее мясо! ", "Я знаю толк в еде."},
            {"Однажды я приготовил суп из 10 ингредиентов... ", "Жители были в восторге!"},
            {"Знаешь секрет хорошего стейка? ", "Огонь и время."},
            {"Мой нож — продолжение руки. ", "Острый как слово."},
            {"Забой скота — не просто работа. ", "Это уважение к животному."},
            {"Соседний мясник завидует моим рецептам. ", "Он не знает секрета — любовь к делу."},
            {"Голодный житель — злой житель. ", "Моя работа — делать их счастливыми."}
        });

        // fisherman
        PROFESSION_STORIES.put("fisherman", new String[][]{
            {"Рыба не ловится сама. ", "Но я знаю, где она прячется."},
            {"Однажды я поймал рыбу размером с лодку! ", "Нет, серьёзно!"},
            {"Знаешь, что самое важное в рыбалке? ", "Терпение и тишина."},
            {"Море даёт, но и забирает. ", "Я уважаю его."},
            {"Удочка — это продолжение души. ", "Если веришь — клюёт."},
            {"Рыбацкие истории — это особый жанр. ", "Все правда,Except когда преувеличиваю."},
            {"Сегодня улов богатый! ", "Приходи — поделюсь."}
        });

        // fletcher
        PROFESSION_STORIES.put("fletcher", new String[][]{
            {"Стрелы — это продолжение лука. ", "А лук — продолжение лучника."},
            {"Однажды я сделал 1000 стрел за день. ", "Руки болели неделю."},
            {"Знаешь, что делает стрелу точной? ", "Перо и опыт."},
            {"Хороший арбалет стоит дорого. ", "Но спасает жизни."},
            {"Перья — мой основной ресурс. ", "Без них никуда."},
            {"Охотник без стрел — не охотник. ", "Я обеспечиваю охотников."},
            {"Спектральные стрелы — магия. ", "Но я делаю их без магии."}
        });

        // mason
        PROFESSION_STORIES.put("mason", new String[][]{
            {"Камень — основа всего. ", "Дом, стена, дорога — всё из камня."},
            {"Однажды я построил башню за неделю. ", "Она стоит до сих пор."},
            {"Знаешь, что делает камень особенным? ", "Он вечный."},
            {"Песчаник легко обрабатывать. ", "Но гранит — лучше."},
            {"Кварц из Незера — роскошь. ", "Но я умею с ним работать."},
            {"Мой молот весит 15 кг. ", "Но камень поддаётся."},
            {"Стены — это защита. ", "А я — защитник деревни."}
        });

        // leatherworker
        PROFESSION_STORIES.put("leatherworker", new String[][]{
            {"Кожа — материал для души. ", "Мягкая, но прочная."},
            {"Однажды я сделал седло для лошади короля. ", "Это была честь."},
            {"Знаешь, что делает кожу优质的? ", "Правильная обработка."},
            {"Кроличья шкура — нежная. ", "Но бычья — крепче."},
            {"Седло — это не просто сиденье. ", "Это комфорт верховой езды."},
            {"Мои ботинки ходят десятилетиями. ", "Потому что я делаю их с душой."},
            {"Кожаный доспех — лёгкий. ", "Но защищает от холода."}
        });

        // shepherd
        PROFESSION_STORIES.put("shepherd", new String[][]{
            {"Овцы — мои лучшие друзья. ", "Они всегда спокойны."},
            {"Однажды стадо убежало... ", "Я нашёл его за рекой."},
            {"Знаешь, что делает шерсть ценной? ", "Тепло и забота."},
            {"Стрижка овец — искусство. ", "Нужно знать, когда остановиться."},
            {"Картина из шерсти — редкость. ", "Но я умею."},
            {"Мои овцы самые пушистые в деревне. ", "Я горжусь ими."},
            {"Шерсть — это не просто материал. ", "Это тепло для зимы."}
        });

        // cartographer
        PROFESSION_STORIES.put("cartographer", new String[][]{
            {"Карта — это портал в неизвестное. ", "Я рисую миры."},
            {"Однажды я нашёл затерянный город... ", "По своей карте."},
            {"Знаешь, что делает карту хорошей? ", "Точность и воображение."},
            {"Компас — мой лучший друг. ", "Он всегда указывает на север."},
            {"Каждая карта — это история. ", "Путешествия и открытия."},
            {"Я рисую карты с детства. ", "Мечтал стать великим исследователем."},
            {"Древние карты хранят тайны. ", "Но новые — точнее."}
        });

        // nitwit
        PROFESSION_STORIES.put("nitwit", new String[][]{
            {"Я не знаю, чем занимаюсь. ", "Но мне нравится!"},
            {"Однажды я нашёл алмаз... ", "А потом потерял."},
            {"Знаешь, что я делаю лучше всех? ", "Ничего. И делаю это отлично."},
            {"Жизнь проста, но прекрасна. ", "Не нужно复杂 things."},
            {"Я помогаю, чем могу. ", "Иногда просто улыбаюсь."},
            {"Деревня — это семья. ", "А я — её дурак."},
            {"Счастье не в алмазах. ", "А в хорошей компании."}
        });
    }

    /**
     * Генерировать приветственное сообщение.
     *
     * @param profession название профессии жителя
     * @param personality данные личности
     * @param biome ближайший биом
     * @param trust уровень доверия к игроку
     * @param gameTime текущее игровое время
     * @return приветственное сообщение
     */
    public static String generateGreeting(
        String profession,
        VillagerPersonality.PersonalityData personality,
        BiomeProvider.BiomeCategory biome,
        int trust,
        long gameTime
    ) {
        // Parts are appended in a fixed order: time greeting, optional biome reaction, trust
        // phrase, optional personality remark. Every fragment ends in a space so that the parts
        // stay separated, and the final trim removes the last trailing one.
        StringBuilder sb = new StringBuilder();

        // Время суток
        int timeOfDay = getTimeOfDay(gameTime);
        // getTimeOfDay returns 0 to 3, which lines up with the four rows of TIME_GREETINGS:
        // morning, day, evening, night. Reordering those rows would pair greetings with the wrong
        // time.
        sb.append(pick(TIME_GREETINGS[timeOfDay]));

        // Реакция на биом
        if (biome != null && biome != BiomeProvider.BiomeCategory.OTHER) {
            // Null and OTHER are filtered out before the lookup. getBiomeIndex maps each remaining
            // category to a BIOME_REACTIONS row, so the row order FOREST, ARID, MOUNTAIN, SNOWY,
            // WATER, NETHER, UNDERGROUND, OTHER must match the indices in that switch.
            int biomeIdx = getBiomeIndex(biome);
            if (biomeIdx >= 0) {
                sb.append(pick(BIOME_REACTIONS[biomeIdx]));
            }
        }

        // Реакция на доверие
        int trustIdx = trust < 200 ? 0 : (trust < 500 ? 1 : 2);
        // Trust below 200, including negative values, uses row 0, 200 to 499 uses row 1, and 500
        // and above uses row 2. For example, trust 350 gives row 1 and trust 500 gives row 2.
        sb.append(pick(TRUST_PHRASES[trustIdx]));

        // Добавить уникальную черту личности
        if (personality != null) {
            // The personality is optional in this path, and a null skips the remark.
            // getPersonalityGreeting adds nothing for traits that are not grumpy, cheerful or
            // mysterious.
            sb.append(getPersonalityGreeting(personality));
        }

        // Trimming drops the trailing space of the last fragment, and also the leading space if
        // every earlier part was empty.
        return sb.toString().trim();
    }

    /**
     * Генерировать диалог для квеста.
     *
     * @param profession профессия
     * @param questType тип квеста
     * @param personality личность
     * @param biome текущий биом
     * @param trust уровень доверия
     * @return текст диалога
     */
    public static String generateQuestDialogue(
        String profession,
        String questType,
        VillagerPersonality.PersonalityData personality,
        BiomeProvider.BiomeCategory biome,
        int trust
    ) {
        // The quest text is opener, then body, then closer. personality and questType must be
        // non-null, because the opener calls p.trait() and the switch calls
        // questType.toLowerCase(). profession must also be non-null for "gather", since
        // getGatherPhrases lower-cases it.
        StringBuilder sb = new StringBuilder();

        // Вступление личности
        sb.append(getPersonalityQuestOpener(personality));

        // Основной текст квеста
        switch (questType.toLowerCase()) {
            // Matching ignores case because of toLowerCase, so "Gather" and "GATHER" both land
            // here. Only gather depends on the profession.
            case "gather":
                sb.append(pick(getGatherPhrases(profession)));
                break;
            // Kill phrases come from one fixed list of three, whatever the profession.
            case "kill":
                sb.append(pick(getKillPhrases(profession)));
                break;
            // The explore body depends on the biome rather than the profession, and a null biome
            // is handled inside getExplorePhrases.
            case "explore":
                sb.append(pick(getExplorePhrases(biome)));
                break;
            // The clear, hunt, delivery, escort, construction and investigation bodies each come
            // from a fixed three-line list with no context input.
            case "clear":
                sb.append(pick(getClearPhrases()));
                break;
            case "hunt":
                sb.append(pick(getHuntPhrases()));
                break;
            case "delivery":
                sb.append(pick(getDeliveryPhrases()));
                break;
            case "escort":
                sb.append(pick(getEscortPhrases()));
                break;
            case "construction":
                sb.append(pick(getConstructionPhrases()));
                break;
            case "investigation":
                sb.append(pick(getInvestigationPhrases()));
                break;
            // Any unrecognised quest type gets one of three generic requests instead of failing.
            default:
                sb.append(pick(new String[]{"Поможешь мне?", "Есть дело.", "Нужна помощь."}));
        }

        // Заключение личности
        sb.append(getPersonalityQuestCloser(personality, trust));

        // The result is not trimmed, unlike the greeting and idle paths. The closer always starts
        // and ends with a space, so the returned text ends with a space.
        return sb.toString();
    }

    /**
     * Генерировать диалог при сдаче квеста.
     */
    public static String generateCompleteDialogue(
        String profession,
        VillagerPersonality.PersonalityData personality,
        int trust
    ) {
        // The completion line is a trait-based opener, a profession-specific phrase and a closer
        // chosen by trust and grumpiness. personality and profession must be non-null, because
        // p.trait() and profession.toLowerCase() are called on them.
        StringBuilder sb = new StringBuilder();

        // The opener ends with a space, which separates it from the completion phrase that
        // follows.
        sb.append(getPersonalityCompleteOpener(personality));
        sb.append(pick(getCompletePhrases(profession)));
        // The closer begins with a space and ends without one, so the completion text needs no
        // trimming.
        sb.append(getPersonalityCompleteCloser(personality, trust));

        return sb.toString();
    }

    /**
     * Генерировать диалог при отказе от квеста.
     */
    public static String generateRefuseDialogue(
        String profession,
        VillagerPersonality.PersonalityData personality
    ) {
        // The refusal is a trait-based opener followed by a generic refusal line. personality must
        // be non-null because the opener switches on p.trait().
        StringBuilder sb = new StringBuilder();

        sb.append(getPersonalityRefuseOpener(personality));
        // Refusal lines come from one fixed list of three entries.
        sb.append(pick(getRefusePhrases(profession)));

        return sb.toString();
    }

    /**
     * Генерировать idle-диалог (когда не торгуют).
     */
    public static String generateIdleDialogue(
        String profession,
        VillagerPersonality.PersonalityData personality,
        BiomeProvider.BiomeCategory biome,
        long gameTime,
        int trust
    ) {
        // A story replaces the whole idle line. Otherwise the line is built from a time
        // observation, an optional biome observation, an occasional philosophy line and an
        // optional personality phrase.
        StringBuilder sb = new StringBuilder();

        // 40% шанс профессиональной истории
        if (ThreadLocalRandom.current().nextFloat() < 0.4f) {
            // The lookup uses the exact string against the lowercase keys of PROFESSION_STORIES,
            // without the lower-casing that getGatherPhrases and getCompletePhrases apply. An
            // unknown or differently cased profession, or null, returns null here and falls
            // through to the observation path even after a successful roll.
            String[][] stories = PROFESSION_STORIES.get(profession);
            if (stories != null) {
                // Each story is a setup and punchline pair. Joining each pair gives one full
                // string per story, seven per profession, and pick then draws one of them
                // uniformly.
                String[] flat = new String[stories.length];
                for (int i = 0; i < stories.length; i++) {
                    flat[i] = stories[i][0] + stories[i][1];
                }
                sb.append(pick(flat));
                // Returning here skips the time, biome, philosophy and personality parts and the
                // trim. The punchline has no trailing space, so nothing needs trimming.
                return sb.toString();
            }
        }

        // Наблюдение о времени суток
        int timeOfDay = getTimeOfDay(gameTime);
        // The same getTimeOfDay index 0 to 3 selects the observation list; index 3 falls into that
        // method's default branch.
        sb.append(pick(getTimeObservations(timeOfDay)));

        // Наблюдение о биоме
        if (biome != null && biome != BiomeProvider.BiomeCategory.OTHER) {
            // The guard keeps null and OTHER out of getBiomeObservations. Its switch would throw
            // on a null enum, and OTHER would only yield an empty string.
            sb.append(pick(getBiomeObservations(biome)));
        }

        // Философское замечание (редко)
        if (ThreadLocalRandom.current().nextFloat() < 0.3f) {
            sb.append(pick(getPhilosophyPhrases()));
        }

        // Черта личности
        if (personality != null) {
            // The personality phrase is optional here. STOIC and STERN return only a space, which
            // the trim removes when it comes last.
            sb.append(getPersonalityIdlePhrase(personality));
        }

        // Trimming removes the trailing space left by the time or biome fragments, and the leading
        // space of a personality phrase when it follows directly.
        return sb.toString().trim();
    }

    // ─── Вспомогательные методы ──────────────────────────────────────────────

    private static int getTimeOfDay(long gameTime) {
        // Minecraft время: 0 = 6:00, 6000 = 12:00, 12000 = 18:00, 18000 = 0:00
        int hour = (int) ((gameTime / 1000 + 6) % 24);
        // 1000 ticks make one hour, and the +6 shifts tick 0 to 06:00; the modulo wraps at 24, so
        // the cycle repeats every 24000 ticks. For example, 13000 gives 13 + 6 = 19, which is
        // evening (2), and 18000 gives 24 % 24 = 0, which is night. A negative time such as -7000
        // gives -1, matches no range and returns 3.
        if (hour >= 6 && hour < 12) return 0;  // утро
        if (hour >= 12 && hour < 18) return 1; // день
        if (hour >= 18 && hour < 22) return 2; // вечер
        // Night covers hours 22 to 23 and 0 to 5, plus any negative hour.
        return 3; // ночь
    }

    /**
     * Returns the BIOME_REACTIONS row index. OTHER and any category without a case map to 7, the
     * row of empty strings, so the result always stays within 0 to 7.
     */
    private static int getBiomeIndex(BiomeProvider.BiomeCategory biome) {
        switch (biome) {
            case FOREST: return 0;
            case ARID: return 1;
            case MOUNTAIN: return 2;
            case SNOWY: return 3;
            case WATER: return 4;
            case NETHER: return 5;
            case UNDERGROUND: return 6;
            default: return 7;
        }
    }

    /**
     * The flags are checked in order grumpy, cheerful, mysterious, and the first true one decides
     * the remark, so a villager that is both grumpy and cheerful greets grumpily.
     */
    private static String getPersonalityGreeting(VillagerPersonality.PersonalityData p) {
        if (p.isGrumpy()) {
            return pick(new String[]{"Хм... ", "Опять ты... ", "Что нужно?.. "});
        }
        if (p.isCheerful()) {
            return pick(new String[]{"О, отличная новость! ", "Рад тебя видеть! ", "Привет-привет! "});
        }
        if (p.isMysterious()) {
            return pick(new String[]{"*шёпотом*... ", "Тайна ждёт... ", "Тихо... "});
        }
        // The other traits add nothing, so the greeting is only time, biome and trust.
        return "";
    }

    /**
     * A switch expression over an enum with no default must cover every constant. Adding a trait
     * therefore needs a case here and in the completion, refusal and idle trait switches, or the
     * class stops compiling.
     */
    private static String getPersonalityQuestOpener(VillagerPersonality.PersonalityData p) {
        return switch (p.trait()) {
            case STOIC ->
                pick(new String[]{"Мне нужна помощь. ", "Дело важное. ", "Слушай. "});
            case CHEERFUL ->
                pick(new String[]{"О, отличная новость! ", "Есть задание! ", "Поможешь? "});
            case GRUMPY ->
                pick(new String[]{"Хм, опять ты... ", "Ладно, слушай. ", "Нужна помощь... "});
            case MYSTERIOUS ->
                pick(new String[]{"Тайна требует решения... ", "Есть дело... ", "Тихо... "});
            case GENEROUS ->
                pick(new String[]{"Друг, у меня есть для тебя дело! ", "Поможешь? ", "Заходи! "});
            case STERN ->
                pick(new String[]{"Внимание! Задание важное. ", "Слушай внимательно. ", "Дело государственной важности. "});
        };
    }

    /**
     * High trust overrides personality: a grumpy villager with trust 600 gets a friendly closer,
     * and with trust 300 a grumpy one. Each closer starts with a space because quest bodies mostly
     * end without one.
     */
    private static String getPersonalityQuestCloser(VillagerPersonality.PersonalityData p, int trust) {
        if (trust >= 500) {
            return pick(new String[]{" Ты лучший друг! ", " Спасибо тебе! ", " Я верю в тебя! "});
        }
        if (p.isGrumpy()) {
            return pick(new String[]{" Не подведи. ", " Жду результата. ", " Не разочаруй. "});
        }
        return pick(new String[]{" Жду результата. ", " Помни о награде. ", " Удачи! "});
    }

    /**
     * STOIC and STERN return fixed openers without consuming a random value. The other traits pick
     * from two or three options.
     */
    private static String getPersonalityCompleteOpener(VillagerPersonality.PersonalityData p) {
        return switch (p.trait()) {
            case STOIC ->
                "Хорошо. ";
            case CHEERFUL ->
                pick(new String[]{"Отлично! ", "Великолепно! ", "Превосходно! "});
            case GRUMPY ->
                pick(new String[]{"Ну... ", "Ладно... ", "Приемлемо. "});
            case MYSTERIOUS ->
                pick(new String[]{"Так и должно быть... ", "Тайна раскрыта... "});
            case GENEROUS ->
                pick(new String[]{"Спасибо, друг! ", "Ты помог! ", "Благодарю! "});
            case STERN ->
                "Задание выполнено. ";
        };
    }

    /**
     * Uses the same 500 cut-off as the quest closer, and each branch returns a fixed sentence. The
     * leading space separates it from the completion phrase.
     */
    private static String getPersonalityCompleteCloser(VillagerPersonality.PersonalityData p, int trust) {
        if (trust >= 500) {
            return " Ты настоящий друг! Приходи ещё!";
        }
        if (p.isGrumpy()) {
            return " Нормально. Можешь идти.";
        }
        return " Награда твоя. Приходи ещё!";
    }

    /**
     * Four of the six traits return a single fixed opener; only CHEERFUL and GRUMPY are
     * randomized.
     */
    private static String getPersonalityRefuseOpener(VillagerPersonality.PersonalityData p) {
        return switch (p.trait()) {
            case STOIC ->
                "Понимаю. ";
            case CHEERFUL ->
                pick(new String[]{"Ничего страшного! ", "Без проблем! ", "Ладно! "});
            case GRUMPY ->
                pick(new String[]{"Хм... ", "Как знаешь... ", "Ну и ладно. "});
            case MYSTERIOUS ->
                "Так судьба... ";
            case GENEROUS ->
                "Будет другая возможность! ";
            case STERN ->
                "Принято. ";
        };
    }

    /**
     * Only five professions get their own gather requests, and every other profession, cleric
     * included, uses the generic three. Lower-casing makes the match case-insensitive, and a null
     * profession throws here.
     */
    private static String[] getGatherPhrases(String profession) {
        switch (profession.toLowerCase()) {
            case "farmer":
                return new String[]{
                    "Поля требуют заботы. Принеси мне семена, и я отблагодарю.",
                    "Урожай нуждается в руках. Поможешь собрать?",
                    "Земля щедра, но ей нужна помощь. Собери для деревни."
                };
            case "librarian":
                return new String[]{
                    "Мне нужна бумага для новых книг. Принесёшь?",
                    "Библиотека пустеет. Поможешь пополнить?",
                    "Знания требуют материалов. Принеси мне перья и бумагу."
                };
            case "weaponsmith":
                return new String[]{
                    "Для нового клинка мне нужен металл. Принесёшь?",
                    "Кузнечное дело требует ресурсов. Поможешь?",
                    "Мне нужен материал для оружия. Справишься?"
                };
            case "armorer":
                return new String[]{
                    "Для брони нужен металл. Добудь для меня!",
                    "Доспехи требуют材料. Принесёшь?",
                    "Мне нужна руда для обработки. Поможешь?"
                };
            case "toolsmith":
                return new String[]{
                    "Инструменты ломаются. Принеси мне руду для новых.",
                    "Мне нужен материал для инструментов. Справишься?",
                    "Кирка сломалась. Принеси железо — починю и тебе дам."
                };
            default:
                return new String[]{
                    "Принеси мне то, что нужно. Хорошо заплачу.",
                    "Есть дело. Поможешь собрать материалы?",
                    "Мне нужна помощь с заготовками. Справишься?"
                };
        }
    }

    /**
     * Every profession gets the same three kill requests.
     */
    private static String[] getKillPhrases(String profession) {
        return new String[]{
            "Мобы угрожают деревне. Убей их!",
            "Враги нападают. Поможешь защитить?",
            "Нужно уничтожить угрозу. Справишься?"
        };
    }

    /**
     * Null is mapped to OTHER first because switching on a null enum throws NullPointerException.
     * FOREST has no case of its own and shares the generic list with OTHER. These phrases end with
     * a space, unlike the other quest bodies.
     */
    private static String[] getExplorePhrases(BiomeProvider.BiomeCategory biome) {
        if (biome == null) biome = BiomeProvider.BiomeCategory.OTHER;
        switch (biome) {
            case ARID:
                return new String[]{
                    "Найди древний храм в пустыне. ",
                    "Исследуй каньон. ",
                    "Найди затерянную деревню. "
                };
            case MOUNTAIN:
                return new String[]{
                    "Исследуй горную пещеру. ",
                    "Найди вершину. ",
                    "Изучи горные породы. "
                };
            case SNOWY:
                return new String[]{
                    "Найди ледяную пещеру. ",
                    "Исследуй замёрзшее озеро. ",
                    "Найди северное сияние. "
                };
            case WATER:
                return new String[]{
                    "Найди затонувший корабль. ",
                    "Исследуй океанские глубины. ",
                    "Найди подводную пещеру. "
                };
            case NETHER:
                return new String[]{
                    "Найди крепость Незера. ",
                    "Исследуй лавовые озёра. ",
                    "Найди алтарь. "
                };
            case UNDERGROUND:
                return new String[]{
                    "Исследуй глубокие пещеры. ",
                    "Найди подземное озеро. ",
                    "Изучи сталактиты. "
                };
            default:
                return new String[]{
                    "Исследуй окрестности. ",
                    "Найди интересное место. ",
                    "Составь карту местности. "
                };
        }
    }

    /**
     * Builds a new three-element array on each call, from which pick draws one uniformly.
     */
    private static String[] getClearPhrases() {
        return new String[]{
            "Нужно зачистить подземелье от мобов. Поможешь?",
            "Враги захватили строение. Уничтожь их!",
            "Очисти территорию от угрозы."
        };
    }

    /**
     * A fixed list of three hunt requests, independent of profession, biome and trust.
     */
    private static String[] getHuntPhrases() {
        return new String[]{
            "Опасное существо угрожает деревне. Найди и убей его!",
            "Легендарный моб скрывается поблизости. Охотишься?",
            "Нужно найти и уничтожить главную угрозу."
        };
    }

    /**
     * A fixed list of three delivery requests.
     */
    private static String[] getDeliveryPhrases() {
        return new String[]{
            "Доставь этот груз в указанное место.",
            "Нужна доставка. Справишься?",
            "Отнеси это туда, куда скажу."
        };
    }

    /**
     * A fixed list of three escort requests, worded as the villager asking to be accompanied.
     */
    private static String[] getEscortPhrases() {
        return new String[]{
            "Проводи меня до места. Я заплачу.",
            "Нужен проводник. Поможешь?",
            "Дорога опасна. Проводи меня."
        };
    }

    /**
     * A fixed list of three construction requests.
     */
    private static String[] getConstructionPhrases() {
        return new String[]{
            "Нужны материалы для строительства. Принеси!",
            "Деревня растёт. Принеси стройматериалы.",
            "Строим новое здание. Поможешь?"
        };
    }

    /**
     * A fixed list of three investigation requests, which close the quest-body helpers.
     */
    private static String[] getInvestigationPhrases() {
        return new String[]{
            "Что-то странное происходит. Исследуй!",
            "Нужно разобраться в ситуации. Поможешь?",
            "Загадка требует решения. Расследуешь?"
        };
    }

    /**
     * Five professions have their own completion lines, and the rest share the generic three.
     * Matching is case-insensitive, and profession must be non-null.
     */
    private static String[] getCompletePhrases(String profession) {
        switch (profession.toLowerCase()) {
            case "farmer":
                return new String[]{
                    "Урожай спасён! Вот твоя награда.",
                    "Благодаря тебе мы все будем сыты.",
                    "Отлично! Ты настоящий друг полей."
                };
            case "librarian":
                return new String[]{
                    "Книга найдена! Мои знания теперь полнее.",
                    "Отлично! Этот текст бесценен.",
                    "Ты принёс то, что я искал!"
                };
            case "weaponsmith":
                return new String[]{
                    "Клинок готов! Он достоин настоящего воина.",
                    "Ты заслужил это оружие.",
                    "Отлично! Мой новый меч — результат твоей смелости."
                };
            case "cleric":
                return new String[]{
                    "Свет благословляет тебя! Задание выполнено.",
                    "Благодарю! Ты помог установить мир.",
                    "Отлично! Духи благодарны тебе за помощь."
                };
            case "armorer":
                return new String[]{
                    "Доспех готов! Теперь ты защищён.",
                    "Отлично! Вот награда за твою отвагу.",
                    "Готово! Мои доспехи — твоя надёжная защита."
                };
            default:
                return new String[]{
                    "Отлично! Вот твоя награда.",
                    "Ты справился! Благодарю.",
                    "Готово! Награда заслужена."
                };
        }
    }

    /**
     * The same three refusal lines serve every profession, and none has a trailing space.
     */
    private static String[] getRefusePhrases(String profession) {
        return new String[]{
            "Понимаю. Может, в следующий раз.",
            "Ладно. Будет другая возможность.",
            "Жаль. Но уважаю твоё решение."
        };
    }

    /**
     * Cases 0 to 2 follow getTimeOfDay's morning, day and evening. The default branch covers night
     * (3) and any other value, so it never returns an empty list.
     */
    private static String[] getTimeObservations(int timeOfDay) {
        switch (timeOfDay) {
            case 0: return new String[]{"Утро — лучшее время для работы. ", "Рассвет красит небо. ", "День начинается... "};
            case 1: return new String[]{"Солнце в зените. ", "День в разгаре. ", "Тепло и светло. "};
            case 2: return new String[]{"Закат... ", "День заканчивается. ", "Золотой час... "};
            default: return new String[]{"Ночь... ", "Луна светит. ", "Звёзды холодные. "};
        }
    }

    /**
     * Fragments end with a space to separate them from the parts that follow. Any category without
     * a case, including OTHER, gets three empty strings, so it adds nothing to the line.
     */
    private static String[] getBiomeObservations(BiomeProvider.BiomeCategory biome) {
        switch (biome) {
            case FOREST: return new String[]{"Деревья шумят на ветру. ", "Птицы поют. ", "Лес живёт. "};
            case ARID: return new String[]{"Песок горячий. ", "Ветер несёт песок. ", "Солнце безжалостно. "};
            case MOUNTAIN: return new String[]{"Горы величественны. ", "Воздух разрежён. ", "С вершины видно весь мир. "};
            case SNOWY: return new String[]{"Снег искрится. ", "Мороз щиплет лицо. ", "Тишина снежная. "};
            case WATER: return new String[]{"Волны шумят. ", "Рыба прыгает. ", "Море спокойно. "};
            case NETHER: return new String[]{"Лава пузырится. ", "Пламя горит. ", "Здесь опасно. "};
            case UNDERGROUND: return new String[]{"Капли стукают. ", "Темно и тихо. ", "Кристаллы сверкают. "};
            default: return new String[]{"", "", ""};
        }
    }

    /**
     * These eight lines have no surrounding spaces, so the idle personality phrase that may follow
     * supplies its own leading space.
     */
    private static String[] getPhilosophyPhrases() {
        return new String[]{
            "Знаешь, что делает жизнь ценной? Не алмазы, а люди.",
            "Мир опасен, но мы держимся. Вместе.",
            "Каждый день — это шанс начать заново.",
            "Деревня — это не дома. Это люди, которые заботятся друг о друге.",
            "Счастье — это когда знаешь, что тебя ждут дома.",
            "Земля кормит нас. Мы должны заботиться о ней.",
            "Хороший сосед — лучше дальний родственник.",
            "Не всё золото, что блестит. Но алмазы — другое дело."
        };
    }

    /**
     * Each idle phrase begins with a space because it may follow a philosophy line that ends
     * without one. STOIC and STERN contribute only a space, which the final trim drops.
     */
    private static String getPersonalityIdlePhrase(VillagerPersonality.PersonalityData p) {
        return switch (p.trait()) {
            case STOIC -> " ";
            case CHEERFUL ->
                pick(new String[]{" Весёлый день! ", " Рад жить! "});
            case GRUMPY ->
                pick(new String[]{" Хм. ", " Ну. "});
            case MYSTERIOUS ->
                pick(new String[]{" *задумывается*... ", " Тайна... "});
            case GENEROUS ->
                pick(new String[]{" Давай дружить! ", " Рад помочь! "});
            case STERN ->
                " ";
        };
    }

    /**
     * Null or empty input yields an empty string instead of throwing. Otherwise nextInt(length)
     * gives a uniform index from 0 to length - 1; for a three-element array that is 0, 1 or 2,
     * each with one-third probability.
     */
    private static String pick(String[] array) {
        if (array == null || array.length == 0) return "";
        // ThreadLocalRandom.current() returns the calling thread's own generator, so concurrent
        // callers share no Random instance.
        return array[ThreadLocalRandom.current().nextInt(array.length)];
    }
}
