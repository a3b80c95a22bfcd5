// Stand-in for the host mod (com.hbm): com.hbm.capability.MachineCaps, written from the addon's callers.
package com.hbm.capability;

import com.hbm.api.fluidmk2.FluidFace;
import com.hbm.registration.Reg;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

/**
 * What a machine block offers to its neighbours: power in/out (HE, and FE when {@link #fe()}),
 * fluid in/out, items; optionally limited to some faces. Built immutably: each call returns a
 * widened copy. The domains as bits: 1 power in, 2 power out, 4 fluid in, 8 fluid out, 16 items,
 * 32 items at the cells, 64 FE, 128 self-provided (the block entity serves its own capabilities).
 */
public final class MachineCaps {
    public static final MachineCaps NONE = new MachineCaps(null, 0, List.of());

    /** A face filter given the block entity and the side asked from. */
    @FunctionalInterface
    public interface RoleFilter<T> {
        boolean test(T blockEntity, @Nullable Direction side, NtmCapabilities.CapRole role);
    }

    private record Filter(Class<?> type, RoleFilter<Object> test, boolean fluid, BiPredicate<Object, FluidFace> fluidTest) {
    }

    private final Reg.@Nullable BeHandle<?> type;
    private final int domains;
    private final List<Filter> filters;

    private MachineCaps(Reg.@Nullable BeHandle<?> type, int domains, List<Filter> filters) {
        this.type = type;
        this.domains = domains;
        this.filters = filters;
    }

    /** The caps of the block entities of the type. */
    public static MachineCaps of(Reg.BeHandle<?> type) {
        return new MachineCaps(type, 0, List.of());
    }

    /** The caps of the block itself, whatever its block entity. */
    public static MachineCaps blockKeyed() {
        return new MachineCaps(null, 0, List.of());
    }

    private MachineCaps with(int bit) {
        return new MachineCaps(type, domains | bit, filters);
    }

    private MachineCaps with(Filter filter) {
        List<Filter> next = new ArrayList<>(filters);
        next.add(filter);
        return new MachineCaps(type, domains, List.copyOf(next));
    }

    public MachineCaps powerIn() {
        return with(1);
    }

    public MachineCaps powerOut() {
        return with(2);
    }

    public MachineCaps fluidIn() {
        return with(4);
    }

    public MachineCaps fluidOut() {
        return with(8);
    }

    public MachineCaps items() {
        return with(16);
    }

    public MachineCaps itemsAtCells() {
        return with(32);
    }

    public MachineCaps fe() {
        return with(64);
    }

    public MachineCaps selfProvided() {
        return with(128);
    }

    /** Limits every role to the faces the filter lets through. */
    @SuppressWarnings("unchecked")
    public <T> MachineCaps faces(Class<T> type, BiPredicate<? super T, @Nullable Direction> filter) {
        return with(new Filter(type, (be, side, role) -> ((BiPredicate<Object, Direction>) (BiPredicate<?, ?>) filter).test(be, side), false, (be, face) -> true));
    }

    /** Limits each role to the faces the filter lets through for it. */
    @SuppressWarnings("unchecked")
    public <T> MachineCaps roleFaces(Class<T> type, RoleFilter<? super T> filter) {
        return with(new Filter(type, (RoleFilter<Object>) (RoleFilter<?>) filter, false, (be, face) -> true));
    }

    /** Limits the fluid roles to the faces (side and fluid) the filter lets through. */
    @SuppressWarnings("unchecked")
    public <T> MachineCaps fluidFaces(Class<T> type, BiPredicate<? super T, FluidFace> filter) {
        return with(new Filter(type, (be, side, role) -> true, true, (BiPredicate<Object, FluidFace>) (BiPredicate<?, ?>) filter));
    }

    /** The block entity type the caps are of (null when keyed by the block). */
    Reg.@Nullable BeHandle<?> type() {
        return type;
    }

    /** Whether the role is offered at all. */
    public boolean offers(NtmCapabilities.CapRole role) {
        return (domains & bit(role)) != 0;
    }

    private static int bit(NtmCapabilities.CapRole role) {
        return switch (role) {
            case POWER_IN -> 1;
            case POWER_OUT -> 2;
            case FLUID_IN -> 4;
            case FLUID_OUT -> 8;
        };
    }

    private boolean allows(BlockEntity be, @Nullable Direction side, @Nullable FluidFace face, NtmCapabilities.CapRole role) {
        if (!offers(role)) return false;
        for (Filter filter : filters) {
            if (!filter.type().isInstance(be)) continue;
            if (!filter.test().test(be, side, role)) return false;
            if (filter.fluid() && face != null && !filter.fluidTest().test(be, face)) return false;
        }
        return true;
    }

    private static MachineCaps capsOf(BlockEntity be) {
        return be.getBlockState().getBlock() instanceof CapabilityBlock block ? block.caps() : NONE;
    }

    /** Whether the block entity offers the role on that side. */
    public static boolean accepts(BlockEntity be, @Nullable Direction side, NtmCapabilities.CapRole role) {
        return capsOf(be).allows(be, side, null, role);
    }

    /** Whether the block entity offers the fluid role on that face. */
    public static boolean accepts(BlockEntity be, FluidFace face, NtmCapabilities.CapRole role) {
        return capsOf(be).allows(be, face.side(), face, role);
    }

    /** The domain bits the block entity's block declares. */
    public static int declaredDomains(BlockEntity be) {
        return capsOf(be).domains;
    }
}
