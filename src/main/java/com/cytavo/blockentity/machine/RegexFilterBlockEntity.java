/*
 * Filters items entering a one-slot machine against an ordered list of regex rules and pushes
 * whatever it holds to the inventory in front of it. canPlaceItem runs the rules over the item's
 * registry id and, only when some rule needs them, its tag ids and the strings from
 * RegexFilterCreativeTabs. tickServer then moves the held stack out through cached storage
 * lookups. Rule edits go through edit, which checks the caller's revision, builds a new
 * unmodifiable rule list and bumps the revision. Rules and the last evaluation refusal reach
 * clients as sync units 0 and 1.
 */
package com.cytavo.blockentity.machine;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.packet.SyncUnitSchema;
import com.hbm.platform.BlockLookupCache;
import com.hbm.platform.Caps;
import com.hbm.util.ChunkUtil;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.machine.RegexFilterBlock;
import com.cytavo.inventory.container.RegexFilterMenu;
import com.cytavo.items.machine.RegexFilterCreativeTabs;
import com.cytavo.packet.RegexFilterActionPayload;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Holds one item at a time and forwards accepted stacks to the adjacent inventory.
 * Client edits carry the rule revision they inspected; stale or invalid attempts are refused.
 */
public final class RegexFilterBlockEntity extends MachineBlockEntity implements MenuProvider, SyncUnitSchema {
	/**
	 * Result of an edit or of the last evaluation; its ordinal is what unit 1 sends, so reordering
	 * the constants changes the wire values.
	 */
	public enum Refusal {NONE, INVALID, DUPLICATE, STALE, WORK_LIMIT}
	/**
	 * Arrays returned by getSlotsForFace: slot 0 on the intake side, nothing on other faces.
	 */
	private static final int[] SLOTS = {0}, NO_SLOTS = {};
	/**
	 * Save format for one rule, with mode stored by enum name; decoding goes through the public
	 * constructor, so a saved expression is validated and compiled again on load.
	 */
	private static final Codec<RegexFilterRule> RULE = RecordCodecBuilder.create(instance -> instance.group(
			Codec.STRING.xmap(RegexFilterRule.Mode::valueOf, Enum::name).fieldOf("mode").forGetter(RegexFilterRule::mode),
			Codec.STRING.fieldOf("expression").forGetter(RegexFilterRule::expression),
			Codec.BOOL.fieldOf("blacklist").forGetter(RegexFilterRule::blacklist)).apply(instance,
			(mode, expression, blacklist)->new RegexFilterRule(mode, expression, blacklist)));
	/**
	 * edit and readSyncUnit replace this list with an unmodifiable copy instead of changing it in
	 * place.
	 */
	private List<RegexFilterRule> rules = List.of();
	/**
	 * Incremented on each accepted edit and saved; edit refuses a request whose expected revision
	 * differs, so a client that read revision 4 after another edit moved it to 5 gets STALE.
	 */
	private int revision;
	/**
	 * Not saved; on the server canPlaceItem sets only NONE or WORK_LIMIT, while clients take
	 * whatever unit 1 carries.
	 */
	private Refusal evaluationRefusal = Refusal.NONE;
	/**
	 * Facing the caches were last built for; it starts null, so the first server-side
	 * refreshOutput always builds them.
	 */
	private Direction outputFacing;
	private BlockPos outputPosition;
	/**
	 * sourceCache finds this block's own item store from the intake side, and outputCache finds
	 * the neighbour's store on its face toward this block.
	 */
	private BlockLookupCache<Storage<ItemVariant>> sourceCache, outputCache;
	public RegexFilterBlockEntity(BlockPos position,BlockState state) {super(CursedBlockEntities.REGEX_FILTER.get(),position,state,1);}

	public List<RegexFilterRule> rules() {return rules;}
	public int revision() {return revision;}
	public Refusal evaluationRefusal() {return evaluationRefusal;}

	public void refreshOutput(){
		// Lookup caches exist only on the server and are rebuilt when the facing changes.
		if (!(level instanceof ServerLevel server)) return;
		Direction facing = getBlockState().getValue(RegexFilterBlock.FACING);
		// An unchanged facing means outputPosition and both caches are still valid.
		if (facing == outputFacing) return;
		outputFacing = facing;
		outputPosition = worldPosition.relative(facing);
		sourceCache = Caps.createItemStoreCache(server,worldPosition,facing.getOpposite());
		outputCache = Caps.createItemStoreCache(server,outputPosition,facing.getOpposite());
	}

