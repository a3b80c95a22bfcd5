// Stand-in for Minecraft: net.minecraft.core.component.predicates.DataComponentPredicate, written from the addon's callers.
package net.minecraft.core.component.predicates;

import com.mojang.serialization.Codec;
import net.minecraft.core.component.DataComponentGetter;

/** A test on an item's components. */
public interface DataComponentPredicate {
    boolean matches(DataComponentGetter components);

    /** A registered kind of predicate, with its codec. */
    record Type<T>(Codec<T> codec) {
    }
}
