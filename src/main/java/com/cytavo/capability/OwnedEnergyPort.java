/*
 * Presents slots of a backing buffer array as a receive-side view and a provide-side view, each
 * summing or spreading its work across its own slot list. owned() binds the port itself to the
 * owner's bridge and a separate Surface switch to the surface's bridge, so severing through either
 * sets its own flag. Every view operation first checks storageReadable, which needs the port not
 * retired and neither flag set. An unreadable view reports zero and accepts nothing. as() hands
 * out a view by capability role.
 */
package com.cytavo.capability;

import com.hbm.api.energymk2.EnergyHandler;
import com.hbm.capability.Binding;
import com.hbm.capability.ForeignBridges;
import com.hbm.capability.NtmCapabilities;
import com.hbm.capability.port.PortView;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

/**
 * A two-sided HE endpoint with fixed input slots and fixed output slots over shared backing buffers. The port is
 * reversibly severable, both through itself and through its surface.
 */
public final class OwnedEnergyPort implements PortView, Binding {
	private static final EnergyHandler[] NO_BUFFERS = new EnergyHandler[0];
	private static final int[] NO_SLOTS = new int[0];
	/**
	 * NONE has no owner and so always counts as readable, but its empty slot arrays leave both
	 * views null, so as() returns null for every role.
	 */
	private static final OwnedEnergyPort NONE = new OwnedEnergyPort(null, null, NO_BUFFERS, NO_SLOTS, NO_SLOTS);

	private final @Nullable BlockEntity owner;
	private final @Nullable BlockEntity surface;
	private final EnergyHandler[] buffers;
	private final int[] receive;
	private final int[] provide;
	private final @Nullable Receiver receiverView;
	private final @Nullable Provider providerView;
	private final Surface surfaceSwitch = new Surface();
	private boolean retired;
	private boolean severed;

	private OwnedEnergyPort(@Nullable BlockEntity owner, @Nullable BlockEntity surface,
	                        EnergyHandler[] buffers, int[] receive, int[] provide) {
		this.owner = owner;
		this.surface = surface;
		this.buffers = buffers;
		this.receive = receive;
		this.provide = provide;
		// A view exists only for a non-empty slot list; as() relies on the null to refuse that
		// role.
		this.receiverView = receive.length > 0 ? new Receiver() : null;
		this.providerView = provide.length > 0 ? new Provider() : null;
	}

	public static OwnedEnergyPort none() {return NONE;}

	public static OwnedEnergyPort owned(BlockEntity owner, BlockEntity surface, EnergyHandler[] buffers,
	                                    int[] receive, int[] provide) {
		// With exactly one buffer, every slot index in receive and provide must be 0 to stay in
		// range of buffers.
		if (buffers.length != 1)
			throw new IllegalArgumentException("Owned energy ports require one canonical buffer");
		OwnedEnergyPort port = new OwnedEnergyPort(owner, surface, buffers, receive, provide);
		ForeignBridges.of(owner).bind(port);
		ForeignBridges.of(surface).bind(port.surfaceSwitch);
		return port;
	}

	public @Nullable BlockEntity storageOwner() {return owner;}

	public EnergyHandler[] storageBuffers() {return buffers;}

	public boolean storageReadable() {
		// && binds tighter than ||, so an unowned port is always readable, while an owned one
		// needs all three flags clear.
		return owner == null || !retired && !severed && !surfaceSwitch.severed;
	}

	/**
	 * retired is never cleared here, so retiring is permanent; rearm only clears severed and
	 * cannot undo it.
	 */
	public void retire() {
		if (owner == null)
			throw new IllegalStateException("Cannot retire an unowned energy port");
		retired = true;
		ForeignBridges.of(owner).unbind(this);
		ForeignBridges.of(surface).unbind(surfaceSwitch);
	}

	@Override
	public void sever() {severed = true;}

	@Override
	public void rearm(BlockEntity be) {severed = false;}

	/**
	 * type.cast throws ClassCastException if the chosen view does not implement type.
	 */
	public <T> @Nullable T as(Class<T> type, NtmCapabilities.CapRole role) {
		if (!storageReadable()) return null;
		if (role == NtmCapabilities.CapRole.POWER_IN && receiverView != null)
			return type.cast(receiverView);
		if (role == NtmCapabilities.CapRole.POWER_OUT && providerView != null)
			return type.cast(providerView);
		return null;
	}

	public interface StorageView extends EnergyHandler {
		OwnedEnergyPort energyStorage();
	}

	private abstract class Slots implements StorageView {
		@Override public OwnedEnergyPort energyStorage() {return OwnedEnergyPort.this;}
		abstract int[] slots();

		@Override
		public long getPower() {
			if (!storageReadable()) return 0L;
			long total = 0L;
			for (int slot : slots())
				total += buffers[slot].getPower();
			return total;
		}

		@Override
		public void setPower(long power) {
			// Callers must move power through transferPower or usePower instead.
			throw new UnsupportedOperationException(
					"an EnergyPort aggregates several buffers and has no single power level to set; use insertHe/extractHe");
		}

		@Override
		public long getMaxPower() {
			if (!storageReadable()) return 0L;
			long total = 0L;
			for (int slot : slots())
				total += buffers[slot].getMaxPower();
			return total;
		}
	}

	private final class Receiver extends Slots {
		@Override int[] slots() {return receive;}

		@Override
		public long getReceiveRate() {
			if (!storageReadable()) return 0L;
			long total = 0L;
			for (int slot : receive)
				total += buffers[slot].getReceiveRate();
			return total;
		}

		/**
		 * Fills slots in list order and returns the part that did not fit, or all of it when
		 * unreadable. Example: one slot with max 1000 and power 900, offered 250, takes 100 and
		 * returns 150.
		 */
		@Override
		public long transferPower(long power) {
			if (!storageReadable()) return power;
			long left = power;
			for (int slot : receive) {
				if (left <= 0L) break;
				EnergyHandler buffer = buffers[slot];
				// Room can be zero or negative if a buffer already holds its maximum; such slots
				// are skipped.
				long room = buffer.getMaxPower() - buffer.getPower();
				if (room <= 0L) continue;
				long take = Math.min(room, left);
				buffer.setPower(buffer.getPower() + take);
				left -= take;
			}
			return left;
		}
	}

	private final class Provider extends Slots {
		@Override int[] slots() {return provide;}

		@Override
		public long getSendRate() {
			if (!storageReadable()) return 0L;
			long total = 0L;
			for (int slot : provide)
				total += buffers[slot].getSendRate();
			return total;
		}

		/**
		 * Drains slots in list order; with no return value, any part of power not covered by
		 * stored power goes unreported.
		 */
		@Override
		public void usePower(long power) {
			if (!storageReadable()) return;
			long left = power;
			for (int slot : provide) {
				if (left <= 0L) break;
				EnergyHandler buffer = buffers[slot];
				long take = Math.min(buffer.getPower(), left);
				if (take <= 0L) continue;
				buffer.setPower(buffer.getPower() - take);
				left -= take;
			}
		}
	}

	/**
	 * Kept apart from the port's own severed flag so the surface's bridge and the owner's bridge
	 * can sever and rearm independently.
	 */
	private static final class Surface implements Binding {
		boolean severed;
		@Override public void sever() {severed = true;}
		@Override public void rearm(BlockEntity be) {severed = false;}
	}
}
