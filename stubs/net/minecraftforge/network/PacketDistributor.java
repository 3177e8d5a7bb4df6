// Stand-in for the host's API (Forge): packet target kinds (only PLAYER).
package net.minecraftforge.network;

import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    private PacketDistributor() {}

    public PacketTarget with(Supplier<T> target) {
        return new PacketTarget(target);
    }

    public static class PacketTarget {
        private final Supplier<?> target;

        PacketTarget(Supplier<?> target) {
            this.target = target;
        }

        /** The bound player (the supplier is asked on each call). */
        public ServerPlayer getPlayer() {
            return (ServerPlayer) target.get();
        }
    }
}
