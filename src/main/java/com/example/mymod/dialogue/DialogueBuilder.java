package com.example.mymod.dialogue;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder for creating dialogue trees.
 */
public class DialogueBuilder {
    private final DialogueTree tree;
    /**
     * The node being built stays pending here. It only enters the tree when the next node starts
     * or build() runs, so choices always attach to the most recently started node.
     */
    private DialogueNode currentNode;
    
    private DialogueBuilder(String id, String profession) {
        tree = new DialogueTree(id, profession);
    }
    
    /**
     * Create a new dialogue builder.
     */
    public static DialogueBuilder create(String id, String profession) {
        return new DialogueBuilder(id, profession);
    }
    
    /**
     * Add the start node (entry point).
     */
    public DialogueBuilder start(String speaker, String text) {
        // The previous node has to be flushed first. Assigning currentNode without this would drop
        // that node silently.
        finishCurrentNode();
        // The entry node always gets the fixed id "start".
        currentNode = new DialogueNode("start", speaker, text);
        return this;
    }
    
    /**
     * Add a node with an ID and speaker.
     */
    public DialogueBuilder node(String id, String speaker, String text) {
        finishCurrentNode();
        currentNode = new DialogueNode(id, speaker, text);
        return this;
    }
    
    /**
     * Add an end node that shows end text.
     */
    public DialogueBuilder nodeEnd(String id, String speaker, String text, String endText) {
        finishCurrentNode();
        currentNode = new DialogueNode(id, speaker, text);
        currentNode.setEndText(endText);
        return this;
    }
    
    /**
     * Add a node with an action executed on enter.
     */
    public DialogueBuilder nodeWithOnEnter(String id, String speaker, String text, 
            DialogueAction.ActionType onEnterType, String onEnterParam, double onEnterValue) {
        finishCurrentNode();
        currentNode = new DialogueNode(id, speaker, text);
        // Only one on-enter action can be set this way. The node owns the list, so the action is
        // added to it directly.
        currentNode.getOnEnter().add(new DialogueAction(onEnterType, onEnterParam, onEnterValue));
        return this;
    }
    
    /**
     * Add an end node with an action executed on enter.
     */
    public DialogueBuilder nodeEndWithOnEnter(String id, String speaker, String text, String endText,
            DialogueAction.ActionType onEnterType, String onEnterParam, double onEnterValue) {
        finishCurrentNode();
        currentNode = new DialogueNode(id, speaker, text);
        currentNode.setEndText(endText);
        currentNode.getOnEnter().add(new DialogueAction(onEnterType, onEnterParam, onEnterValue));
        return this;
    }
    
    /**
     * Add a choice to the current node.
     */
    public ChoiceBuilder choice(String text) {
        // The choice is not attached yet. It joins whichever node is current when done() is
        // called, and is lost if done() is never called.
        return new ChoiceBuilder(this, text);
    }
    
    /**
     * Internal: Add a completed choice to current node.
     */
    void addChoice(DialogueChoice choice) {
        // With no current node, either before the first node or after build(), the choice is
        // silently discarded.
        if (currentNode != null) {
            currentNode.getChoices().add(choice);
        }
    }
    
    /**
     * Build the dialogue tree.
     */
    public DialogueTree build() {
        // Flushes the last pending node. Every call returns the same tree instance, so nodes
        // started after build() land in a tree that was already handed out.
        finishCurrentNode();
        return tree;
    }
    
    private void finishCurrentNode() {
        if (currentNode != null) {
            tree.addNode(currentNode);
            currentNode = null;
        }
    }
    
    /**
     * Builder for choices.
     */
    public static class ChoiceBuilder {
        private final DialogueBuilder parent;
        private final String text;
        private String nextNodeId;
        private final List<DialogueCondition> conditions = new ArrayList<>();
        private final List<DialogueAction> actions = new ArrayList<>();
        
        ChoiceBuilder(DialogueBuilder parent, String text) {
            this.parent = parent;
            this.text = text;
        }
        
