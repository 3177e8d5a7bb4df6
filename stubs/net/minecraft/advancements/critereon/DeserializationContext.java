// Stand-in for the host's API (Minecraft): context of reading a criterion from JSON.
package net.minecraft.advancements.critereon;

public class DeserializationContext {
}
