/*
 * Plays dialogue trees through Game. The trees come from three places: the editor a sneaking
 * creative player opens on a villager, the creative menu's dialogue list, and another mod
 * registering them through WayoraIntegrationAPI. The checks read printed screens, chat and the
 * inventory to see what villagers then speak. The restart test starts a second Game on the same
 * run directory to see what was saved.
 */
package com.example.mymod.dialogue;

import static com.example.mymod.api.WayoraIntegrationAPI.DialogueTreeBuilderHelper.createAction;
import static com.example.mymod.api.WayoraIntegrationAPI.DialogueTreeBuilderHelper.createChoice;
import static com.example.mymod.api.WayoraIntegrationAPI.DialogueTreeBuilderHelper.createCondition;
import static com.example.mymod.api.WayoraIntegrationAPI.DialogueTreeBuilderHelper.createEndNode;
import static com.example.mymod.api.WayoraIntegrationAPI.DialogueTreeBuilderHelper.createNode;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mymod.Game;
import com.example.mymod.api.WayoraIntegrationAPI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of the dialogue trees, played from the launcher's console. */
class DialogueJobsTest {

    /**
     * Flattens strings and string arrays into one list of lines, so runs of backspaces can sit
     * inline among single lines; any other part fails the String cast.
     */
    private static String[] lines(Object... parts) {
        List<String> out = new ArrayList<>();
        for (Object p : parts) {
            if (p instanceof String[] many) Collections.addAll(out, many);
            else out.add((String) p);
        }
        return out.toArray(new String[0]);
    }

    private static String[] backspace(int n) {
        // n copies of press 259, each erasing one character from the field being typed into.
        return Collections.nCopies(n, "press 259").toArray(new String[0]);
    }

    @Test
    void theEditorChangesAVillagersOwnTreeAndSavesItOnTheVillager(@TempDir Path run) throws Exception {
        Game game = new Game(run);
        int v = game.spawn("villager farmer 2");
        // Sneaking in creative makes use open the dialogue editor on the farmer's tree; ▶ marks
        // the start node, and the bracketed number counts its choices.
        String opened = game.play("gamemode creative", "sneak on", "use " + v, "screen");
        assertTrue(opened.contains("Редактор диалогов: farmer_dialogue"), opened);
        assertTrue(opened.contains("▶ | start | (5)"), opened);

        // Deletes villager_detail and adds gift, with speaker Боб and text Держи, {name}!, made
        // the start node. The trade choice is added and then removed with X, leaving one choice
        // that says Спасибо and leads to farewell. HAS_QUEST and ADD_TRUST are added and removed,
        // while TRUST_MAX 3, GIVE_EMERALDS 4 and START_STORY saga stay.
        String edited = game.play(lines(
                "click villager_detail", "click ✖ Удалить узел", "click + Узел", "type gift", "press 257",
                "click gift", "click Спикер:", "type Боб", "press 257",
                "click Текст:", backspace(8), "type Держи, {name}!", "press 257", "click Стартовый",
                "click + Добавить выбор", "click Торговля - Показать товары",
                "click + Добавить выбор", "click Просто ответ - Новый выбор",
                "click X", "click Новый выбор", "scroll -8",
                "click Текст:", backspace(11), "type Спасибо", "press 257",
                "click След. узел:", "type farewell", "press 257",
                "click + Добавить условие", "click Есть квест", "press 257", "click X",
                "click + Добавить условие", "click Доверие <=", "press 257",
                "rclick TRUST_MAX", backspace(1), "type 3", "press 257",
                "click + Добавить действие", "click + Доверие", "click X",
                "click + Добавить действие", "click Выдать изумруды",
                "rclick GIVE_EMERALDS", backspace(1), "type 4", "press 257",
                "click + Добавить действие", "click Начать сюжет", "click START_STORY", "type saga", "press 257",
                "click ✔ Сохранить", "screen"));
        // Only what was printed after the save message is checked, so the lines typed before
        // saving cannot satisfy the assertions.
        edited = edited.substring(edited.indexOf("[actionbar] ✔ Диалог сохранен: farmer_dialogue"));
        assertTrue(edited.contains("→ farewell"), edited);
        assertTrue(edited.contains("TRUST_MAX (3)"), edited);
        assertTrue(edited.contains("GIVE_EMERALDS (4)"), edited);
        assertTrue(edited.contains("START_STORY, saga"), edited);
        assertFalse(edited.contains("HAS_QUEST") || edited.contains("ADD_TRUST") || edited.contains("Показать товары"), edited);

        // Opened again, the editor shows the tree stored on the villager.
        String again = game.play("press 256", "use " + v, "screen");
        // The saved tree lives on the villager: gift is now the start node with its one choice,
        // and the deleted node is gone.
        assertTrue(again.contains("▶ | gift | (1)") && again.contains("○ | start | (5)"), again);
        assertFalse(again.contains("villager_detail"), again);

        // And the villager speaks it.
        String spoken = game.play("press 256", "sneak off", "gamemode survival", "use " + v, "screen",
                "click Спасибо", "screen", "inv");
        assertTrue(spoken.contains("Боб:"), spoken);
        // The {name} placeholder is replaced when spoken, so no brace may remain.
        assertTrue(spoken.matches("(?s).*Держи, [^{}]+!.*"), spoken);
        assertTrue(spoken.contains("До встречи!"), spoken);
        // Choosing Спасибо ran GIVE_EMERALDS: four emeralds appear in the inventory, and the
        // farewell node was reached.
        assertTrue(spoken.contains("4 minecraft:emerald"), spoken);
        game.quit();
    }

