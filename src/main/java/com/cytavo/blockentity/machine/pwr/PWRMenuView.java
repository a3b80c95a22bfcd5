/*
 * Holds a serialisable snapshot of a reactor terminal for a menu: grid cells, fuel positions,
 * control groups, tanks and scalar state. write and read must use the same field order and widths,
 * and each list is preceded by an int count. The compact constructor turns every list into an
 * unmodifiable copy.
 */
package com.cytavo.blockentity.machine.pwr;

import com.hbm.inventory.fluid.tank.FluidTankNTM;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public record PWRMenuView(BlockPos terminal, int generation, Direction facing, boolean formed, int page, int pages,
						  PWRComponentBlockEntity.Status status, PWRTerminalLayout layout, java.util.List<Cell> cells,
						  java.util.List<Fuel> fuels, java.util.List<PWRControls.Group> groups, double master, int compression,
						  int residues, boolean spent, java.util.List<Tank> tanks) {
	public record Cell(int x, int z, int state, double control) {
		/**
		 * Shorthand for a cell with a control value of 0.
		 */
		public Cell(int x, int z, int state) {
			this(x, z, state, 0);
		}
	}

	public record Fuel(BlockPos position, int x, int z) {}

	public record Tank(net.minecraft.resources.Identifier type, int fill, int capacity, int pressure) {
		/**
		 * Builds a display tank from the snapshot, and orElseThrow throws if the fluid identifier
		 * is not registered.
		 */
		public FluidTankNTM preview() {
			var tank = new FluidTankNTM(net.minecraft.core.registries.BuiltInRegistries.FLUID.getOptional(type).orElseThrow(), capacity);
			tank.withPressure(pressure);
			tank.setFill(fill);
			return tank;
		}
	}

	/**
	 * List.copyOf also rejects null elements, so a null cell, fuel, group or tank fails here.
	 */
	public PWRMenuView {
		cells = java.util.List.copyOf(cells);
		fuels = java.util.List.copyOf(fuels);
		groups = java.util.List.copyOf(groups);
		tanks = java.util.List.copyOf(tanks);
	}

	public void write(io.netty.buffer.ByteBuf out) {
		out.writeLong(terminal.asLong());
		out.writeInt(generation);
		// Enums go as single-byte ordinals, and read indexes values() with them.
		out.writeByte(facing.ordinal());
		out.writeBoolean(formed);
		out.writeInt(page);
		out.writeInt(pages);
		out.writeByte(status.ordinal());
		out.writeInt(layout.minX());
		out.writeInt(layout.maxX());
		out.writeInt(layout.minZ());
		out.writeInt(layout.maxZ());
		out.writeInt(cells.size());
		for (var cell : cells) {
			out.writeInt(cell.x);
			out.writeInt(cell.z);
			out.writeInt(cell.state);
			out.writeDouble(cell.control);
		}
		out.writeInt(fuels.size());
		for (var fuel : fuels) {
			out.writeLong(fuel.position.asLong());
			out.writeInt(fuel.x);
			out.writeInt(fuel.z);
		}
		out.writeInt(groups.size());
		for (var group : groups) {
			// Strings use the length-prefixed UTF-8 codec, and tank types are sent as their
			// identifier text.
			net.minecraft.network.codec.ByteBufCodecs.STRING_UTF8.encode(out, group.name());
			out.writeInt(group.count());
			out.writeDouble(group.position());
			out.writeDouble(group.demand());
			out.writeBoolean(group.equal());
		}
		out.writeDouble(master);
		out.writeInt(compression);
		out.writeInt(residues);
		out.writeBoolean(spent);
		out.writeInt(tanks.size());
		for (var tank : tanks) {
			net.minecraft.network.codec.ByteBufCodecs.STRING_UTF8.encode(out, tank.type.toString());
			out.writeInt(tank.fill);
			out.writeInt(tank.capacity);
			out.writeInt(tank.pressure);
		}
	}

	/**
	 * Mirrors write field for field. An ordinal outside the enum's values throws from the array
	 * index.
	 */
	public static PWRMenuView read(io.netty.buffer.ByteBuf in) {
		var terminal = BlockPos.of(in.readLong());
		int generation = in.readInt();
		var facing = Direction.VALUES[in.readUnsignedByte()];
		boolean formed = in.readBoolean();
		int page = in.readInt();
		int pages = in.readInt();
		var status = PWRComponentBlockEntity.Status.values()[in.readUnsignedByte()];
		// Java evaluates arguments left to right, so these reads follow the order of the written
		// values.
		var layout = new PWRTerminalLayout(in.readInt(), in.readInt(), in.readInt(), in.readInt());
		var cells = new java.util.ArrayList<Cell>();
		int count = count(in);
		for (int i = 0; i < count; i++)
			cells.add(new Cell(in.readInt(), in.readInt(), in.readInt(), in.readDouble()));
		var fuels = new java.util.ArrayList<Fuel>();
		count = count(in);
		for (int i = 0; i < count; i++)
			fuels.add(new Fuel(BlockPos.of(in.readLong()), in.readInt(), in.readInt()));
		var groups = new java.util.ArrayList<PWRControls.Group>();
		count = count(in);
		for (int i = 0; i < count; i++)
			groups.add(new PWRControls.Group(net.minecraft.network.codec.ByteBufCodecs.STRING_UTF8.decode(in), in.readInt(),
					in.readDouble(), in.readDouble(), in.readBoolean()));
		double master = in.readDouble();
		int compression = in.readInt();
		int residues = in.readInt();
		boolean spent = in.readBoolean();
		var tanks = new java.util.ArrayList<Tank>();
		count = count(in);
		for (int i = 0; i < count; i++)
			tanks.add(new Tank(net.minecraft.resources.Identifier.parse(net.minecraft.network.codec.ByteBufCodecs.STRING_UTF8.decode(in)),
					in.readInt(), in.readInt(), in.readInt()));
		return new PWRMenuView(terminal, generation, facing, formed, page, pages, status, layout, cells, fuels, groups,
				master, compression, residues, spent, tanks);
	}

	/**
	 * Rejects negative counts and counts above the bytes left, since every element needs at least
	 * one byte. For example, a count of 1000 with 50 bytes remaining throws before any list grows.
	 */
	private static int count(io.netty.buffer.ByteBuf in) {
		int count = in.readInt();
		if (count < 0 || count > in.readableBytes()) throw new IllegalArgumentException("Invalid PWR menu population " + count);
		return count;
	}
}
