/*
 * Stand-in for Google Play services' task (com.google.android.gms.tasks): the finished outcome of
 * a call, a result or the exception it failed with.
 */
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    /** The result; the failure is thrown as itself when it is of the given type. */
    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (exception == null) {
            return result;
        }
        if (type.isInstance(exception)) {
            throw type.cast(exception);
        }
        // Throws IllegalStateException here; Play services throws RuntimeExecutionException for a
        // failure of another type.
        throw new IllegalStateException(exception);
    }
}
