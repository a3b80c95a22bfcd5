/*
 * Terminal that, on each diagnosis, projects the reactor footprint into coordinates relative to
 * its facing and records which cells hold active control rods and which hold active fuel.
 * layoutVersion is bumped only when the cells, fuels or bounds differ. open() diagnoses
 * immediately and lists payload choices, then captures a Session for the requested page under a
 * new generation number. It sends that view to the player before opening the menu. On the client,
 * menu() requires the received view to carry the same generation; on the server it builds a menu
 * only while the captured session still matches.
 */
package com.cytavo.blockentity.machine.pwr;

import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.packet.PacketWire;
import com.hbm.util.ChunkUtil;
import com.cytavo.advancement.PWRAdvancements;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.machine.pwr.PWRTerminalBlock;
import com.cytavo.inventory.container.CursedMenus;
import com.cytavo.inventory.container.PWRTerminalMenu;
import com.cytavo.packet.PWRMenuViewPayload;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public final class PWRTerminalBlockEntity extends PWRFluidBlockEntity implements MenuProvider {
	/*
	 * Projects the reactor footprint into terminal-local coordinates and opens
	 * a menu on one storage payload, chosen by page among the payload owners.
	 */
	public record Choice(PWRComponentBlockEntity owner, PWRStorage payload) {}
	/**
	 * Alongside the view, it keeps the fuel owners and layoutVersion seen at capture, so matches
	 * can detect later changes.
	 */
	public record Session(PWRMenuView view, Choice choice, List<PWRFuelBlockEntity> fuelOwners,
						  long layoutVersion) {}

	private List<PWRMenuView.Cell> cells = List.of();
	private List<PWRMenuView.Fuel> fuels = List.of();
	/**
	 * Indices into cells, kept parallel to projectedControls entry by entry.
	 */
	private int[] controlCells = new int[0];
	private PWRControlBlockEntity[] projectedControls = new PWRControlBlockEntity[0];
	private PWRTerminalLayout layout = new PWRTerminalLayout(0, 0, 0, 0);
	private long layoutVersion;
	/**
	 * Raised by each opening. incrementExact throws rather than wrapping around.
	 */
	private int generation;
	/**
	 * Server-side session for the latest opening.
	 */
	private @Nullable Session opening;
	/**
	 * Client-side view received ahead of menu creation.
	 */
	private @Nullable PWRMenuView receivedOpening;

	public PWRTerminalBlockEntity(BlockPos position, BlockState state) {
		super(CursedBlockEntities.LWR_TERMINAL.get(), position, state, Kind.LOOP);
	}
	@Override protected void diagnosed(PWRTopology.Result result) {
		Direction facing = getBlockState().getValue(PWRTerminalBlock.FACING);
		ArrayList<PWRMenuView.Cell> nextCells = new ArrayList<>();
		ArrayList<PWRMenuView.Fuel> nextFuels = new ArrayList<>();
		IntArrayList controlIndices = new IntArrayList();
		ArrayList<PWRControlBlockEntity> controls = new ArrayList<>();
		int minX = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int minZ = Integer.MAX_VALUE;
		int maxZ = Integer.MIN_VALUE;
		for (var projected : result.projection()) {
			BlockPos position = projected.position();
			BlockState state = ChunkUtil.blockStateIfLoaded(level, position);
			// Unloaded positions are skipped, so they affect neither the cells nor the bounds.
			if (state == null) continue;
			BlockPos local = PWRTerminalLayout.toLocal(facing, worldPosition, position);
			nextCells.add(new PWRMenuView.Cell(local.getX(), local.getZ(), Block.getId(state)));
			if (ChunkUtil.blockEntityIfLoaded(level, position) instanceof PWRControlBlockEntity control && control.active()) {
				// Index of the cell just added.
				controlIndices.add(nextCells.size() - 1);
				controls.add(control);
			}
			minX = Math.min(minX, local.getX()); maxX = Math.max(maxX, local.getX());
			minZ = Math.min(minZ, local.getZ()); maxZ = Math.max(maxZ, local.getZ());
			if (projected.fuel() && ChunkUtil.blockEntityIfLoaded(level, position) instanceof PWRFuelBlockEntity fuel
					&& fuel.active()) nextFuels.add(new PWRMenuView.Fuel(position, local.getX(), local.getZ()));
		}
		// With nothing loaded, the view falls back to the terminal's own block at the origin with
		// all bounds at 0.
		if (nextCells.isEmpty()) {
			nextCells.add(new PWRMenuView.Cell(0, 0, Block.getId(getBlockState())));
			minX = maxX = minZ = maxZ = 0;
		}
		// Control arrays are replaced on every diagnosis, even when the version stays the same.
		controlCells = controlIndices.toIntArray();
		projectedControls = controls.toArray(PWRControlBlockEntity[]::new);
		PWRTerminalLayout nextLayout = new PWRTerminalLayout(minX, maxX, minZ, maxZ);
		// Comparing before replacing keeps layoutVersion unchanged for an identical footprint, so
		// open sessions stay valid.
		if (!cells.equals(nextCells) || !fuels.equals(nextFuels) || !layout.equals(nextLayout)) {
			cells = List.copyOf(nextCells);
			fuels = List.copyOf(nextFuels);
			layout = nextLayout;
			layoutVersion++;
		}
	}

	/**
	 * A gathered payload is the only choice. Otherwise every loaded member holding payloads
	 * contributes one choice per payload.
	 */
	private List<Choice> choices() {
		PWRStorage gathered = gathered();
		ServerLevel level = (ServerLevel)this.level;
		if (gathered != null) {
			PWRComponentBlockEntity source = PWRComponentBlockEntity.loaded(level, ownerPosition);
			return List.of(new Choice(source, gathered));
		}
		ArrayList<PWRComponentBlockEntity> owners = new ArrayList<>();
		if (topology != null) for (long member : topology.members()) {
			PWRComponentBlockEntity part = PWRComponentBlockEntity.loaded(level, BlockPos.of(member));
			if (part != null && !part.payloads().isEmpty()) owners.add(part);
		}
		// The terminal's own payloads are included even when it is not a listed member.
		if (!owners.contains(this) && !payloads().isEmpty()) owners.add(this);
		// Ordering by block position keeps page numbers stable between calls.
		owners.sort(Comparator.comparing(BlockEntity::getBlockPos));
		ArrayList<Choice> choices = new ArrayList<>();
		for (PWRComponentBlockEntity owner : owners) for (PWRStorage payload : owner.payloads())
			choices.add(new Choice(owner, payload));
		return List.copyOf(choices);
	}
	/**
	 * Expects page to be in range, as open checks. Throws if any projected fuel went inactive
	 * since diagnosis.
	 */
	private Session capture(int page, int generation) {
		List<Choice> choices = choices();
		Choice choice = choices.get(page);
		ArrayList<PWRFuelBlockEntity> owners = new ArrayList<>();
		for (PWRMenuView.Fuel fuel : fuels) {
			PWRFuelBlockEntity owner = (PWRFuelBlockEntity)PWRComponentBlockEntity.loaded((ServerLevel)level, fuel.position());
			if (!owner.active()) throw new IllegalStateException("PWR projected fuel changed during terminal opening");
			owners.add(owner);
		}
		return new Session(view(choice, page, choices.size(), generation), choice, List.copyOf(owners), layoutVersion);
	}
	private PWRMenuView view(Choice choice, int page, int pages, int generation) {
		PWRStorage payload = choice.payload;
		ArrayList<PWRMenuView.Tank> tanks = new ArrayList<>(8);
		for (FluidTankNTM tank : payload.coolant.tanks)
			tanks.add(new PWRMenuView.Tank(BuiltInRegistries.FLUID.getKey(tank.getTankType()), tank.getFill(),
					tank.getMaxFill(), tank.getPressure()));
		// Formed means the chosen payload is the gathered one, compared by identity.
		boolean formed = gathered() == payload;
		List<PWRControls.Group> groups = formed ? PWRControls.groups(this) : new ArrayList<>();
		// Unformed payloads get one group per stored demand, sorted by material name.
		if (!formed) for (Map.Entry<String, Double> value : new TreeMap<>(payload.demands()).entrySet())
			groups.add(new PWRControls.Group(value.getKey(), 0, 0, value.getValue(), true));
		ArrayList<PWRMenuView.Cell> displayCells = new ArrayList<>(cells);
		// Control positions are applied to a copy, so cells itself keeps no per-view data.
		for (int i = 0; i < controlCells.length; i++) {
			int index = controlCells[i];
			PWRMenuView.Cell cell = cells.get(index);
			displayCells.set(index, new PWRMenuView.Cell(cell.x(), cell.z(), cell.state(),
					projectedControls[i].pwrControlPosition()));
		}
		return new PWRMenuView(worldPosition, generation,
				getBlockState().getValue(PWRTerminalBlock.FACING),
				formed, page, pages, choice.owner.status(), layout, displayCells, fuels, groups, payload.master(),
				payload.coolant.compression(), payload.coolant.dormantContracts(),
				payload.failureSpent(), tanks);
	}
	/**
	 * Rebuilds the view while keeping the session's page, page count and generation.
	 */
	public PWRMenuView refresh(Session session) {
		return view(session.choice, session.view.page(), session.view.pages(), session.view.generation());
	}
	public boolean matches(Session session) {
		// Rejects a session after a layout change, a payload ownership change, a formed-state
		// change or a turned terminal.
		if (layoutVersion != session.layoutVersion || !session.choice.owner.ownsStorage(session.choice.payload)
				|| session.view.formed() != (gathered() == session.choice.payload)
				|| getBlockState().getValue(PWRTerminalBlock.FACING) != session.view.facing()) return false;
		for (PWRFuelBlockEntity fuel : session.fuelOwners) if (!fuel.active()) return false;
		return true;
	}
	public boolean open(Player player, int page) {
		// Only server players who are not spectators can open it.
		if (!(player instanceof ServerPlayer serverPlayer) || player.isSpectator()) return false;
		diagnoseNow();
		List<Choice> choices = choices();
		// An invalid page shows the status text instead of a menu.
		if (page < 0 || page >= choices.size()) {
			player.sendOverlayMessage(statusText());
			return false;
		}
		// Payloads in the middle of a failure cannot be opened.
		if (choices.get(page).payload.failureInProgress()) return false;
		generation = Math.incrementExact(generation);
		opening = capture(page, generation);
		// Sent before the menu opens, so the client's menu() finds a receivedOpening with this
		// generation.
		PacketWire.sendTo(new PWRMenuViewPayload(-1, opening.view), serverPlayer);
		CursedMenus.LWR_TERMINAL.open(player, this, generation);
		// The open advancement fires only for formed views.
		if (opening.view.formed()) PWRAdvancements.emit(serverPlayer, PWREventTrigger.Kind.OPEN);
		return true;
	}
	public void receiveOpening(PWRMenuView view) {
		if (!view.terminal().equals(worldPosition)) throw new IllegalArgumentException("PWR opening position mismatch");
		receivedOpening = view;
	}
	@Override
	public Component getDisplayName() {
		return getBlockState().getBlock().getName();
	}

	@Override
	public @Nullable AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
		return menu(id, inventory, generation);
	}

	public @Nullable PWRTerminalMenu menu(int id, Inventory inventory, int generation) {
		if (level.isClientSide()) {
			PWRMenuView view = receivedOpening;
			// A missing or stale snapshot throws rather than building a menu with no view.
			if (view == null || view.generation() != generation)
				throw new IllegalStateException("PWR variable-slot snapshot did not precede menu " + generation);
			return new PWRTerminalMenu(id, inventory, this, view, null);
		}
		Session session = opening;
		// A stale or mismatched session yields null, so no menu is built.
		return session != null && session.view.generation() == generation && matches(session)
				? new PWRTerminalMenu(id, inventory, this, session.view, session) : null;
	}
}
