/*
 * Carries an edited story from the client to the server as one NBT tag that either deletes or
 * saves a story. handle runs on the server thread and acts only for a creative-mode sender. A tag
 * with a true "remove" flag deletes the story named by its "id". Any other tag is parsed into a
 * StoryDefinition and registered if it has a non-empty id.
 */
package com.example.mymod.network;

import com.example.mymod.story.StoryDefinition;
import com.example.mymod.story.StoryRegistry;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Клиент → сервер: сохранить или удалить историю. */
public class SaveStoryPacket {
    private final CompoundTag storyTag;

    public SaveStoryPacket(CompoundTag storyTag) {
        this.storyTag = storyTag;
    }

    public static void encode(SaveStoryPacket msg, FriendlyByteBuf buf) {
        buf.m_130079_(msg.storyTag);
    }

    public static SaveStoryPacket decode(FriendlyByteBuf buf) {
        CompoundTag tag = buf.m_130260_();
        // A missing tag decodes to an empty compound, which has no remove flag and so goes to the
        // save path.
        return new SaveStoryPacket(tag != null ? tag : new CompoundTag());
    }

    public static void handle(SaveStoryPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            // Редактор сюжетов открывается только в творческом режиме; иначе изменения не принимаются
            if (!player.m_7500_()) return;
            if (msg.storyTag == null) return;
            // For example, a tag with remove true and id "a" deletes "a", while remove false falls
            // through to saving.
            if (msg.storyTag.m_128441_("remove") && msg.storyTag.m_128471_("remove")) {
                String id = msg.storyTag.m_128461_("id");
                if (id != null && !id.isEmpty()) {
                    StoryRegistry.get().remove(id);
                }
                return;
            }
            StoryDefinition story = StoryDefinition.load(msg.storyTag);
            if (story == null || story.getId() == null || story.getId().isEmpty()) return;
            StoryRegistry.get().register(story);
        });
        ctx.get().setPacketHandled(true);
    }
}
