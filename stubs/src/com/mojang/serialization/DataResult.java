// Stand-in for the host API (not the real one): only what the mod calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/** Either a result or an error message. */
public final class DataResult<R> {
    private final R result;
    private final Supplier<String> error;

    private DataResult(R result, Supplier<String> error) {
        this.result = result;
        this.error = error;
    }

    public static <R> DataResult<R> success(R result) { return new DataResult<>(result, null); }

    /**
     * An error here carries no partial result, unlike DataFixerUpper, where an error can still
     * hold one.
     */
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message); }

    public Optional<R> result() { return error == null ? Optional.ofNullable(result) : Optional.empty(); }

    public Optional<String> errorMessage() { return error == null ? Optional.empty() : Optional.of(error.get()); }

    public boolean isSuccess() { return error == null; }

    public boolean isError() { return error != null; }

    public <U> DataResult<U> map(Function<? super R, ? extends U> f) {
        return error == null ? success(f.apply(result)) : error(error);
    }

    public <U> DataResult<U> flatMap(Function<? super R, DataResult<U>> f) {
        return error == null ? f.apply(result) : error(error);
    }

    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error.get());
        return result;
    }

    @Override public String toString() { return error == null ? "DataResult[" + result + "]" : "DataResult.Error[" + error.get() + "]"; }
}
