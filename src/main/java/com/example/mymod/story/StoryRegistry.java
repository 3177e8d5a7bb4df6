/*
 * Holds the server's story definitions in one shared instance, keyed by id and kept in insertion
 * order. register adds or replaces by id, and save writes every definition in that order into a
 * stories list. load clears the registry and rebuilds it from such a list, while loadFromRoot does
 * nothing if the StoryRegistry entry is missing.
 */
package com.example.mymod.story;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** Реестр серверных сюжетов */
public class StoryRegistry {
    private static final StoryRegistry INSTANCE = new StoryRegistry();

    private final Map<String, StoryDefinition> stories = new LinkedHashMap<>();

    public static StoryRegistry get() { return INSTANCE; }

    private StoryRegistry() {}

    /** Зарегистрировать сюжет */
    public void register(StoryDefinition story) {
        // A story whose id is already present replaces the old one and keeps the old one's
        // position in the order.
        stories.put(story.getId(), story);
    }

    /** Получить сюжет по ID */
    public StoryDefinition get(String id) {
        return stories.get(id);
    }

    /** Удалить сюжет */
    public void remove(String id) {
        stories.remove(id);
    }

    /** Все сюжеты (неизменяемая коллекция) */
    public Collection<StoryDefinition> getAll() {
        // A read-only view, not a copy: later registrations show through it, and attempts to
        // modify it throw UnsupportedOperationException.
        return Collections.unmodifiableCollection(stories.values());
    }

    /** Есть ли сюжет с таким ID */
    public boolean has(String id) {
        return stories.containsKey(id);
    }

    /** Размер реестра */
    public int size() {
        return stories.size();
    }

    /** Очистить реестр */
    public void clear() {
        stories.clear();
    }

    // ── Сохранение/загрузка ──

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (StoryDefinition story : stories.values()) {
            list.add(story.save());
        }
        tag.m_128365_("stories", list);
        return tag;
    }

    public void saveToRoot(CompoundTag root) {
        root.m_128365_("StoryRegistry", save());
    }

    public void load(CompoundTag tag) {
        stories.clear();
        ListTag list = tag.m_128437_("stories", 10);
        for (int i = 0; i < list.size(); i++) {
            StoryDefinition story = StoryDefinition.load(list.m_128728_(i));
            // If the list holds two stories with one id, the later replaces the earlier but keeps
            // the first one's position.
            stories.put(story.getId(), story);
        }
    }

    public void loadFromRoot(CompoundTag root) {
        // Needs a compound (type 10) under StoryRegistry; otherwise the registry keeps its current
        // contents instead of being cleared.
        if (root.m_128425_("StoryRegistry", 10)) {
            load(root.m_128469_("StoryRegistry"));
        }
    }
}
