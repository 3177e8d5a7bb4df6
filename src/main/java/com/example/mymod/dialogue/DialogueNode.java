/*
 * Models one screen of conversation: an id, a speaker, text, the choices offered, conditions for
 * entering the node, actions run on entry and on exit, and optional end text that marks it as
 * terminal. getVisibleChoices keeps the choices whose own conditions pass, and meetsConditions
 * checks the node's conditions. executeOnEnter and executeOnExit run their action lists in order.
 * save writes the whole node, including nested choices, into a CompoundTag, and load rebuilds it
 * from the same keys. DialogueBuilder creates nodes with the three-argument constructor and then
 * fills them through the live lists the getters return.
 */
package com.example.mymod.dialogue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Player;

/**
 * A single node in a dialogue tree.
 * Represents one "screen" of dialogue with text and choices.
 */
public class DialogueNode {
    /**
     * The id is fixed once the node is built. DialogueBuilder.start gives the entry node the id
     * "start".
     */
    private final String id;
    private String speaker;
    private String text;
    /**
     * The getters return these lists themselves, so adding to getChoices() or getOnEnter() changes
     * this node. The entry conditions have no getter, so within this class they come only through
     * the full constructor, as load uses it.
     */
    private final List<DialogueChoice> choices;
    private final List<DialogueCondition> conditions;  // When this node is accessible
    private final List<DialogueAction> onEnter;  // Actions when entering this node
    private final List<DialogueAction> onExit;   // Actions when leaving this node
    
    /**
     * isEnd depends only on whether this is non-null. The text itself is not checked.
     */
    private String endText;  // If set, this is a terminal node showing this text

    public DialogueNode(String id, String speaker, String text) {
        this(id, speaker, text, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), null);
    }

    public DialogueNode(String id, String speaker, String text, 
                        List<DialogueChoice> choices, 
                        List<DialogueCondition> conditions,
                        List<DialogueAction> onEnter,
                        List<DialogueAction> onExit,
                        String endText) {
        this.id = id;
        this.speaker = speaker;
        this.text = text;
        // A null list becomes an empty one, so the loops below and save never have to handle null.
        this.choices = choices != null ? choices : new ArrayList<>();
        this.conditions = conditions != null ? conditions : new ArrayList<>();
        this.onEnter = onEnter != null ? onEnter : new ArrayList<>();
        this.onExit = onExit != null ? onExit : new ArrayList<>();
        this.endText = endText;
    }

    public String getId() { return id; }
    public String getSpeaker() { return speaker; }
    public String getText() { return text; }
    public String getEndText() { return endText; }
    public boolean isEnd() { return endText != null; }
    public List<DialogueChoice> getChoices() { return choices; }
    public List<DialogueAction> getOnEnter() { return onEnter; }
    public List<DialogueAction> getOnExit() { return onExit; }

    public void setSpeaker(String speaker) { this.speaker = speaker; }
    public void setText(String text) { this.text = text; }
    public void setEndText(String endText) { this.endText = endText; }

    /**
     * Get all visible choices based on conditions.
     */
    public List<DialogueChoice> getVisibleChoices(Player player, String villagerId, String profession) {
        // Builds a new list in the original order, so filtering leaves choices untouched. Because
        // RANDOM conditions are tested on each call, two calls can return different subsets.
        return choices.stream()
            .filter(c -> c.isVisible(player, villagerId, profession))
            .collect(Collectors.toList());
    }

    /**
     * Check if this node can be entered.
     */
    public boolean meetsConditions(Player player, String villagerId, String profession) {
        // A node with no conditions can always be entered. Otherwise the first failing condition
        // returns false.
        for (DialogueCondition c : conditions) {
            if (!c.test(player, villagerId, profession)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Execute onEnter actions.
     */
    public void executeOnEnter(Player player, String villagerId) {
        // Actions run in list order. A node built with nodeWithOnEnter runs its single action
        // here.
        for (DialogueAction action : onEnter) {
            action.execute(player, villagerId);
        }
    }

    /**
     * Execute onExit actions.
     */
    public void executeOnExit(Player player, String villagerId) {
        // Runs in list order, like executeOnEnter. Nothing in this class calls it, so the caller
        // decides when a node is left.
        for (DialogueAction action : onExit) {
            action.execute(player, villagerId);
        }
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // The id, speaker and text are always written. endText is written only when set, so load
        // can turn a missing key back into null and isEnd survives the round trip.
        tag.m_128359_("id", id);
        tag.m_128359_("speaker", speaker);
        tag.m_128359_("text", text);
        if (endText != null) {
            tag.m_128359_("endText", endText);
        }
        
        // Each of the four lists is written even when empty, so load finds every key.
        ListTag choiceList = new ListTag();
        for (DialogueChoice c : choices) {
            choiceList.add(c.save());
        }
        tag.m_128365_("choices", choiceList);
        
        ListTag condList = new ListTag();
        for (DialogueCondition c : conditions) {
            condList.add(c.save());
        }
        tag.m_128365_("conditions", condList);
        
        ListTag enterList = new ListTag();
        for (DialogueAction a : onEnter) {
            enterList.add(a.save());
        }
        tag.m_128365_("onEnter", enterList);
        
        ListTag exitList = new ListTag();
        for (DialogueAction a : onExit) {
            exitList.add(a.save());
        }
        tag.m_128365_("onExit", exitList);
        
        return tag;
    }

    public static DialogueNode load(CompoundTag tag) {
        List<DialogueChoice> choices = new ArrayList<>();
        // Each nested choice is rebuilt by DialogueChoice.load, which also restores that choice's
        // conditions and actions, keeping the saved order.
        for (int i = 0; i < tag.m_128437_("choices", 10).size(); i++) {
            choices.add(DialogueChoice.load(tag.m_128437_("choices", 10).m_128728_(i)));
        }
        
        List<DialogueCondition> conds = new ArrayList<>();
        for (int i = 0; i < tag.m_128437_("conditions", 10).size(); i++) {
            conds.add(DialogueCondition.load(tag.m_128437_("conditions", 10).m_128728_(i)));
        }
        
        List<DialogueAction> onEnter = new ArrayList<>();
        for (int i = 0; i < tag.m_128437_("onEnter", 10).size(); i++) {
            onEnter.add(DialogueAction.load(tag.m_128437_("onEnter", 10).m_128728_(i)));
        }
        
        List<DialogueAction> onExit = new ArrayList<>();
        for (int i = 0; i < tag.m_128437_("onExit", 10).size(); i++) {
            onExit.add(DialogueAction.load(tag.m_128437_("onExit", 10).m_128728_(i)));
        }
        
        // The endText key is present only when it was saved, so a terminal node stays terminal and
        // other nodes get null.
        return new DialogueNode(
            tag.m_128461_("id"),
            tag.m_128461_("speaker"),
            tag.m_128461_("text"),
            choices,
            conds,
            onEnter,
            onExit,
            tag.m_128441_("endText") ? tag.m_128461_("endText") : null
        );
    }
}