        /**
         * Go to a specific node.
         */
        public ChoiceBuilder goTo(String nodeId) {
            this.nextNodeId = nodeId;
            return this;
        }
        
        /**
         * End the conversation (go to farewell node).
         */
        public ChoiceBuilder end() {
            // Targets the node id "farewell". Whichever of goTo and end is called last wins, and
            // if neither is called the next node id stays null.
            this.nextNodeId = "farewell";
            return this;
        }
        
        // === Actions ===
        
        /**
         * Open the trade GUI.
         */
        public ChoiceBuilder openTrade() {
            actions.add(new DialogueAction(DialogueAction.ActionType.OPEN_TRADE, "", 0));
            return this;
        }
        
        /**
         * Open the quest GUI.
         */
        public ChoiceBuilder openQuest() {
            actions.add(new DialogueAction(DialogueAction.ActionType.OPEN_QUEST, "", 0));
            return this;
        }
        
        /**
         * Open villager info GUI.
         */
        public ChoiceBuilder villagerInfo() {
            actions.add(new DialogueAction(DialogueAction.ActionType.VILLAGER_INFO, "", 0));
            return this;
        }
        
        /**
         * Add trust level.
         */
        public ChoiceBuilder trust(int amount) {
            // The int amount is stored as the action's double value, as are the counts in the two
            // methods below.
            actions.add(new DialogueAction(DialogueAction.ActionType.ADD_TRUST, "", amount));
            return this;
        }
        
        /**
         * Give emeralds to player.
         */
        public ChoiceBuilder giveEmeralds(int count) {
            actions.add(new DialogueAction(DialogueAction.ActionType.GIVE_EMERALDS, "", count));
            return this;
        }
        
        /**
         * Give XP to player.
         */
        public ChoiceBuilder giveXp(int amount) {
            actions.add(new DialogueAction(DialogueAction.ActionType.GIVE_XP, "", amount));
            return this;
        }
        
        /**
         * Add custom action.
         */
        public ChoiceBuilder action(DialogueAction.ActionType type, String param, double value) {
            actions.add(new DialogueAction(type, param, value));
            return this;
        }
        
        // === Conditions ===
        
        /**
         * Only show if player has minimum trust level.
         */
        public ChoiceBuilder requiresTrust(int level) {
            conditions.add(new DialogueCondition(DialogueCondition.ConditionType.TRUST_LEVEL, "", level));
            return this;
        }
        
        /**
         * Only show if player has an active quest.
         */
        public ChoiceBuilder requiresQuest() {
            conditions.add(new DialogueCondition(DialogueCondition.ConditionType.HAS_QUEST, "", 0));
            return this;
        }
        
        /**
         * Only show if player has completed a quest.
         */
        public ChoiceBuilder requiresQuestComplete() {
            conditions.add(new DialogueCondition(DialogueCondition.ConditionType.QUEST_COMPLETE, "", 0));
            return this;
        }
        
        /**
         * Only show if villager has this profession.
         */
        public ChoiceBuilder requiresProfession(String profession) {
            conditions.add(new DialogueCondition(DialogueCondition.ConditionType.PROFESSION, profession, 0));
            return this;
        }
        
        /**
         * Only show during day.
         */
        public ChoiceBuilder dayOnly() {
            conditions.add(new DialogueCondition(DialogueCondition.ConditionType.DAY_TIME, "", 0));
            return this;
        }
        
        /**
         * Only show during night.
         */
        public ChoiceBuilder nightOnly() {
            // DAY_TIME treats value 0 as day and any other value as night, and dayOnly and
            // nightOnly rely on that.
            conditions.add(new DialogueCondition(DialogueCondition.ConditionType.DAY_TIME, "", 1));
            return this;
        }
        
        /**
         * Complete this choice and return to the builder.
         */
        public DialogueBuilder done() {
            // The condition and action lists are handed over without copying. Calling done() twice
            // adds two choices that share the same lists.
            parent.addChoice(new DialogueChoice(text, nextNodeId, conditions, actions));
            return parent;
        }
    }
}
