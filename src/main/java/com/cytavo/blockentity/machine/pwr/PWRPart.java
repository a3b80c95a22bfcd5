/*
 * Reactor block that reports topology flags in addition to its neutron flags.
 */
package com.cytavo.blockentity.machine.pwr;

import net.minecraft.world.level.block.state.BlockState;

public interface PWRPart extends PWRNeutronBlock {
	int pwrTopologyFlags(BlockState state);
}
