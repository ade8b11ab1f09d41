package com.valmeren.core;

public final class BlockingFlag
{
    private volatile boolean signaled = false;

    public final synchronized void signal()
    {
        boolean wasSignaled = signaled;
        signaled = true;
        if (!wasSignaled)
        {
            notifyAll();
        }
    }

    public final synchronized void set(boolean value)
    {
        if (value)
        {
            signal();
        }
        else
        {
            clear();
        }
    }

    public final synchronized void clear()
    {
        signaled = false;
    }

    public final void awaitSignal() throws InterruptedException
    {
        synchronized (this)
        {
            while (!signaled)
                wait();
        }
    }
}
