/*
 * Adds seven label strings and an icon stack to crates for which CrateLabels.supported holds, and
 * exposes them through the CrateLabels interface. The setters reject unsupported crates and
 * invalid input and skip unchanged values. On the server they mark the entity changed and flag
 * sync unit 10 for tracking clients. One CompoundTag form, built by labelsNBT and parsed by
 * readLabelsNBT, serves disk saves under "cytavo_labels", the dropped item's LABELS component and
 * the sync unit. Saving and item writing skip blank crates, and loading falls back to an empty
 * tag, which clears every label and the icon.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.machine.storage.CrateBlockEntity;
import com.hbm.blockentity.security.LockableBlockEntity;
import com.cytavo.blockentity.machine.storage.CrateLabels;
import com.cytavo.items.CursedDataComponents;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Label texts and a projected icon kept on the crate itself. They are saved,
 * carried on the dropped item and synced to clients as one sync unit; a blank
 * crate writes nothing.
 */
@SuppressWarnings("AddedMixinMembersNamePattern")
@Mixin(value = CrateBlockEntity.class,remap = false)
abstract class MixinBlockEntityCrate extends LockableBlockEntity implements CrateLabels {

	/**
	 * Sync unit id for the labels; its mask is 1L << 10 = 1024, which is OR-ed into syncUnitMask
	 * and passed to syncUnitsChanged.
	 */
	@Unique private static final int CYTAVO_LABEL_UNIT = 10;
	@Unique private static final long CYTAVO_LABEL_MASK = 1L << CYTAVO_LABEL_UNIT;

	/**
	 * Seven slots, each starting as the empty string so equals and isEmpty never meet null; the
	 * array length sets how many keys, label0 to label6, are written and read.
	 */
	@Unique private final String[] cytavo$labels = new String[]{ "", "", "", "", "", "", "" };
	@Unique private ItemStack cytavo$icon = ItemStack.EMPTY;

	protected MixinBlockEntityCrate(BlockEntityType<?> type,BlockPos pos,BlockState state,int size) {
		super(type,pos,state,size);
	}

	@Unique
	private boolean cytavo$supported() {
		return CrateLabels.supported((CrateBlockEntity)(Object)this);
	}

	@Override
	public String label(int key) {
		// There is no bounds check here, so a key outside 0 to 6 throws
		// ArrayIndexOutOfBoundsException.
		return cytavo$labels[key];
	}

	@Override
	public ItemStack labelIcon() {
		return cytavo$icon;
	}

	@Override
	public void label(int key,String output) {
		if (!cytavo$supported() || !CrateLabels.validLabel(key,output))
			throw new IllegalArgumentException("Invalid crate label");
		// An unchanged value returns before cytavo$changed, so repeated writes cause no save mark
		// and no resync.
		if (cytavo$labels[key].equals(output))
			return;
		cytavo$labels[key] = output;
		cytavo$changed();
	}

	@Override
	public void labelIcon(ItemStack input) {
		if (!cytavo$supported())
			throw new IllegalStateException("This crate has no labels");
		// The input is reduced by projectIcon before the comparison, so two stacks that project to
		// the same icon count as no change.
		ItemStack output = CrateLabels.projectIcon(input);
		if (ItemStack.matches(cytavo$icon,output))
			return;
		cytavo$icon = output;
		cytavo$changed();
	}

	@Unique
	private void cytavo$changed() {
		// Client-side calls only update the local fields; marking and syncing happen on the
		// server.
		if (level.isClientSide())
			return;
		markChanged();
		// Flags only the label unit, so trackers are sent the label tag rather than the whole
		// crate state.
		syncUnitsChanged(-1,CYTAVO_LABEL_MASK);
		networkPackNTTracking();
	}

	@Override
	public CompoundTag labelsNBT() {
		CompoundTag output = new CompoundTag();
		for (int i = 0;i < cytavo$labels.length;i++)
			output.putString("label"+i,cytavo$labels[i]);
		// An empty icon writes no "icon" key, and readLabelsNBT treats a missing key as
		// ItemStack.EMPTY.
		if (!cytavo$icon.isEmpty())
			output.put("icon",ItemStack.CODEC.encodeStart(NbtOps.INSTANCE,cytavo$icon).getOrThrow());
		return output;
	}

