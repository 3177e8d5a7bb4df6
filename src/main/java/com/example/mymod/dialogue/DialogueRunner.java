/*
 * Drives a branching villager conversation on the client, keeping the active tree, node, villager
 * id, UUID and profession in static fields that every caller shares. startDialogue picks a tree
 * and enters its start node, and enterNode runs the node's enter actions and then shows a
 * DialogueScreen with the resolved speaker, text and visible choices. A click on that screen
 * reaches selectChoice, which runs the choice's actions and then either moves to the next node or
 * ends the talk. endDialogue runs the exit actions, clears the state, tells the server through
 * QuestNetwork and clears the screen. Three flags keep screen swaps from ending the talk by
 * mistake.
 */
package com.example.mymod.dialogue;

import com.example.mymod.common.ModCommon;
import com.example.mymod.common.VillagerNames;
import com.example.mymod.network.QuestNetwork;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

public class DialogueRunner {
    private static DialogueTree currentTree;
    private static DialogueNode currentNode;
    /**
     * Holds the villager's entity id as text. resolveSpeakerName and endDialogue parse it with
     * Integer.parseInt and skip their entity work when it is not a number.
     */
    private static String currentVillagerId;
    /**
     * Stays null until resolveSpeakerName finds a Villager for the id. While it is null,
     * resolveText returns text with no substitutions.
     */
    private static UUID currentVillagerUUID;
    private static String currentProfession;
    /**
     * True only during enterNode's m_91152_ calls, so any endDialogue reached from the outgoing
     * screen's m_7861_ returns without clearing the talk.
     */
    private static boolean transitioning = false;
    /**
     * An action that takes over the screen sets this through setScreenReplaced. selectChoice
     * clears it before running actions and stops if it comes back true, and DialogueScreen.m_7861_
     * skips endDialogue while it is true.
     */
    private static boolean screenReplaced = false;
    /**
     * Stops restoreDialogueScreen from re-entering itself during its own m_91152_ call.
     */
    private static boolean restoring = false;

    public static boolean isScreenReplaced() { return screenReplaced; }
    public static void setScreenReplaced(boolean v) { screenReplaced = v; }

    /**
     * Tries the tree id first, then the profession's tree, then the registry's default_dialogue.
     * If all three lookups fail it returns with no change, so an earlier talk's state stays. The
     * UUID is reset here and refilled by resolveSpeakerName, which keeps resolveText from using
     * the previous villager's name and gender.
     */
    public static void startDialogue(String treeId, String villagerId, String profession) {
        DialogueTree tree = DialogueRegistry.get().getTree(treeId);
        if (tree == null) {
            tree = DialogueRegistry.get().getTreeForProfession(profession);
        }
        if (tree == null) {
            tree = DialogueRegistry.get().getTree("default_dialogue");
        }
        if (tree == null) return;

        currentTree = tree;
        currentVillagerId = villagerId;
        currentVillagerUUID = null;
        currentProfession = profession;

        DialogueNode startNode = tree.getNode(tree.getStartNodeId());
        // If the start id is missing from the tree, the new state is set but no screen is shown.
        if (startNode != null) enterNode(startNode);
    }

