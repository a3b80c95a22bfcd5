/*
 * Output node that plays a sound at the providing control's position when its graph sends. The
 * chosen sound is a saved setting; Play, Volume and Pitch are read fresh on each send, and the
 * method always returns true, so this node never cancels a send.
 */
package com.cytavo.control.nodes.cursed;

import com.cytavo.control.ControlProvider;
import com.cytavo.control.InputPort;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.TruthInputPort;
import com.cytavo.control.ValueType;
import com.cytavo.control.nodes.NodeOutput;
import com.cytavo.control.nodes.NodeOptions;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.sound.CursedSounds;
import com.hbm.registration.RegistryHandle;

import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

/**
 * Plays one of the panel sounds at the panel while Play holds. An unwired Play is true, so a bare
 * node sounds every time its graph runs.
 */
public class NodeSounder extends NodeOutput {
	public enum NodeSnd {
		BUTTON(() -> CursedSounds.BUTTON), SWITCH(() -> CursedSounds.SWITCH), ACCEPT(() -> CursedSounds.BUTTON_ACCEPT),
		DENY(() -> CursedSounds.BUTTON_DENY), INVALID(() -> CursedSounds.CLICK_INVALID), KEYPAD(() -> CursedSounds.KEYPAD),
		AZ_5(() -> CursedSounds.AZ_5);

		/**
		 * Resolved on use, so the enum never loads the sound registry by itself.
		 */
		private final Supplier<RegistryHandle<SoundEvent>> sound;

		NodeSnd(Supplier<RegistryHandle<SoundEvent>> sound) { this.sound = sound; }

		/**
		 * Unwraps the supplier and then the registry handle, so the sound event is looked up each
		 * time it is played.
		 */
		public SoundEvent sound() { return sound.get().get(); }
	}

	public final TruthInputPort inPlay;
	public final InputPort<DataValueFloat> inVolume;
	public final InputPort<DataValueFloat> inPitch;
	private NodeSnd sound = NodeSnd.BUTTON;

	public NodeSounder(float x,float y) {
		super(x,y);
		inPlay = inputTruth("Play",true);
		inVolume = input("Volume",ValueType.NUMBER,new DataValueFloat(1));
		inPitch = input("Pitch",ValueType.NUMBER,new DataValueFloat(1));
		editorElements = 1;
		recalcSize();
	}

	@Override
	public String type() {
		return "sounder";
	}

	/**
	 * Volume is kept within 0..10 and pitch within 0.5..2, the range sounds can play at.
	 */
	@Override
	public boolean doOutput(ControlProvider from,Map<String,NodeSystem> sendNodeMap,Map<String,BlockPos> links) {
		// With Play false nothing is read or played, and the send still goes on.
		if (!inPlay.read().value()) return true;
		// Out-of-range inputs are pinned to the nearest bound: a volume of 25 plays at 10 and a
		// pitch of 0.1 plays at 0.5.
		float volume = Math.clamp(inVolume.read().value(),0f,10f);
		float pitch = Math.clamp(inPitch.read().value(),0.5f,2f);
		Level level = from.getControlWorld();
		// Passing null as the excluded player means no one is left out; without a world the node
		// stays silent but still lets the send through.
		if (level != null) level.playSound(null,from.getControlPos(),sound.sound(),SoundSource.BLOCKS,volume,pitch);
		return true;
	}

	public NodeSnd sound() { return sound; }

	public NodeSounder setSound(NodeSnd requested) {
		requireDetachedDefinition();
		Objects.requireNonNull(requested);
		boolean changed = sound != requested;
		sound = requested;
		// Only the saved-state flag is touched here; no evaluation reset is made.
		if (changed) savedStateChanged();
		return this;
	}

	@Override
	public CompoundTag writeToNBT(CompoundTag tag,NodeSystem system) {
		tag.putString("sound",sound.name());
		return super.writeToNBT(tag,system);
	}

	@Override
	public void readFromNBT(CompoundTag tag,NodeSystem system) {
		requireDetachedDefinition();
		sound = NodeOptions.read(tag,"sound",NodeSnd.class);
		super.readFromNBT(tag,system);
	}
}
