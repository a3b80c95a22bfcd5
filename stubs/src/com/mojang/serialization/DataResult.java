// Stand-in for DataFixerUpper: com.mojang.serialization.DataResult, written from the addon's callers.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** A value, or an error message. */
public final class DataResult<R> {
    private final R value;
    private final Supplier<String> message;

    private DataResult(R value, Supplier<String> message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        // An error here never carries a partial result, unlike DataFixerUpper, where an error may
        // hold one that map and flatMap carry along.
        return new DataResult<>(null, message);
    }

    public boolean isSuccess() {
        return message == null;
    }

    public boolean isError() {
        return message != null;
    }

    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    public String message() {
        return message == null ? null : message.get();
    }

    public Supplier<String> messageSupplier() {
        return message;
    }

    public R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) throws E {
        if (isError()) throw exceptionSupplier.apply(message.get());
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        if (isSuccess()) return success(function.apply(value));
        return new DataResult<>(null, message);
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
        if (isSuccess()) return (DataResult<T>) function.apply(value);
        return new DataResult<>(null, message);
    }

    public DataResult<R> mapError(Function<String, String> function) {
        if (isSuccess()) return this;
        Supplier<String> previous = message;
        return new DataResult<>(null, () -> function.apply(previous.get()));
    }

    @Override
    public String toString() {
        return isSuccess() ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + message.get() + "']";
    }
}
