/*
 * Runs queued tasks one at a time on its own thread. enqueue pushes each task onto the front of a
 * shared list and wakes the thread if it is waiting. run takes one task under the list's lock,
 * chosen by mode, then executes it outside the lock. The list's monitor guards both the queue and
 * the current task, so cancelAll and hasMatch see them consistently.
 */
package com.privaria.util;

import java.util.ArrayList;
import java.util.List;

public final class TaskWorker extends Thread {
    private Task current;
    private int mode;
    private List<Task> queue;
    private boolean stopped;
    /**
     * True only while run is blocked in wait, so enqueue and cancelAll notify only when the worker
     * is actually waiting.
     */
    private volatile boolean waiting;

    public TaskWorker() {
        super("car.WorkThread");
        this.stopped = false;
        this.queue = new ArrayList<>();
        this.current = null;
        this.waiting = false;
        this.mode = 0;
    }

    public TaskWorker(String name) {
        super(name);
        this.stopped = false;
        this.queue = new ArrayList<>();
        this.current = null;
        this.waiting = false;
        this.mode = 0;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void run() {
        while (!this.stopped) {
            synchronized (this.queue) {
                while (!this.stopped && this.queue.isEmpty()) {
                    this.waiting = true;
                    // An interrupt just ends the wait; the loop re-checks the stop flag and the
                    // queue.
                    try {
                        this.queue.wait();
                    } catch (InterruptedException e) {
                    }
                    this.waiting = false;
                }
                if (!this.stopped) {
                    // Tasks are added at the front: mode 1 takes the oldest, mode 2 the newest,
                    // mode 0 alternates ends depending on the queue size.
                    if (this.mode == 0) {
                        // Example: with 2 queued tasks, index 0 (the newest) is taken; with 3, the
                        // last index (the oldest) is taken.
                        if (this.queue.size() % 2 == 0) {
                            this.current = this.queue.remove(0);
                        } else {
                            this.current = this.queue.remove(this.queue.size() - 1);
                        }
                    } else if (this.mode == 1) {
                        this.current = this.queue.remove(this.queue.size() - 1);
                    } else if (this.mode == 2) {
                        this.current = this.queue.remove(0);
                    }
                    this.queue.notify();
                }
            }
            // The task runs without the lock held, so enqueue, cancelAll and hasMatch can proceed
            // meanwhile; current is cleared under the lock afterwards.
            Task task = this.current;
            if (task != null) {
                task.execute();
                synchronized (this.queue) {
                    this.current = null;
                }
            }
        }
        // Tasks still queued at shutdown are dropped without cancel being called.
        synchronized (this.queue) {
            this.queue.clear();
        }
    }

    public void cancelAll() {
        synchronized (this.queue) {
            // Walks from the end, so queued tasks are cancelled oldest first; the task already
            // running is not cancelled.
            for (int i = this.queue.size() - 1; i >= 0; i--) {
                this.queue.remove(i).cancel();
            }
            if (this.waiting) {
                this.queue.notify();
            }
        }
    }

    public void enqueue(Task task) {
        synchronized (this.queue) {
            this.queue.add(0, task);
            if (this.waiting) {
                this.queue.notify();
            }
        }
    }

    public boolean hasMatch(TaskFilter filter) {
        synchronized (this.queue) {
            // filter.accept runs with the lock held, so enqueue and cancelAll wait until it
            // returns.
            if (this.current != null && filter.accept(this.current)) {
                return true;
            }
            int i = 0;
            while (i < this.queue.size()) {
                if (filter.accept(this.queue.get(i))) {
                    return true;
                }
                i++;
            }
            return false;
        }
    }
}
