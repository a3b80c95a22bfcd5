/*
 * Lets a block report an int of neutron flags for a given state.
 */
package com.cytavo.blockentity.machine.pwr;

import net.minecraft.world.level.block.state.BlockState;

interface PWRNeutronBlock {
	int pwrNeutronFlags(BlockState state);
}
