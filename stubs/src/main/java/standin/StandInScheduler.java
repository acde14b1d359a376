// Stand-in for the game server's scheduler: each sync task runs on the main thread at the tick it is
// due (a delay of 0 or 1 is the next tick), timers again every period; async tasks on other threads.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInScheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private final List<CompletableFuture<Void>> asyncTasks = new ArrayList<>();
    private long currentTick;
    private int lastId;

    private final class Task implements BukkitTask {
        private final int id = ++lastId;
        private final Plugin owner;
        private final Runnable body;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        Task(Plugin owner, Runnable body, long delay, long period) {
            this.owner = owner;
            this.body = body;
            this.period = period;
            this.nextRun = currentTick + Math.max(0, delay);
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return add(new Task(plugin, task, delay, 0));
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return add(new Task(plugin, task, delay, Math.max(1, period)));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Task async = new Task(plugin, task, 0, 0);
        synchronized (asyncTasks) {
            asyncTasks.add(CompletableFuture.runAsync(() -> run(async)));
        }
        return async;
    }

    /** Whether the sync task waits to run, or runs again. */
    @Override
    public boolean isQueued(int taskId) {
        return tasks.stream().anyMatch(task -> task.id == taskId && !task.cancelled);
    }

    private Task add(Task task) {
        tasks.add(task);
        return task;
    }

    private void run(Task task) {
        try {
            task.body.run();
        } catch (RuntimeException e) {
            Logger.getLogger("Server").log(Level.WARNING, "Task #" + task.id + " for "
                    + task.owner.getDescription().getName() + " generated an exception", e);
        }
    }

    /** One server tick: runs, in order, every task due by now that was scheduled before this tick. */
    void tick() {
        currentTick++;
        List<Task> due = tasks.stream().filter(task -> task.nextRun <= currentTick)
                .sorted(Comparator.comparingLong((Task task) -> task.nextRun).thenComparingInt(task -> task.id))
                .toList();

        for (Task task : due) {
            if (task.cancelled) continue;
            run(task);
            if (task.period > 0) {
                task.nextRun = currentTick + task.period;
            } else {
                tasks.remove(task);
            }
        }

        tasks.removeIf(task -> task.cancelled);
    }

    /** Sync tasks still waiting to run. */
    public long pendingTasks() {
        return tasks.stream().filter(task -> !task.cancelled).count();
    }

    /** Waits until every async task started so far has finished. */
    public void awaitAsyncTasks() {
        synchronized (asyncTasks) {
            asyncTasks.forEach(CompletableFuture::join);
        }
    }
}
