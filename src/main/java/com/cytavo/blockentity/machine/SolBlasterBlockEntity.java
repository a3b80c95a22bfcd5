/*
 * Runs a 20-slot machine with a core in slot 0, lenses in slots 1 to 4 and single items to treat
 * in slots 5 to 19. Each server tick moves the door timeline toward open while a menu is viewed
 * and toward closed otherwise. Once the door is shut and the cooldown has run out, a redstone
 * signal on any watched cell fires if the machine is armed: the core and lenses are cleared and
 * each item goes through SolBlasterProcesses. The door position and lens mask reach the client as
 * sync units 0 and 1, and tickClient steps them into paired frames.
 */
package com.cytavo.blockentity.machine;

import com.hbm.blockentity.ChunkPublication;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.items.ModItems;
import com.hbm.packet.SyncInventory;
import com.hbm.packet.SyncUnitSchema;
import com.hbm.platform.Platform;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.machine.SolBlasterBlock;
import com.cytavo.inventory.container.SolBlasterMenu;
import com.cytavo.inventory.recipes.SolBlasterRecipes;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class SolBlasterBlockEntity extends MachineBlockEntity implements MenuProvider, SyncUnitSchema {
	public static final int DOOR_DURATION = 50;
	/**
	 * Every face exposes all 20 slots; the face checks below decide which stacks may enter or
	 * leave.
	 */
	private static final int[] SLOTS = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19 };
	static { SyncInventory.slots(SolBlasterBlockEntity.class, new int[] { 1, 2, 3, 4 }, 2, false, false); }
	private int door;
	private int previousDoor;
	/**
	 * Last door value received from the server; tickClient copies it into door on the next client
	 * tick.
	 */
	private int nextDoor;
	private int cooldown;
	private int viewers;
	/**
	 * One bit per watched cell, in the layout given by cellIndex; any set bit counts as powered.
	 */
	private int poweredCells;
	/**
	 * Written by setChanged on the server and by readSyncUnit on the client; bit n-1 is set when
	 * lens slot n holds a lens.
	 */
	private volatile int chargeMask;
	private volatile long doorFrames;
	public SolBlasterBlockEntity(BlockPos pos, BlockState state) { super(CursedBlockEntities.SOL_BLASTER.get(), pos, state, 20); }
	@Override public int getMaxStackSize() { return 1; }
	@Override public int[] getSlotsForFace(Direction side) { return SLOTS; }
	public static boolean lens(ItemStack stack) { return stack.is(ModItems.EARLY_EXPLOSIVE_LENSES.get()) || stack.is(ModItems.EXPLOSIVE_LENSES.get()); }
	@Override public boolean canPlaceItem(int slot, ItemStack stack) {
		if (!Platform.canFitInsideContainerItems(stack)) return false;
		return slot == 0 ? stack.is(ModItems.SOLINIUM_CORE.get()) : slot < 5 ? lens(stack) : true;
	}
	/**
	 * Automation may insert cores and lenses, but only recipe-valid inputs into slots 5 to 19. It
	 * may extract from those slots only once the item is no longer a valid input, so untreated
	 * items stay in place until a blast.
	 */
	@Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction side) { return canPlaceItem(slot, stack) && (slot < 5 || SolBlasterRecipes.INSTANCE.validAutomaticInput(stack)); }
	@Override public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) { return slot >= 5 && !SolBlasterRecipes.INSTANCE.validAutomaticInput(stack); }
	public boolean armed() {
		if (!this.getItem(0).is(ModItems.SOLINIUM_CORE.get())) return false;
		for (int slot = 1; slot <= 4; slot++) if (!lens(this.getItem(slot))) return false;
		return true;
	}
	public int getComparatorPower() {
		int result = 0;
		// Only slots 5 to 19 are counted, so the result ranges from 0 to 15, the full comparator
		// range.
		for (int slot = 5; slot < 20; slot++) if (SolBlasterRecipes.INSTANCE.validAutomaticInput(this.getItem(slot))) result++;
		return result;
	}
	@Override public void setChanged() {
		super.setChanged();
		if (this.level instanceof ServerLevel server) {
			int mask = 0;
			// Lenses in slots 1 and 3, for example, give 0b0101 = 5.
			for (int slot = 1; slot <= 4; slot++) if (lens(this.inventory.get(slot))) mask |= 1 << (slot - 1);
			this.chargeMask = mask;
			((SolBlasterBlock) this.getBlockState().getBlock()).updateComparatorOutput(server, this.worldPosition);
		}
	}
	public void startOpen(Player player) { if (!player.isSpectator() && !this.level.isClientSide()) this.viewers++; }
	public void stopOpen(Player player) {
		if (player.isSpectator() || this.level.isClientSide()) return;
		// An unmatched close would push the count below zero, which is nonzero and would keep the
		// door opening, so it fails instead.
		if (this.viewers == 0) throw new IllegalStateException("Unbalanced Sol Blaster menu close");
		this.viewers--;
	}
	@Override public Component getDisplayName() { return this.getName(); }
	@Override public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) { return new SolBlasterMenu(id, inventory, this); }
	// bits 0..26 cover the 3x3x3 body, bits 27 and 28 the two cells of the barrel above it
	private static int cellIndex(int x, int y, int z) {
		// For example x = 1, y = 2, z = -1 gives 18 + 6 + 0 = bit 24. The barrel cells at y = 3
		// and 4 map to 27 and 28, and any other offset maps to -1.
		if (y >= 0 && y <= 2 && Math.abs(x) <= 1 && Math.abs(z) <= 1) return y * 9 + (x + 1) * 3 + z + 1;
		return x == 0 && z == 0 && (y == 3 || y == 4) ? y + 24 : -1;
	}
	public void refreshRedstone(BlockPos cell) {
		int index = cellIndex(cell.getX() - this.worldPosition.getX(), cell.getY() - this.worldPosition.getY(), cell.getZ() - this.worldPosition.getZ());
		if (index < 0) return;
		boolean powered = ChunkPublication.signals((ServerLevel) this.level, this.worldPosition).hasNeighborSignal(cell);
		this.poweredCells = powered ? this.poweredCells | (1 << index) : this.poweredCells & ~(1 << index);
	}
	public void refreshRedstone() {
		this.poweredCells = 0;
		// The mask is cleared first so cells that lost power drop out, then all 29 cells are
		// queried again.
		for (int y = 0; y <= 2; y++) for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) this.refreshRedstone(this.worldPosition.offset(x, y, z));
		this.refreshRedstone(this.worldPosition.above(3));
		this.refreshRedstone(this.worldPosition.above(4));
	}
	public void tickServer() {
		ServerLevel server = (ServerLevel) this.level;
		int oldDoor = this.door;
		int oldCooldown = this.cooldown;
		// The door opens one step per tick up to DOOR_DURATION while anyone views the menu and
		// closes one step per tick otherwise. The close sound plays at step 20 on the way down,
		// and the closed payload is sent when the door reaches 0.
		if (this.viewers == 0) {
			if (this.door > 0) {
				if (this.door == 20) SolBlasterEffects.close(server, this.worldPosition);
				if (--this.door == 0) SolBlasterEffects.closed(server, this.worldPosition);
			}
		} else {
			if (this.door == 0) SolBlasterEffects.open(server, this.worldPosition);
			this.door = Math.min(DOOR_DURATION, this.door + 1);
		}
		// Holding the cooldown at 15 while the door is open delays firing. On the tick the door
		// reaches 0 the cooldown drops to 14, so the earliest shot comes 15 ticks later.
		if (this.door > 0) this.cooldown = 15;
		else {
			// fire empties slots 0 to 4, so armed stays false until the core and lenses are
			// refilled, and a held signal cannot fire every tick.
			if (this.cooldown == 0 && this.poweredCells != 0 && this.armed()) this.fire(server);
			this.cooldown = Math.max(0, this.cooldown - 1);
		}
		if (this.door != oldDoor) {
			this.markChanged();
			// The mask 1L flags sync unit 0, the door byte.
			this.syncUnitsChanged(-1, 1L);
		}
		if (this.cooldown != oldCooldown) this.markChanged();
		this.networkPackNTTracking();
	}
	private void fire(ServerLevel server) {
		// The core and lenses are consumed before the blast effects and before any item is
		// processed.
		for (int slot = 0; slot < 5; slot++) this.setItem(slot, ItemStack.EMPTY);
		SolBlasterEffects.blast(server, this.worldPosition);
		for (int slot = 5; slot < 20; slot++) this.setItem(slot, SolBlasterProcesses.process(this.getItem(slot)));
	}
	@Override public void tickClient() {
		this.previousDoor = this.door;
		this.door = this.nextDoor;
		// previous frame in the low half, current frame in the high half
		this.doorFrames = (this.previousDoor & 0xffffffffL) | ((long) this.door << 32);
	}
	public long doorFrames() { return this.doorFrames; }
	public int chargeMask() { return this.chargeMask; }
	public int door() { return this.door; }
	public int cooldown() { return this.cooldown; }
	public boolean powered() { return this.poweredCells != 0; }
	@Override protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		this.door = input.getIntOr("door", 0);
		this.cooldown = input.getIntOr("cooldown", 0);
		// Saved values outside what tickServer can produce, door 0 to 50 and cooldown 0 to 15,
		// abort loading rather than being clamped.
		if (this.door < 0 || this.door > DOOR_DURATION || this.cooldown < 0 || this.cooldown > 15) throw new IllegalStateException("Invalid saved Sol Blaster timeline");
		// Setting both client frames to the loaded value keeps the first tickClient from stepping
		// from a stale frame.
		this.previousDoor = this.nextDoor = this.door;
	}
	@Override protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putInt("door", this.door);
		output.putInt("cooldown", this.cooldown);
	}
	/**
	 * Bits 0 and 1 add the door and lens-mask units to those of the superclass.
	 */
	@Override public long syncUnitMask() { return super.syncUnitMask() | 0b11L; }
	@Override public void writeSyncUnit(int unit, ByteBuf output) {
		// The door fits in one byte because it never exceeds DOOR_DURATION, 50.
		if (unit == 0) output.writeByte(this.door);
		else if (unit == 1) output.writeByte((lens(this.inventory.get(1)) ? 1 : 0) | (lens(this.inventory.get(2)) ? 2 : 0) | (lens(this.inventory.get(3)) ? 4 : 0) | (lens(this.inventory.get(4)) ? 8 : 0));
		else super.writeSyncUnit(unit, output);
	}
	@Override public void readSyncUnit(int unit, ByteBuf input) {
		if (unit == 0) this.nextDoor = input.readUnsignedByte();
		else if (unit == 1) this.chargeMask = input.readUnsignedByte();
		else super.readSyncUnit(unit, input);
	}
}
