/*
 * Records a rolling 16-sample temperature history per chamber in core.graphs, shifting left and
 * appending one sample every ten advanced game ticks. Frozen ticks and repeat calls within the
 * same tick are skipped, and queued control is applied once per tick.
 */
package com.cytavo.blockentity.machine.apr;

import com.hbm.util.GameTime;

/// Client-side chart sampling for the APR core.
public final class APRClientGraphs {
	private APRClientGraphs() {}

	public static void tick(APRCoreBlockEntity core) {
		if (core.getLevel().tickRateManager().isFrozen())
			return;
		long tick = GameTime.ticks();
		if (tick <= core.graphTick)
			return;
		core.graphTick = tick;
		core.applyQueuedControl();
		if (core.graphs.length != core.chamberCount()*16)
			core.graphs = new double[core.chamberCount()*16];
		if (++core.graphTimer < 10)
			return;
		core.graphTimer = 0;
		for (int chamber = 0; chamber < core.chamberCount(); chamber++) {
			int offset = chamber*16;
			System.arraycopy(core.graphs, offset+1, core.graphs, offset, 15);
			double temperature = core.blanketTemperature(chamber);
			double sub = temperature-20;
			double jitter = sub*(core.getLevel().getRandom().nextDouble()*(sub/8_172D)*.75+.35)+20;
			// Blends by particle fill ratio. An empty core shows the exact temperature, and a full
			// one shows only the jittered value.
			core.graphs[offset+15] = temperature+(jitter-temperature)*(core.particles()/core.particleCapacity());
		}
	}
}
