// Stand-in for DataFixerUpper: com.mojang.datafixers.util.Either, written from the addon's callers.
package com.mojang.datafixers.util;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

/** One of two values: a left or a right. */
public final class Either<L, R> {
    private final L left;
    private final R right;

    private Either(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(value, null);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>(null, value);
    }

    public Either<L, R> ifLeft(Consumer<? super L> consumer) {
        if (left != null) consumer.accept(left);
        return this;
    }

    public Either<L, R> ifRight(Consumer<? super R> consumer) {
        // Here Either.left(null) counts as a right and this consumer gets null; DataFixerUpper
        // keeps it a left.
        if (left == null) consumer.accept(right);
        return this;
    }

    @Override
    public String toString() {
        return left != null ? "Left[" + left + "]" : "Right[" + right + "]";
    }
}
