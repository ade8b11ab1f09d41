/*
 * Abstract base that keeps its parameter array and records the thread that constructed it.
 */
package com.valmeren.core;

public abstract class QueryStatement<T> {
    public final Thread ownerThread;
    public final String[] parameters;

    protected QueryStatement(String[] parameters) {
        this.parameters = parameters;
        // Captured once at construction, so it names the creating thread, not any thread that
        // later uses the statement.
        ownerThread = Thread.currentThread();
    }
}
