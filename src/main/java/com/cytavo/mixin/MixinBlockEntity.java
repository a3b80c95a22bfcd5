/*
 * When a block entity that implements ControlProvider is removed on a server level, it is
 * unregistered from that level's ControlEventSystem. Removals on the client, or with a null level,
 * fail the instanceof check and are skipped.
 */
package com.cytavo.mixin;

import com.cytavo.control.ControlEventSystem;
import com.cytavo.control.ControlProvider;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BlockEntity.class)
public abstract class MixinBlockEntity {
	@Inject(method = "setRemoved", at = @At("TAIL"))
	private void cytavo$retireControl(CallbackInfo ci) {
		BlockEntity entity = (BlockEntity) (Object) this;
		if (entity instanceof ControlProvider endpoint && entity.getLevel() instanceof ServerLevel level)
			ControlEventSystem.get(level).removeControllable(endpoint);
	}
}
