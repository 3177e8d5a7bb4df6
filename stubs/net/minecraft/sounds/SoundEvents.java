// Stand-in for the host's API (Minecraft): the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    /** entity.player.levelup */
    public static final SoundEvent f_12275_ = new SoundEvent(new ResourceLocation("entity.player.levelup"));
}
