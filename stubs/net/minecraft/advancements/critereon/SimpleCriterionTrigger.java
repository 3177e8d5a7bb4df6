// Stand-in for the host's API (Minecraft): a criterion trigger; the advancements' criteria listen to it.
package net.minecraft.advancements.critereon;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Console;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

public abstract class SimpleCriterionTrigger<T extends AbstractCriterionTriggerInstance> {
    private record Listener<T>(ResourceLocation advancement, T instance) {}

    private final List<Listener<T>> listeners = new ArrayList<>();

    public abstract ResourceLocation m_7295_();

    protected abstract T m_7214_(JsonObject conditions, ContextAwarePredicate player, DeserializationContext context);

    /** Makes a criterion of the advancement from its "conditions" object. */
    public void addCriterion(ResourceLocation advancement, JsonObject conditions) {
        listeners.add(new Listener<>(advancement, m_7214_(conditions, ContextAwarePredicate.f_285567_, new DeserializationContext())));
    }

    public void clearCriteria() {
        listeners.clear();
    }

    /**
     * Awards the player each advancement, not yet made, that has a criterion of this trigger
     * matching test; prints "[advancement] ns:path" (with the name for a player without the client).
     */
    protected void m_66234_(ServerPlayer player, Predicate<T> test) {
        for (Listener<T> l : new ArrayList<>(listeners)) {
            if (player.awardedAdvancements().contains(l.advancement()) || !test.test(l.instance())) continue;
            player.awardedAdvancements().add(l.advancement());
            String who = player == SimpleChannel.clientPlayer ? "" : " " + player.getGameProfile().getName();
            Console.print("[advancement" + who + "] " + l.advancement());
        }
    }
}
