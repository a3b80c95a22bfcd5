// Stand-in for NeoForge: net.neoforged.neoforge.fluids.FluidType, written from the addon's callers.
package net.neoforged.neoforge.fluids;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.pathfinder.PathType;
import net.neoforged.neoforge.common.SoundAction;

/** A fluid's physical properties, shared by its still and flowing forms. */
public class FluidType {
    private final Properties properties;

    public FluidType(Properties properties) {
        this.properties = properties;
    }

    public int getDensity() {
        return properties.density;
    }

    public int getTemperature() {
        return properties.temperature;
    }

    /** The translation key of the fluid's name, null when none was given. */
    public String getDescriptionId() {
        return properties.descriptionId;
    }

    /** How strongly the fluid pushes an entity inside it; none by default. */
    public double motionScale(Entity entity) {
        // This stub returns 0.0, whereas in NeoForge the default push is 0.014, set through the
        // properties.
        return 0.0;
    }

    /** Moves an item entity floating in the fluid; nothing by default. */
    public void setItemMovement(ItemEntity entity) {
    }

    /** The builder keeps what the fluid reads back (density, temperature, description id); the rest only describes the fluid to a client. */
    public static final class Properties {
        private int density = 1000;
        private int temperature = 300;
        private String descriptionId;

        private Properties() {
        }

        public static Properties create() {
            return new Properties();
        }

        public Properties density(int density) {
            this.density = density;
            return this;
        }

        public Properties temperature(int temperature) {
            this.temperature = temperature;
            return this;
        }

        public Properties viscosity(int viscosity) {
            // This stub drops the viscosity, as it does every setting below that takes no field.
            // NeoForge keeps them and exposes them through FluidType getters.
            return this;
        }

        public Properties descriptionId(String descriptionId) {
            this.descriptionId = descriptionId;
            return this;
        }

        public Properties canConvertToSource(boolean canConvertToSource) {
            return this;
        }

        public Properties canSwim(boolean canSwim) {
            return this;
        }

        public Properties canDrown(boolean canDrown) {
            return this;
        }

        public Properties pathType(PathType pathType) {
            return this;
        }

        public Properties adjacentPathType(PathType adjacentPathType) {
            return this;
        }

        public Properties fallDistanceModifier(float fallDistanceModifier) {
            return this;
        }

        public Properties canExtinguish(boolean canExtinguish) {
            return this;
        }

        public Properties supportsBoating(boolean supportsBoating) {
            return this;
        }

        public Properties canHydrate(boolean canHydrate) {
            return this;
        }

        public Properties isWaterLike(boolean isWaterLike) {
            return this;
        }

        public Properties sound(SoundAction action, SoundEvent sound) {
            return this;
        }
    }
}
