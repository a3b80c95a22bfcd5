/*
 * Reactor fuel rod item whose per-stack thermal state lives in a data component and is advanced
 * through CytavoFuelPhysics using the item's current spec. heat writes the new state back, and
 * flux computes neutron flux from an emitting rod into this one. Once depletion reaches the rod's
 * life, the stack turns into its configured decay product. tune can replace the spec at runtime,
 * and the stack state also drives the durability bar, the tooltip and the fire damage dealt to
 * whoever carries a hot rod.
 */
package com.cytavo.items.machine;

import com.hbm.config.BalanceConfig;
import com.hbm.handler.ArmorUtil;
import com.hbm.items.ModItems;
import com.cytavo.blockentity.machine.SolBlasterReprocessable;
import com.cytavo.blockentity.machine.pwr.PWRTuning;
import com.cytavo.client.CytavoFuelTooltip;
import com.cytavo.items.CursedDataComponents;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

import org.jspecify.annotations.Nullable;

public final class CytavoFuelItem extends Item implements SolBlasterReprocessable {

	public final CytavoFuelDefinition definition;
	/**
	 * Volatile because tune swaps in a whole new Spec, so readers get one complete spec and never
	 * a mix of old and new values.
	 */
	private volatile CytavoFuelPhysics.Spec thermalSpec;
	private final String[] heatGraph;
	private @Nullable CytavoFuelItem decayProduct;

	public CytavoFuelItem(Properties properties,CytavoFuelDefinition definition) {
		super(properties);
		this.definition = definition;
		thermalSpec = new CytavoFuelPhysics.Spec(definition.function,definition.life,definition.meltingPoint,
				definition.emission,definition.reactivity);
		// Computed once from function and melting point, which tune never changes, so the graph
		// stays valid after retuning.
		heatGraph = CytavoFuelDisplay.graph(definition.function,definition.meltingPoint);
		PWRTuning.track(this);
	}

	public CytavoFuelPhysics.Spec stats() {
		return thermalSpec;
	}

	public String[] heatGraph() {
		return heatGraph;
	}

	/**
	 * Requires setDecayProduct to have been called first, since it reads the decay product's label
	 * directly.
	 */
	public Component decayLabel() {
		return Component.literal(decayProduct.definition.label);
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
		CytavoFuelTooltip.append(this,stack,lines);
	}

	public double life() {
		return thermalSpec.life();
	}

	/**
	 * Rejects NaN, infinities and negative values before building the replacement spec; function
	 * and melting point always come from the definition.
	 */
	public void tune(double life,double emission,double reactivity) {
		if (!Double.isFinite(life) || !Double.isFinite(emission) || !Double.isFinite(reactivity) || life < 0 || emission < 0 || reactivity < 0)
			throw new IllegalArgumentException("Invalid PWR fuel tuning for "+definition.id());
		thermalSpec = new CytavoFuelPhysics.Spec(definition.function,life,definition.meltingPoint,
				emission,reactivity);
	}

	/**
	 * Can be set only once; a second call throws instead of overwriting the link.
	 */
	public void setDecayProduct(CytavoFuelItem item) {
		if (decayProduct != null)
			throw new IllegalStateException("Duplicate decay product for "+definition.id());
		decayProduct = item;
	}
	/**
	 * Stacks without the THERMAL component report the FRESH state.
	 */
	public static CytavoFuelState data(ItemStack stack) {
		return stack.getOrDefault(CursedDataComponents.THERMAL.get(),CytavoFuelState.FRESH);
	}

	public CytavoFuelState heat(ItemStack stack,double neutrons,double flux,double cooling,double load,double acceleration,double efficiency) {
		CytavoFuelState old = data(stack);
		CytavoFuelState next = CytavoFuelPhysics.step(thermalSpec,
				old,neutrons,flux,cooling,load,acceleration,efficiency);
		// Writes only when the component is missing or the state changed, so the first heat call
		// always attaches the component, which the flux methods require.
		if (!stack.has(CursedDataComponents.THERMAL.get()) || !next.equals(old))
			stack.set(CursedDataComponents.THERMAL.get(),next);
		return next;
	}

	public double flux(ItemStack emitter) {
		if (!(emitter.getItem() instanceof CytavoFuelItem rod) || !emitter.has(CursedDataComponents.THERMAL.get()))
			return 0;
		// Mixes both rods: the emitter supplies heat, emission and splitIntoFast, while this
		// receiving rod supplies reactivity and its split flags.
		return CytavoFuelPhysics.neutronFlux(data(emitter).heat(),rod.thermalSpec.emission(),thermalSpec.reactivity(),
				rod.definition.splitIntoFast,definition.splitWithFast,definition.splitWithAny);
	}
	/**
	 * Same pairing as flux above, but the caller chooses the split path instead of the emitter's
	 * splitIntoFast, and moderatedFlux is used.
	 */
	public double flux(ItemStack emitter,boolean splitPath) {
		if (!(emitter.getItem() instanceof CytavoFuelItem rod) || !emitter.has(CursedDataComponents.THERMAL.get()))
			return 0;
		return CytavoFuelPhysics.moderatedFlux(data(emitter).heat(),rod.thermalSpec.emission(),thermalSpec.reactivity(),
				splitPath,definition.splitWithFast,definition.splitWithAny);
	}

