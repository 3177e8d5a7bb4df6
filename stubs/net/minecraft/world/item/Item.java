// Stand-in for the host's API (Minecraft): an item kind; the registry holds one instance per id.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Item {
    private final ResourceLocation id;

    public Item(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    /** The display name: the id's path in words, "diamond_hoe" giving "Diamond Hoe". */
    public Component m_41466_() {
        StringBuilder sb = new StringBuilder();
        for (String part : id.m_135815_().split("_")) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return Component.m_237113_(sb.toString());
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
