/*
 * After scan fills the per-type levels array from a slot range, each entry is lowered to a cap
 * that ControlUpgradeItem computes from the same container and range.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.UpgradeInfoProvider;
import com.hbm.items.machine.upgrade.UpgradeManager;
import com.cytavo.items.machine.ControlUpgradeItem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Caps every scanned upgrade level by the control upgrade's limit for server-side block entities. */
@Mixin(UpgradeManager.class)
public abstract class MixinUpgradeManager {
	@Shadow
	@Final
	private UpgradeInfoProvider provider;
	@Shadow
	@Final
	private int[] levels;

	@Inject(method = "scan", at = @At("TAIL"))
	private void cytavo$capByRadio(Container container, int from, int to, CallbackInfo callback) {
		// Providers that are not block entities, and block entities with no level or a client
		// level, keep their scanned levels.
		if (!(provider instanceof BlockEntity owner && owner.getLevel() instanceof ServerLevel level)) return;
		int cap = ControlUpgradeItem.cap(level, container, from, to);
		// Integer.MAX_VALUE means no cap applies.
		if (cap == Integer.MAX_VALUE) return;
		// For example, levels {3, 1, 0} with cap 2 become {2, 1, 0}.
		for (int type = 0; type < levels.length; type++) levels[type] = Math.min(levels[type], cap);
	}
}
