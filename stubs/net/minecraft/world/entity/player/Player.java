// Stand-in for the host's API (Minecraft): a player, with inventory, experience, game mode and advancements.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.server.Console;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Creative mode is a plain flag here, and the save keeps it and the advancements in the player's
 * own tag, whereas Minecraft stores advancements in a separate per-player file.
 */
public class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    private boolean creative;
    private boolean shiftKeyDown;
    private int totalExperience;
    private final Set<ResourceLocation> advancements = new LinkedHashSet<>();

    public Player(Level level, GameProfile profile) {
        super(EntityType.byString("player").orElseThrow(), level);
        this.profile = profile;
        setUUID(profile.getId());
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public Component m_7755_() {
        return Component.m_237113_(profile.getName());
    }

    /** Shows a message in the chat, or in the action bar when actionBar; nothing by default. */
    public void m_5661_(Component message, boolean actionBar) {
    }

    /** Shows a message in the chat. */
    public void m_213846_(Component message) {
        m_5661_(message, false);
    }

    public Inventory m_150109_() {
        return inventory;
    }

    /** Drops the stack on the ground at the player, printed "[dropped] <count> <item id>"; null for an empty stack. */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        // Spawns the item at the player's feet with no throw motion, unlike Minecraft, which drops
        // it from just below eye level and tosses it forward.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack);
        Console.print("[dropped" + (this == SimpleChannel.clientPlayer ? "" : " " + profile.getName()) + "] " + item);
        m_9236_().addEntity(item);
        return item;
    }

    public boolean m_7500_() {
        return creative;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /** Gives experience points. */
    public void m_6756_(int points) {
        // Only the total grows; Minecraft also moves the level and progress bar and adds to the
        // score.
        totalExperience += points;
    }

    public int totalExperience() {
        return totalExperience;
    }

    /** The advancements this player has made (live set). */
    public Set<ResourceLocation> awardedAdvancements() {
        return advancements;
    }

    @Override
    public void saveWithoutId(CompoundTag tag) {
        super.saveWithoutId(tag);
        ListTag items = new ListTag();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41619_()) continue;
            CompoundTag item = stack.save(new CompoundTag());
            item.m_128405_("Slot", i);
            items.add(item);
        }
        tag.m_128365_("Inventory", items);
        tag.m_128405_("XpTotal", totalExperience);
        tag.m_128379_("Creative", creative);
        ListTag done = new ListTag();
        for (ResourceLocation id : advancements) done.add(StringTag.m_129297_(id.toString()));
        tag.m_128365_("Advancements", done);
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        ListTag items = tag.m_128437_("Inventory", 10);
        for (int i = 0; i < inventory.m_6643_(); i++) inventory.m_6836_(i, ItemStack.f_41583_);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag item = items.m_128728_(i);
            int slot = item.m_128451_("Slot");
            if (slot >= 0 && slot < inventory.m_6643_()) inventory.m_6836_(slot, ItemStack.of(item));
        }
        totalExperience = tag.m_128451_("XpTotal");
        creative = tag.m_128471_("Creative");
        advancements.clear();
        ListTag done = tag.m_128437_("Advancements", 8);
        for (int i = 0; i < done.size(); i++) advancements.add(new ResourceLocation(done.m_128778_(i)));
    }
}
