// Stand-in for the greenDAO-style ORM library: told when an async operation has completed.
package com.xiaomi.greendao.async;

public interface AsyncOperationListener {

    void onAsyncOperationCompleted(AsyncOperation operation);
}
