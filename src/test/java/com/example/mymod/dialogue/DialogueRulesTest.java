/*
 * Checks the dialogue system at three levels. The condition test fills the client-side stores for
 * trust, quests, stories and the level's time through static setters, then evaluates one
 * DialogueCondition per case. The save test builds a tree by hand, writes it to NBT bytes, loads
 * it and compares the bytes, then does the same through the registry. The play test has a running
 * Game build and register a nitwit tree from ActionTree. It then talks to spawned villagers with
 * console commands and matches the printed screens, the inventory and the saved player file.
 */
package com.example.mymod.dialogue;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mymod.Game;
import com.example.mymod.dialogue.DialogueAction.ActionType;
import com.example.mymod.dialogue.DialogueCondition.ConditionType;
import com.example.mymod.quest.PlayerQuestData;
import com.example.mymod.story.StoryProgression;
import com.example.mymod.village.VillagerTrust;
import com.mojang.authlib.GameProfile;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the dialogue jobs rest on: conditions, actions, placeholders, saving and loading. */
class DialogueRulesTest {

    /**
     * Builds a new three-argument condition for each case and always tests it for the given player
     * with "7" and "farmer", so between calls only the client state set in the test changes.
     */
    private static boolean test(ConditionType type, String param, double value, LocalPlayer player) {
        return new DialogueCondition(type, param, value).test(player, "7", "farmer");
    }

    @Test
    void eachConditionTypeDecidesOnTheClientsData() {
        // The level and player are made directly, without a Game; the DAY_TIME cases below change
        // this level's time and expect the result to follow it.
        ClientLevel level = new ClientLevel(Level.f_46428_);
        LocalPlayer player = new LocalPlayer(level, new GameProfile(UUID.randomUUID(), "P"));

        // Trust 250 counts as level 2: TRUST_LEVEL passes at 2 and fails at 3, TRUST_MAX passes at
        // 2 and fails at 1, so both bounds include the level itself.
        VillagerTrust.setClientTrust("minecraft:overworld", 250);
        assertTrue(test(ConditionType.TRUST_LEVEL, "", 2, player));
        assertFalse(test(ConditionType.TRUST_LEVEL, "", 3, player));
        assertTrue(test(ConditionType.TRUST_MAX, "", 2, player));
        assertFalse(test(ConditionType.TRUST_MAX, "", 1, player));

        // With an empty param HAS_QUEST asks for any active quest, with an id only for that quest;
        // null leaves no active quest, so even the empty param fails.
        PlayerQuestData.setClientActiveQuest(null);
        assertFalse(test(ConditionType.HAS_QUEST, "", 0, player));
        PlayerQuestData.setClientActiveQuest("q1");
        assertTrue(test(ConditionType.HAS_QUEST, "", 0, player));
        assertTrue(test(ConditionType.HAS_QUEST, "q1", 0, player));
        assertFalse(test(ConditionType.HAS_QUEST, "q2", 0, player));

        // QUEST_COMPLETE follows the same rule against the completed set: the empty param passes
        // once the set holds any id, "q0" passes and "q9" fails.
        PlayerQuestData.setClientCompletedQuestIds(Set.of());
        assertFalse(test(ConditionType.QUEST_COMPLETE, "", 0, player));
        PlayerQuestData.setClientCompletedQuestIds(Set.of("q0"));
        assertTrue(test(ConditionType.QUEST_COMPLETE, "", 0, player));
        assertTrue(test(ConditionType.QUEST_COMPLETE, "q0", 0, player));
        assertFalse(test(ConditionType.QUEST_COMPLETE, "q9", 0, player));

        // The helper always passes "farmer" as the profession, so "Farmer" passing shows the
        // comparison ignores case.
        assertTrue(test(ConditionType.PROFESSION, "Farmer", 0, player));
        assertFalse(test(ConditionType.PROFESSION, "mason", 0, player));

        // Value 0 asks for the first half of the day and 1 for the second, counted within the day:
        // 24000 + 11999 is 11999 into the second day and still passes 0, while 12000 already
        // passes 1.
        level.setDayTime(24000 + 11999);
        assertTrue(test(ConditionType.DAY_TIME, "", 0, player));
        assertFalse(test(ConditionType.DAY_TIME, "", 1, player));
        level.setDayTime(12000);
        assertFalse(test(ConditionType.DAY_TIME, "", 0, player));
        assertTrue(test(ConditionType.DAY_TIME, "", 1, player));

        // Only the two ends of RANDOM's value are checked, where the outcome is fixed: 0 fails and
        // 1 passes.
        assertFalse(test(ConditionType.RANDOM, "", 0, player));
        assertTrue(test(ConditionType.RANDOM, "", 1, player));

        // STORY_STAGE passes for the stored stage 2, fails for 3, and fails for a story with no
        // stored state even at stage 0.
        StoryProgression.CLIENT_STORIES.put("saga", new StoryProgression.StoryState(2, false, 0));
        assertTrue(test(ConditionType.STORY_STAGE, "saga", 2, player));
        assertFalse(test(ConditionType.STORY_STAGE, "saga", 3, player));
        assertFalse(test(ConditionType.STORY_STAGE, "other", 0, player));
        assertFalse(test(ConditionType.STORY_COMPLETE, "saga", 0, player));
        // The completed flag is set on the stored state object itself, and STORY_COMPLETE sees it
        // without the state being put back into the map.
        StoryProgression.CLIENT_STORIES.get("saga").completed = true;
        assertTrue(test(ConditionType.STORY_COMPLETE, "saga", 0, player));
    }

