// Stand-in for the host's API (Minecraft): one criterion of an advancement, as its trigger read it.
package net.minecraft.advancements.critereon;

import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;

public abstract class AbstractCriterionTriggerInstance {
    private final ResourceLocation criterion;
    private final ContextAwarePredicate player;

    public AbstractCriterionTriggerInstance(ResourceLocation criterion, ContextAwarePredicate player) {
        this.criterion = criterion;
        this.player = player;
    }

    /** The id of the trigger. */
    public ResourceLocation m_7294_() {
        return criterion;
    }

    /** The criterion's conditions as JSON. */
    public JsonObject m_7683_(SerializationContext context) {
        return new JsonObject();
    }
}
