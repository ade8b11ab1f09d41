/*
 * Runnable base whose run calls the subclass's execute and logs any Exception under the given tag
 * and task name, so the exception does not reach the thread.
 */
package com.miui.zeus.utils.task;

import com.miui.zeus.log.Logger;

public abstract class BaseTask implements Runnable {
    private final String tag;
    private final String name;

    public BaseTask(String tag, String name) {
        this.tag = tag;
        this.name = name;
    }

    public abstract void execute() throws Exception;

    @Override
    public void run() {
        try {
            execute();
        } catch (Exception e) {
            Logger.error(tag, "Task " + name + " failed", e);
        }
    }
}
