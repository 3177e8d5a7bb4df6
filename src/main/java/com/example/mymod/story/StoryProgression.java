/*
 * Tracks, per player and story id, the chapter reached, a completed flag and the start time in a
 * concurrent in-memory map. startStory creates or resets a state, the advance methods move the
 * chapter while the story is not completed, and completeStory freezes it. saveAll and loadAll
 * write or replace every player at once under StoryProgression in a root tag. saveToPlayer and
 * loadFromPlayer handle one player's WayoraStories compound and merge on load. Client-side getters
 * read a separate map keyed by story id alone.
 */
package com.example.mymod.story;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;

public class StoryProgression {
    // player UUID -> { storyId -> StoryState }
    private static final Map<UUID, Map<String, StoryState>> PLAYER_STORIES = new ConcurrentHashMap<>();

    /**
     * Mutable; callers holding it from getState change the stored state directly.
     */
    public static class StoryState {
        public int currentChapter;
        public boolean completed;
        public long startedAt;

        public StoryState(int chapter, boolean completed, long startedAt) {
            this.currentChapter = chapter;
            this.completed = completed;
            this.startedAt = startedAt;
        }
    }

    public static StoryState getState(UUID playerId, String storyId) {
        Map<String, StoryState> stories = PLAYER_STORIES.get(playerId);
        if (stories == null) return null;
        return stories.get(storyId);
    }

    public static int getChapter(UUID playerId, String storyId) {
        StoryState state = getState(playerId, storyId);
        // -1 marks a story the player never started; started stories begin at chapter 0.
        return state != null ? state.currentChapter : -1;
    }

    public static boolean isComplete(UUID playerId, String storyId) {
        StoryState state = getState(playerId, storyId);
        return state != null && state.completed;
    }

    /**
     * True for completed stories too, since only the presence of a state is checked;
     * getActiveStoryIds, by contrast, leaves completed ones out.
     */
    public static boolean isActive(UUID playerId, String storyId) {
        return getState(playerId, storyId) != null;
    }

    public static Map<String, StoryState> getAllPlayerStories(UUID playerId) {
        // Unknown players get a new empty HashMap that is not stored, so writing into it has no
        // effect; known players get the live map.
        return PLAYER_STORIES.getOrDefault(playerId, new HashMap<>());
    }

    public static void startStory(UUID playerId, String storyId) {
        // Calling it again for a started or finished story replaces the state, resetting it to
        // chapter 0, not completed, with a new start time.
        PLAYER_STORIES.computeIfAbsent(playerId, k -> new ConcurrentHashMap<>());
        PLAYER_STORIES.get(playerId).put(storyId, new StoryState(0, false, System.currentTimeMillis()));
    }

    public static void advanceStory(UUID playerId, String storyId) {
        StoryState state = getState(playerId, storyId);
        // Nothing checks the story's chapter count; once completed, the chapter no longer moves.
        // Unknown stories are ignored.
        if (state != null && !state.completed) {
            state.currentChapter++;
        }
    }

    public static void advanceStory(UUID playerId, String storyId, int toChapter) {
        StoryState state = getState(playerId, storyId);
        if (state != null && !state.completed) {
            // Any value given is set, including negatives or values past the last chapter.
            state.currentChapter = toChapter;
        }
    }

    public static void completeStory(UUID playerId, String storyId) {
        StoryState state = getState(playerId, storyId);
        // The chapter number is left where it was when the story is marked done.
        if (state != null) {
            state.completed = true;
        }
    }

    public static boolean removeStory(UUID playerId, String storyId) {
        Map<String, StoryState> stories = PLAYER_STORIES.get(playerId);
        if (stories != null) {
            // True only if a state for that story existed and was removed.
            return stories.remove(storyId) != null;
        }
        return false;
    }

    public static List<String> getActiveStoryIds(UUID playerId) {
        Map<String, StoryState> stories = PLAYER_STORIES.get(playerId);
        // Both id lists are fresh copies built on each call; a player with no map gets an
        // immutable empty list.
        if (stories == null) return Collections.emptyList();
        List<String> active = new ArrayList<>();
        for (var entry : stories.entrySet()) {
            if (!entry.getValue().completed) {
                active.add(entry.getKey());
            }
        }
        return active;
    }

    public static List<String> getCompletedStoryIds(UUID playerId) {
        Map<String, StoryState> stories = PLAYER_STORIES.get(playerId);
        if (stories == null) return Collections.emptyList();
        List<String> completed = new ArrayList<>();
        for (var entry : stories.entrySet()) {
            if (entry.getValue().completed) {
                completed.add(entry.getKey());
            }
        }
        return completed;
    }

    // --- Serialization ---

