/*
 * Keeps one shared registry of dialogue trees keyed by id, filled on construction with thirteen
 * profession trees and a final default tree. Callers look trees up by id or by profession, and
 * `save` and `load` turn the whole map into an NBT compound and back. Map order matters: it
 * decides which tree a profession lookup returns first and the order of the saved list. `load`
 * replaces every entry, built-in ones included, with what the tag holds.
 */
package com.example.mymod.dialogue;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class DialogueRegistry {

    /**
     * Built eagerly, so the constructor's built-in registration has finished before the first
     * `get()` returns.
     */
    private static final DialogueRegistry INSTANCE = new DialogueRegistry();

    public static DialogueRegistry get() { return INSTANCE; }

    /**
     * LinkedHashMap keeps registration order, which fixes both the first match in
     * `getTreeForProfession` and the order of the saved list.
     */
    private final Map<String, DialogueTree> trees = new LinkedHashMap<>();

    private DialogueRegistry() {
        registerBuiltIn();
    }

    /**
     * A duplicate id replaces the earlier tree, and the entry keeps its original position in the
     * iteration order.
     */
    public void register(DialogueTree tree) {
        trees.put(tree.getId(), tree);
    }

    /**
     * Returns null when no tree has this id.
     */
    public DialogueTree getTree(String id) {
        return trees.get(id);
    }

    /**
     * Returns the first tree in registration order whose profession matches, ignoring case, so
     * "Farmer" finds "farmer_dialogue". A null argument matches nothing and gives null. The
     * default tree's profession is "", so only "" reaches it here.
     */
    public DialogueTree getTreeForProfession(String profession) {
        return trees.values().stream()
            .filter(t -> t.getProfession().equalsIgnoreCase(profession))
            .findFirst().orElse(null);
    }

    /**
     * Returns the live map rather than a copy view, so edits through it change the registry
     * directly.
     */
    public Map<String, DialogueTree> getAllTrees() { return trees; }

    /**
     * Removes the built-in trees too, and nothing here adds them back.
     */
    public void clear() { trees.clear(); }
    
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        // Each tree's own save output is added in registry order.
        for (DialogueTree t : trees.values()) list.add(t.save());
        tag.m_128365_("trees", list);
        return tag;
    }

    public void load(CompoundTag tag) {
        // Clearing first makes the registry hold exactly the saved trees. If a tree fails to load
        // part way through, only the trees read before it remain.
        trees.clear();
        // 10 is the NBT type id of compound tags
        for (int i = 0; i < tag.m_128437_("trees", 10).size(); i++) {
            // The list is fetched again on every pass and for the size check. A repeated id in the
            // list leaves the later tree in place.
            DialogueTree tree = DialogueTree.load(tag.m_128437_("trees", 10).m_128728_(i));
            trees.put(tree.getId(), tree);
        }
    }

    /**
     * The default tree is registered last, after the thirteen profession trees.
     */
    private void registerBuiltIn() {
        register(buildProfessionTree(
            "farmer_dialogue", "farmer", "Фермер",
            "Здравствуй, путник! {name} рад{а|} помочь. Чем могу?",
            "Покажи урожай", "У меня есть задание. Поможешь с урожаем?",
            "Конечно!", "Удачи ждут!"));

        register(buildProfessionTree(
            "weaponsmith_dialogue", "weaponsmith", "Оружейник",
            "Приветствую. {name} делает клинки. Ищешь достойный воина?",
            "Покажи клинки", "Есть работа для воина?",
            "Я справлюсь!", "Храбро! Докажи свою доблесть."));

        register(buildProfessionTree(
            "librarian_dialogue", "librarian", "Библиотекарь",
            "Тише, тише... Книги не любят шума. {name} здесь, здравствуйте.",
            "Можешь зачаровать?", "Есть задание?",
            "Поищу", "Мудрость ждёт! Мудрость приходит к терпеливым."));

        register(buildProfessionTree(
            "cleric_dialogue", "cleric", "Жрец",
            "Милость света с тобой, путник. {name} служ{ит|ит} свету. Чем могу помочь?",
            "Благослови меня", "Есть святое дело?",
            "Я помогу!", "Благодарю! Свет направляет тебя!"));

        register(buildProfessionTree(
            "toolsmith_dialogue", "toolsmith", "Ремесленник",
            "Привет! {name} — ремесленник. Инструменты — основа любого дела.",
            "Покажи инструменты", "Есть работа?",
            "Найду!", "Отлично! Вот детали... Задание принято!"));

        register(buildProfessionTree(
            "butcher_dialogue", "butcher", "Мясник",
            "Привет! {name} — мясник. Свежее мясо — лучшее мясо!",
            "Покажи мясо", "Есть работа?",
            "Соберу!", "Отлично! Задание принято!"));

        register(buildProfessionTree(
            "armorer_dialogue", "armorer", "Бронник",
            "Привет! {name} — бронник. Броня — мой конёк.",
            "Покажи доспехи", "Для нового доспеха мне нужен железный нагрудник.",
            "Добуду!", "Храбро! Задание принято!"));

        register(buildProfessionTree(
            "cartographer_dialogue", "cartographer", "Картограф",
            "Добро пожаловать! {name} ищет смылчака для исследований.",
            "Покажи карты", "Есть работа?",
            "Поищу!", "Отлично! Вот что мне нужно... Задание принято!"));

        // A null shop label leaves out both the trade choice on the start node and the "shop"
        // node; shepherd is built the same way.
        register(buildProfessionTree(
            "fisherman_dialogue", "fisherman", "Рыбак",
            "Приветствуй, странник! {name} — рыбак. Рыба не ловится сама.",
            null, "Есть работа?",
            "Конечно!", "Рыбацкое счастье ждёт!"));

        register(buildProfessionTree(
            "fletcher_dialogue", "fletcher", "Стрелочник",
            "Привет! {name} делает стрелы. Стрелы — моя страсть.",
            "Покажи стрелы", "Есть работа?",
            "Соберу!", "Отлично! Задание принято!"));

        register(buildProfessionTree(
            "leatherworker_dialogue", "leatherworker", "Кожевник",
            "Привет! {name} — кожевник. Кожа — основа моего дела.",
            "Покажи изделия", "Есть работа?",
            "Добуду!", "Отлично! Задание принято!"));

        register(buildProfessionTree(
            "mason_dialogue", "mason", "Каменщик",
            "Здравствуй! {name} — каменщик. Камень — мой хлеб.",
            "Покажи постройки", "Есть работа?",
            "Принесу!", "Отлично! Строительство начато!"));

        register(buildProfessionTree(
            "shepherd_dialogue", "shepherd", "Пастух",
            "Привет! {name} — пастух. Стадо — моя жизнь.",
            null, "Есть работа?",
            "Защищу!", "Отлично! Задание принято!"));

        register(buildDefaultDialogue());
    }

    /**
     * The start node offers, in order, the optional trade choice, the optional quest choice, then
     * the village, "who are you" and goodbye choices. For fisherman that gives four choices. Later
     * nodes are reached through the string ids passed to `goTo`.
     */
    private static DialogueTree buildProfessionTree(
            String id, String profession, String speaker, String greeting,
            String shopLabel, String questLabel, String questAcceptText, String questFarewell) {

        DialogueBuilder builder = DialogueBuilder.create(id, profession)
            .start(speaker, greeting);

        if (shopLabel != null)
            builder.choice(shopLabel).openTrade().done();

        if (questLabel != null)
            builder.choice(questLabel).goTo("quest_offer").done();

        builder.choice("Расскажи о деревне").goTo("village_info").done()
            .choice("Кто ты такой?").goTo("villager_info").done()
            .choice("Прощай").end().done();

        if (shopLabel != null) {
            String shopText = "Я готов показать свои товары.";
            builder.node("shop", speaker, shopText);
            // This jump into "quest_offer" with `trust(5)` is added only when a quest node will
            // exist, so the target id is always built.
            if (questLabel != null)
                builder.choice("Хочу").goTo("quest_offer").trust(5).done();
            // Without a quest this node has one choice, which ends the dialogue.
            builder.choice("Может, позже").end().done();
        }

        if (questLabel != null) {
            String questText = "У меня есть задание. Поможешь?";
            builder.node("quest_offer", speaker, questText)
                .choice(questAcceptText).openQuest().done()
                .choice("Не сейчас").end().done();

            // An end node whose on-enter action is ADD_TRUST with an empty string and an amount of
            // 10.0.
            builder.nodeEndWithOnEnter("quest_accept", speaker, questFarewell,
                "Задание принято!",
                DialogueAction.ActionType.ADD_TRUST, "", 10.0);
        }

        builder.node("village_info", speaker, "{name} расскаж{ет|ет} о деревне...")
            .choice("Понятно. Пока!").end().done();

        builder.node("villager_info", speaker, "{name} расскаж{ет|ет} о себе...")
            .choice("Расскажи подробнее").villagerInfo().goTo("villager_detail").done()
            .choice("Понятно. Пока!").end().done();

        // This node is given no choices of its own.
        builder.node("villager_detail", speaker, "{name} — вот что {she} зна{ет|ет} о себе...");

        builder.nodeEnd("farewell", speaker, "До встречи!", "До встречи!");

        return builder.build();
    }

    /**
     * Same village and self-description branches as a profession tree, with no trade or quest
     * nodes and an empty speaker. It is reached by the id "default_dialogue" or a lookup for
     * profession "". Its farewell passes null as the last argument where profession trees pass
     * text.
     */
    private static DialogueTree buildDefaultDialogue() {
        return DialogueBuilder.create("default_dialogue", "")
            .start("", "Здравствуй! Чем могу помочь?")
                .choice("Расскажи о деревне").goTo("village_info").done()
                .choice("Кто ты такой?").goTo("villager_info").done()
                .choice("Прощай").end().done()
            .node("village_info", "", "Я расскажу о деревне...")
                .choice("Понятно. Пока!").end().done()
            .node("villager_info", "", "Я расскажу о себе...")
                .choice("Расскажи подробнее").villagerInfo().goTo("villager_detail").done()
                .choice("Понятно. Пока!").end().done()
            .node("villager_detail", "", "Вот что я знаю о себе...")
            .nodeEnd("farewell", "", "До встречи!", null)
            .build();
    }
}
