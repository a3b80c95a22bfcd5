/*
 * Extends entity collision queries so elevator cabins add their shell shapes. After vanilla has
 * built its list, each cabin found in the area adds whatever shapes ElevatorCollision returns for
 * that cabin and area.
 */
package com.cytavo.mixin;

import com.cytavo.blockentity.machine.elevator.ElevatorCollision;
import com.cytavo.entity.logic.ElevatorCabinEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.EntityGetter;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Add elevator cabin shells to entity collision queries. */
@Mixin(EntityGetter.class)
public interface MixinEntityGetter {

	@Inject(method = "getEntityCollisions", at = @At("RETURN"), cancellable = true)
	private void cytavo$elevatorShell(@Nullable Entity source, AABB area, CallbackInfoReturnable<List<VoxelShape>> callback) {
		// Degenerate query boxes, with a size under 1.0E-7, keep vanilla's result unchanged.
		if (area.getSize() < 1.0E-7)
			return;

		List<VoxelShape> result = null;

		for (var cabin : ((EntityGetter) this).getEntitiesOfClass(ElevatorCabinEntity.class, area)) {
			// A cabin never collides with itself or with an entity that is a passenger of the same
			// vehicle.
			if (cabin == source || source != null && source.isPassengerOfSameVehicle(cabin))
				continue;

			var shapes = ElevatorCollision.shapes(cabin, area);
			if (shapes.isEmpty())
				continue;

			// The vanilla list is copied only when a cabin actually contributes shapes, so queries
			// without cabin shapes return the original list untouched.
			if (result == null)
				result = new ArrayList<>(callback.getReturnValue());

			result.addAll(shapes);
		}

		// The merged list is returned as an unmodifiable List.copyOf.
		if (result != null)
			callback.setReturnValue(List.copyOf(result));
	}
}
