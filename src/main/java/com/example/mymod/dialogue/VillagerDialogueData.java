package com.example.mymod.dialogue;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;

/**
 * A villager's own tree lives under KEY in its persistent data. getDialogue and hasCustomDialogue
 * test the key the same way, so they always agree.
 */
public class VillagerDialogueData {
    private static final String KEY = "WayoraCustomDialogue";

    public static DialogueTree getDialogue(Villager villager) {
        CompoundTag data = villager.getPersistentData();
        if (!data.m_128425_(KEY, 10)) return null;
        // Each call parses a new tree; changes persist only after setDialogue.
        return DialogueTree.load(data.m_128469_(KEY));
    }

    public static void setDialogue(Villager villager, DialogueTree tree) {
        CompoundTag data = villager.getPersistentData();
        // Passing null behaves like clearDialogue.
        if (tree == null) {
            data.m_128473_(KEY);
        } else {
            data.m_128365_(KEY, tree.save());
        }
    }

    public static boolean hasCustomDialogue(Villager villager) {
        return villager.getPersistentData().m_128425_(KEY, 10);
    }

    public static void clearDialogue(Villager villager) {
        villager.getPersistentData().m_128473_(KEY);
    }

    public static DialogueTree getOrCreateFromProfession(Villager villager) {
        DialogueTree existing = getDialogue(villager);
        if (existing != null) return existing;

        String profession = villager.m_7141_().m_35571_().toString().toLowerCase();
        DialogueTree professionTree = DialogueRegistry.get().getTreeForProfession(profession);
        if (professionTree == null) {
            professionTree = DialogueRegistry.get().getTree("default_dialogue");
        }
        if (professionTree == null) return null;

        // Round-tripped through save and load under an id of its own (the profession tree's id and
        // the villager's UUID), so the villager gets its own tree instead of the registry's; the
        // editor, the save packet and the talk all use that id. It is stored at once, so later
        // calls return it even if the registry changes.
        CompoundTag tag = professionTree.save();
        tag.m_128359_("id", professionTree.getId() + "_" + villager.m_20148_());
        DialogueTree copy = DialogueTree.load(tag);
        setDialogue(villager, copy);
        return copy;
    }
}
