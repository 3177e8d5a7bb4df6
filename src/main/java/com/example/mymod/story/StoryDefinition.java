/*
 * Describes one story as an id, texts, an author and an ordered list of chapters, each naming a
 * quest tree id, a screen title and description and a villager id. Chapters are edited in place by
 * index, with out-of-range indexes ignored or answered with null. The whole definition round-trips
 * through save and load as a compound holding a chapters list.
 */
package com.example.mymod.story;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** Серверное определение сюжета — линейная цепочка квестовых деревьев */
public class StoryDefinition {
    private String id;
    private String title;
    private String description;
    private final List<ChapterEntry> chapters;
    private String author;

    /** Запись одной главы: ссылка на дерево квестов + метаданные для экрана */
    public static class ChapterEntry {
        public String treeId;
        public String title;
        public String description;
        /** ID NPC-актёра для этой главы */
        public int villagerId;

        public ChapterEntry(String treeId, String title, String description, int villagerId) {
            this.treeId = treeId;
            this.title = title;
            this.description = description;
            this.villagerId = villagerId;
        }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("treeId", treeId);
            tag.m_128359_("title", title);
            tag.m_128359_("description", description);
            tag.m_128405_("villagerId", villagerId);
            return tag;
        }

        /**
         * Reads back the four keys written by save above.
         */
        public static ChapterEntry load(CompoundTag tag) {
            return new ChapterEntry(
                    tag.m_128461_("treeId"),
                    tag.m_128461_("title"),
                    tag.m_128461_("description"),
                    tag.m_128451_("villagerId")
            );
        }
    }

    public StoryDefinition(String id, String title, String description) {
        // Starts with an empty, growable chapter list and an empty author.
        this(id, title, description, new ArrayList<>(), "");
    }

    public StoryDefinition(String id, String title, String description,
                           List<ChapterEntry> chapters, String author) {
        this.id = id;
        this.title = title;
        this.description = description;
        // The given list is kept as is, not copied, so the caller and getChapters share it; null
        // becomes a fresh empty list, so chapter methods never meet null.
        this.chapters = chapters != null ? chapters : new ArrayList<>();
        this.author = author;
    }

    // ── Геттеры/сеттеры ──

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    /**
     * Returns the live list; changes made through it act on the definition itself.
     */
    public List<ChapterEntry> getChapters() { return chapters; }
    public String getAuthor() { return author; }
    public void setId(String id) { this.id = id; }
    public void setTitle(String title) { this.title = title; }
    public void setDescription(String description) { this.description = description; }
    public void setAuthor(String author) { this.author = author; }

    public int getChapterCount() { return chapters.size(); }

    /** Получить запись главы по индексу, null если не существует */
    public ChapterEntry getChapter(int index) {
        if (index < 0 || index >= chapters.size()) return null;
        return chapters.get(index);
    }

    /** Получить ID дерева главы */
    public String getChapterTreeId(int index) {
        ChapterEntry entry = getChapter(index);
        return entry != null ? entry.treeId : null;
    }

    public void addChapter(String treeId, String title, String description, int villagerId) {
        chapters.add(new ChapterEntry(treeId, title, description, villagerId));
    }

    public void removeChapter(int index) {
        // Invalid indexes are ignored silently rather than thrown.
        if (index >= 0 && index < chapters.size()) {
            chapters.remove(index);
        }
    }

    public void moveChapter(int from, int to) {
        // Both indexes must be valid for the list before the move, otherwise nothing changes.
        // Removal happens first, so to indexes the shortened list: from 0 to 2 on A,B,C,D removes
        // A to leave B,C,D, then inserts it at 2, giving B,C,A,D.
        if (from < 0 || from >= chapters.size() || to < 0 || to >= chapters.size()) return;
        if (from == to) return;
        ChapterEntry entry = chapters.remove(from);
        chapters.add(to, entry);
    }

    // ── Сохранение/загрузка ──

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", id);
        tag.m_128359_("title", title);
        tag.m_128359_("description", description);
        tag.m_128359_("author", author);
        ListTag chapterList = new ListTag();
        // Chapters are written in list order and load reads them back in that order, so reordering
        // by moveChapter survives a round trip.
        for (ChapterEntry entry : chapters) {
            chapterList.add(entry.save());
        }
        tag.m_128365_("chapters", chapterList);
        return tag;
    }

    public static StoryDefinition load(CompoundTag tag) {
        List<ChapterEntry> chapters = new ArrayList<>();
        // Type 10 asks for a list of compound entries, one per chapter.
        ListTag chapterList = tag.m_128437_("chapters", 10);
        for (int i = 0; i < chapterList.size(); i++) {
            chapters.add(ChapterEntry.load(chapterList.m_128728_(i)));
        }
        // The author is read only when its key is present; otherwise it is set to an empty string.
        return new StoryDefinition(
                tag.m_128461_("id"),
                tag.m_128461_("title"),
                tag.m_128461_("description"),
                chapters,
                tag.m_128441_("author") ? tag.m_128461_("author") : ""
        );
    }
}
