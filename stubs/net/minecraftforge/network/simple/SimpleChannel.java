// Stand-in for the host's API (Forge): a packet channel between the client and the integrated server of this process.
package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    /** The server-side player whose client runs in this process; null if none. */
    public static ServerPlayer clientPlayer;

    private static final Queue<Runnable> PENDING = new ConcurrentLinkedQueue<>();

    private record MessageType<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                  Function<FriendlyByteBuf, M> decoder,
                                  BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Integer, MessageType<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, MessageType<?>> byClass = new HashMap<>();
    private final List<Class<?>> types = new ArrayList<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    /** The index is sent as one unsigned byte; a later registration under the same index replaces the earlier one. */
    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        MessageType<M> mt = new MessageType<>(index & 0xFF, type, encoder, decoder, handler);
        byIndex.put(mt.index, mt);
        byClass.put(type, mt);
        types.add(type);
    }

    /** The registered message classes in registration order. */
    public List<Class<?>> getMessageTypes() {
        return List.copyOf(types);
    }

    /** Client to server: encoded now; decoded and handled by processPending() with the client's player as sender (dropped when there is none). */
    public void sendToServer(Object message) {
        byte[] bytes = encode(message);
        ServerPlayer sender = clientPlayer;
        if (sender != null) PENDING.add(() -> deliver(bytes, sender, true));
        else deliver(bytes, null, false); // no server in this process: decoded and dropped
    }

    /** Server to client: encoded now; for the player of this process's client, decoded and handled by processPending(); else decoded and dropped. */
    public void send(PacketDistributor.PacketTarget target, Object message) {
        byte[] bytes = encode(message);
        ServerPlayer player = target.getPlayer();
        if (player != null && player == clientPlayer) PENDING.add(() -> deliver(bytes, null, true));
        else deliver(bytes, null, false);
    }

    /** Runs every queued message in order, including ones queued meanwhile; returns whether any ran. */
    public static boolean processPending() {
        boolean any = false;
        Runnable next;
        while ((next = PENDING.poll()) != null) {
            any = true;
            next.run();
        }
        return any;
    }

    @SuppressWarnings("unchecked")
    private <M> byte[] encode(Object message) {
        MessageType<M> mt = (MessageType<M>) byClass.get(message.getClass());
        if (mt == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on channel " + name);
        ByteBuf raw = Unpooled.buffer();
        raw.writeByte(mt.index);
        mt.encoder.accept((M) message, new FriendlyByteBuf(raw));
        return ByteBufUtil.getBytes(raw);
    }

    /** Decodes the bytes; handles the message with a context for the sender when handle is set, else drops it. */
    private void deliver(byte[] bytes, ServerPlayer sender, boolean handle) {
        ByteBuf raw = Unpooled.wrappedBuffer(bytes);
        int index = raw.readUnsignedByte();
        MessageType<?> mt = byIndex.get(index);
        if (mt == null) throw new IllegalStateException("Received invalid discriminator byte " + index + " on channel " + name);
        dispatch(mt, new FriendlyByteBuf(raw), handle ? new NetworkEvent.Context(sender) : null);
    }

    private static <M> void dispatch(MessageType<M> mt, FriendlyByteBuf buf, NetworkEvent.Context context) {
        M message = mt.decoder.apply(buf);
        if (context != null) mt.handler.accept(message, () -> context);
    }
}
