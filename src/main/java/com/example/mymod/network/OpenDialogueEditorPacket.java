/*
 * Sends a villager's entity id and a dialogue tree tag from server to client, so that the client
 * can open DialogueEditorScreen for that tree. In handle, the client looks up the entity by id in
 * its own level, requires it to be a Villager, builds the tree with DialogueTree.load and only
 * then opens the screen. If any of these steps fails, including a null tag, the work ends quietly
 * and no screen is shown.
 */
package com.example.mymod.network;

import com.example.mymod.client.gui.DialogueEditorScreen;
import com.example.mymod.dialogue.DialogueTree;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkEvent;

/**
 * Пакет для открытия редактора диалога.
 *
 * ═══════════════════════════════════════════════════════════════
 *  Формат:
 *    villagerId - ID сущности жителя
 *    treeTag    - CompoundTag с деревом диалога (или null)
 * ═══════════════════════════════════════════════════════════════
 */
public class OpenDialogueEditorPacket {

    private final int villagerId;
    private final CompoundTag treeTag;

    public OpenDialogueEditorPacket(int villagerId, CompoundTag treeTag) {
        this.villagerId = villagerId;
        this.treeTag = treeTag;
    }

    // ---- Кодировка/декодировка ----

    public static void encode(OpenDialogueEditorPacket msg, FriendlyByteBuf buf) {
        // The int id goes first and the tag second, and decode reads them in that order.
        buf.writeInt(msg.villagerId);
        buf.m_130079_(msg.treeTag);
    }

    public static OpenDialogueEditorPacket decode(FriendlyByteBuf buf) {
        int villagerId = buf.readInt();
        CompoundTag treeTag = buf.m_130260_();
        return new OpenDialogueEditorPacket(villagerId, treeTag);
    }

    // ---- Обработчик ----

    public static void handle(OpenDialogueEditorPacket msg,
                               Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Клиентская часть
            Minecraft mc =
                    Minecraft.m_91087_();
            // Both the player and the level are needed, because the entity lookup below goes
            // through the client level.
            if (mc.f_91074_ == null || mc.f_91073_ == null) return;
            if (msg.treeTag == null) {
                // Без дерева редактор не открывается
                return;
            }

            // Находим житель (по ID сущности)
            Entity entity = mc.f_91073_.m_6815_(msg.villagerId);
            if (!(entity instanceof Villager villager)) return;

            // Загружаем дерево из NBT
            DialogueTree tree =
                    DialogueTree.load(msg.treeTag);
            // A tag that DialogueTree.load cannot turn into a tree ends the work here.
            if (tree == null) return;

            // Открываем редактор — используем конструктор с villagerId
            mc.m_91152_(new DialogueEditorScreen(
                    tree, msg.villagerId, null));
        });
        ctx.get().setPacketHandled(true);
    }
}
