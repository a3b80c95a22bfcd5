package com.cytavo.blockentity.machine;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.entity.ModEntities;
import com.hbm.entity.effect.NukeTorexEntity;
import com.hbm.entity.logic.BalefireEntity;
import com.hbm.explosion.BlockConversionTable;
import com.hbm.handler.radiation.RadiationSystemNT;
import com.cytavo.blockentity.machine.pwr.CytavoFuelNukes;
import com.cytavo.items.machine.CytavoFuelDefinition;
import com.cytavo.items.machine.CytavoFuelItem;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Shared RTG-heater failure handling: pick which fuel detonates, strip every slot, remove the heater and
 * either fire a leaf-fuel nuke or a conventional radioactive explosion, larger for balefire fuel. Used by
 * {@link RTGHeaterBlockEntity} and {@link RTGBlastFurnaceBlockEntity}.
 */
public final class RTGHeaterFailures {

	private RTGHeaterFailures() {
	}

	/** The most damaging fuel present in the container (balefire outranks a plain rod). */
	public static CytavoFuelDefinition select(MachineBlockEntity blockEntity) {
		CytavoFuelDefinition selected = null;
		for (int i = 0; i < blockEntity.getContainerSize(); i++)
			if (blockEntity.getItem(i).getItem() instanceof CytavoFuelItem fuel
					&& (selected == null || priority(fuel.definition) >= priority(selected)))
				selected = fuel.definition;
		return selected;
	}

	private static int priority(CytavoFuelDefinition fuel) {
		return fuel == CytavoFuelDefinition.BALEFIRE || fuel == CytavoFuelDefinition.BLAZINGBALEFIRE ? 20 : 0;
	}

	/** Empty every slot, drop the host block, and detonate per fuel kind (nuke vs conventional). */
	public static void removeAndDetonate(MachineBlockEntity blockEntity, CytavoFuelDefinition fuel, boolean nuclear) {
		ServerLevel level = (ServerLevel) blockEntity.getLevel();
		BlockPos pos = blockEntity.getBlockPos();

		for (int i = 0; i < blockEntity.getContainerSize(); i++) blockEntity.setItem(i, ItemStack.EMPTY);
		level.removeBlock(pos, false);

		// The nuclear path skips all the effects below; CytavoFuelNukes handles the whole
		// detonation.
		if (nuclear) {
			CytavoFuelNukes.detonate(level, pos, fuel);
			return;
		}

		// Plain fuel gives explosion power 3 and fallout radius 4. Balefire gives range 5, power
		// 7.5 and fallout 10.
		float range = 2f;
		if (priority(fuel) == 20) {
			range *= 2.5f;
			NukeTorexEntity.statFacBale(level, pos.getX() + 0.5f, pos.getY() + 0.5f, pos.getZ() + 0.5f, range);
			BalefireEntity ent = new BalefireEntity((EntityType) ModEntities.BALEFIRE.get(), level);
			ent.setPos(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
			ent.destructionRange = (int)range;
			level.addFreshEntity(ent);
		}
		// Radiation is added for both plain and balefire failures.
		RadiationSystemNT.incrementRad(level, pos, 1000.0, 2000.0);
		level.explode(null, pos.getX(), pos.getY(), pos.getZ(), range * 1.5f, true,
				Level.ExplosionInteraction.BLOCK);
		// The cast applies to range before doubling, for example (int) 5.0 * 2 = 10.
		BlockConversionTable.FALLOUT.sphere(level, pos, (int) range * 2, level.getRandom());
	}
}
