/*
 * Holds a dialogue graph as nodes keyed by their ids, plus the id of the node where a talk begins,
 * and converts it to and from a CompoundTag. save writes the id, profession, start id and a list
 * of each node's own save output in map order. load rebuilds the nodes from that list and passes
 * them, with the stored strings, to the full constructor.
 */
package com.example.mymod.dialogue;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class DialogueTree {
    private final String id;
    private final String profession;
    /**
     * The map is used as given, not copied. The short constructor and load both pass a
     * LinkedHashMap, which keeps insertion order for save.
     */
    private final Map<String, DialogueNode> nodes;
    private String startNodeId;

    public DialogueTree(String id, String profession) {
        this(id, profession, new LinkedHashMap<>(), "start");
    }

    public DialogueTree(String id, String profession, Map<String, DialogueNode> nodes, String startNodeId) {
        this.id = id;
        this.profession = profession;
        this.nodes = nodes;
        this.startNodeId = startNodeId;
    }

    public String getId() { return id; }
    public String getProfession() { return profession; }

    public String getStartNodeId() { return startNodeId; }
    public void setStartNodeId(String startNodeId) { this.startNodeId = startNodeId; }

    public DialogueNode getNode(String nodeId) { return nodes.get(nodeId); }

    /**
     * A node whose id is already present replaces the old one.
     */
    public void addNode(DialogueNode node) { nodes.put(node.getId(), node); }

    public void removeNode(String nodeId) { nodes.remove(nodeId); }

    /**
     * Returns the live map, so changes made through it affect the tree.
     */
    public Map<String, DialogueNode> getNodes() { return nodes; }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", this.id);
        tag.m_128359_("profession", this.profession);
        tag.m_128359_("startNode", this.startNodeId);
        ListTag nodeList = new ListTag();
        for (DialogueNode n : this.nodes.values()) {
            nodeList.add(n.save());
        }
        tag.m_128365_("nodes", nodeList);
        return tag;
    }

    public static DialogueTree load(CompoundTag tag) {
        Map<String, DialogueNode> nodes = new LinkedHashMap<>();
        for (int i = 0; i < tag.m_128437_("nodes", 10).size(); i++) {
            // If nodes share an id, only the last one read is kept.
            DialogueNode node = DialogueNode.load(tag.m_128437_("nodes", 10).m_128728_(i));
            nodes.put(node.getId(), node);
        }
        return new DialogueTree(
            tag.m_128461_("id"),
            tag.m_128461_("profession"),
            nodes,
            tag.m_128461_("startNode")
        );
    }
}
