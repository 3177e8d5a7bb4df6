/*
 * Defines an advancement criterion that fires when quest code reports a milestone. Advancement
 * JSON supplies a milestone string that becomes an Instance. trigger(player, milestone) then
 * completes each of that player's instances whose string equals the reported one.
 * MyMod.commonSetup registers one trigger object as QUEST_MILESTONE.
 */
package com.example.mymod.advancement;

import com.example.mymod.MyMod;
import com.google.gson.JsonObject;

import net.minecraft.advancements.critereon.AbstractCriterionTriggerInstance;
import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.DeserializationContext;
import net.minecraft.advancements.critereon.SerializationContext;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Кастомный триггер достижений: выполнение квеста.
 */
public class QuestCompletedTrigger extends SimpleCriterionTrigger<QuestCompletedTrigger.Instance> {

    /**
     * The trigger is registered under this ID in MyMod.commonSetup.
     */
    private static final ResourceLocation ID = new ResourceLocation(MyMod.MODID, "quest_milestone");

    @Override
    public ResourceLocation m_7295_() { return ID; }

    @Override
    protected Instance m_7214_(JsonObject json, ContextAwarePredicate predicate,
                                       DeserializationContext context) {
        // A criterion without a milestone key gets the empty string, so it only matches trigger
        // calls that pass "". For example, {"milestone":"first_quest"} matches only
        // trigger(player, "first_quest").
        String milestone = json.has("milestone") ? json.get("milestone").getAsString() : "";
        return new Instance(milestone, predicate);
    }

    /** Вызвать при выполнении квеста. */
    public void trigger(ServerPlayer player, String milestone) {
        // Matching uses String.equals, so it is exact and case-sensitive.
        super.m_66234_(player, instance -> instance.milestone.equals(milestone));
    }

    public static class Instance extends AbstractCriterionTriggerInstance {
        private final String milestone;

        public Instance(String milestone, ContextAwarePredicate player) {
            super(ID, player);
            this.milestone = milestone;
        }

        @Override
        public ResourceLocation m_7294_() { return ID; }

        @Override
        public JsonObject m_7683_(SerializationContext context) {
            JsonObject json = super.m_7683_(context);
            // Writing milestone back keeps serialisation symmetric with what m_7214_ reads.
            json.addProperty("milestone", milestone);
            return json;
        }
    }
}