    /**
     * Writes the tag into an in-memory stream so two saves can be compared byte for byte.
     */
    private static byte[] bytes(CompoundTag tag) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        NbtIo.m_128947_(tag, out);
        return out.toByteArray();
    }

    @Test
    void treesSaveAndLoadWithEveryPart() throws Exception {
        // Mutable lists are passed so the node can hold them as its enter and exit actions;
        // GIVE_ITEM uses the four-argument form with the extra string "x".
        List<DialogueAction> onEnter = new ArrayList<>(List.of(new DialogueAction(ActionType.ADD_TRUST, "", 2.5)));
        List<DialogueAction> onExit = new ArrayList<>(List.of(new DialogueAction(ActionType.GIVE_ITEM, "bread", 3, "x")));
        // Built with the full constructor and nulls where no value is given; the loaded node must
        // still not count as an end.
        DialogueNode hello = new DialogueNode("hello", "Боб", "Привет", null, null, onEnter, onExit, null);
        // A null next node id, which must still be null after loading.
        DialogueChoice trade = new DialogueChoice("Торг", null);
        trade.getActions().add(new DialogueAction(ActionType.OPEN_TRADE, "", 0));
        // The four-argument condition is saved and loaded together with the choice's OPEN_TRADE
        // action.
        trade.getConditions().add(new DialogueCondition(ConditionType.STORY_STAGE, "saga", 2, 4));
        hello.getChoices().add(trade);
        hello.getChoices().add(new DialogueChoice("Пока", "bye"));
        DialogueTree tree = new DialogueTree("rules_tree", "mason");
        tree.addNode(hello);
        tree.addNode(new DialogueNode("bye", "", ""));
        // The end text is set after the node is added, through the tree's own lookup, so the saved
        // tree must carry it.
        tree.getNode("bye").setEndText("Удачи");
        tree.setStartNodeId("hello");

        // If load dropped or changed any saved part, the second save would differ from the first,
        // so equal bytes cover actions, conditions, choices, end text and start node at once.
        byte[] saved = bytes(tree.save());
        DialogueTree loaded = DialogueTree.load(NbtIo.m_128939_(new ByteArrayInputStream(saved)));
        assertArrayEquals(saved, bytes(loaded.save()));
        assertNull(loaded.getNode("hello").getChoices().get(0).getNextNodeId());
        assertEquals("bye", loaded.getNode("hello").getChoices().get(1).getNextNodeId());
        assertFalse(loaded.getNode("hello").isEnd());
        assertEquals("Удачи", loaded.getNode("bye").getEndText());

        // The registry keeps the built-in trees and the added ones through a save and load.
        DialogueRegistry.get().register(tree);
        CompoundTag registry = DialogueRegistry.get().save();
        DialogueRegistry.get().clear();
        DialogueRegistry.get().load(registry);
        // The registry's copy of rules_tree must save to exactly the bytes of the first save.
        assertArrayEquals(saved, bytes(DialogueRegistry.get().getTree("rules_tree").save()));
        // Besides the added tree, the profession lookup still maps "farmer" to the tree with id
        // farmer_dialogue after the clear and load.
        assertEquals("farmer_dialogue", DialogueRegistry.get().getTreeForProfession("farmer").getId());
    }

    /** A tree for the nitwit with a choice for every action, put in the game as another mod would. */
    static class ActionTree implements Runnable {
        /**
         * Adds a choice with the given actions to the node and returns it, so when can attach a
         * condition in the same expression.
         */
        private static DialogueChoice choice(DialogueNode node, String text, String next, DialogueAction... actions) {
            DialogueChoice c = new DialogueChoice(text, next);
            c.getActions().addAll(List.of(actions));
            node.getChoices().add(c);
            return c;
        }

        /**
         * Adds one three-argument condition; the play test shows a choice with conditions listed
         * only while they pass.
         */
        private static void when(DialogueChoice choice, ConditionType type, String param, double value) {
            choice.getConditions().add(new DialogueCondition(type, param, value));
        }

        /**
         * Builds every node and registers the tree under the profession nitwit; the play test has
         * the running game run this class.
         */
        @Override
        public void run() {
            DialogueTree tree = new DialogueTree("action_tree", "nitwit");
            // Worked placeholder: the play test expects "она её её x f." for one gender and "он
            // его его y ." for the other, so {x|y} and {f|} give their first part in one case and
            // their second, here empty, in the other.
            DialogueNode start = new DialogueNode("start", "", "{name}: {she} {his} {him} {x|y} {f|}.");
            // One choice runs four actions and loops back to start; its ADD_TRUST 250 is what
            // moves the villager from the low-trust choice to the high-trust one in the play test.
            choice(start, "Дары", "start", new DialogueAction(ActionType.GIVE_EMERALDS, "", 3),
                    new DialogueAction(ActionType.GIVE_XP, "", 25), new DialogueAction(ActionType.GIVE_ITEM, "bread", 2),
                    new DialogueAction(ActionType.ADD_TRUST, "", 250));
            // TRUST_LEVEL 2 and TRUST_MAX 1 cannot both pass, so at most one of the two trust
            // choices shows, telling which side of level 2 the trust is on.
            when(choice(start, "Высокое доверие", "start"), ConditionType.TRUST_LEVEL, "", 2);
            when(choice(start, "Низкое доверие", "start"), ConditionType.TRUST_MAX, "", 1);
            // The story chain: start it, then Глава only at stage 0, which advances to 3, then
            // Финал only at stage 3, which completes it, and Итог only after completion, leading
            // to the end node.
            choice(start, "Начать сюжет", "start", new DialogueAction(ActionType.START_STORY, "saga", 0));
            when(choice(start, "Глава", "start", new DialogueAction(ActionType.ADVANCE_STORY, "saga", 3)),
                    ConditionType.STORY_STAGE, "saga", 0);
            when(choice(start, "Финал", "start", new DialogueAction(ActionType.COMPLETE_STORY, "saga", 0)),
                    ConditionType.STORY_STAGE, "saga", 3);
            when(choice(start, "Итог", "end"), ConditionType.STORY_COMPLETE, "saga", 0);
            // The choice text carries a placeholder too; the play test clicks it by its leading
            // word.
            choice(start, "Экраны {x|y}", "screens");
            tree.addNode(start);
            DialogueNode screens = new DialogueNode("screens", "", "Что открыть?");
            // These three screen choices have a null next node, so the talk leaves the dialogue
            // for the trade or screen their action opens.
            choice(screens, "Торг", null, new DialogueAction(ActionType.OPEN_TRADE, "", 0));
            choice(screens, "Задание", null, new DialogueAction(ActionType.OPEN_QUEST, "", 0));
            choice(screens, "О тебе", null, new DialogueAction(ActionType.VILLAGER_INFO, "", 0));
            // REMOVE_TRUST 200 takes back most of the 250 given and returns to start, where the
            // low-trust choice shows again.
            choice(screens, "Убавить", "start", new DialogueAction(ActionType.REMOVE_TRUST, "", 200));
            // No node with id "farewell" is added to this tree.
            choice(screens, "Прощай", "farewell");
            tree.addNode(screens);
            // Built with the eight-argument constructor to set only the end text, which the play
            // test reads after Итог.
            tree.addNode(new DialogueNode("end", "", "", null, null, null, null, "Конец истории"));
            DialogueRegistry.get().register(tree);
        }
    }

    @Test
    void actionsRunForThePlayerAndPlaceholdersResolve(@TempDir Path run) throws Exception {
        // The Game keeps its world in the temporary directory, which is read again at the end for
        // the saved XP.
        Game game = new Game(run);
        // spawn returns the villager's id, used in every use command.
        int v = game.spawn("villager nitwit");
        // ActionTree runs inside the game, so the nitwit tree is registered there before any
        // villager is talked to.
        game.run(ActionTree.class);
        // The same command sequence is played for the second villager before its first talk.
        game.play("gamemode creative", "sneak on", "use " + v, "press 256", "sneak off", "gamemode survival");

        String start = game.play("use " + v, "screen");
        // Worked match: with {name} resolved to any text without braces or pipes, the line must
        // end "она её её x f." or "он его его y ."; in the second case the empty part of {f|}
        // leaves the space before the period.
        assertTrue(start.matches("(?s).*\n  [^{}|]+: (она её её x f|он его его y )\\.\n.*"), start);
        // No "{" anywhere means every placeholder, including the one in the choice text, is
        // replaced.
        assertFalse(start.contains("{"), start);
        // A fresh villager is below trust level 2, so only the low-trust choice is listed.
        assertTrue(start.contains("Низкое доверие") && !start.contains("Высокое доверие"), start);

        // Trust, emeralds, XP and the item are given on the server; the next screen sees the new trust.
        String gifts = game.play("click Дары", "click Экраны", "press 256", "use " + v, "screen", "inv");
        assertTrue(gifts.contains("Высокое доверие") && !gifts.contains("Низкое доверие"), gifts);
        // The counts match GIVE_EMERALDS 3 and GIVE_ITEM bread 2 exactly; the 25 XP is checked in
        // the saved player file after the quit.
        assertTrue(gifts.contains("3 minecraft:emerald") && gifts.contains("2 minecraft:bread"), gifts);
        // Trust is each villager's own: another villager's tree still shows the low trust.
        int w = game.spawn("villager nitwit");
        String other = game.play("press 256", "gamemode creative", "sneak on", "use " + w, "press 256", "sneak off",
                "gamemode survival", "use " + w, "screen", "press 256", "use " + v);
        assertTrue(other.contains("Низкое доверие") && !other.contains("Высокое доверие"), other);
        // After REMOVE_TRUST 200 the trust falls back below level 2 and the low-trust choice
        // returns.
        String less = game.play("click Экраны", "click Убавить", "press 256", "use " + v, "screen");
        assertTrue(less.contains("Низкое доверие") && !less.contains("Высокое доверие"), less);

        // A story is started, advanced to chapter 3 and completed; each step shows in the conditions.
        assertTrue(game.play("click Начать сюжет", "click Экраны", "press 256", "use " + v, "screen").contains("Глава"));
        // After ADVANCE_STORY to stage 3, Финал shows, and Итог, which needs completion, does not.
        String chapter = game.play("click Глава", "click Экраны", "press 256", "use " + v, "screen");
        assertTrue(chapter.contains("Финал") && !chapter.contains("Итог"), chapter);
        // Итог leads to the end node, whose end text is shown.
        String end = game.play("click Финал", "click Экраны", "press 256", "use " + v, "click Итог", "screen");
        assertTrue(end.contains("Конец истории"), end);

        // OPEN_TRADE prints the trade line with the villager's id and then closes the dialogue
        // screen, in that order.
        String trade = game.play("press 256", "use " + v, "click Экраны", "click Торг");
        assertTrue(trade.contains("[trade] " + v + "\n[screen] closed DialogueScreen"), trade);
        // OPEN_QUEST and VILLAGER_INFO open their own screens instead.
        assertTrue(game.play("press 256", "use " + v, "click Экраны", "click Задание").contains("[screen] open VillagerQuestScreen"));
        assertTrue(game.play("press 256", "use " + v, "click Экраны", "click О тебе").contains("[screen] open InfoDialogueScreen"));
        // A choice whose next node does not exist ends the talk.
        String bye = game.play("press 256", "use " + v, "click Экраны", "click Прощай");
        // The output ending with the close line shows nothing else happens after the click.
        assertTrue(bye.endsWith("> click Прощай\n[screen] closed DialogueScreen\n"), bye);
        // Quitting saves the player, whose file is read below.
        game.quit();

        // The offline-mode UUID the platform derives from "OfflinePlayer:" plus the name "Player";
        // it names the player's saved file.
        UUID player = UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes("UTF-8"));
        try (InputStream in = new FileInputStream(run.resolve("world/playerdata/" + player + ".dat").toFile())) {
            // XpTotal holds exactly the 25 from the single GIVE_XP action.
            assertEquals(25, NbtIo.m_128939_(in).m_128451_("XpTotal"));
        }
    }
}
