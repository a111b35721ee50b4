/*
 * Predicate that TaskWorker.hasMatch applies to the running task and to each queued one.
 */
package com.privaria.util;

public interface TaskFilter {
    boolean accept(Task task);
}
