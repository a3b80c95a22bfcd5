// Stand-in for Minecraft: net.minecraft.world.flag.FeatureFlagSet, written from the addon's callers.
package net.minecraft.world.flag;

/** A set of enabled feature flags, as a bit mask. */
public final class FeatureFlagSet {
    private static final FeatureFlagSet EMPTY = new FeatureFlagSet(0L);

    private final long mask;

    private FeatureFlagSet(long mask) {
        this.mask = mask;
    }

    public static FeatureFlagSet of() {
        return EMPTY;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FeatureFlagSet set && set.mask == mask;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mask);
    }
}
