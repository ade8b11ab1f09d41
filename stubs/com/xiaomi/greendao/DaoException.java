// Stand-in for the greenDAO-style ORM library: its unchecked database exception.
package com.xiaomi.greendao;

public class DaoException extends RuntimeException {

    public DaoException(String message) {
        super(message);
    }

    public DaoException(String message, Throwable cause) {
        super(message, cause);
    }
}
