package garterio.royagaran.com.util;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs the tasks given to it one at a time, in the order they were given, on the wrapped executor.
 */
public class SerialExecutor implements Executor {
    private final ArrayDeque<Runnable> mTasks = new ArrayDeque<>();
    private final Executor mExecutor;
    private Runnable mActive;

    public SerialExecutor(Executor executor) {
        mExecutor = executor;
    }

    @Override
    public synchronized void execute(final Runnable r) {
        mTasks.offer(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } finally {
                    // This is in finally, so a task that throws still lets the next one start.
                    scheduleNext();
                }
            }
        });
        // mActive is null only when nothing is running, and only then does the chain start here.
        if (mActive == null) {
            scheduleNext();
        }
    }

    private synchronized void scheduleNext() {
        if ((mActive = mTasks.poll()) != null) {
            // Only one wrapped task at a time is handed to mExecutor.
            mExecutor.execute(mActive);
        }
    }
}
