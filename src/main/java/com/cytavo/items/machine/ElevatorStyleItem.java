/*
 * An item type that holds one ElevatorStyle, fixed when it is constructed.
 */
package com.cytavo.items.machine;

import com.cytavo.blockentity.machine.elevator.ElevatorStyle;

import net.minecraft.world.item.Item;

/**
 * An item that carries a single {@link ElevatorStyle}.
 */
public final class ElevatorStyleItem extends Item {
	private final ElevatorStyle style;

	public ElevatorStyleItem(final ElevatorStyle style, final Properties p) {
		super(p);
		this.style = style;
	}

	/**
	 * Every stack of this item gives the same style.
	 */
	public ElevatorStyle style() { return this.style; }
}
