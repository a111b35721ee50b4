/*
 * Unit of work that TaskWorker runs with execute or drops with cancel.
 */
package com.privaria.util;

public interface Task {
    void cancel();

    void execute();
}
