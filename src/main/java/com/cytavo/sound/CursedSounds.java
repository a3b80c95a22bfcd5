/*
 * Registers the mod's sound events with Registrar and keeps the returned handles as public static
 * constants: mostly single fields, plus one array and two fixed lists. All registration happens
 * during class initialization. The field initializers and the static block run top to bottom in
 * declaration order, so the order of declarations is the order of the Registrar.registerSound
 * calls. init is the only method. Calling it forces that initialization first, so GEIGER is
 * already full when its handles are copied into ModSounds.GEIGER.
 */
package com.cytavo.sound;

import com.hbm.registration.Registrar;
import com.hbm.registration.RegistryHandle;
import com.hbm.sound.ModSounds;

import java.util.List;

import net.minecraft.sounds.SoundEvent;

@SuppressWarnings("java:S1192")
public final class CursedSounds {

	/**
	 * Each id is the namespace "cytavo" followed by a dot-separated path. Callers keep the handle
	 * returned by registerSound, not the string. Renaming a field leaves the registered id
	 * unchanged, while editing the string changes it.
	 */
	public static final RegistryHandle<SoundEvent> FOLKVANGR = Registrar.registerSound("cytavo:weapon.nuke_folkvangr");
	public static final RegistryHandle<SoundEvent> MACHINE_EXPLODE = Registrar.registerSound("cytavo:external.machineexplode");
	public static final RegistryHandle<SoundEvent> CORE_VS = Registrar.registerSound("cytavo:block.kfc.vs");
	public static final RegistryHandle<SoundEvent> CORE_TW = Registrar.registerSound("cytavo:block.kfc.tw");
	public static final RegistryHandle<SoundEvent> CORE_EOH = Registrar.registerSound("cytavo:block.kfc.eoh");
	public static final RegistryHandle<SoundEvent> STARTUP = Registrar.registerSound("cytavo:external.fuckingfortnite");
	public static final RegistryHandle<SoundEvent> CORE_GLITCH = Registrar.registerSound("cytavo:external.glitch_alpha10302");
	public static final RegistryHandle<SoundEvent> CORE_THINGY = Registrar.registerSound("cytavo:block.kfc.thingy");
	public static final RegistryHandle<SoundEvent> MELTDOWN = Registrar.registerSound("cytavo:block.kfc.meltdown");
	public static final RegistryHandle<SoundEvent> EXPLODE = Registrar.registerSound("cytavo:block.kfc.explode");
	public static final RegistryHandle<SoundEvent> SHOCK = Registrar.registerSound("cytavo:external.mus_sfx_a_lithit");
	public static final RegistryHandle<SoundEvent> CRUCIFIX = Registrar.registerSound("cytavo:external.lsplash.crucifix");
	public static final RegistryHandle<SoundEvent> CRUCIFIX_FAIL = Registrar.registerSound("cytavo:external.lsplash.crucifix_fail");
	public static final RegistryHandle<SoundEvent> OVERLOAD = Registrar.registerSound("cytavo:external.overload");
	public static final RegistryHandle<SoundEvent> LONG_EXPLOSION = Registrar.registerSound("cytavo:external.longexplosion");
	public static final RegistryHandle<SoundEvent> ACTUAL_EXPLOSION = Registrar.registerSound("cytavo:external.actualexplosion");

	/**
	 * The laser sounds come as start, loop and stop triples for two variants, one handle per
	 * phase. A caller picks the phase by field, not by index.
	 */
	public static final RegistryHandle<SoundEvent> LASER1_START = Registrar.registerSound("cytavo:block.laser1.start");
	public static final RegistryHandle<SoundEvent> LASER1_LOOP = Registrar.registerSound("cytavo:block.laser1.loop");
	public static final RegistryHandle<SoundEvent> LASER1_STOP = Registrar.registerSound("cytavo:block.laser1.stop");
	public static final RegistryHandle<SoundEvent> LASER2_START = Registrar.registerSound("cytavo:block.laser2.start");
	public static final RegistryHandle<SoundEvent> LASER2_LOOP = Registrar.registerSound("cytavo:block.laser2.loop");
	public static final RegistryHandle<SoundEvent> LASER2_STOP = Registrar.registerSound("cytavo:block.laser2.stop");

	public static final RegistryHandle<SoundEvent> PULSER_ACTIVE = Registrar.registerSound("cytavo:misc.hsp_active");
	public static final RegistryHandle<SoundEvent> PULSER_IGNITE = Registrar.registerSound("cytavo:misc.hsp_ignite");

	public static final RegistryHandle<SoundEvent> DETONATE = Registrar.registerSound("cytavo:block.kfc.detonate");

