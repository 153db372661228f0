package dialog.lib;

/**
 * Lock that waits on a lock until the allocated lock time runs out or
 * threads that paused this lock in a thread will resume the lock and
 * this thread will wait until the lock is released by some other
 * process (the same thread resumed the lock or another thread releases
 * the lock) or the lock time runs out again.
 */
public class TimeoutLock {
    /**
     * Each lock has its own monitor, so the end of one payment's wait does not end another's.
     */
    private final Object monitor = new Object();
    private volatile boolean running = true;
    private volatile boolean locked;
    private volatile boolean released = false;
    private volatile long startedAt = -1;
    private volatile long remainingMillis;

    public TimeoutLock(long millis) {
        this.remainingMillis = millis;
    }

    /**
     * Blocks until release() is called or the remaining time runs out; pause() makes it wait
     * without a limit until resume().
     */
    public void lock() throws InterruptedException {
        if (locked) {
            throw new IllegalStateException("lock() can be called only once.");
        }
        startedAt = System.currentTimeMillis();
        synchronized (monitor) {
            // Use while to protect from spurious wakeups.
            while (!released) {
                if (running) {
                    // Set before the wait, so a timed wakeup with no other call ends the loop.
                    released = true;
                    // At least 1 ms, since wait(0) would wait with no limit.
                    monitor.wait(Math.max(1, remainingMillis));
                } else {
                    monitor.wait();
                }
            }
        }

        running = false;
    }

    public void release() {
        synchronized (monitor) {
            released = true;
            running = false;
            monitor.notifyAll();
        }
    }

    public void pause() {
        synchronized (monitor) {
            if (running) {
                running = false;
                released = false;
                long prevStartedAt = startedAt;
                startedAt = System.currentTimeMillis();
                if (prevStartedAt > 0) {
                    // Time already used is subtracted; for example 10000 ms with a pause after
                    // 3000 ms leaves 7000 ms.
                    remainingMillis -= startedAt - prevStartedAt;
                }
                monitor.notifyAll();
            }
        }
    }

    public void resume() {
        synchronized (monitor) {
            if (!running) {
                startedAt = System.currentTimeMillis();
                running = true;
                released = false;
                monitor.notifyAll();
            }
        }
    }
}
