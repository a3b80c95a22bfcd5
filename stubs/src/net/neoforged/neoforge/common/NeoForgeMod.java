// Stand-in for NeoForge: net.neoforged.neoforge.common.NeoForgeMod, written from the addon's callers.
package net.neoforged.neoforge.common;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class NeoForgeMod {
    /**
     * These types are registered straight into the registry when this class loads, whereas
     * NeoForge registers its fluid types during the registration event. No description id or
     * sounds are set here, so getDescriptionId gives null for them, unlike NeoForge's water and
     * lava types.
     */
    public static final DeferredHolder<FluidType, FluidType> WATER_TYPE = vanilla("water", new FluidType(FluidType.Properties.create().density(1000).viscosity(1000)) {
        @Override
        public double motionScale(Entity entity) {
            return 0.014;
        }

        @Override
        public void setItemMovement(ItemEntity entity) {
            Vec3 motion = entity.getDeltaMovement();
            entity.setDeltaMovement(motion.x * 0.99, motion.y + (motion.y < 0.06 ? 5.0E-4 : 0.0), motion.z * 0.99);
        }
    });
    public static final DeferredHolder<FluidType, FluidType> LAVA_TYPE = vanilla("lava", new FluidType(FluidType.Properties.create().density(3000).viscosity(6000).temperature(1300)) {
        @Override
        public double motionScale(Entity entity) {
            return 0.007 / 3.0;
        }

        @Override
        public void setItemMovement(ItemEntity entity) {
            Vec3 motion = entity.getDeltaMovement();
            entity.setDeltaMovement(motion.x * 0.95, motion.y + (motion.y < 0.06 ? 5.0E-4 : 0.0), motion.z * 0.95);
        }
    });

    private NeoForgeMod() {
    }

    private static DeferredHolder<FluidType, FluidType> vanilla(String name, FluidType type) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Registry.register(NeoForgeRegistries.FLUID_TYPES, id, type);
        return DeferredHolder.create(NeoForgeRegistries.Keys.FLUID_TYPES, id);
    }
}
