/*
 * Registers block tinting for the anti-matter duct as two sources. The first is the constant -1,
 * which is 0xFFFFFFFF, and the second takes its colour from the duct's fluid.
 */
package com.cytavo.client;

import com.hbm.client.ClientRegistry;
import com.hbm.client.FluidPipeBlockTintSource;
import com.cytavo.blocks.CursedBlocks;

import java.util.List;

import net.minecraft.client.color.block.BlockTintSources;
import net.minecraft.world.level.block.Block;

/** Client-only tint wiring: the anti-matter duct follows its fluid colour. */
public final class AmatClient {

	private AmatClient() {
	}

	public static void registerBlockTints(ClientRegistry.BlockTintRegistrar r) {
		r.accept(List.of(BlockTintSources.constant(-1), FluidPipeBlockTintSource.INSTANCE),
				new Block[]{CursedBlocks.AMAT_DUCT.get()});
	}
}
