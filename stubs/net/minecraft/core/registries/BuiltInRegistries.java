// Stand-in for the host's API (Minecraft): the built-in registries of items, entity types and professions.
package net.minecraft.core.registries;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraftforge.fml.ModList;

public class BuiltInRegistries {
    /**
     * Unlike Minecraft, whose bootstrap registers every item, this fills on first look-up from the
     * ids in items.txt beside Item, keeping only those in the minecraft namespace or a loaded
     * mod's.
     */
    public static final Registry<Item> f_257033_ = new Registry<>(reg -> {
        for (ResourceLocation id : loadedIds(Item.class, "items.txt")) reg.register(id, new Item(id));
    });
    public static final Registry<EntityType<?>> f_256780_ = new Registry<>(reg -> {
        for (ResourceLocation id : loadedIds(EntityType.class, "entity_types.txt")) reg.register(id, new EntityType<>(id));
    });
    public static final Registry<VillagerProfession> f_256735_ = new Registry<>(reg -> {
        for (VillagerProfession p : VillagerProfession.all()) reg.register(p.getId(), p);
    });

    /**
     * The ids listed in the data file beside owner (one id a line, '#' starts a comment) whose
     * namespace is minecraft or a loaded mod.
     */
    public static List<ResourceLocation> loadedIds(Class<?> owner, String file) {
        List<ResourceLocation> ids = new ArrayList<>();
        try (InputStream in = owner.getResourceAsStream(file)) {
            if (in == null) throw new IllegalStateException("missing data file " + file + " beside " + owner.getName());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                int hash = line.indexOf('#');
                if (hash >= 0) line = line.substring(0, hash);
                line = line.strip();
                if (line.isEmpty()) continue;
                ResourceLocation id = new ResourceLocation(line);
                String ns = id.m_135827_();
                if (ns.equals("minecraft") || ModList.get().isLoaded(ns)) ids.add(id);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return ids;
    }
}
