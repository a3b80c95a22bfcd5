/*
 * Registers an advancement trigger at class load. On an APR failure it fires the trigger for each
 * player AwardRegions reports within 200 blocks, also setting radMark when elementals are enabled.
 * The empty register method only forces class initialization.
 */
package com.cytavo.blockentity.machine.apr;

import com.hbm.advancement.AwardRegions;
import com.hbm.data.MobData;
import com.hbm.extprop.PlayerState;
import com.hbm.registration.Registrar;
import com.hbm.registration.RegistryHandle;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

public final class APRFailure {
	public static final RegistryHandle<APRFailureTrigger> TRIGGER =
			Registrar.registerCriterionTrigger("cytavo:apr_failure", new APRFailureTrigger());

	private APRFailure() {}

	public static void register() {}

	public static void trigger(ServerLevel level, BlockPos position) {
		AwardRegions.nearby(level, new AABB(position).inflate(200.0), player -> {
			TRIGGER.get().trigger(player);
			if (MobData.ENABLE_ELEMENTALS.get())
				PlayerState.getOrCreate(player).radMark = true;
		});
	}
}
