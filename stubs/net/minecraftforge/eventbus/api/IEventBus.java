// Stand-in for the host's API (Forge): an event bus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class: its public static @SubscribeEvent methods; any other object: its public instance ones. */
    void register(Object target);

    /** Adds a listener for the event type taken from the lambda or method reference. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Calls the listeners of the event's type in registration order, stopping once it is canceled; returns isCanceled(). */
    boolean post(Event event);
}
