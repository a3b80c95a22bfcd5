/*
 * Stages FE insertions and extractions against one owned port's single buffer without touching it,
 * then applies them at once in commit. The insertable and extractable quotes cap a request by the
 * handler's room or stock and rate, converted to FE. They subtract what is already staged and
 * round down to the FE quantum. Staging records each origin port, save and restore snapshot that
 * state for rollback, and commit checks every origin and the buffer again before applying.
 */
package com.cytavo.capability;

import com.hbm.api.energymk2.EnergyConversion;
import com.hbm.api.energymk2.EnergyHandler;

import java.util.Arrays;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

/** Deferred, origin-aware exact FE staging for one canonical owned-HE endpoint. */
public final class OwnedEnergyStaging {
	private static final OwnedEnergyPort[] NO_PORTS = new OwnedEnergyPort[0];

	private final BlockEntity be;
	private final EnergyHandler machine;
	private final EnergyHandler[] canonical;
	private OwnedEnergyPort[] origins = NO_PORTS;
	private int originCount;
	private long insertFe;
	private long extractFe;

	/**
	 * The port must be owned: canonical[0] must exist, and be is the owner later marked changed.
	 */
	public OwnedEnergyStaging(OwnedEnergyPort port) {
		this.be = port.storageOwner();
		this.canonical = port.storageBuffers();
		this.machine = canonical[0];
	}

	public static @Nullable OwnedEnergyPort portOf(@Nullable EnergyHandler handler) {
		if (handler instanceof OwnedEnergyPort.StorageView) {
			OwnedEnergyPort port = ((OwnedEnergyPort.StorageView)handler).energyStorage();
			return port.storageOwner() != null ? port : null;
		}
		return null;
	}

	public boolean readable(EnergyHandler handler) {
		OwnedEnergyPort port = portOf(handler);
		// Identity checks on owner and buffer array make sure the handler views this very storage,
		// not just any readable port.
		return port != null && port.storageOwner() == be && port.storageBuffers() == canonical && port.storageReadable();
	}

	/**
	 * Two null sides count as the same view; a captured port must also still be readable.
	 */
	public static boolean sameView(@Nullable EnergyHandler handler, @Nullable OwnedEnergyPort captured) {
		OwnedEnergyPort current = portOf(handler);
		return current == captured && (captured == null || captured.storageReadable());
	}

	public BlockEntity owner() {return be;}

	public long insertableFe(long maxFe, EnergyHandler receiver) {
		if (!readable(receiver) || maxFe <= 0L) return 0L;
		long offered = Math.min(receiver.getMaxPower() - receiver.getPower(), receiver.getReceiveRate());
		long quantum = EnergyConversion.feQuantum();
		// Say feFromHe(offered) is 1000, 300 is staged, maxFe is 900 and the quantum is 3:
		// min(900, 700) is 700, rounded down to 699. Staging beyond the offer gives a negative
		// value, clamped to 0.
		return Math.max(0L, Math.min(maxFe, EnergyConversion.feFromHe(offered) - insertFe) / quantum * quantum);
	}

	public long extractableFe(long maxFe, EnergyHandler provider) {
		if (!readable(provider) || maxFe <= 0L) return 0L;
		long available = Math.min(provider.getPower(), provider.getSendRate());
		long quantum = EnergyConversion.feQuantum();
		return Math.max(0L, Math.min(maxFe, EnergyConversion.feFromHe(available) - extractFe) / quantum * quantum);
	}

	public void stageInsert(long fe, EnergyHandler origin) {
		insertFe += fe;
		if (fe != 0L) remember(origin);
	}

	public void stageExtract(long fe, EnergyHandler origin) {
		extractFe += fe;
		if (fe != 0L) remember(origin);
	}

	/**
	 * Origins are deduplicated by identity; the array grows to at least 4, then doubles.
	 */
	private void remember(EnergyHandler handler) {
		OwnedEnergyPort port = portOf(handler);
		if (port == null) return;
		for (int i = 0; i < originCount; i++)
			if (origins[i] == port) return;
		if (originCount == origins.length)
			origins = Arrays.copyOf(origins, Math.max(4, originCount * 2));
		origins[originCount++] = port;
	}

	public Saved save() {
		// Copies the live origins so later remember calls cannot alter the snapshot.
		return new Saved(insertFe, extractFe, originCount == 0 ? NO_PORTS : Arrays.copyOf(origins, originCount));
	}

	public void restore(Saved saved) {
		insertFe = saved.insertFe();
		extractFe = saved.extractFe();
		originCount = saved.origins().length;
		origins = originCount == 0 ? NO_PORTS : saved.origins().clone();
	}

	/**
	 * Both HE amounts are checked against the buffer's current room and power before either is
	 * applied. The finally block clears all staging even when a check throws, so a failed commit
	 * discards it, and setChanged is then skipped.
	 */
	public void commit() {
		boolean changed = insertFe != 0L || extractFe != 0L;
		try {
			for (int i = 0; i < originCount; i++)
				if (!origins[i].storageReadable())
					throw new IllegalStateException("Owned energy view retired during transaction");
			if (EnergyConversion.heFromFe(insertFe) > machine.getMaxPower() - machine.getPower()
					|| EnergyConversion.heFromFe(extractFe) > machine.getPower())
				throw new IllegalStateException("Owned energy storage changed during transaction");
			if (insertFe > 0L) machine.transferPower(EnergyConversion.heFromFe(insertFe));
			if (extractFe > 0L) machine.usePower(EnergyConversion.heFromFe(extractFe));
		} finally {
			insertFe = 0L;
			extractFe = 0L;
			Arrays.fill(origins, 0, originCount, null);
			originCount = 0;
		}
		if (changed) be.setChanged();
	}

	public long amountFe() {
		// Adds the net staged amount to the buffer's FE, clamped at 0.
		return Math.max(0L, EnergyConversion.feFromHe(machine.getPower()) + insertFe - extractFe);
	}

	public long capacityFe() {
		return EnergyConversion.feFromHe(machine.getMaxPower());
	}

	public record Saved(long insertFe, long extractFe, OwnedEnergyPort[] origins) {}
}
