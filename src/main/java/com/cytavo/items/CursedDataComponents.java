/*
 * Registers the item data components under cytavo ids, each pairing a persistent codec, used when
 * stacks are saved, with a stream codec, used to sync the value to clients. The
 * registerDataComponent calls run in the static field initialisers, so every component is
 * registered when this class is first initialised, in the order the fields are declared. Other
 * code reads and writes the values through the returned handles. Several components store records
 * whose codecs live with those types; the rest hold plain numbers, a string, a boolean or custom
 * data.
 */
package com.cytavo.items;

import com.hbm.registration.Registrar;
import com.hbm.registration.RegistryHandle;
import com.cytavo.blockentity.machine.elevator.ElevatorCabinData;
import com.cytavo.blockentity.machine.elevator.ElevatorRadioData;
import com.cytavo.blockentity.machine.pwr.PWRDebrisOrigin;
import com.cytavo.control.ControlPanelItemData;
import com.cytavo.items.machine.CytavoFuelState;
import com.cytavo.items.weapon.AMRifleState;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.component.CustomData;

public final class CursedDataComponents {
	/**
	 * Damage of a DFC catalyst. Codec.doubleRange(0, 100) makes decoding or encoding fail for
	 * values outside 0 to 100, so a saved 100.0 loads but 100.5 does not.
	 */
	public static final RegistryHandle<DataComponentType<Double>> CATALYST_DAMAGE = Registrar.registerDataComponent(
		"cytavo:dfc_catalyst_damage",
		DataComponentType.<Double>builder()
			.persistent(Codec.doubleRange(0, 100))
			.networkSynchronized(ByteBufCodecs.DOUBLE)
			.build()
	);

	/** Wear of a DFC lens; never negative. */
	public static final RegistryHandle<DataComponentType<Long>> LENS_WEAR = Registrar.registerDataComponent(
		"cytavo:dfc_lens_wear",
		DataComponentType.<Long>builder()
			.persistent(Codec.LONG.validate(value -> value >= 0 ? DataResult.success(value) : DataResult.error(() -> "Negative DFC lens wear")))
			.networkSynchronized(ByteBufCodecs.VAR_LONG)
			.build()
	);

	/**
	 * Target height for the DFC, stored as an unbounded int with no range check in either codec.
	 */
	public static final RegistryHandle<DataComponentType<Integer>> TARGET_Y = Registrar.registerDataComponent(
		"cytavo:dfc_target_y",
		DataComponentType.<Integer>builder()
			.persistent(Codec.INT)
			.networkSynchronized(ByteBufCodecs.INT)
			.build()
	);

	/** Longest control frequency, in characters. */
	public static final int MAX_FREQUENCY = 10;

	/**
	 * Both codecs cap the frequency at MAX_FREQUENCY, so a 10-character string is accepted and an
	 * 11-character one fails to save or sync; the empty string passes the persistent codec's lower
	 * bound of 0.
	 */
	public static final RegistryHandle<DataComponentType<String>> FREQUENCY = Registrar.registerDataComponent(
		"cytavo:upgrade_control_frequency",
		DataComponentType.<String>builder()
			.persistent(Codec.string(0, MAX_FREQUENCY))
			.networkSynchronized(ByteBufCodecs.stringUtf8(MAX_FREQUENCY))
			.build()
	);

	/**
	 * Open or closed flag for the advisor item.
	 */
	public static final RegistryHandle<DataComponentType<Boolean>> OPEN = Registrar.registerDataComponent(
		"cytavo:advisor_open",
		DataComponentType.<Boolean>builder()
			.persistent(Codec.BOOL)
			.networkSynchronized(ByteBufCodecs.BOOL)
			.build()
	);

	/**
	 * Saved through ControlPanelItemData.CODEC but synced with the generic CustomData stream
	 * codec, so the stored form and the network form are handled by different codecs.
	 */
	public static final RegistryHandle<DataComponentType<CustomData>> CONTROL_PANEL = Registrar.registerDataComponent(
		"cytavo:control_panel",
		DataComponentType.<CustomData>builder()
			.persistent(ControlPanelItemData.CODEC)
			.networkSynchronized(CustomData.STREAM_CODEC)
			.build()
	);

	/**
	 * Crate labels kept as raw custom data, with the standard CustomData codec for both saving and
	 * syncing.
	 */
	public static final RegistryHandle<DataComponentType<CustomData>> LABELS = Registrar.registerDataComponent(
		"cytavo:crate_labels",
		DataComponentType.<CustomData>builder()
			.persistent(CustomData.CODEC)
			.networkSynchronized(CustomData.STREAM_CODEC)
			.build()
	);

	/**
	 * This and the components below store records that provide their own CODEC and STREAM_CODEC
	 * pair.
	 */
	public static final RegistryHandle<DataComponentType<PWRDebrisOrigin>> ORIGIN = Registrar.registerDataComponent(
		"cytavo:pwr_debris_origin",
		DataComponentType.<PWRDebrisOrigin>builder()
			.persistent(PWRDebrisOrigin.CODEC)
			.networkSynchronized(PWRDebrisOrigin.STREAM_CODEC)
			.build()
	);

	public static final RegistryHandle<DataComponentType<AMRifleState>> STATE = Registrar.registerDataComponent(
		"cytavo:am_rifle_state",
		DataComponentType.<AMRifleState>builder()
			.persistent(AMRifleState.CODEC)
			.networkSynchronized(AMRifleState.STREAM_CODEC)
			.build()
	);

	public static final RegistryHandle<DataComponentType<CytavoFuelState>> THERMAL = Registrar.registerDataComponent(
		"cytavo:rod_thermal",
		DataComponentType.<CytavoFuelState>builder()
			.persistent(CytavoFuelState.CODEC)
			.networkSynchronized(CytavoFuelState.STREAM_CODEC)
			.build()
	);

	public static final RegistryHandle<DataComponentType<ElevatorCabinData>> CABIN = Registrar.registerDataComponent(
		"cytavo:elevator_cabin",
		DataComponentType.<ElevatorCabinData>builder()
			.persistent(ElevatorCabinData.CODEC)
			.networkSynchronized(ElevatorCabinData.STREAM_CODEC)
			.build()
	);

	public static final RegistryHandle<DataComponentType<ElevatorRadioData>> RADIO = Registrar.registerDataComponent(
		"cytavo:elevator_radio",
		DataComponentType.<ElevatorRadioData>builder()
			.persistent(ElevatorRadioData.CODEC)
			.networkSynchronized(ElevatorRadioData.STREAM_CODEC)
			.build()
	);

	/**
	 * Only holds static fields, so it is never instantiated.
	 */
	private CursedDataComponents() {
	}
}
