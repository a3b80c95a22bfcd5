// Stand-in for NeoForge: net.neoforged.neoforge.capabilities.Capabilities, written from the addon's callers.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

import org.jspecify.annotations.Nullable;

/** NeoForge's own capabilities. */
public final class Capabilities {
    private Capabilities() {
    }

    public static final class Energy {
        public static final BlockCapability<EnergyHandler, @Nullable Direction> BLOCK =
                BlockCapability.createSided(Identifier.fromNamespaceAndPath("neoforge", "energy_handler"), EnergyHandler.class);

        private Energy() {
        }
    }

    public static final class Fluid {
        public static final BlockCapability<ResourceHandler<FluidResource>, @Nullable Direction> BLOCK =
                BlockCapability.createSided(Identifier.fromNamespaceAndPath("neoforge", "fluid_handler"), handlerClass());
        public static final ItemCapability<ResourceHandler<FluidResource>, ItemAccess> ITEM =
                ItemCapability.create(Identifier.fromNamespaceAndPath("neoforge", "fluid_handler"), handlerClass(), ItemAccess.class);

        private Fluid() {
        }

        @SuppressWarnings("unchecked")
        private static Class<ResourceHandler<FluidResource>> handlerClass() {
            return (Class<ResourceHandler<FluidResource>>) (Class<?>) ResourceHandler.class;
        }
    }
}
