// Stand-in for Minecraft: net.minecraft.core.HolderSet, written from the addon's callers.
package net.minecraft.core;

import com.mojang.datafixers.util.Either;
import net.minecraft.tags.TagKey;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

/** A set of holders: a plain list (Direct) or the contents of a tag (Named). */
public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> contents();

    Either<TagKey<T>, List<Holder<T>>> unwrap();

    Optional<TagKey<T>> unwrapKey();

    default boolean contains(Holder<T> holder) {
        return contents().contains(holder);
    }

    @Override
    default Iterator<Holder<T>> iterator() {
        return contents().iterator();
    }

    @SafeVarargs
    static <T> Direct<T> direct(Holder<T>... contents) {
        return new Direct<>(List.of(contents));
    }

    static <T> Direct<T> direct(List<? extends Holder<T>> contents) {
        return new Direct<>(List.copyOf(contents));
    }

    final class Direct<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;

        Direct(List<Holder<T>> contents) {
            this.contents = contents;
        }

        @Override
        public List<Holder<T>> contents() {
            return contents;
        }

        @Override
        public Either<TagKey<T>, List<Holder<T>>> unwrap() {
            return Either.right(contents);
        }

        @Override
        public Optional<TagKey<T>> unwrapKey() {
            return Optional.empty();
        }

        @Override
        public String toString() {
            return "DirectSet" + contents;
        }
    }

    /** The contents of a tag; its registry binds them when tags load. */
    final class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        /**
         * Contents start as an empty list, so an unbound tag reads as empty here; Minecraft's
         * Named throws IllegalStateException when its contents are read before the tag is bound.
         */
        private List<Holder<T>> contents = List.of();

        Named(TagKey<T> key) {
            this.key = key;
        }

        public TagKey<T> key() {
            return key;
        }

        void bind(List<Holder<T>> contents) {
            this.contents = List.copyOf(contents);
        }

        @Override
        public List<Holder<T>> contents() {
            return contents;
        }

        @Override
        public Either<TagKey<T>, List<Holder<T>>> unwrap() {
            return Either.left(key);
        }

        @Override
        public Optional<TagKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public String toString() {
            return "NamedSet(" + key + ")" + contents;
        }
    }
}