	/**
	 * Nine slots, created as a raw array because Java cannot create a generic array directly,
	 * which makes the assignment unchecked. The static block right after fills slot i with
	 * geiger(i + 1), so GEIGER[0] holds geiger1 and GEIGER[8] holds geiger9. That block runs
	 * between the DETONATE and BUTTON_ACCEPT initializers, so those two registrations bracket it
	 * in order.
	 */
	public static final RegistryHandle<SoundEvent>[] GEIGER = new RegistryHandle[9];
	static { for(int i = 0; i < GEIGER.length; ++i) GEIGER[i] = Registrar.registerSound("cytavo:item.geiger" + (i + 1));}

	public static final RegistryHandle<SoundEvent> BUTTON_ACCEPT = Registrar.registerSound("cytavo:block.buttonyes");
	public static final RegistryHandle<SoundEvent> BUTTON_DENY = Registrar.registerSound("cytavo:block.buttonno");
	public static final RegistryHandle<SoundEvent> BUTTON = Registrar.registerSound("cytavo:external.sbwallbutton");
	public static final RegistryHandle<SoundEvent> SWITCH = Registrar.registerSound("cytavo:external.sbwallswitch");
	public static final RegistryHandle<SoundEvent> CLICK_INVALID = Registrar.registerSound("cytavo:ui.button.invalid");
	public static final RegistryHandle<SoundEvent> KEYPAD = Registrar.registerSound("cytavo:ui.button.keypad");
	public static final RegistryHandle<SoundEvent> AZ_5 = Registrar.registerSound("cytavo:block.az5");
	public static final RegistryHandle<SoundEvent> RBMK_LID = Registrar.registerSound("cytavo:block.rbmk_lid");
	public static final RegistryHandle<SoundEvent> POINTED = Registrar.registerSound("cytavo:item.pointed");
	public static final RegistryHandle<SoundEvent> BLOOD_SPLAT = Registrar.registerSound("cytavo:weapon.blood_splat");

