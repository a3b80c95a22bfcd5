/*
 * Checks on the running test server that the addon's registrations are reachable by id: holder
 * fields resolve to the very same registry objects, and fluids carry their HBM properties. It also
 * checks that recipe tables and serializers are in place and that every payload class is
 * registered exactly once. Further tests round-trip data components through their codecs and check
 * the order of the fluid traits. resolve walks public static fields by reflection, and
 * declaredPayloads scans the compiled packet directory, so both follow whatever the classes
 * declare without a hand-kept list.
 */
package com.cytavo.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.inventory.container.CursedMenus;
import com.cytavo.inventory.fluid.CursedFluids;
import com.cytavo.inventory.fluid.trait.FT_APRCoolable;
import com.cytavo.inventory.fluid.trait.FT_APRCoolant;
import com.cytavo.inventory.fluid.trait.FT_DFCFuel;
import com.cytavo.inventory.fluid.trait.FT_Description;
import com.cytavo.inventory.fluid.trait.FT_LFTRCoolant;
import com.cytavo.inventory.fluid.trait.FT_Magnetic;
import com.cytavo.inventory.recipes.CursedDfcRecipes;
import com.cytavo.inventory.recipes.RTGBlastFurnaceRecipes;
import com.cytavo.inventory.recipes.SaltSeparatorRecipes;
import com.cytavo.inventory.recipes.SolBlasterRecipes;
import com.cytavo.items.machine.CytavoFuelState;
import com.cytavo.packet.GeigerReportPayload;
import com.cytavo.particle.CursedParticles;
import com.hbm.inventory.BlockDataMenuType;
import com.hbm.inventory.BlockMenuType;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.trait.FluidTraitRegistry;
import com.hbm.inventory.recipes.ModRecipes;
import com.hbm.platform.Network;
import com.hbm.registration.RegistryHandle;
import com.mojang.serialization.JsonOps;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

import org.junit.jupiter.api.Test;

/** What the start registers resolves by id, to the very object the addon's holders give. */
class CursedRegistrationTest {
	@Test
	void contentResolvesById() throws Exception {
		TestServer.get();
		// items, data components, menus and particle types: each holder field against its registry
		assertTrue(resolve(CursedItems.class, BuiltInRegistries.ITEM) >= 170);
		assertEquals(12, resolve(CursedDataComponents.class, BuiltInRegistries.DATA_COMPONENT_TYPE));
		assertTrue(resolve(CursedMenus.class, BuiltInRegistries.MENU) >= 35);
		assertEquals(5, resolve(CursedParticles.class, BuiltInRegistries.PARTICLE_TYPE));
		// the nine tank fluids, each with its HBM properties
		List<Fluid> fluids = List.of(CursedFluids.fluoride(), CursedFluids.hotAir(), CursedFluids.hotWater(), CursedFluids.oxygenGas(),
				CursedFluids.pyrogel(), CursedFluids.deathsteam(), CursedFluids.coolantMal(), CursedFluids.uf6U233(), CursedFluids.uf6U235());
		for (Fluid fluid : fluids)
			assertSame(fluid, BuiltInRegistries.FLUID.getValue(BuiltInRegistries.FLUID.getKey(fluid)));
		// Fluoride is registered under the id cytavo:flibe.
		assertSame(CursedFluids.fluoride(), BuiltInRegistries.FLUID.getValue(Identifier.parse("cytavo:flibe")));
		assertEquals(500, NTMFluidProperties.get(CursedFluids.fluoride()).temperature());
		// recipe tables and the special crafting serializers
		assertTrue(ModRecipes.tables().containsAll(List.of(CursedDfcRecipes.INSTANCE, RTGBlastFurnaceRecipes.INSTANCE,
				SaltSeparatorRecipes.INSTANCE, SolBlasterRecipes.INSTANCE)));
		for (String id : List.of("cytavo:am_rifle", "cytavo:pwr_debris_restoration", "cytavo:generic_fuel_handler"))
			assertTrue(BuiltInRegistries.RECIPE_SERIALIZER.containsKey(Identifier.parse(id)), id);
		// every payload type the addon declares is registered once, in one direction
		List<Identifier> registered = new ArrayList<>();
		// Both directions go into one list, so a count of 1 rules out a duplicate within one
		// direction and across the two.
		for (Network.Registration<?> registration : Network.clientbound) registered.add(registration.type().id());
		for (Network.Registration<?> registration : Network.serverbound) registered.add(registration.type().id());
		for (Identifier type : declaredPayloads())
			assertEquals(1, registered.stream().filter(type::equals).count(), type.toString());
	}

