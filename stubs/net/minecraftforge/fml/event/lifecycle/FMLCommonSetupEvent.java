// Stand-in for the host's API (Forge): the common setup event on the mod bus.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
    private record Work(Runnable task, CompletableFuture<Void> done) {}

    private final List<Work> work = new ArrayList<>();

    public FMLCommonSetupEvent() {}

    /** Stores the work; the launcher runs it afterwards with {@link #runEnqueuedWork()}. */
    public CompletableFuture<Void> enqueueWork(Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        work.add(new Work(task, done));
        return done;
    }

    /** Runs the stored work in order; a failure completes its future exceptionally and is rethrown (mod loading fails). */
    public void runEnqueuedWork() {
        for (Work w : work) {
            try {
                w.task.run();
                w.done.complete(null);
            } catch (RuntimeException | Error e) {
                w.done.completeExceptionally(e);
                throw e;
            }
        }
        work.clear();
    }
}
