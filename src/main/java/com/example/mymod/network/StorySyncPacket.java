/*
 * Replaces the client's whole story cache with the state the server sends. Each top-level key of
 * the tag is a story id, and its compound supplies Chapter, Completed and StartedAt for a new
 * StoryState in StoryProgression.CLIENT_STORIES.
 */
package com.example.mymod.network;

import com.example.mymod.story.StoryProgression;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * 剧情进度同步包。
 * 服务端→客户端：同步玩家所有剧情状态。
 */
public class StorySyncPacket {
    private final CompoundTag storyData;

    public StorySyncPacket(CompoundTag storyData) {
        this.storyData = storyData;
    }

    public static void encode(StorySyncPacket msg, FriendlyByteBuf buf) {
        buf.m_130079_(msg.storyData);
    }

    public static StorySyncPacket decode(FriendlyByteBuf buf) {
        CompoundTag tag = buf.m_130260_();
        // A null tag becomes an empty one, so the handler then only clears the cache.
        return new StorySyncPacket(tag != null ? tag : new CompoundTag());
    }

    public static void handle(StorySyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            // Without a client player the packet is dropped before the clear, so the previous
            // cache stays as it was.
            if (mc.f_91074_ == null) return;
            // Clearing first means stories missing from the packet disappear instead of keeping
            // stale entries.
            StoryProgression.CLIENT_STORIES.clear();
            CompoundTag data = msg.storyData;
            for (String key : data.m_128431_()) {
                CompoundTag s = data.m_128469_(key);
                StoryProgression.CLIENT_STORIES.put(key,
                        new StoryProgression.StoryState(
                                s.m_128451_("Chapter"),
                                s.m_128471_("Completed"),
                                s.m_128454_("StartedAt")));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
