/*
 * Draws a floating "!" above each adult villager whose persistent data marks it as offering a
 * quest or holding an active one. The mark is yellow for an active quest and green otherwise.
 */
package com.example.mymod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class VillagerQuestRenderer {

    @SubscribeEvent
    public static void onRenderVillager(RenderLivingEvent.Post<?, ?> event) {
        if (!(event.getEntity() instanceof Villager villager)) return;
        if (villager.m_6162_()) return;
        CompoundTag persistentData = villager.getPersistentData();
        boolean hasQuest = persistentData.m_128471_("HasQuest");
        boolean hasActiveQuest = persistentData.m_128471_("HasActiveQuest");
        // Missing tags read as false, so villagers never given these tags show no mark.
        if (!hasQuest && !hasActiveQuest) return;
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource buffer = event.getMultiBufferSource();

        // Every transform below happens between this push and the pop at the end, so the mark's
        // offset, rotation and scale don't leak into later entity rendering.
        poseStack.m_85836_();
        poseStack.m_85837_(0.0, villager.m_20206_() + 0.8, 0.0);
        Minecraft mc = Minecraft.m_91087_();
        poseStack.m_252781_(mc.m_91290_().f_114358_.m_253121_());
        poseStack.m_252781_(Axis.f_252403_.m_252961_((float) Math.PI));
        // Shrinks font pixels to world units. The text is then centred on x by offsetting it by
        // half its width.
        float scale = 0.05f;
        poseStack.m_85841_(scale, scale, scale);
        Font font = mc.f_91062_;
        String text = "!";
        int color = hasActiveQuest ? 0xFFDD00 : 0x55FF55;
        font.m_271703_(text, -font.m_92895_(text) / 2f, 0, color, false,
                poseStack.m_85850_().m_252922_(), buffer, Font.DisplayMode.NORMAL, 0, 15728880);
        poseStack.m_85849_();
    }
}
