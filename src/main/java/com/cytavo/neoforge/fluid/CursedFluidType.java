/*
 * Builds a NeoForge fluid type whose properties and movement behaviour are picked by a
 * ClassicFluid.Physics value. The constructor sends density, viscosity, temperature and
 * description id through the static properties helper, which adds physics-specific flags before
 * the superclass is built. The physics value is then stored so the two movement overrides can hand
 * off to the registered vanilla water or lava type on each call.
 */
package com.cytavo.neoforge.fluid;

import com.hbm.blocks.fluid.ClassicFluid;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.pathfinder.PathType;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.common.SoundActions;
import net.neoforged.neoforge.fluids.FluidType;

/**
 * Fluid type whose physics follow vanilla water, vanilla lava, or neither,
 * as selected by its {@link ClassicFluid.Physics}.
 */
public final class CursedFluidType extends FluidType {
	private final ClassicFluid.Physics physics;

	public CursedFluidType(
		ClassicFluid.Physics physics,
		int density,
		int viscosity,
		int temperature,
		String descriptionId
	) {
		super(properties(physics, density, viscosity, temperature, descriptionId));
		this.physics = physics;
	}

	public ClassicFluid.Physics physics() {
		return physics;
	}

	private static FluidType.Properties properties(
		ClassicFluid.Physics physics,
		int density,
		int viscosity,
		int temperature,
		String descriptionId
	) {
		// Every variant refuses to turn flowing fluid into source blocks. The switch below only
		// adds to this shared builder and never overrides these five settings.
		FluidType.Properties properties = FluidType.Properties.create()
			.density(density)
			.viscosity(viscosity)
			.temperature(temperature)
			.descriptionId(descriptionId)
			.canConvertToSource(false);

		// The switch covers all three constants and changes the same builder in place, so the
		// return carries whatever branch ran. WATER leaves swimming, drowning and path types at
		// the builder's defaults, while NONE and LAVA turn swimming and drowning off.
		switch (physics) {
			case NONE -> properties
				.canSwim(false)
				.canDrown(false)
				.pathType(null)
				.adjacentPathType(null);
			case WATER -> properties
				.fallDistanceModifier(0.0f)
				.canExtinguish(true)
				.supportsBoating(true)
				.canHydrate(true)
				.isWaterLike(true)
				.sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL)
				.sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY);
			// Lava marks its own cells with the lava path type, sets no path type for neighbouring
			// cells and uses the lava bucket sounds.
			case LAVA -> properties
				.canSwim(false)
				.canDrown(false)
				.pathType(PathType.LAVA)
				.adjacentPathType(null)
				.sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL_LAVA)
				.sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY_LAVA);
		}
		return properties;
	}

	/**
	 * Delegates to the vanilla water or lava type; fluids without physics do not move entities.
	 */
	@Override
	public double motionScale(Entity entity) {
		// NONE gives a scale of zero. The other cases read the registered vanilla holder each time
		// and reuse its scale.
		return switch (physics) {
			case NONE -> 0.0;
			case WATER -> NeoForgeMod.WATER_TYPE.value().motionScale(entity);
			case LAVA -> NeoForgeMod.LAVA_TYPE.value().motionScale(entity);
		};
	}

	/**
	 * Delegates item movement to the vanilla water or lava type.
	 */
	@Override
	public void setItemMovement(ItemEntity entity) {
		switch (physics) {
			// NONE leaves the item entity's motion unchanged.
			case NONE -> {
			}
			case WATER -> NeoForgeMod.WATER_TYPE.value().setItemMovement(entity);
			case LAVA -> NeoForgeMod.LAVA_TYPE.value().setItemMovement(entity);
		}
	}
}