    @Test
    void theEditorsFixedButtonsWinOverRowsHiddenUnderThem(@TempDir Path run) throws Exception {
        // A window of 1920x1080 at GUI scale 4: the tenth node's row lies under the save button, the
        // start node's fourth choice under the delete-node button.
        System.setProperty("host.gui", "480x270");
        try (Game game = new Game(run)) {
            int v = game.spawn("villager farmer 2");
            game.play("gamemode creative", "sneak on", "use " + v, "click + Узел", "type a", "press 257",
                    "click + Узел", "type b", "press 257");
            assertTrue(game.play("click ✔ Сохранить").contains("[actionbar] ✔ Диалог сохранен"));
            String left = game.play("click start", "click ✖ Удалить узел", "screen");
            // The two added nodes make ten, and deleting start leaves nine; so the click on the
            // save button saved instead of selecting the tenth row, and the delete button deleted
            // instead of picking the choice under it.
            assertTrue(left.contains("9 узлов") && !left.contains("| start |"), left);
            // Scrolled up under the title, the speaker field takes no click on the title's "(villager)".
            String speaker = game.play("click shop", "click Спикер:", "press 256", "scroll -2",
                    "click (", "type Z", "press 257", "scroll 2", "screen");
            // The Z typed after that click must not reach the speaker field, which still reads
            // Фермер.
            assertTrue(speaker.contains("Спикер: | Фермер\n"), speaker);
        } finally {
            // Cleared so that later Games in the same JVM start with the default GUI size.
            System.clearProperty("host.gui");
        }
    }

    @Test
    void aSaveSentOutOfCreativeModeLeavesTheVillagersTree(@TempDir Path run) throws Exception {
        Game game = new Game(run);
        int v = game.spawn("villager farmer 2");
        // The speaker change goes out with a save sent after switching to survival; reopening must
        // still show Фермер, so that save changed nothing.
        game.play("gamemode creative", "sneak on", "use " + v, "click start", "click Спикер:", "type Боб", "press 257",
                "gamemode survival", "click ✔ Сохранить", "press 256", "gamemode creative");
        String again = game.play("use " + v, "click start", "screen");
        assertTrue(again.contains("Спикер: | Фермер\n"), again);
        game.quit();
    }

