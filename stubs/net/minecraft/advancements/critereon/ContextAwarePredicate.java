// Stand-in for the host's API (Minecraft): a condition on the player of a criterion.
package net.minecraft.advancements.critereon;

public class ContextAwarePredicate {
    /** Any player. */
    public static final ContextAwarePredicate f_285567_ = new ContextAwarePredicate();
}
