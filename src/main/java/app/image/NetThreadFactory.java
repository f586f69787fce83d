/*
 * Creates the network pool's threads as non-daemon, normal-priority threads with names such as
 * ImageDispatcher-Net-1-Thread-3. They go into the security manager's thread group when one is
 * installed, or into the creating thread's group otherwise.
 */
package app.image;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NetThreadFactory implements ThreadFactory {
    /**
     * Shared across factories, so each new factory gets the next pool number in its name prefix.
     */
    public static final AtomicInteger poolNumber = new AtomicInteger(1);

    public final ThreadGroup group;
    public final AtomicInteger threadNumber = new AtomicInteger(1);
    public final String namePrefix;

    public NetThreadFactory() {
        SecurityManager securityManager = System.getSecurityManager();
        group = (securityManager != null) ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
        namePrefix = "ImageDispatcher-Net-" +
                poolNumber.getAndIncrement() +
                "-Thread-";
    }

    @Override
    public Thread newThread(Runnable task) {
        String threadName = namePrefix + threadNumber.getAndIncrement();
        // A stack size of 0 means the VM default.
        Thread taskThread = new Thread(group, task, threadName, 0);
        // New threads inherit daemon status and priority from their creator, so both are reset
        // here.
        if (taskThread.isDaemon())
            taskThread.setDaemon(false);
        if (taskThread.getPriority() != Thread.NORM_PRIORITY)
            taskThread.setPriority(Thread.NORM_PRIORITY);
        return taskThread;
    }
}
