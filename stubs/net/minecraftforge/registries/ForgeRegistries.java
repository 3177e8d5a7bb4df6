// Stand-in for the host's API (Forge): Forge's registries.
package net.minecraftforge.registries;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class ForgeRegistries {
    /** The items; an unknown id gives the air item (the registry is defaulted). */
    public static final IForgeRegistry<Item> ITEMS = key -> {
        Item item = BuiltInRegistries.f_257033_.get(key);
        return item != null ? item : Items.f_41852_;
    };
}
