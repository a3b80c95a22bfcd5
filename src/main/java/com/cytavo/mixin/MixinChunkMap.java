/*
 * Changes the tracking range stored when an entity is added to the chunk map. An AMRifleBeam gets
 * 1000 so that distant clients still receive it, and every other entity keeps its own range.
 */
package com.cytavo.mixin;

import com.cytavo.entity.projectile.AMRifleBeam;

import net.minecraft.server.level.ChunkMap;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(ChunkMap.class)
public abstract class MixinChunkMap {
	@ModifyVariable(method = "addEntity", at = @At("STORE"), ordinal = 0)
	private int cytavo$blockTrackingRange(int range, Entity entity) {
		return entity instanceof AMRifleBeam ? 1000 : range;
	}
}