	@Override
	public void readLabelsNBT(CompoundTag input) {
		for (int i = 0;i < cytavo$labels.length;i++)
			cytavo$labels[i] = input.getStringOr("label"+i,"");
		ItemStack raw = input.contains("icon")
				? ItemStack.CODEC.parse(NbtOps.INSTANCE,input.get("icon")).getOrThrow()
				: ItemStack.EMPTY;
		cytavo$icon = CrateLabels.projectIcon(raw);
		// A stored icon that projectIcon would alter fails with an exception instead of losing its
		// extra item data without notice.
		if (!ItemStack.matches(raw,cytavo$icon))
			throw new IllegalArgumentException("Crate icon carries non-visual state");
	}

	@Unique
	private boolean cytavo$blank() {
		for (String label : cytavo$labels)
			if (!label.isEmpty())
				return false;
		return cytavo$icon.isEmpty();
	}

	@Inject(
			method = "saveAdditional",
			at = @At("TAIL")
	)
	private void cytavo$saveLabels(ValueOutput out,CallbackInfo ci) {
		// A blank crate stores no key; loading then passes an empty tag, which restores the same
		// blank state.
		if(cytavo$supported() && !cytavo$blank())
			out.store("cytavo_labels", CompoundTag.CODEC, this.labelsNBT());
	}

	@Inject(
			method = "loadAdditional",
			at = @At("TAIL")
	)
	private void cytavo$loadLabels(ValueInput in,CallbackInfo ci) {
		if(cytavo$supported())
			this.readLabelsNBT(in.read("cytavo_labels", CompoundTag.CODEC).orElseGet(CompoundTag::new));
	}

	@Inject(
			method = "writePersistent",
			at = @At("TAIL")
	)
	private void cytavo$dropLabels(DataComponentMap.Builder builder,CallbackInfo ci) {
		if(cytavo$supported() && !cytavo$blank())
			builder.set(CursedDataComponents.LABELS.get(), CustomData.of(this.labelsNBT()));
	}

	@Inject(
			method = "readPersistent",
			at = @At("TAIL")
	)
	private void cytavo$placeLabels(DataComponentGetter components,CallbackInfo ci) {
		if(!cytavo$supported())
			return;
		CustomData data = components.get(CursedDataComponents.LABELS.get());
		// A missing component clears the labels instead of keeping earlier values.
		this.readLabelsNBT(data == null ? new CompoundTag() : data.copyTag());
	}

	@Inject(
			method = "persistentKeys",
			at = @At("RETURN"),
			cancellable = true
	)
	private void cytavo$stripLabels(CallbackInfoReturnable<String[]> output) {
		if(!cytavo$supported())
			return;
		// Copies into a new array one longer; for example, three keys become four, with
		// "cytavo_labels" last.
		String[] keys = Arrays.copyOf(output.getReturnValue(), output.getReturnValue().length + 1);
		keys[output.getReturnValue().length] = "cytavo_labels";
		output.setReturnValue(keys);
	}

	@Override
	public long syncUnitMask() {
		// Unsupported crates advertise no label unit, which matches the guards in writeSyncUnit
		// and readSyncUnit.
		return super.syncUnitMask() | (cytavo$supported() ? CYTAVO_LABEL_MASK : 0L);
	}

	@Override
	public void writeSyncUnit(int id,ByteBuf output) {
		// Other ids, and this id on an unsupported crate, are handled by the superclass.
		if (id == CYTAVO_LABEL_UNIT && cytavo$supported()) {
			ByteBufCodecs.COMPOUND_TAG.encode(output,labelsNBT());
			return;
		}
		super.writeSyncUnit(id,output);
	}

	@Override
	public void readSyncUnit(int id,ByteBuf input) {
		if (id == CYTAVO_LABEL_UNIT && cytavo$supported())
			readLabelsNBT(ByteBufCodecs.COMPOUND_TAG.decode(input));
		else
			super.readSyncUnit(id,input);
	}

}
