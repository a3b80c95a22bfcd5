package com.cytavo.blocks.machine.ams;

import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.multiblock.CellBuckets;
import com.hbm.items.CreativeContents;
import com.hbm.registration.Reg;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.CursedCreativeContents;
import com.cytavo.items.machine.AMSMaterials;
import com.cytavo.items.machine.CursedBatteryPacks;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.MapColor;

/// Registration anchor for AMS blocks, battery packs, materials, and creative contents.
public final class AMSContent {
	private AMSContent() {
	}

	public static void register() {
		ModBlocks.plainCell(CellBuckets.Plain.of(5F,60F,MapColor.METAL));
		CursedBatteryPacks.register();
		AMSMaterials.register();
		for (Reg.Handle<? extends AMSBlock> block : List.of(
			CursedBlocks.AMS_BASE,
			CursedBlocks.AMS_EMITTER,
			CursedBlocks.AMS_LIMITER
		)) {
			// The supplier defers block.get() until the tab is filled, so the handle need not be
			// resolved during register. All three entries anchor before cytavo:ff_tank.
			CursedCreativeContents.insertBefore(CreativeContents.Tab.MACHINES,Identifier.parse("cytavo:ff_tank"),
				() -> new ItemStack(block.get()));
		}
	}
}
