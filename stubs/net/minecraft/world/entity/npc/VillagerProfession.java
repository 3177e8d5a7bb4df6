// Stand-in for the host's API (Minecraft): a villager profession (registry values listed in professions.txt).
package net.minecraft.world.entity.npc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class VillagerProfession {
    private static final List<VillagerProfession> ALL = new ArrayList<>();
    static {
        for (ResourceLocation id : BuiltInRegistries.loadedIds(VillagerProfession.class, "professions.txt")) {
            ALL.add(new VillagerProfession(id));
        }
    }

    public static final VillagerProfession f_35595_ = vanilla("mason");
    /** The profession of a villager that has none. */
    public static final VillagerProfession NONE = vanilla("none");

    private final ResourceLocation id;

    private VillagerProfession(ResourceLocation id) {
        this.id = id;
    }

    /** Every profession of the data file that is loaded, in file order (the registry's contents). */
    public static List<VillagerProfession> all() {
        return Collections.unmodifiableList(ALL);
    }

    private static VillagerProfession vanilla(String path) {
        for (VillagerProfession p : ALL) {
            if (p.id.equals(new ResourceLocation("minecraft", path))) return p;
        }
        throw new IllegalStateException("minecraft:" + path + " is missing from professions.txt");
    }

    /** The registered profession with this id (a bare name means minecraft), or null. */
    public static VillagerProfession byName(String name) {
        try {
            return BuiltInRegistries.f_256735_.get(new ResourceLocation(name));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public ResourceLocation getId() {
        return id;
    }

    /** The profession's name, e.g. "farmer". */
    @Override
    public String toString() {
        return id.m_135815_();
    }
}
