// Stand-in for the host's API (Minecraft): context of writing a criterion to JSON.
package net.minecraft.advancements.critereon;

public class SerializationContext {
}
