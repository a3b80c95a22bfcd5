// Stand-in for Fabric: net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant, written from the addon's callers.
package net.fabricmc.fabric.api.transfer.v1.fluid;

import java.util.Objects;

import net.fabricmc.fabric.api.transfer.v1.storage.TransferVariant;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** A fluid with its component changes; a value type. The empty fluid makes the blank variant. */
public final class FluidVariant implements TransferVariant<Fluid> {
    private static final FluidVariant BLANK = new FluidVariant(Fluids.EMPTY, DataComponentPatch.EMPTY);

    private final Fluid fluid;
    private final DataComponentPatch components;

    private FluidVariant(Fluid fluid, DataComponentPatch components) {
        this.fluid = fluid;
        this.components = components;
    }

    public static FluidVariant blank() {
        return BLANK;
    }

    public static FluidVariant of(Fluid fluid) {
        return of(fluid, DataComponentPatch.EMPTY);
    }

    public static FluidVariant of(Fluid fluid, DataComponentPatch components) {
        Objects.requireNonNull(fluid, "fluid");
        Objects.requireNonNull(components, "components");
        // A flowing fluid is kept as given here; Fabric turns a FlowingFluid into its source
        // fluid, so flowing and still water make equal variants.
        if (fluid == Fluids.EMPTY) {
            return BLANK;
        }
        return new FluidVariant(fluid, components);
    }

    @Override
    public boolean isBlank() {
        return fluid == Fluids.EMPTY;
    }

    public Fluid getFluid() {
        return fluid;
    }

    public DataComponentPatch getComponentsPatch() {
        return components;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FluidVariant variant && variant.fluid == fluid && variant.components.equals(components);
    }

    @Override
    public int hashCode() {
        return 31 * System.identityHashCode(fluid) + components.hashCode();
    }

    @Override
    public String toString() {
        return "FluidVariant{" + fluid + (components.isEmpty() ? "" : ", " + components) + "}";
    }
}
