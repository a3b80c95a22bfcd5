/*
 * Runs one reactor tick for each Cytavo fuel rod in slots 0 to 11 of a research reactor, heating
 * it from the lattice flux scaled by rod position. After each rod it may swap in a decay product
 * and add heat and flux to the reactor's synced fields. It ends the tick early when the rod's
 * state reports a nuclear event or spillage above 100, skipping later slots.
 */
package com.cytavo.blockentity.machine;

import com.hbm.blockentity.machine.reactor.ResearchReactorBlockEntity;
import com.cytavo.blockentity.machine.pwr.CytavoFuelNukes;
import com.cytavo.items.machine.CytavoFuelItem;
import com.cytavo.items.machine.CytavoFuelState;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

/**
 * Ticks Cytavo fuel rods held in a research reactor's rod slots, using the reactor's
 * item array as their storage.
 */
public final class ResearchCytavoFuel {
	public enum Outcome {CONTINUE, NUCLEAR, SPILLAGE}
	private ResearchCytavoFuel() {}
	public static Outcome tick(ResearchReactorBlockEntity reactor) {
		for (int slot = 0; slot < 12; slot++) {
			ItemStack stack = reactor.getItem(slot);
			if (!(stack.getItem() instanceof CytavoFuelItem rod)) continue;
			ItemStack before = stack.copy();
			// Incoming flux is scaled by how far the control rods are withdrawn.
			CytavoFuelState state = rod.heat(stack, ResearchRodLattice.incoming(reactor,slot,rod) * reactor.rodPosition,
				1.0,20.0,400.0,0.0,1.0);
			ItemStack product = rod.decayProduct(stack);
			if (!product.isEmpty()) reactor.setItem(slot,product);
			else if (!ItemStack.matches(before,stack)) reactor.setChanged();
			// The int casts truncate each contribution; for example, cooled 0.03 adds 1 heat.
			reactor.hbm$syncSet$ResearchReactorBlockEntity$heat(reactor.heat + (int) (state.cooled() * 50.0));
			reactor.hbm$syncSet$ResearchReactorBlockEntity$totalFlux(reactor.totalFlux + (int) (state.incoming() / 80.0));
			// Read again from the slot, since a decay product may have replaced the rod.
			state = CytavoFuelItem.data(reactor.getItem(slot));
			if (state.nuclear()) {
				ServerLevel level = (ServerLevel) reactor.getLevel();
				BlockPos position = reactor.getBlockPos();
				// Clears every slot before removing the block, then detonates one block above
				// using this rod's definition.
				for (int remove = 0; remove < reactor.getContainerSize(); remove++) reactor.setItem(remove,ItemStack.EMPTY);
				level.removeBlock(position,false);
				CytavoFuelNukes.detonate(level,position.above(),rod.definition);
				return Outcome.NUCLEAR;
			}
			if (state.spillage() > 100) {
				RTGHeaterFailures.removeAndDetonate(reactor,RTGHeaterFailures.select(reactor),false);
				return Outcome.SPILLAGE;
			}
		}
		return Outcome.CONTINUE;
	}
}
