/*
 * Buffers insert and extract results in pending, a stack that shadows the tank's contents until
 * commit writes it with replace and clears it. Every read goes through contents, so successive
 * operations build on the staged stack. save and restore snapshot pending so a caller can roll
 * back staged changes. The input and output flags and the filter narrow what the tank itself
 * allows.
 */
package com.cytavo.inventory.fluid;

import java.util.function.Predicate;

import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

/// Stages changes to a tagged tank until they are committed.
public final class TaggedFluidStaging {
	private final TaggedFluidTank tank;
	private @Nullable TaggedFluidStack pending;
	private final boolean input;
	private final boolean output;
	private final Predicate<Fluid> filter;

	public TaggedFluidStaging(TaggedFluidTank tank, boolean input, boolean output, Predicate<Fluid> filter) {
		this.tank = tank;
		this.input = input;
		this.output = output;
		this.filter = filter;
	}

	public TaggedFluidStack contents() { return this.pending == null ? this.tank.contents() : this.pending; }
	public int capacity() { return this.tank.capacity(); }
	public boolean supportsInsertion() { return this.input && this.tank.canFill(); }
	public boolean supportsExtraction() { return this.output && this.tank.canDrain(); }
	public boolean accepts(Fluid fluid) { return this.tank.accepts(fluid) && this.filter.test(fluid); }

	/**
	 * The input flag and filter are checked first, and the tank then judges the offer against the
	 * staged contents rather than its stored ones.
	 */
	public int insertable(TaggedFluidStack offered) {
		if (!supportsInsertion() || !this.filter.test(offered.fluid()))
			return 0;
		return this.tank.insertable(contents(), offered);
	}

	public int extractable(TaggedFluidStack requested) {
		TaggedFluidStack current = contents();
		// Requires the same fluid and components and caps the result at what is held: holding 500,
		// a request for 800 yields 500.
		return !supportsExtraction() || requested.isEmpty() || !current.sameFluidAndData(requested)
				? 0
				: Math.min(current.amount(), requested.amount());
	}

	public int insert(TaggedFluidStack offered) {
		TaggedFluidStack current = contents();
		int inserted = insertable(offered);
		if (inserted > 0)
			this.pending = this.tank.inserted(current, offered, inserted);
		return inserted;
	}

	public TaggedFluidStack extract(TaggedFluidStack requested) {
		TaggedFluidStack current = contents();
		int extracted = extractable(requested);
		if (extracted <= 0)
			return TaggedFluidStack.EMPTY;
		// Taking everything leaves a zero-amount pending stack, which the constructor turns into
		// an empty one.
		this.pending = current.withAmount(current.amount() - extracted);
		return current.withAmount(extracted);
	}

	public Saved save() { return new Saved(this.pending); }
	public void restore(Saved saved) { this.pending = saved.pending; }

	public void commit() {
		// pending is cleared before replace, so a throwing replace leaves nothing staged.
		TaggedFluidStack committed = this.pending;
		this.pending = null;
		if (committed != null)
			this.tank.replace(committed);
	}

	public record Saved(@Nullable TaggedFluidStack pending) { }
}