    @Test
    void aVillagerWithItsOwnTreeSpeaksItUntilClosed(@TempDir Path run) throws Exception {
        Game game = new Game(run);
        int own = game.spawn("villager farmer 2");
        int plain = game.spawn("villager farmer 2");
        // The editor gives the villager its own copy of the farmer's tree.
        game.play("gamemode creative", "sneak on", "use " + own, "press 256", "sneak off", "gamemode survival");

        // The untouched farmer still opens the plain VillagerDialogScreen, while the villager with
        // its own tree opens a DialogueScreen.
        assertTrue(game.play("use " + plain).contains("[screen] open VillagerDialogScreen"));
        game.play("press 256");
        String greeting = game.play("use " + own, "screen");
        assertTrue(greeting.contains("[screen] open DialogueScreen"), greeting);
        // [^{}]+ stands for the substituted name, so no placeholder may remain, and рада? accepts
        // both рад and рада.
        assertTrue(greeting.matches("(?s).*Фермер:\n  Здравствуй, путник! [^{}]+ рада? помочь\\. Чем могу\\?.*"), greeting);

        String info = game.play("click Кто ты такой?", "screen", "click Расскажи подробнее");
        assertTrue(info.matches("(?s).*\n  [^{}]+ расскажет о себе\\.\\.\\..*"), info);
        assertTrue(info.contains("[screen] open InfoDialogueScreen"), info);

        // Esc on the info screen ends the talk; so does a later Esc on the tree's screen.
        game.play("press 256");
        // frozen counts villagers held for a dialog; 0 after each Esc shows that the talk ended
        // and the villager was released.
        assertEquals(0, game.frozen());
        game.play("use " + own, "press 256");
        assertEquals(0, game.frozen());

        String farewell = game.play("use " + own, "click Прощай", "screen", "press 256");
        assertTrue(farewell.contains("До встречи!"), farewell);
        // The output must end with exactly two DialogueScreen closes, so no other screen opens
        // after the farewell.
        assertTrue(farewell.endsWith("[screen] closed DialogueScreen\n[screen] closed DialogueScreen\n"), farewell);
        game.quit();
    }

    @Test
    void theCreativeMenuCreatesDeletesAndOpensTrees(@TempDir Path run) throws Exception {
        Game game = new Game(run);
        String menu = game.play("gamemode creative", "key 75", "click ✉ Диалоги",
                "click + Добавить диалог", "type my_talk", "click все", "type farmer", "click Создать",
                "click X", "scroll -10", "screen", "click ✉ Открыть редактор", "screen");
        // Cut from the menu screen up to the editor click, so only the dialogue list is checked:
        // the farmer's entry now has my_talk's one node, not eight.
        String list = menu.substring(menu.indexOf("[screen] CreativeMenuScreen"), menu.indexOf("> click ✉ Открыть"));
        assertTrue(list.contains("▶ Фермер [1 узлов]") && list.contains("my_talk"), list);
        assertFalse(list.contains("▶ Фермер [8 узлов]"), list);
        assertTrue(menu.contains("[screen] open DialogueEditorScreen") && menu.contains("Редактор диалогов: my_talk"), menu);
        game.quit();
    }

