package com.example.mymod.dialogue;

import com.example.mymod.quest.PlayerQuestData;
import com.example.mymod.story.StoryProgression;
import com.example.mymod.village.VillagerTrust;

import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

/**
 * Condition for showing a dialogue option.
 */
public class DialogueCondition {
    private ConditionType type;
    private String param;
    private double value;
    private double value2;

    public enum ConditionType {
        TRUST_LEVEL,      // Minimum trust level
        TRUST_MAX,        // Maximum trust level
        HAS_QUEST,        // Player has active quest (optionally a specific one)
        QUEST_COMPLETE,   // Player completed a quest (optionally a specific one)
        PROFESSION,       // Villager must be specific profession
        DAY_TIME,         // 0 = day, 1 = night
        RANDOM,           // Random chance (value = probability 0-1)
        STORY_STAGE,      // Story arc must be at least at stage X (param=arc_id, value=stage)
        STORY_COMPLETE    // Story arc completed (param=arc_id)
    }

    public DialogueCondition(ConditionType type, String param, double value) {
        this(type, param, value, 0);
    }

    public DialogueCondition(ConditionType type, String param, double value, double value2) {
        this.type = type;
        this.param = param;
        this.value = value;
        this.value2 = value2;
    }

    public ConditionType getType() { return type; }
    public String getParam() { return param; }
    public double getValue() { return value; }
    public double getValue2() { return value2; }

    public void setParam(String param) { this.param = param; }
    public void setValue(double value) { this.value = value; }

    /**
     * Test if this condition is met.
     */
    public boolean test(Player player, String villagerId, String profession) {
        switch (type) {
            case TRUST_LEVEL:
                String vk = player.m_9236_().m_46472_().m_135782_().toString();
                UUID villager = villagerUUID(player, villagerId);
                Integer clientTrust = VillagerTrust.getClientTrust(vk);
                // Trust is kept per villager: the one tested for wins. The cached client value for
                // the key is only read when that villager is not in the player's level.
                int trust = villager != null ? VillagerTrust.getTrust(vk, villager) : clientTrust != null ? clientTrust : 0;
                // Trust is grouped by hundreds and capped at 10, so 350 gives level 3 and 2500
                // gives 10. Integer division truncates toward zero, so -150 gives -1, and there is
                // no lower cap.
                int level = Math.min(10, trust / VillagerTrust.TRUST_PER_LEVEL);
                // The threshold is truncated to int, so 2.9 requires level 2.
                return level >= (int) value;

            case TRUST_MAX:
                String vk2 = player.m_9236_().m_46472_().m_135782_().toString();
                UUID villager2 = villagerUUID(player, villagerId);
                Integer clientTrust2 = VillagerTrust.getClientTrust(vk2);
                int trust2 = villager2 != null ? VillagerTrust.getTrust(vk2, villager2) : clientTrust2 != null ? clientTrust2 : 0;
                int level2 = Math.min(10, trust2 / VillagerTrust.TRUST_PER_LEVEL);
                // This is an inclusive upper bound on the same level scale.
                return level2 <= (int) value;

            case HAS_QUEST:
                String activeId = PlayerQuestData.getClientActiveQuestId();
                if (activeId == null) return false;
                // A null or empty param means any active quest counts.
                if (param != null && !param.isEmpty()) {
                    return activeId.equals(param);
                }
                return true;

            case QUEST_COMPLETE:
                Set<String> completed = PlayerQuestData.getClientCompletedQuestIds();
                if (param != null && !param.isEmpty()) {
                    return completed.contains(param);
                }
                // Without a specific quest id, at least one completed quest is required.
                return !completed.isEmpty();

            case PROFESSION:
                return profession != null && param != null && profession.equalsIgnoreCase(param);

            case DAY_TIME:
                // The time is reduced to a 24000-tick day, so 30000 becomes 6000, which is day. A
                // negative time keeps its sign under % and so counts as day.
                long dayTime = player.m_9236_().m_46468_() % 24000L;
                if (value == 0) {
                    return dayTime < 12000L;  // Day
                } else {
                    return dayTime >= 12000L;  // Night
                }

            case RANDOM:
                // This is rolled afresh on every test. A value of 0 or below never passes, and 1
                // or above always does.
                return Math.random() < value;

            case STORY_STAGE:
                // param is the arc ID, value is the minimum stage
                String storyId = param;
                if (storyId == null || storyId.isEmpty()) return false;
                int requiredStage = (int) value;
                int currentStage = StoryProgression.getClientChapter(storyId);
                return currentStage >= requiredStage;

            case STORY_COMPLETE:
                // param is the arc ID
                String completeStoryId = param;
                if (completeStoryId == null || completeStoryId.isEmpty()) return false;
                return StoryProgression.isClientComplete(completeStoryId);

            // Any type without a case passes.
            default:
                return true;
        }
    }

    /**
     * The UUID of the villager whose entity id villagerId names in the player's level, the key its
     * trust is kept under; null for a non-numeric id or another entity.
     */
    static UUID villagerUUID(Player player, String villagerId) {
        try {
            Entity entity = player.m_9236_().m_6815_(Integer.parseInt(villagerId));
            return entity instanceof Villager villager ? villager.m_20148_() : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("type", type.name());
        // A null param is saved as an empty string, which every case treats the same as null.
        tag.m_128359_("param", param != null ? param : "");
        tag.m_128347_("value", value);
        tag.m_128347_("value2", value2);
        return tag;
    }

    public static DialogueCondition load(CompoundTag tag) {
        // valueOf throws IllegalArgumentException on an unknown name, so renaming a ConditionType
        // constant breaks saved data.
        return new DialogueCondition(
            ConditionType.valueOf(tag.m_128461_("type")),
            tag.m_128461_("param"),
            tag.m_128459_("value"),
            tag.m_128459_("value2")
        );
    }
}
