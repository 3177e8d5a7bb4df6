/*
 * Holds one selectable dialogue option: its display text, the id of the node it leads to, and
 * lists of conditions and actions. The choice is visible only when every condition passes, and
 * choosing it runs every action in list order. save writes the text, the optional target and both
 * lists into a CompoundTag, passing each condition and action to its own save, and load reads the
 * same keys back.
 */
package com.example.mymod.dialogue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Player;

/**
 * A choice the player can make in a dialogue.
 */
public class DialogueChoice {
    private String text;
    private String nextNodeId;  // Where to go after this choice
    private final List<DialogueCondition> conditions;
    private final List<DialogueAction> actions;

    /**
     * Supplies fresh empty lists, so a choice built this way starts visible and does nothing when
     * chosen.
     */
    public DialogueChoice(String text, String nextNodeId) {
        this(text, nextNodeId, new ArrayList<>(), new ArrayList<>());
    }

    public DialogueChoice(String text, String nextNodeId, List<DialogueCondition> conditions, List<DialogueAction> actions) {
        this.text = text;
        this.nextNodeId = nextNodeId;
        // The caller's lists are stored as they are, not copied, so later changes through
        // DialogueBuilder.ChoiceBuilder or the getters show up here.
        this.conditions = conditions;
        this.actions = actions;
    }

    public String getText() { return text; }
    public String getNextNodeId() { return nextNodeId; }
    public List<DialogueCondition> getConditions() { return conditions; }
    public List<DialogueAction> getActions() { return actions; }

    public void setText(String text) { this.text = text; }
    public void setNextNodeId(String nextNodeId) { this.nextNodeId = nextNodeId; }

    /**
     * Check if this choice should be shown.
     */
    public boolean isVisible(Player player, String villagerId, String profession) {
        // Stops at the first failing condition, and an empty list means visible. A RANDOM
        // condition is tested again on each call, so the result can change between two calls with
        // the same arguments.
        for (DialogueCondition condition : conditions) {
            if (!condition.test(player, villagerId, profession)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Execute all actions for this choice.
     */
    public void executeActions(Player player, String villagerId) {
        // Conditions are not checked here, so running the actions does not depend on isVisible
        // having been called.
        for (DialogueAction action : actions) {
            action.execute(player, villagerId);
        }
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("text", text);
        // No next node is saved as no key, so load gives null back.
        if (nextNodeId != null) tag.m_128359_("nextNode", nextNodeId);
        
        ListTag condList = new ListTag();
        for (DialogueCondition c : conditions) {
            condList.add(c.save());
        }
        tag.m_128365_("conditions", condList);
        
        ListTag actList = new ListTag();
        for (DialogueAction a : actions) {
            actList.add(a.save());
        }
        tag.m_128365_("actions", actList);
        
        return tag;
    }

    public static DialogueChoice load(CompoundTag tag) {
        List<DialogueCondition> conds = new ArrayList<>();
        // Entries are read in index order, so conditions and actions are tested and run in the
        // same order after a save and load.
        for (int i = 0; i < tag.m_128437_("conditions", 10).size(); i++) {
            conds.add(DialogueCondition.load(tag.m_128437_("conditions", 10).m_128728_(i)));
        }
        
        List<DialogueAction> acts = new ArrayList<>();
        for (int i = 0; i < tag.m_128437_("actions", 10).size(); i++) {
            acts.add(DialogueAction.load(tag.m_128437_("actions", 10).m_128728_(i)));
        }
        
        return new DialogueChoice(
            tag.m_128461_("text"),
            tag.m_128441_("nextNode") ? tag.m_128461_("nextNode") : null,
            conds,
            acts
        );
    }
}
