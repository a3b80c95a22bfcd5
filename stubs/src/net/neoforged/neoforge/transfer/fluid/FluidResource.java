// Stand-in for NeoForge: net.neoforged.neoforge.transfer.fluid.FluidResource, written from the addon's callers.
package net.neoforged.neoforge.transfer.fluid;

import java.util.Objects;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.transfer.resource.Resource;

/** A fluid with its component changes, without an amount; a value type. The empty fluid makes EMPTY. */
public final class FluidResource implements Resource {
    public static final FluidResource EMPTY = new FluidResource(Fluids.EMPTY, DataComponentPatch.EMPTY);

    private final Fluid fluid;
    private final DataComponentPatch components;

    private FluidResource(Fluid fluid, DataComponentPatch components) {
        this.fluid = fluid;
        this.components = components;
    }

    public static FluidResource of(Fluid fluid) {
        return of(fluid, DataComponentPatch.EMPTY);
    }

    public static FluidResource of(Fluid fluid, DataComponentPatch components) {
        Objects.requireNonNull(fluid, "fluid");
        Objects.requireNonNull(components, "components");
        return fluid == Fluids.EMPTY ? EMPTY : new FluidResource(fluid, components);
    }

    @Override
    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    public Fluid getFluid() {
        return fluid;
    }

    public DataComponentPatch getComponentsPatch() {
        return components;
    }

    public FluidType getFluidType() {
        return fluid.getFluidType();
    }

    /** The fluid type's description, or the fluid's block name ("block.namespace.path") when it has none. */
    public Component getHoverName() {
        String key = getFluidType().getDescriptionId();
        if (key == null) {
            Identifier id = BuiltInRegistries.FLUID.getKey(fluid);
            key = "block." + id.getNamespace() + "." + id.getPath();
        }
        return Component.translatable(key);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FluidResource resource && resource.fluid == fluid && resource.components.equals(components);
    }

    @Override
    public int hashCode() {
        return 31 * System.identityHashCode(fluid) + components.hashCode();
    }

    @Override
    public String toString() {
        return "FluidResource{" + fluid + (components.isEmpty() ? "" : ", " + components) + "}";
    }
}
