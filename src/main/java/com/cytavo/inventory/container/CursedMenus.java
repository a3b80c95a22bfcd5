/*
 * Holds the mod's menu types, each in a static final field filled by a Registrar call under a
 * "cytavo:" id. Four call shapes appear here: registerMenu with a constructor, registerDataMenu
 * with a stream codec for extra opening data, registerBlockEntityMenu with only a block entity
 * class, and registerBlockEntityMenu with a factory plus an optional codec for one extra value
 * sent when the menu opens. Menu constructors in this package read their own type back through
 * these handles, as in CursedMenus.ZIRNOX.get(). So a handle must be registered and resolved
 * before its menu is built.
 */
package com.cytavo.inventory.container;

import com.hbm.blockentity.machine.ReactorZirnoxBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcEmitterBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcInjectorBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcReceiverBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcStabilizerBlockEntity;
import com.hbm.blockentity.machine.rbmk.RBMKControlAutoBlockEntity;
import com.hbm.blockentity.machine.storage.CrateBlockEntity;
import com.hbm.blockentity.machine.storage.CrateTungstenBlockEntity;
import com.hbm.inventory.BlockDataMenuType;
import com.hbm.inventory.BlockMenuType;
import com.hbm.registration.Registrar;
import com.hbm.registration.RegistryHandle;
import com.cytavo.blockentity.machine.CoolantHeatexBlockEntity;
import com.cytavo.blockentity.machine.HPBoilerBlockEntity;
import com.cytavo.blockentity.machine.RTGBlastFurnaceBlockEntity;
import com.cytavo.blockentity.machine.RTGHeaterBlockEntity;
import com.cytavo.blockentity.machine.RegexFilterBlockEntity;
import com.cytavo.blockentity.machine.SlopBlockEntity;
import com.cytavo.blockentity.machine.SolBlasterBlockEntity;
import com.cytavo.blockentity.machine.ams.AMSBaseBlockEntity;
import com.cytavo.blockentity.machine.ams.AMSDriverBlockEntity;
import com.cytavo.blockentity.machine.apr.APRCoreBlockEntity;
import com.cytavo.blockentity.machine.dfc.CoreExchangerBlockEntity;
import com.cytavo.blockentity.machine.dfc.CorePulserBlockEntity;
import com.cytavo.blockentity.machine.dfc.CreativeEmitterBlockEntity;
import com.cytavo.blockentity.machine.elevator.ElevatorFloorBlockEntity;
import com.cytavo.blockentity.machine.lftr.MixingVatBlockEntity;
import com.cytavo.blockentity.machine.lftr.SaltSeparatorBlockEntity;
import com.cytavo.blockentity.machine.pwr.PWRTerminalBlockEntity;
import com.cytavo.blockentity.machine.storage.BroofBlockEntity;
import com.cytavo.blockentity.machine.storage.RackBlockEntity;
import com.cytavo.blockentity.network.DuctGaugeBlockEntity;
import com.cytavo.control.PanelMenuOpeningData;

import net.minecraft.core.Direction;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.inventory.MenuType;

/**
 * Loading this class runs every Registrar call below in field order, and the private constructor
 * means it is never instantiated.
 */
