/*
 * Registers two server-to-client messages on QuestNetwork's channel and supplies the server-side
 * sender for finished buildings. sendBuildingComplete picks the players near a block position,
 * sends each a BuildingCompletePacket, and plays a sound at that spot in the server level. On the
 * client, that packet's handler shows a hotbar message with the building name, plays the sound
 * locally and spawns particles around the block. BuildingStartPacket carries a village key and a
 * level, and its handler shows a village level-up message.
 */
package com.example.mymod.network;

import com.example.mymod.village.building.VillageLevelConfig;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * BuildingNetwork — пакеты для системы построек.
 *
 * BuildingCompletePacket: сервер → игрокам в радиусе 32 блоков
 *   Сообщение "Построено: [name]", звук и частицы
 *
 * BuildingStartPacket: сервер → клиент
 *   Сообщение о повышении уровня деревни
 */
public class BuildingNetwork {

    public static void register() {
        // Each message takes the next number from the shared QuestNetwork.id counter, so register
        // must run once, in the same order relative to the other registrations, on both client and
        // server for the numbers to match.
        QuestNetwork.CHANNEL.registerMessage(
                QuestNetwork.id++,
                BuildingCompletePacket.class,
                BuildingCompletePacket::encode,
                BuildingCompletePacket::decode,
                BuildingCompletePacket::handle
        );
        QuestNetwork.CHANNEL.registerMessage(
                QuestNetwork.id++,
                BuildingStartPacket.class,
                BuildingStartPacket::encode,
                BuildingStartPacket::decode,
                BuildingStartPacket::handle
        );
    }

    // ===== Отправка =====

    /** Вызвать когда постройка завершена */
    public static void sendBuildingComplete(ServerLevel level, String buildingId, BlockPos pos) {
        // The limit 1024 is 32 squared, matching the 32-block radius, so no square root is needed;
        // distance is measured to the block's corner coordinates.
        level.m_8795_(p -> p.m_20275_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()) < 1024)
                .forEach(player -> {
                    // Each nearby player gets a separate packet aimed only at them.
                    QuestNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                            new BuildingCompletePacket(buildingId, pos));
                });
        // Звук на позиции стройки — один раз, его слышат все рядом
        level.m_5594_(null, pos, SoundEvents.f_12275_,
                SoundSource.AMBIENT, 0.5f, 1.2f);
    }

    // ===== Пакеты =====

    public static class BuildingCompletePacket {
        private final String buildingId;
        private final BlockPos pos;

        public BuildingCompletePacket(String buildingId, BlockPos pos) {
            this.buildingId = buildingId;
            this.pos = pos;
        }

        public static void encode(BuildingCompletePacket msg, FriendlyByteBuf buf) {
            buf.m_130070_(msg.buildingId);
            buf.m_130064_(msg.pos);
        }

        public static BuildingCompletePacket decode(FriendlyByteBuf buf) {
            // Reads the string and then the position, the same order encode writes them.
            return new BuildingCompletePacket(buf.m_130277_(), buf.m_130135_());
        }

        public static void handle(BuildingCompletePacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                Minecraft mc = Minecraft.m_91087_();
                // Ends the work when no client world is loaded, for example while on the title
                // screen.
                if (mc.f_91073_ == null) return;

                // Сообщение над хотбаром
                String name = VillageLevelConfig.getBuildingName(msg.buildingId);
                mc.f_91074_.m_5661_(
                        Component.m_237113_("§a§l✓ §r§aПостроено: §f" + name), true);

                // Звук завершения
                mc.f_91073_.m_7785_(msg.pos.m_123341_(), msg.pos.m_123342_(), msg.pos.m_123343_(),
                        SoundEvents.f_12275_, SoundSource.AMBIENT, 0.5f, 1.2f, false);

                // Частицы (зеленые — завершение)
                for (int i = 0; i < 30; i++) {
                    mc.f_91073_.m_7106_(ParticleTypes.f_123748_,
                            msg.pos.m_123341_() + 0.5 + (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 4,
                            msg.pos.m_123342_() + 1 + mc.f_91073_.f_46441_.m_188500_() * 2,
                            msg.pos.m_123343_() + 0.5 + (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 4,
                            0, 0.05, 0);
                }
            });
            // Marked handled right away, while the queued work runs later on the client main
            // thread.
            ctx.get().setPacketHandled(true);
        }
    }


    public static class BuildingStartPacket {
        private final String villageKey;
        private final int level;

        public BuildingStartPacket(String villageKey, int level) {
            this.villageKey = villageKey;
            this.level = level;
        }

        public static void encode(BuildingStartPacket msg, FriendlyByteBuf buf) {
            buf.m_130070_(msg.villageKey);
            // The level is written as a fixed 4-byte int after the key, and decode reads them back
            // in the same order.
            buf.writeInt(msg.level);
        }

        public static BuildingStartPacket decode(FriendlyByteBuf buf) {
            return new BuildingStartPacket(buf.m_130277_(), buf.readInt());
        }

        public static void handle(BuildingStartPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                Minecraft mc = Minecraft.m_91087_();
                // Only the local player is needed here, because this handler touches no world.
                if (mc.f_91074_ == null) return;

                String levelName = VillageLevelConfig.getLevelName(msg.level);
                mc.f_91074_.m_5661_(
                        Component.m_237113_("§e§l⬆ §r§eДеревня улучшена до уровня §f" + msg.level + " §e— " + levelName), true);
            });
            ctx.get().setPacketHandled(true);
        }
    }
}