	public ItemStack decayProduct(ItemStack stack) {
		CytavoFuelState state = data(stack);
		// Decays only when life is finite (above 0), not melting, and depletion has reached life.
		double life = thermalSpec.life();
		// For life 1000, depletion 999 gives EMPTY and depletion 1000 gives the product.
		return decayProduct == null || state.melting() || life <= 0 || state.depletion() < life
				? ItemStack.EMPTY : reprocessingProduct(stack);
	}

	@Override
	public ItemStack reprocessingProduct(ItemStack stack) {
		if (decayProduct == null)
			return ItemStack.EMPTY;
		// One item of the decay product carrying the original stack's components, whose thermal
		// state is then replaced by resetDepletion applied to the old state.
		ItemStack product = stack.transmuteCopy(decayProduct,1);
		product.set(CursedDataComponents.THERMAL.get(),data(stack).resetDepletion());
		return product;
	}

	public boolean canUnpack(ItemStack stack) {
		double life = thermalSpec.life();
		// Needs a base item, plus either unlimited life (0 or less) or depletion under 5% of life,
		// e.g. below 100 for life 2000.
		return definition.baseItem != null && (life <= 0 || data(stack).depletion() < life*0.05D);
	}

	public ItemStack unpack(ItemStack stack) {
		return canUnpack(stack) ? definition.baseStack() : ItemStack.EMPTY;
	}

	@Override
	public Component getName(ItemStack stack) {
		return Component.translatable("item.leafiarod",definition.label);
	}

	@Override
	public boolean isBarVisible(ItemStack stack) {
		// Hidden for unlimited-life rods and for rods with no depletion yet.
		return thermalSpec.life() > 0 && data(stack).depletion() > 0;
	}

	@Override
	public int getBarWidth(ItemStack stack) {
		double life = thermalSpec.life();
		// Remaining fraction of 13 pixels: life 1000 and depletion 250 give round(13*0.75) = 10.
		return (int)Math.round(13D*(1D-Math.clamp(data(stack).depletion()/life,0,1)));
	}

	@Override
	public int getBarColor(ItemStack stack) {
		double life = thermalSpec.life();
		double light = Math.clamp(1D-data(stack).depletion()/life,0,1);
		int intensity = (int)(100D+Math.pow(light,1.25D)*155D);
		// Only the green byte is set, ranging from 100 at full depletion up to 255 for a fresh
		// rod, e.g. 0x00FF00 when nothing is used.
		return intensity << 8;
	}

	@Override
	public void inventoryTick(ItemStack stack,ServerLevel level,Entity owner,@Nullable EquipmentSlot slot) {
		// Advances the state with no neutrons, flux, cooling or load and with efficiency 1 while
		// the rod sits in an entity's inventory.
		CytavoFuelState state = heat(stack,0,0,0,0,0,1);
		double heat = state.heat();
		if (heat >= 1500)
			owner.hurtServer(level,owner.damageSources().onFire(),6);
		// Not an else: at 3200 or more, both the 6 and the 9 damage calls are made in the same
		// tick.
		if (heat >= 3200)
			owner.hurtServer(level,owner.damageSources().onFire(),9);
		// The reacher exemption applies only to a player holding one in either hand, below 900
		// heat, with enable528 off.
		boolean reacher = heat < 900 && !BalanceConfig.enable528 && owner instanceof Player player &&
				(player.getMainHandItem().is(ModItems.REACHER.get()) || player.getOffhandItem().is(ModItems.REACHER.get()));
		// Ignition lasts 2 seconds plus whole hundreds of heat, e.g. heat 450 gives 6 seconds;
		// asbestos protection on a player also prevents it.
		if (heat >= 80 && !reacher && !(owner instanceof Player player && ArmorUtil.checkForAsbestos(player)))
			owner.igniteForSeconds(2+(int)Math.floor(heat/100));
		ItemStack decayed = decayProduct(stack);
		if (decayed.isEmpty())
			return;
		if (owner instanceof Player player) {
			Inventory inv = player.getInventory();
			// Finds the ticked stack by identity in the first 36 slots, swaps in the decayed item
			// and stops at the first match.
			for (int i = 0;i < 36;i++) if (inv.getItem(i) == stack) {
				inv.setItem(i,decayed);
				return;
			}
		}
		// Otherwise falls back to the equipment slot the tick came from, again only if that slot
		// still holds this exact stack.
		if (slot != null && owner instanceof LivingEntity living && living.getItemBySlot(slot) == stack)
			living.setItemSlot(slot,decayed);
	}
}