	@Test
	void componentsSaveAndReadBackByIdWithinTheirRules() {
		TestServer.get();
		ItemStack rod = new ItemStack(CursedItems.CYTAVO_ROD_MOX.get());
		rod.set(CursedDataComponents.THERMAL.get(), CytavoFuelState.FRESH.withHeat(812.5));
		var saved = ItemStack.CODEC.encodeStart(JsonOps.INSTANCE, rod).getOrThrow();
		// The saved JSON stores the component under cytavo:rod_thermal.
		assertTrue(saved.toString().contains("cytavo:rod_thermal"));
		ItemStack read = ItemStack.CODEC.parse(JsonOps.INSTANCE, saved).getOrThrow();
		// The heat reads back exactly as 812.5.
		assertEquals(812.5, read.get(CursedDataComponents.THERMAL.get()).heat());
		// a frequency longer than MAX_FREQUENCY and a negative lens wear are refused by their codecs
		assertTrue(CursedDataComponents.FREQUENCY.get().codec().encodeStart(JsonOps.INSTANCE, "12345678901").isError());
		assertTrue(CursedDataComponents.FREQUENCY.get().codec().encodeStart(JsonOps.INSTANCE, "1234567890").isSuccess());
		assertTrue(CursedDataComponents.LENS_WEAR.get().codec().parse(JsonOps.INSTANCE, JsonOps.INSTANCE.createLong(-1)).isError());
	}

	@Test
	void fluidTraitsAreChainedAfterTheGasTankAndKindsRegisterOnce() {
		TestServer.get();
		var kinds = FluidTraitRegistry.kinds();
		int first = kinds.indexOf(FT_DFCFuel.class);
		// first > 0 means that at least one host trait kind comes before the addon's.
		assertTrue(first > 0);
		// The addon's six kinds follow one another directly, in exactly this order.
		assertEquals(List.of(FT_DFCFuel.class, FT_Description.class, FT_LFTRCoolant.class, FT_Magnetic.class, FT_APRCoolant.class, FT_APRCoolable.class),
				kinds.subList(first, first + 6));
		assertTrue(NTMFluidProperties.hasTrait(CursedFluids.fluoride(), FT_LFTRCoolant.class));
		// A second register call throws, which shows registration runs only once.
		assertThrows(IllegalStateException.class, CursedFluids::register);
	}

	/** Checks every registration holder of the class against the registry; returns how many it found. */
	@SuppressWarnings("unchecked")
	private static int resolve(Class<?> holders, Registry<?> registry) throws IllegalAccessException {
		int found = 0;
		for (Field field : holders.getDeclaredFields()) {
			// Only public static fields can hold holders; every other field is skipped.
			if (!Modifier.isStatic(field.getModifiers()) || !Modifier.isPublic(field.getModifiers())) continue;
			Object value = field.get(null);
			// Unwraps the three holder kinds. Any other value becomes null and is skipped, so it
			// is not counted.
			Object entry = value instanceof RegistryHandle<?> handle ? handle.get()
					: value instanceof BlockMenuType<?, ?> menu ? menu.get()
					: value instanceof BlockDataMenuType<?, ?, ?> menu ? menu.get() : null;
			if (entry == null) continue;
			// The cast to Registry<Object> lets getKey accept an entry whose type is not known
			// here.
			Identifier id = ((Registry<Object>) registry).getKey(entry);
			assertNotNull(id, field.getName());
			// A RegistryHandle must also have its own declared id match the registry's key.
			if (value instanceof RegistryHandle<?> handle) assertEquals(handle.id(), id, field.getName());
			// Looking the entry up by its id must return the same instance.
			assertSame(entry, registry.getValue(id), field.getName());
			found++;
		}
		return found;
	}

	/** The TYPE ids of the payload classes in com.cytavo.packet. */
	private static Set<Identifier> declaredPayloads() throws Exception {
		Set<Identifier> types = new HashSet<>();
		// Finds the compiled classes through GeigerReportPayload's code source and lists the
		// com/cytavo/packet folder under it, so the classes must sit in a directory on disk.
		File dir = new File(new File(GeigerReportPayload.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "com/cytavo/packet");
		for (String name : dir.list()) {
			// Skips files that are not classes, and nested or anonymous classes, whose names
			// contain $.
			if (!name.endsWith(".class") || name.contains("$")) continue;
			// Cuts the 6 characters of ".class" off the name to get the class name.
			Class<?> type = Class.forName("com.cytavo.packet." + name.substring(0, name.length() - 6));
			if (!CustomPacketPayload.class.isAssignableFrom(type)) continue;
			// TYPE must be a public field; get(null) reads it as a static field.
			Field field = type.getField("TYPE");
			types.add(((CustomPacketPayload.Type<?>) field.get(null)).id());
		}
		// Requiring more than 50 types keeps an empty or broken scan from passing the count check
		// without testing anything.
		assertTrue(types.size() > 50);
		return types;
	}
}