public final class CursedMenus {
	/**
	 * Not bound to a block entity class; the registry gets only an id and AdvisorMenu::new as the
	 * factory.
	 */
	public static final RegistryHandle<MenuType<AdvisorMenu>> ADVISOR =
		Registrar.registerMenu("cytavo:advisor", AdvisorMenu::new);
	/**
	 * PanelMenuOpeningData.STREAM_CODEC decodes the opening data, which reaches the lambda
	 * untyped. It is cast back before fromOpeningData, so a codec yielding any other type would
	 * throw a ClassCastException at that cast.
	 */
	public static final RegistryHandle<MenuType<ControlPanelMenu>> CONTROL_PANEL =
		Registrar.registerDataMenu(
			"cytavo:control_panel",
			(id, inventory, data) -> ControlPanelMenu.fromOpeningData(id, inventory, (PanelMenuOpeningData)data),
			PanelMenuOpeningData.STREAM_CODEC
		);
	/**
	 * The block-entity-only shape passes an id and a block entity class but no factory. The menu
	 * class is linked only through the field's generic type, and that menu's constructor fetches
	 * this same handle.
	 */
	public static final RegistryHandle<MenuType<DuctGaugeMenu>> FLUID_DUCT_GAUGE =
		Registrar.registerBlockEntityMenu("cytavo:fluid_duct_gauge", DuctGaugeBlockEntity.class);
	public static final RegistryHandle<MenuType<SaltSeparatorMenu>> SALT_SEPARATOR =
		Registrar.registerBlockEntityMenu("cytavo:salt_separator", SaltSeparatorBlockEntity.class);
	public static final RegistryHandle<MenuType<MixingVatMenu>> MIXINGVAT =
		Registrar.registerBlockEntityMenu("cytavo:mixingvat", MixingVatBlockEntity.class);
	/**
	 * Pairs the chamber block entity with DfcCoreMenu, whose constructor calls DFC_CORE.get().
	 * Renaming or re-pairing either side means updating both.
	 */
	public static final RegistryHandle<MenuType<DfcCoreMenu>> DFC_CORE =
		Registrar.registerBlockEntityMenu("cytavo:dfc_core", DfcChamberBlockEntity.class);
	public static final RegistryHandle<MenuType<DfcInjectorMenu>> DFC_INJECTOR =
		Registrar.registerBlockEntityMenu("cytavo:dfc_injector", DfcInjectorBlockEntity.class);
	public static final RegistryHandle<MenuType<DfcEmitterMenu>> DFC_EMITTER =
		Registrar.registerBlockEntityMenu("cytavo:dfc_emitter", DfcEmitterBlockEntity.class);
	public static final RegistryHandle<MenuType<DfcReceiverMenu>> DFC_RECEIVER =
		Registrar.registerBlockEntityMenu("cytavo:dfc_receiver", DfcReceiverBlockEntity.class);
	public static final RegistryHandle<MenuType<DfcStabilizerMenu>> DFC_STABILIZER =
		Registrar.registerBlockEntityMenu("cytavo:dfc_stabilizer", DfcStabilizerBlockEntity.class);
	/**
	 * The exchanger and pulser use this mod's Core* block entities, unlike the injector, emitter,
	 * receiver and stabilizer above.
	 */
	public static final RegistryHandle<MenuType<DfcExchangerMenu>> DFC_EXCHANGER =
		Registrar.registerBlockEntityMenu("cytavo:dfc_exchanger", CoreExchangerBlockEntity.class);
	public static final RegistryHandle<MenuType<DfcPulserMenu>> DFC_PULSER =
		Registrar.registerBlockEntityMenu("cytavo:dfc_pulser", CorePulserBlockEntity.class);
	public static final RegistryHandle<MenuType<DfcCreativeEmitterMenu>> DFC_CREATIVE_EMITTER =
		Registrar.registerBlockEntityMenu(
			"cytavo:dfc_creative_emitter",
			CreativeEmitterBlockEntity.class
		);
	/**
	 * Typed as BlockDataMenuType rather than a RegistryHandle because a Direction travels with the
	 * crate, encoded by Direction.STREAM_CODEC. CrateLabelMenu::new fills the same four-argument
	 * factory slot as the lambdas below, so it receives that Direction as its last argument.
	 */
	public static final BlockDataMenuType<CrateBlockEntity, CrateLabelMenu, Direction> CRATE_LABEL =
		Registrar.registerBlockEntityMenu(
			"cytavo:crate_label",
			CrateBlockEntity.class,
			Direction.STREAM_CODEC,
			CrateLabelMenu::new
		);
	public static final RegistryHandle<MenuType<TungstenCrateMenu>> CRATE_TUNGSTEN =
		Registrar.registerBlockEntityMenu(
			"cytavo:crate_tungsten",
			CrateTungstenBlockEntity.class
		);
	/**
	 * The extra value is a varint that goes unchanged to rack.crateMenu, so the rack, not this
	 * registry, decides which crate the index selects.
	 */
	public static final BlockDataMenuType<RackBlockEntity, RackCrateMenu, Integer> RACK_CRATE =
		Registrar.registerBlockEntityMenu(
			"cytavo:rack_crate",
			RackBlockEntity.class,
			ByteBufCodecs.VAR_INT,
			(id, inventory, rack, index) -> rack.crateMenu(id, inventory, index)
		);
	public static final RegistryHandle<MenuType<BroofMenu>> BROOF =
		Registrar.registerBlockEntityMenu("cytavo:broof", BroofBlockEntity.class);
	public static final RegistryHandle<MenuType<SolBlasterMenu>> SOL_BLASTER =
		Registrar.registerBlockEntityMenu("cytavo:sol_blaster", SolBlasterBlockEntity.class);
	/**
	 * APR_CONFIGURATION and APR_MAIN register two distinct menu types on the same
	 * APRCoreBlockEntity class, with a factory but no extra data. Whoever opens the menu picks
	 * which one appears.
	 */
	public static final BlockMenuType<APRCoreBlockEntity, APRConfigurationMenu> APR_CONFIGURATION =
		Registrar.registerBlockEntityMenu(
			"cytavo:apr_configuration",
			APRCoreBlockEntity.class,
			APRConfigurationMenu::new
		);
	public static final BlockMenuType<APRCoreBlockEntity, APRMainMenu> APR_MAIN =
		Registrar.registerBlockEntityMenu(
			"cytavo:apr_main",
			APRCoreBlockEntity.class,
			APRMainMenu::new
		);
	/**
	 * This menu and ZIRNOX attach this mod's menus to block entities from the com.hbm package.
	 */
	public static final RegistryHandle<MenuType<CursedRBMKAutoMenu>> RBMK_CONTROL_AUTO =
		Registrar.registerBlockEntityMenu(
			"cytavo:rbmk_control_auto",
			RBMKControlAutoBlockEntity.class
		);
	public static final RegistryHandle<MenuType<CursedZirnoxMenu>> ZIRNOX =
		Registrar.registerBlockEntityMenu("cytavo:zirnox", ReactorZirnoxBlockEntity.class);
	public static final RegistryHandle<MenuType<RTGHeaterMenu>> HEATER_RT =
		Registrar.registerBlockEntityMenu("cytavo:heater_rt", RTGHeaterBlockEntity.class);
	public static final RegistryHandle<MenuType<HPBoilerMenu>> HP_BOILER =
		Registrar.registerBlockEntityMenu("cytavo:hp_boiler", HPBoilerBlockEntity.class);
	public static final RegistryHandle<MenuType<CoolantHeatexMenu>> COOLANT_HEATEX =
		Registrar.registerBlockEntityMenu(
			"cytavo:coolant_heatex",
			CoolantHeatexBlockEntity.class
		);
	public static final RegistryHandle<MenuType<RTGBlastFurnaceMenu>> MACHINE_DIFURNACE_RTG =
		Registrar.registerBlockEntityMenu(
			"cytavo:machine_difurnace_rtg",
			RTGBlastFurnaceBlockEntity.class
		);
	/**
	 * Same varint pattern as RACK_CRATE; the decoded integer goes to terminal.menu as its
	 * generation argument.
	 */
	public static final BlockDataMenuType<PWRTerminalBlockEntity, PWRTerminalMenu, Integer> LWR_TERMINAL =
		Registrar.registerBlockEntityMenu(
			"cytavo:lwr_terminal",
			PWRTerminalBlockEntity.class,
			ByteBufCodecs.VAR_INT,
			(id, inventory, terminal, generation) -> terminal.menu(id, inventory, generation)
		);
	public static final RegistryHandle<MenuType<AMSBaseMenu>> AMS_BASE =
		Registrar.registerBlockEntityMenu("cytavo:ams_base", AMSBaseBlockEntity.class);
	public static final RegistryHandle<MenuType<AMSDriverMenu>> AMS_DRIVER =
		Registrar.registerBlockEntityMenu("cytavo:ams_driver", AMSDriverBlockEntity.class);
	public static final RegistryHandle<MenuType<SlopMenu>> SLOP_REACTOR =
		Registrar.registerBlockEntityMenu("cytavo:slop_reactor", SlopBlockEntity.class);
	/**
	 * Like ADVISOR, the missile, elevator cabin and elevator radio menus use plain registerMenu,
	 * with no block entity class given here.
	 */
	public static final RegistryHandle<MenuType<CustomNukeMissileMenu>> MISSILE_CUSTOMNUKE =
		Registrar.registerMenu("cytavo:missile_customnuke", CustomNukeMissileMenu::new);
	public static final RegistryHandle<MenuType<ElevatorCabinMenu>> ELEVATOR_CABIN =
		Registrar.registerMenu("cytavo:elevator_cabin", ElevatorCabinMenu::new);
	public static final RegistryHandle<MenuType<com.cytavo.inventory.container.ElevatorFloorMenu>> ELEVATOR_FLOOR =
		Registrar.registerBlockEntityMenu(
			"cytavo:elevator_floor",
			ElevatorFloorBlockEntity.class
		);
	public static final RegistryHandle<MenuType<ElevatorRadioMenu>> ELEVATOR_RADIO =
		Registrar.registerMenu("cytavo:elevator_radio", ElevatorRadioMenu::new);
	public static final RegistryHandle<MenuType<RegexFilterMenu>> REGEX_FILTER =
		Registrar.registerBlockEntityMenu("cytavo:regex_filter", RegexFilterBlockEntity.class);

	private CursedMenus() { }
}