    /**
     * Prefers a non-empty speakerOverride, then the VillagerNames name for the villager's UUID,
     * then the profession's PROFESSION_NAMES entry, then a fixed default label. As a side effect
     * it records the villager's UUID, which resolveText depends on, so it must run before
     * resolveText.
     */
    private static String resolveSpeakerName(String speakerOverride, String profession) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null && currentVillagerId != null) {
            try {
                // A non-numeric id throws NumberFormatException, which is caught below, and then
                // only the override or the profession fallback applies.
                int entityId = Integer.parseInt(currentVillagerId);
                Entity entity = mc.f_91073_.m_6815_(entityId);
                if (entity instanceof Villager villager) {
                    // The UUID is stored before the override check, so it is recorded even when
                    // the node names its own speaker.
                    currentVillagerUUID = villager.m_20148_();
                    if (speakerOverride != null && !speakerOverride.isEmpty()) return speakerOverride;
                    String realName = VillagerNames.getName(villager.m_20148_());
                    if (realName != null && !realName.isEmpty()) return realName;
                }
            } catch (NumberFormatException ignored) {}
        }
        if (speakerOverride != null && !speakerOverride.isEmpty()) return speakerOverride;
        return ModCommon.PROFESSION_NAMES.getOrDefault(profession, "Житель");
    }

    /**
     * Replaces {name} and the three pronoun tokens first, then every {female|male} pair, using the
     * VillagerNames data for the stored UUID.
     */
    private static String resolveText(String text) {
        if (text == null || currentVillagerUUID == null) return text;
        boolean female = VillagerNames.isFemale(currentVillagerUUID);
        String name = VillagerNames.getName(currentVillagerUUID);
        text = text.replace("{name}", name);
        text = text.replace("{she}", female ? "она" : "он");
        text = text.replace("{him}", female ? "её" : "его");
        text = text.replace("{his}", female ? "её" : "его");
        // Group 1 is the text up to the first '|' and group 2 is the rest up to '}'. So "{x|y}"
        // gives x for a female villager and y otherwise, and the pipe-free tokens above never
        // match.
        Matcher m = Pattern.compile("\\{([^|]+)\\|([^}]*)\\}").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String replacement = female ? m.group(1) : m.group(2);
            // quoteReplacement stops a $ or backslash in the chosen text from being read as a
            // group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }

/**
 * Sets currentNode even when there is no player, then returns before running any action or showing
 * a screen.
 */
private static void enterNode(DialogueNode node) {
        currentNode = node;
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) return;

        // Enter actions run before the choices are filtered, so the choice conditions see their
        // effects.
        node.executeOnEnter(player, currentVillagerId);

        // An end node with text shows a final DialogueScreen with no choices and keeps the tree
        // and node, so closing that screen leads through m_7861_ to endDialogue. An end node
        // without text clears the screen and the tree and node at once.
        if (node.isEnd()) {
            String endText = node.getEndText();
            if (endText != null && !endText.isEmpty()) {
                List<DialogueChoice> emptyChoices = Collections.emptyList();
                String speakerName = resolveSpeakerName(node.getSpeaker(), currentProfession);
                transitioning = true;
                mc.m_91152_(new DialogueScreen(speakerName, resolveText(endText), emptyChoices, currentProfession, currentVillagerId));
                transitioning = false;
            } else {
                mc.m_91152_(null);
                currentTree = null;
                currentNode = null;
            }
            return;
        }

        // The speaker is resolved before any text because that call fills currentVillagerUUID,
        // which resolveText needs.
        String speakerName = resolveSpeakerName(node.getSpeaker(), currentProfession);
        List<DialogueChoice> visibleChoices = node.getVisibleChoices(player, currentVillagerId, currentProfession);
        // Each visible choice is copied with resolved text but the same next id, conditions and
        // actions, so the tree's own choices keep their placeholders.
        List<DialogueChoice> resolvedChoices = visibleChoices.stream()
                .map(c -> new DialogueChoice(resolveText(c.getText()), c.getNextNodeId(), c.getConditions(), c.getActions()))
                .collect(Collectors.toList());
        transitioning = true;
        mc.m_91152_(new DialogueScreen(speakerName, resolveText(node.getText()), resolvedChoices, currentProfession, currentVillagerId));
        transitioning = false;
    }

    /**
     * Does nothing outside an active talk. After the actions run, it acts only if the screen is
     * still a DialogueScreen: a missing or empty next id ends the talk, and a known one runs the
     * current node's exit actions and then enters the next node.
     */
    public static void selectChoice(DialogueChoice choice, Player player) {
        if (currentTree == null || currentVillagerId == null) return;

        // Cleared first, so only a replacement made by these actions is seen below.
        screenReplaced = false;

        choice.executeActions(player, currentVillagerId);

        if (screenReplaced) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        // If an action closed the screen or opened a non-dialogue one, this is false and the
        // method ends without touching the talk's state.
        boolean dialogueStillOpen = mc.f_91080_ instanceof DialogueScreen;
        boolean hasNextNode = choice.getNextNodeId() != null && !choice.getNextNodeId().isEmpty();

        if (dialogueStillOpen && !hasNextNode) {
            endDialogue();
            return;
        }

        // onExit runs only when the target node exists. An unknown target falls through to
        // ending the talk, as a choice with no next node does.
        if (dialogueStillOpen && hasNextNode) {
            DialogueNode nextNode = currentTree.getNode(choice.getNextNodeId());
            if (nextNode != null) {
                if (currentNode != null) {
                    currentNode.executeOnExit(player, currentVillagerId);
                }
                enterNode(nextNode);
                return;
            }
        }

        if (dialogueStillOpen) endDialogue();
    }

    /**
     * Rebuilds the screen for the current node without running its enter actions again. With no
     * player, the choices come unfiltered from getChoices. The finally block clears restoring even
     * if building or showing the screen throws.
     */
    public static void restoreDialogueScreen() {
        if (restoring) return;
        if (currentTree == null || currentNode == null || currentVillagerId == null) return;
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        DialogueNode node = currentNode;
        String speakerName = resolveSpeakerName(node.getSpeaker(), currentProfession);
        List<DialogueChoice> visibleChoices = player != null
                ? node.getVisibleChoices(player, currentVillagerId, currentProfession)
                : node.getChoices();
        List<DialogueChoice> resolvedChoices = visibleChoices.stream()
                .map(c -> new DialogueChoice(resolveText(c.getText()), c.getNextNodeId(), c.getConditions(), c.getActions()))
                .collect(Collectors.toList());
        restoring = true;
        try {
            mc.m_91152_(new DialogueScreen(speakerName, resolveText(node.getText()), resolvedChoices, currentProfession, currentVillagerId));
        } finally {
            restoring = false;
        }
    }

    public static void endDialogue() {
        // Skipped while enterNode is swapping screens, so the outgoing screen cannot end a talk
        // that is moving to a new node.
        if (transitioning) return;
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;

        if (currentNode != null && player != null && currentVillagerId != null) {
            currentNode.executeOnExit(player, currentVillagerId);
        }

        // The id is kept in a local because the fields are cleared before the server is told.
        String villagerId = currentVillagerId;
        // State is cleared before m_91152_(null), so any DialogueScreen.m_7861_ reached from that
        // call finds isActive false and does not call endDialogue again.
        currentTree = null;
        currentNode = null;
        currentVillagerId = null;
        currentVillagerUUID = null;
        currentProfession = null;

        if (villagerId != null) {
            try {
                // Only a numeric id reaches QuestNetwork.closeDialog; otherwise the server is not
                // told.
                int entityId = Integer.parseInt(villagerId);
                QuestNetwork.closeDialog(entityId);
            } catch (NumberFormatException ignored) {}
        }

        mc.m_91152_(null);
    }

    public static DialogueTree getCurrentTree() { return currentTree; }
    public static DialogueNode getCurrentNode() { return currentNode; }
    public static String getCurrentVillagerId() { return currentVillagerId; }
    public static String getCurrentProfession() { return currentProfession; }
    /**
     * True only while both a tree and a node are set. An end node with text keeps it true until
     * its screen closes.
     */
    public static boolean isActive() { return currentTree != null && currentNode != null; }
}