    public static void saveAll(CompoundTag root) {
        ListTag playerList = new ListTag();
        // Layout: a list of player compounds, each with the UUID string and a Stories list holding
        // id, chapter, completion flag and start time.
        for (var playerEntry : PLAYER_STORIES.entrySet()) {
            CompoundTag playerTag = new CompoundTag();
            playerTag.m_128359_("PlayerId", playerEntry.getKey().toString());
            ListTag storyList = new ListTag();
            for (var storyEntry : playerEntry.getValue().entrySet()) {
                CompoundTag storyTag = new CompoundTag();
                storyTag.m_128359_("StoryId", storyEntry.getKey());
                storyTag.m_128405_("Chapter", storyEntry.getValue().currentChapter);
                storyTag.m_128379_("Completed", storyEntry.getValue().completed);
                storyTag.m_128356_("StartedAt", storyEntry.getValue().startedAt);
                storyList.add(storyTag);
            }
            playerTag.m_128365_("Stories", storyList);
            playerList.add(playerTag);
        }
        root.m_128365_("StoryProgression", playerList);
    }

    public static void loadAll(CompoundTag root) {
        // Everything in memory is dropped first, so players absent from the root tag lose their
        // state, including states loaded through loadFromPlayer.
        PLAYER_STORIES.clear();
        ListTag playerList = root.m_128437_("StoryProgression", 10);
        for (int i = 0; i < playerList.size(); i++) {
            CompoundTag playerTag = playerList.m_128728_(i);
            // UUID.fromString throws IllegalArgumentException for a malformed id, which stops the
            // entries after it from loading.
            UUID playerId = UUID.fromString(playerTag.m_128461_("PlayerId"));
            Map<String, StoryState> stories = new ConcurrentHashMap<>();
            ListTag storyList = playerTag.m_128437_("Stories", 10);
            for (int j = 0; j < storyList.size(); j++) {
                CompoundTag storyTag = storyList.m_128728_(j);
                stories.put(storyTag.m_128461_("StoryId"), new StoryState(
                        storyTag.m_128451_("Chapter"),
                        storyTag.m_128471_("Completed"),
                        storyTag.m_128454_("StartedAt")
                ));
            }
            PLAYER_STORIES.put(playerId, stories);
        }
    }

    public static void saveToPlayer(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // A new compound is built each time, so the whole WayoraStories entry is replaced; a
        // player with no states gets an empty compound.
        CompoundTag storyData = new CompoundTag();
        Map<String, StoryState> stories = PLAYER_STORIES.get(player.m_20148_());
        if (stories != null) {
            for (var entry : stories.entrySet()) {
                CompoundTag storyTag = new CompoundTag();
                storyTag.m_128405_("Chapter", entry.getValue().currentChapter);
                storyTag.m_128379_("Completed", entry.getValue().completed);
                storyTag.m_128356_("StartedAt", entry.getValue().startedAt);
                // Here the story id is the key of each entry rather than a field, unlike saveAll.
                storyData.m_128365_(entry.getKey(), storyTag);
            }
        }
        data.m_128365_("WayoraStories", storyData);
    }

    public static void loadFromPlayer(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128425_("WayoraStories", 10)) return; // 10 = CompoundTag

        CompoundTag storyData = data.m_128469_("WayoraStories");
        // Merges into the player's existing map: saved stories overwrite states with the same id,
        // and stories held only in memory remain.
        Map<String, StoryState> stories = PLAYER_STORIES.computeIfAbsent(player.m_20148_(), k -> new ConcurrentHashMap<>());
        for (String key : storyData.m_128431_()) {
            CompoundTag storyTag = storyData.m_128469_(key);
            stories.put(key, new StoryState(
                    storyTag.m_128451_("Chapter"),
                    storyTag.m_128471_("Completed"),
                    storyTag.m_128454_("StartedAt")
            ));
        }
    }

    // === Клиентские методы ===

    /** Клиентский кэш: storyId -> StoryState */
    public static final Map<String, StoryState> CLIENT_STORIES = new ConcurrentHashMap<>();

    /**
     * Client getters mirror the server ones over CLIENT_STORIES, with the same -1 and containsKey
     * rules, but take no player id.
     */
    public static StoryState getClientState(String storyId) {
        return CLIENT_STORIES.get(storyId);
    }

    public static int getClientChapter(String storyId) {
        StoryState state = CLIENT_STORIES.get(storyId);
        return state != null ? state.currentChapter : -1;
    }

    public static boolean isClientComplete(String storyId) {
        StoryState state = CLIENT_STORIES.get(storyId);
        return state != null && state.completed;
    }

    public static boolean isClientActive(String storyId) {
        return CLIENT_STORIES.containsKey(storyId);
    }

    public static Map<String, StoryState> getAllClientStories() {
        // Returns the map itself, not a copy, so callers can fill or clear the client cache
        // through it.
        return CLIENT_STORIES;
    }
}
