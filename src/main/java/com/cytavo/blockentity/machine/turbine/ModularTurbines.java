/*
 * Gives turbine component blocks their shared block properties, attaches the turbine baked-model
 * family to each block registration handle, and at startup runs the turbine setup. That setup
 * registers the data-pack configuration and the effects, then adds each handle in
 * CursedBlocks.MODULAR_TURBINES to the machines creative tab, each one placed before the medium
 * wind turbine entry.
 */
package com.cytavo.blockentity.machine.turbine;

import com.hbm.items.CreativeContents;
import com.hbm.registration.Reg;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.machine.turbine.TurbineComponentBlock;
import com.cytavo.client.model.TurbineBakedModel;
import com.cytavo.items.CursedCreativeContents;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/** Static composition and registration shared by all components. */
public final class ModularTurbines {
	private ModularTurbines() { }

	/**
	 * Metal map colour, hardness 5 and blast resistance 30, drops only with the correct tool, and
	 * noOcclusion so neighbouring faces still render behind these models.
	 */
	public static BlockBehaviour.Properties properties() {
		return BlockBehaviour.Properties.of().mapColor(MapColor.METAL)
				.strength(5F, 30F).requiresCorrectToolForDrops().noOcclusion();
	}

	public static <B extends TurbineComponentBlock> Reg.Handle<B> declaration(
			Reg.Handle<B> handle, String name, TurbinePart part
	) {
		Reg.Handle<B> declared = handle.bakedBy(TurbineBakedModel.Family::new);
		return switch (part.role()) {
			case CORE -> declared;
			default -> declared;
		};
	}

	/**
	 * Configuration and effects are registered before the tab entries are queued; each stack comes
	 * from a supplier, so handle.get() is deferred until the tab asks for it.
	 */
	public static void register() {
		TurbineConfig.register();
		TurbineEffects.register();
		for (Reg.Handle<? extends Block> handle : CursedBlocks.MODULAR_TURBINES)
			CursedCreativeContents.insertBefore(CreativeContents.Tab.MACHINES,
					Identifier.parse("cytavo:wind_turbine_medium"),
					() -> new ItemStack(handle.get()));
	}
}