    @Test
    void treesMadeOrChangedInTheGameAreThereAfterARestart(@TempDir Path run) throws Exception {
        Game game = new Game(run);
        // Two farmers' own trees, edited differently.
        game.play("sneak on", "gamemode creative");
        for (String said : new String[] {"Раз.", "Два."}) {
            // Each villager's start text gets its own ending, so after the restart the two trees
            // can be told apart.
            game.play("use " + game.spawn("villager farmer 2"), "click start", "click Текст:", "type  " + said,
                    "press 257", "click ✔ Сохранить", "press 256");
        }
        game.play("sneak off");
        // my_talk is made for the farmer as in the test above, and its start text gets Как дела?
        // appended.
        game.play("gamemode creative", "key 75", "click ✉ Диалоги", "click + Добавить диалог", "type my_talk",
                "click все", "type farmer", "click Создать", "scroll -10", "click ✉ Открыть редактор", "click start", "click Текст:",
                "type  Как дела?", "press 257", "click ✔ Сохранить");
        game.quit();

        // A new Game on the same run directory must read back both the menu's my_talk and each
        // villager's own copy.
        game = new Game(run);
        String shown = game.play("gamemode creative", "key 75", "click ✉ Диалоги", "scroll -10",
                "click Фермер [1 узлов]", "click ✉ Открыть редактор", "click start", "screen");
        assertTrue(shown.contains("Редактор диалогов: my_talk") && shown.contains("Текст: | Здравствуй!Как дела?"), shown);

        // Each farmer speaks its own tree.
        game.play("press 256", "gamemode survival");
        // The loop expects the loaded lines in spawn order, so the first found villager says Раз.
        // and the second Два.
        Matcher loaded = Pattern.compile("\\[loaded] minecraft:villager (\\d+)").matcher(game.started);
        for (String said : new String[] {"Раз.", "Два."}) {
            assertTrue(loaded.find(), game.started);
            String talk = game.play("use " + loaded.group(1), "screen", "press 256");
            assertTrue(talk.contains("Чем могу?" + said), talk);
        }
        game.quit();
    }

    /** Another mod's code: builds a tree with the API's helpers for the nitwit and registers it. */
    static class OtherMod implements Runnable {
        @Override
        public void run() {
            // mod_talk, for the nitwit: the start choice Давай needs TRUST_MAX 1, gives 2 emeralds
            // and leads to the end node bye.
            DialogueTree tree = new DialogueTree("mod_talk", "nitwit");
            DialogueNode start = createNode("start", "Чудак", "Хочешь подарок?");
            DialogueChoice gift = createChoice("Давай", "bye");
            gift.getActions().add(createAction(DialogueAction.ActionType.GIVE_EMERALDS, "", 2));
            gift.getConditions().add(createCondition(DialogueCondition.ConditionType.TRUST_MAX, "", 1));
            start.getChoices().add(gift);
            tree.addNode(start);
            tree.addNode(createEndNode("bye", "Чудак", "", "Бывай!"));
            WayoraIntegrationAPI.registerDialogueTree(tree);
            // Every lookup, by id, by profession and in the full map, must return the very
            // instance that was registered.
            if (WayoraIntegrationAPI.getDialogueTree("mod_talk") != tree
                    || WayoraIntegrationAPI.getDialogueTreeForProfession("nitwit") != tree
                    || WayoraIntegrationAPI.getAllDialogueTrees().get("mod_talk") != tree) {
                throw new IllegalStateException("the API does not find the registered tree");
            }
        }
    }

    @Test
    void otherModsRegisterFindListAndBuildTreesThroughTheApi(@TempDir Path run) throws Exception {
        Game game = new Game(run);
        int v = game.spawn("villager nitwit");
        game.run(OtherMod.class);
        String menu = game.play("gamemode creative", "key 75", "click ✉ Диалоги", "scroll -10", "screen", "press 256");
        // The registered tree is listed under nitwit with its two nodes.
        assertTrue(menu.contains("▶ nitwit [2 узлов]"), menu);

        // Opening and closing the editor first gives the villager its own copy, as in the farmer
        // tests; the nitwit then speaks the API's tree, and Давай gives two emeralds.
        String spoken = game.play("sneak on", "use " + v, "press 256", "sneak off", "gamemode survival",
                "use " + v, "screen", "click Давай", "screen", "inv");
        assertTrue(spoken.contains("Чудак:\n  Хочешь подарок?"), spoken);
        assertTrue(spoken.contains("Бывай!") && spoken.contains("2 minecraft:emerald"), spoken);
        game.quit();
    }
}