	@Override public void onGraphLoad(ServerLevel server) {super.onGraphLoad(server); refreshOutput();}

	public void tickServer() {
		if (!getItem(0).isEmpty()) {
			// Called on every tick that holds an item, so a rotated block gets new caches before
			// moving; it returns at once when the facing is unchanged.
			refreshOutput();
			// Only move items into loaded chunks.
			if (ChunkUtil.chunkIfLoaded(level,outputPosition) != null) {
				// Caps.move gets a copy of the held stack and its full count; how much actually
				// moves depends on Caps.move.
				Storage<ItemVariant> source = sourceCache.find(), output = outputCache.find();
				// Capability absence is a valid topology, so never substitute source for output.
				if (source != null && output != null) Caps.move(source,output,getItem(0).copy(),getItem(0).getCount());
			}
		}
		// Runs whether or not an item is held.
		networkPackNTTracking();
	}
	/**
	 * A null side means access not through a face and is allowed; otherwise only the face opposite
	 * the output facing counts, for both insertion and extraction.
	 */
	private boolean intake(@Nullable Direction side) {return side==null||side==getBlockState().getValue(RegexFilterBlock.FACING).getOpposite();}
	public int[] getSlotsForFace(Direction side) {return intake(side)?SLOTS:NO_SLOTS;}
	public boolean canPlaceItemThroughFace(int slot,ItemStack stack,@Nullable Direction side) {
		return intake(side)&&canPlaceItem(slot,stack);
	}
	public boolean canTakeItemThroughFace(int slot,ItemStack stack,Direction side) {
		return slot==0&&intake(side);
	}
	@Override public boolean canPlaceItem(int slot,ItemStack stack) {
		if (slot!=0||stack.isEmpty()) return false;
		// Tag and tab lists are built only if some rule uses that mode, since RESOURCE_ID rules
		// never read them.
		boolean tags = false, tabs = false;
		for (RegexFilterRule rule : rules) {
			tags |= rule.mode()==RegexFilterRule.Mode.ORE_DICT;
			tabs |= rule.mode()==RegexFilterRule.Mode.CREATIVE_TAB;
		}
		// Tags are sorted, so rules visit them in the same order on every check.
		RegexFilterRule.Evaluation evaluation = RegexFilterRule.evaluate(rules,
			BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(),
			tags?stack.typeHolder().tags().map(tag->tag.location().toString()).sorted().toList():List.of(),
			tabs?RegexFilterCreativeTabs.tabs(level,stack.getItem()):List.of());
		// Surface matcher exhaustion in the block's UI.
		Refusal refusal = evaluation.exhausted()?Refusal.WORK_LIMIT:Refusal.NONE;
		// The refusal changes only on the server and only when it differs, so checking the same
		// item again does not resend unit 1, which is mask 2L.
		if (refusal!=evaluationRefusal&&!level.isClientSide()) {
			evaluationRefusal = refusal;
			syncUnitsChanged(-1,2L);
			syncToTracking();
		}
		// An exhausted evaluation always reports not accepted, so an item that runs out of budget
		// is refused.
		return evaluation.accepted();
	}
	public Refusal edit(int expectedRevision,RegexFilterActionPayload.Action action,int index,RegexFilterRule.Mode mode,String expression) {
		// ADD must carry index -1, and every other action needs an index inside the current list;
		// a mismatched index is reported as STALE, the same as a revision mismatch.
		if (expectedRevision != revision||action==RegexFilterActionPayload.Action.ADD&&index!=-1||action!=RegexFilterActionPayload.Action.ADD&&(index<0||index>=rules.size())) return Refusal.STALE;
		// Works on a copy, so a refused edit leaves rules and revision untouched.
		ArrayList<RegexFilterRule> next = new ArrayList<>(rules);
		if (action == RegexFilterActionPayload.Action.DELETE) next.remove(index);
		else if (action==RegexFilterActionPayload.Action.TOGGLE) next.set(index,next.get(index).toggled());
		else {
			final RegexFilterRule[] candidateBox;
			// ADD starts as a whitelist rule and UPDATE keeps the old blacklist flag. Refused is a
			// subclass of IllegalArgumentException, so structural limits map to WORK_LIMIT, while
			// length or pattern syntax errors map to INVALID.
			try {candidateBox = new RegexFilterRule[]{new RegexFilterRule(mode,expression,action==RegexFilterActionPayload.Action.UPDATE&&next.get(index).blacklist())};}
			catch (RegexFilterSyntax.Refused refused) {return Refusal.WORK_LIMIT;}
			catch (IllegalArgumentException invalid) {return Refusal.INVALID;}
			RegexFilterRule candidate = candidateBox[0];
			// Mode plus expression must be unique. The updated slot is skipped, so saving a rule
			// unchanged is not a duplicate; for ADD the index is -1 and every slot is checked.
			for (int slot = 0; slot < next.size(); slot++)
				if (slot!=index&&next.get(slot).sameIdentity(candidate)) return Refusal.DUPLICATE;
			if (action == RegexFilterActionPayload.Action.ADD) next.add(candidate); else next.set(index,candidate);
		}
		// Runs only after every check passed: publish the new list, bump the revision, call
		// markChanged, then send unit 0, which is mask 1L.
		rules = List.copyOf(next);
		revision++;
		markChanged();
		syncUnitsChanged(-1,1L); syncToTracking();
		return Refusal.NONE;
	}
	@Override public Component getDisplayName() {return getName();}
	@Override public AbstractContainerMenu createMenu(int id,Inventory inventory,Player player) {return new RegexFilterMenu(id,inventory,this);}
	/**
	 * The refusal is not saved; after a reload it stays NONE until canPlaceItem sets it.
	 */
	@Override protected void saveAdditional(ValueOutput output) {super.saveAdditional(output); output.store("rules",RULE.listOf(),rules); output.putInt("revision",revision);}
	/**
	 * Missing keys load as an empty list and revision 0.
	 */
	@Override protected void loadAdditional(ValueInput input) {super.loadAdditional(input); rules=input.read("rules",RULE.listOf()).orElse(List.of()); revision=input.getIntOr("revision",0);}
	/**
	 * Adds unit 0 (rules) and unit 1 (refusal) to the base class's units.
	 */
	@Override public long syncUnitMask() {return super.syncUnitMask()|3L;}
	@Override public void writeSyncUnit(int unit,ByteBuf output) {
		if (unit==0) {
			// Layout: revision int, count int, then for each rule a mode ordinal byte, a blacklist
			// boolean and a UTF-8 expression; readSyncUnit must read in exactly this order.
			output.writeInt(revision); output.writeInt(rules.size());
			for (RegexFilterRule rule : rules) {output.writeByte(rule.mode().ordinal()); output.writeBoolean(rule.blacklist()); ByteBufCodecs.STRING_UTF8.encode(output,rule.expression());}
		} else if (unit==1) {
			output.writeByte(evaluationRefusal.ordinal());
		} else super.writeSyncUnit(unit,output);
	}
	@Override public void readSyncUnit(int unit,ByteBuf input) {
		if (unit==0) {
			revision=input.readInt(); int count=input.readInt();
			// Each rule takes at least three bytes (mode, flag and a string length prefix), so a
			// count that cannot fit in the remaining bytes is rejected before allocating.
			if (count < 0 || count > input.readableBytes() / 3) throw new IllegalArgumentException("Invalid regex rule count");
			ArrayList<RegexFilterRule> result=new ArrayList<>(count);
			for (int index=0; index < count; index++) {
				int mode=input.readUnsignedByte();
				if (mode >= RegexFilterRule.Mode.values().length) throw new IllegalArgumentException("Invalid regex rule mode");
				boolean blacklist=input.readBoolean();
				// Goes through the public constructor, so each received expression is validated
				// and compiled again, and a rejected one throws.
				result.add(new RegexFilterRule(RegexFilterRule.Mode.values()[mode],ByteBufCodecs.STRING_UTF8.decode(input),blacklist));
			}
			rules=List.copyOf(result);
		} else if (unit==1) {
			int status=input.readUnsignedByte();
			if (status>=Refusal.values().length) throw new IllegalArgumentException("Invalid regex refusal");
			evaluationRefusal=Refusal.values()[status];
		} else super.readSyncUnit(unit,input);
	}
}
