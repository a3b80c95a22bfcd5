package com.cytavo.blocks.machine;

import com.hbm.blocks.multiblock.MultiblockCoreBlock;

/** Core block of an AMSP machine, either the receiver or the analyzer. */
public final class AmspBlock extends MultiblockCoreBlock {
	public enum Kind { RECEIVER, ANALYZER }
	private final Kind kind;
	public AmspBlock(Kind kind,Properties properties) {
		// Set once here; the same block class serves both the receiver and the analyzer.
		super(properties);
		this.kind = kind;
	}
}