	public static final RegistryHandle<SoundEvent> EASTER_EGG = Registrar.registerSound("cytavo:music.bgm013_50");
	public static final RegistryHandle<SoundEvent> ARC_WELDER = Registrar.registerSound("cytavo:external.arc_welder");
	public static final RegistryHandle<SoundEvent> ARC_WELDER_START = Registrar.registerSound("cytavo:external.arc_welder_start");
	public static final RegistryHandle<SoundEvent> ARC_WELDER_STOP = Registrar.registerSound("cytavo:external.arc_welder_stop");
	public static final RegistryHandle<SoundEvent> SOLDERING = Registrar.registerSound("cytavo:external.crafting_tech1_part");
	/**
	 * CONTROL_START, CONTROL_LOOP and CONTROL_STOP follow the same start, loop and stop layout as
	 * the laser triples and are registered one after another.
	 */
	public static final RegistryHandle<SoundEvent> CONTROL_START = Registrar.registerSound("cytavo:external.pwrcontrolstart");
	public static final RegistryHandle<SoundEvent> CONTROL_LOOP = Registrar.registerSound("cytavo:external.pwrcontrol");
	public static final RegistryHandle<SoundEvent> CONTROL_STOP = Registrar.registerSound("cytavo:external.pwrcontrolstop");
	public static final RegistryHandle<SoundEvent> ELEMENT = Registrar.registerSound("cytavo:external.pwrelement");
	/**
	 * Seven handles held in an immutable List.of, where indexes 0 to 6 match the suffixes 00 to
	 * 06. Calling set, add or remove on this list throws UnsupportedOperationException. List.of
	 * also throws NullPointerException on a null element, so a null from registerSound would fail
	 * class initialization here.
	 */
	public static final List<RegistryHandle<SoundEvent>> STRESS = List.of(
		Registrar.registerSound("cytavo:external.furnacestressed00"),
		Registrar.registerSound("cytavo:external.furnacestressed01"),
		Registrar.registerSound("cytavo:external.furnacestressed02"),
		Registrar.registerSound("cytavo:external.furnacestressed03"),
		Registrar.registerSound("cytavo:external.furnacestressed04"),
		Registrar.registerSound("cytavo:external.furnacestressed05"),
		Registrar.registerSound("cytavo:external.furnacestressed06")
	);
	public static final RegistryHandle<SoundEvent> AMBIENCE = Registrar.registerSound("cytavo:external.sbmoon_surface");
	public static final RegistryHandle<SoundEvent> BEAT = Registrar.registerSound("cytavo:external.eversionsong7cut");
	public static final RegistryHandle<SoundEvent> RECORD = Registrar.registerSound("cytavo:music.wtf");
	public static final RegistryHandle<SoundEvent> STATIC = Registrar.registerSound("cytavo:player.static");
	public static final RegistryHandle<SoundEvent> NUKE = Registrar.registerSound("cytavo:weapon.nuke");
	public static final RegistryHandle<SoundEvent> NEAR = Registrar.registerSound("cytavo:weapon.nuke_n");
	public static final RegistryHandle<SoundEvent> FAR = Registrar.registerSound("cytavo:weapon.nuke_d");
	public static final RegistryHandle<SoundEvent> SMALL = Registrar.registerSound("cytavo:weapon.nuke_s");
	public static final RegistryHandle<SoundEvent> MUKE = Registrar.registerSound("cytavo:weapon.muke_explosion");
	public static final RegistryHandle<SoundEvent> ACTIVATE = Registrar.registerSound("cytavo:item.advisor_activate");
	public static final RegistryHandle<SoundEvent> WARNING = Registrar.registerSound("cytavo:item.advisor_warning");
	public static final RegistryHandle<SoundEvent> EXTERNAL_SBPICKORE = Registrar.registerSound("cytavo:external.sbpickore");
	public static final RegistryHandle<SoundEvent> OPEN = Registrar.registerSound("cytavo:external.reactor_door_open");
	public static final RegistryHandle<SoundEvent> CLOSE = Registrar.registerSound("cytavo:external.reactor_door_close");
	public static final RegistryHandle<SoundEvent> CHARGE = Registrar.registerSound("cytavo:weapon.am_rifle_charge");
	public static final RegistryHandle<SoundEvent> FIRE = Registrar.registerSound("cytavo:weapon.am_rifle_fire");
	public static final RegistryHandle<SoundEvent> FAN = Registrar.registerSound("cytavo:block.fan");
	/**
	 * Three lock-on handles, where indexes 0 to 2 match lockon0 to lockon2; the list is immutable
	 * like STRESS.
	 */
	public static final List<RegistryHandle<SoundEvent>> LOCK_SOUNDS = List.of(
		Registrar.registerSound("cytavo:weapon.lockon0"),
		Registrar.registerSound("cytavo:weapon.lockon1"),
		Registrar.registerSound("cytavo:weapon.lockon2")
	);
	public static final RegistryHandle<SoundEvent> TURBINE = Registrar.registerSound("cytavo:external.modular_turbine");
	public static final RegistryHandle<SoundEvent> PIPE_STRESS = Registrar.registerSound("cytavo:external.pipestressed");
	public static final RegistryHandle<SoundEvent> MACHINE_DESTROYED = Registrar.registerSound("cytavo:external.machinedestroyed");
	public static final RegistryHandle<SoundEvent> S6_BEEP = Registrar.registerSound("cytavo:elevators.s6beep");
	public static final RegistryHandle<SoundEvent> S6_BELL = Registrar.registerSound("cytavo:elevators.s6bell");
	public static final RegistryHandle<SoundEvent> ELECTRONIC_PING = Registrar.registerSound("cytavo:elevators.electronicpingshort");
	public static final RegistryHandle<SoundEvent> SKYLIFT_ARRIVE = Registrar.registerSound("cytavo:elevators.skyliftarrive");
	public static final RegistryHandle<SoundEvent> LOCAL_FORECAST = Registrar.registerSound("cytavo:music.incompetech.local_forecast");
	/**
	 * The loop and its closing part are registered as two separate events under one path prefix.
	 */
	public static final RegistryHandle<SoundEvent> ELEVATOR_JAM = Registrar.registerSound("cytavo:music.lsplash.elevator_jam.loop");
	public static final RegistryHandle<SoundEvent> ELEVATOR_JAM_END = Registrar.registerSound("cytavo:music.lsplash.elevator_jam.end");
	public static final RegistryHandle<SoundEvent> HANDLE = Registrar.registerSound("cytavo:external.reactor_door_handle");
	/**
	 * The gate sounds come in start and end pairs for opening and closing. OPEN and CLOSE above
	 * are separate door sounds with their own ids.
	 */
	public static final RegistryHandle<SoundEvent> OPEN_START = Registrar.registerSound("cytavo:external.scp_sl_gate_open.start");
	public static final RegistryHandle<SoundEvent> OPEN_END = Registrar.registerSound("cytavo:external.scp_sl_gate_open.end");
	public static final RegistryHandle<SoundEvent> CLOSE_START = Registrar.registerSound("cytavo:external.scp_sl_gate_close.start");
	public static final RegistryHandle<SoundEvent> CLOSE_END = Registrar.registerSound("cytavo:external.scp_sl_gate_close.end");
	public static final RegistryHandle<SoundEvent> ZOMG_SHOOT = Registrar.registerSound("cytavo:weapon.zomgshoot");

	/**
	 * Private, so the holder is never instantiated; every member is static.
	 */
	private CursedSounds() { }

	/**
	 * Copies exactly ModSounds.GEIGER.length handles, starting at index 0 of each array. A
	 * nine-slot target receives all entries, and a shorter target takes only the first ones. A
	 * target longer than nine makes System.arraycopy throw IndexOutOfBoundsException with nothing
	 * copied, and a null ModSounds.GEIGER throws NullPointerException.
	 */
	public static void init() {
		// Invoking init has already triggered class initialization, so GEIGER holds nine
		// registered handles at this point. Repeated calls copy the same handles again.
		System.arraycopy(GEIGER, 0, ModSounds.GEIGER, 0, ModSounds.GEIGER.length);
	}
}
