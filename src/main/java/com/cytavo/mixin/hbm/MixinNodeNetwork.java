package com.cytavo.mixin.hbm;

import com.hbm.uninos.graph.NodeNetwork;
import com.cytavo.blockentity.network.AmatPaymentAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Stores the last paid round on each network (see {@link AmatPaymentAccess}).
 */
@Mixin(NodeNetwork.class)
public abstract class MixinNodeNetwork implements AmatPaymentAccess {
	/**
	 * Defaults to 0 on every new network; the setter below is the only write in this class.
	 */
	@Unique private long cytavo$paidRound;

	@Override public long cytavo$paidRound() { return cytavo$paidRound; }
	@Override public void cytavo$paidRound(long value) { cytavo$paidRound = value; }
}
