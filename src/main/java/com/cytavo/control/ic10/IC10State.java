/*
 * Holds the runtime state of one IC10 program and runs it. The state covers the registers
 * (including the stack pointer and return address), a fixed-size stack, the compiled labels and
 * aliases, the output composite, pulse values queued for the next tick, the error code and an
 * executed-instruction counter. update compiles the program once, flushes queued pulses, then runs
 * up to 128 instructions per tick, decoding each operand through the label, alias, register and
 * constant lookups before calling the instruction function with this state. Every mutation first
 * prices the resulting state in heap and wire bytes from per-entry costs cached in packed longs,
 * admits that total through a shared PanelStateLedger or individual admission, and only then
 * changes fields and calls node.savedStateChanged. serialize and deserialize carry the same fields
 * through an NBT compound, with loading fully validated and costed before live state is replaced.
 */
package com.cytavo.control.ic10;

import com.cytavo.control.EditError;
import com.cytavo.control.EditPath;
import com.cytavo.control.EndpointRefusalException;
import com.cytavo.control.GraphEvaluationException;
import com.cytavo.control.PanelFormatException;
import com.cytavo.control.PanelStateLedger;
import com.cytavo.control.PanelWireBudget;
import com.cytavo.control.ValueType;
import com.cytavo.control.ValueWireCost;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueCodec;
import com.cytavo.control.types.DataValueComposite;
import com.cytavo.control.types.DataValueFormatException;

import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;

import org.jspecify.annotations.Nullable;

public final class IC10State {
    /**
     * Negative indexes keep the stack pointer and return address in the same map as r0 to rN, so
     * valid write targets run from register_ra to maxRegister, that is -2, -1 and 0 through
     * maxRegister.
     */
    public static final int register_sp=-1;
    public static final int register_ra=-2;
    /**
     * Shared boolean constants that parseConstant returns for the tokens true and false.
     */
    private static final ScriptValue TRUE=ScriptValue.fromPanel(new DataValueBoolean(true));
    private static final ScriptValue FALSE=ScriptValue.fromPanel(new DataValueBoolean(false));
    public final IC10Program node;
    /**
     * Register values keyed by index; sp and ra are present after construction and after a
     * successful load, while numbered registers appear only once written.
     */
    private final Int2ObjectOpenHashMap<ScriptValue> registers = new Int2ObjectOpenHashMap<>();
    /**
     * Read-only live view returned by registers(), so callers see later writes but cannot change
     * registers without going through the cost accounting.
     */
    private final Map<Integer,ScriptValue> registerView=Collections.unmodifiableMap(registers);
    /**
     * Names bound by label lines to their line index and by define lines to a constant; filled by
     * compile and consulted before aliases and registers.
     */
    private final Map<String,ScriptValue> labels = new HashMap<>();
    /**
     * Alias names mapped to raw register indexes, filled by compile.
     */
    private final Map<String,Integer> aliases = new HashMap<>();
    /**
     * Pulse values per output pin that flushPulses writes into output at the start of the next
     * update, replacing what pulse wrote there now.
     */
    private final Map<String,DataValue> pulseQueue = new HashMap<>();
    /**
     * stackCosts parallels this array slot by slot; an empty slot keeps cost 0, which cachedCost
     * reads as zero.
     */
    private final ScriptValue[] stack;
    private final long[] stackCosts;
    /**
     * Per-entry costs packed by packCost, so a write can subtract the old entry's cost without
     * measuring the old value again; absent keys read as 0.
     */
    private final Int2LongOpenHashMap registerCosts=new Int2LongOpenHashMap();
    private final Object2LongOpenHashMap<String> pulseCosts=new Object2LongOpenHashMap<>();
    /**
     * Packed sum of every pulseCosts entry, letting flushPulses remove all queued pulse costs in
     * one subtraction.
     */
    private long pulseEntriesCost;
    /**
     * When set, cost changes are reported to this ledger instead of being checked individually.
     */
    private @Nullable PanelStateLedger stateLedger;
    /**
     * Cost of a fresh state as one named entry, measured from initialTag so the starting totals
     * match what serialize writes for a new state.
     */
    private static final ValueWireCost INITIAL_COST=
        ValueWireCost.measure(initialTag()).namedEntry("state");
    /**
     * Loading adds each register entry's cost, sp and ra included, on top of this base, so their
     * initial costs are taken out first to avoid counting them twice.
     */
    private static final ValueWireCost LOAD_BASE_COST=INITIAL_COST
        .minus(ScriptValueCodec.entryCost(Integer.toString(register_sp),ScriptValue.integral(0L)))
        .minus(ScriptValueCodec.entryCost(Integer.toString(register_ra),ScriptValue.integral(0L)));
    /**
     * Already part of INITIAL_COST, so deserialize adds only the loaded output's cost above this.
     */
    private static final ValueWireCost INITIAL_OUTPUT_COST=
        valueEntryCost("output",new DataValueComposite());
    /**
     * Running totals of the whole state; each is replaced only after admitRuntimeCost or
     * admitLoadedCost accepts the new total.
     */
    private long heapBytes=INITIAL_COST.heapBytes();
    private long wireBytes=INITIAL_COST.wireBytes();
    private DataValueComposite output = new DataValueComposite();
    /**
     * Packed cost of the current output entry, kept in step with output.
     */
    private long outputCost=packCost(valueEntryCost("output",output));
    private ScriptError error=ScriptError.NONE;
    /**
     * Counts instructions that finished without error; once it reaches Long.MAX_VALUE it stops and
     * executionCountSaturated is set instead.
     */
    private long executedInstructions;
    private boolean executionCountSaturated;
    private boolean compiled;
    /**
     * Index of the next instruction; update advances it before the instruction runs, so a value an
     * instruction assigns here is the next line executed.
     */
    int line;
    /**
     * Ticks still to wait; update counts it down and runs no instructions until it reaches zero.
     */
    int yield;
    /**
     * Starts from the same state as initialTag: every stack slot empty, sp and ra at 0 with their
     * entry costs cached, and totals at INITIAL_COST.
     */
    public IC10State(IC10Program node) {
        this.node = node;
        stack = new ScriptValue[node.stackSize];
        stackCosts=new long[node.stackSize];
        initializePointers(registers);
        registerCosts.put(register_sp,packCost(
            ScriptValueCodec.entryCost(Integer.toString(register_sp),registers.get(register_sp))));
        registerCosts.put(register_ra,packCost(
            ScriptValueCodec.entryCost(Integer.toString(register_ra),registers.get(register_ra))));
    }
    public long runtimeStateWireBytes() {
        return wireBytes;
    }
    public long runtimeStateHeapBytes() {
        return heapBytes;
    }
    public ValueWireCost runtimeStateCost() {
        return new ValueWireCost(heapBytes,wireBytes);
    }
    /** Whether a shared ledger, rather than individual admission, accounts for this state. */
    boolean hasStateLedger() {
        return stateLedger!=null;
    }
    /**
     * Packs heap bytes into the high 32 bits and wire bytes into the low 32, so heap 40 and wire
     * 12 become 40<<32|12; the low half is read back unsigned, so each part must fit in 32 bits to
     * round-trip.
     */
    private static long packCost(ValueWireCost cost) {
        return cost.heapBytes()<<32|cost.wireBytes();
    }
    private static ValueWireCost cachedCost(long packed) {
        // A packed 0 stands for an absent or empty entry and yields ValueWireCost.ZERO without
        // allocating.
        return packed==0 ? ValueWireCost.ZERO : new ValueWireCost(packed>>>32,packed&0xFFFFFFFFL);
    }
    /**
     * The new ledger takes the cost before the old one releases it, so if addCost throws, the old
     * ledger still holds the cost and stateLedger is unchanged. Binding the ledger already bound
     * does nothing.
     */
    void bindStateLedger(@Nullable PanelStateLedger replacement) {
        if (stateLedger==replacement)
            return;
        var cost=runtimeStateCost();
        if (replacement!=null) replacement.addCost(cost);
        if (stateLedger!=null) stateLedger.releaseCost(cost);
        stateLedger=replacement;
    }
    /**
     * Takes over the ledger of the state this one replaces, swapping previous's cost for this
     * one's in a single replaceCost, or checks this state alone when previous has none. previous
     * is detached afterwards so only this state accounts for the shared cost; if admission throws,
     * neither state is changed.
     */
    void replaceBudgetFrom(@Nullable IC10State previous) {
        var ledger=previous==null ? null : previous.stateLedger;
        var cost=runtimeStateCost();
        if (ledger==null)
            PanelStateLedger.requireIndividual(cost);
        else
            ledger.replaceCost(previous.runtimeStateCost(),cost);
        if (previous!=null)
            previous.stateLedger=null;
        stateLedger=ledger;
    }
    /**
     * Admits the full new total, not a delta; callers compute it as the current total minus the
     * cached costs of the entries being replaced plus their new costs. On refusal STATE_BUDGET is
     * recorded and the totals keep their old values.
     */
    private void admitRuntimeCost(ValueWireCost replacement) {
        try {
            if (stateLedger==null)
                PanelStateLedger.requireIndividual(replacement);
            else
                stateLedger.replaceCost(runtimeStateCost(),replacement);
        } catch (EndpointRefusalException refusal) {
            setError(ScriptError.STATE_BUDGET);
            throw refusal;
        }
        heapBytes=replacement.heapBytes();
        wireBytes=replacement.wireBytes();
    }
    /**
     * Same admission as admitRuntimeCost, but a refusal while loading is reported as a
     * LIMIT_EXCEEDED format error on the program and sets no script error.
     */
    private void admitLoadedCost(ValueWireCost replacement) {
        try {
            if (stateLedger==null)
                PanelStateLedger.requireIndividual(replacement);
            else
                stateLedger.replaceCost(runtimeStateCost(),replacement);
        } catch (EndpointRefusalException refusal) {
            throw new PanelFormatException(EditError.LIMIT_EXCEEDED,
                EditPath.of(EditPath.Field.PROGRAM),"Saved IC10 runtime state exceeds its component limits",refusal);
        }
        heapBytes=replacement.heapBytes();
        wireBytes=replacement.wireBytes();
    }
    /**
     * Prices a panel value as a named entry, the same way for output and for each pulse, so cached
     * costs and their sums stay comparable.
     */
    private static ValueWireCost valueEntryCost(String name,DataValue value) {
        return ValueWireCost.namedEntry(name,value.wireHeapBytes(),value.wirePayloadBytes());
    }
    /**
     * Returns what flushing these pulses yields: current entries copied into a LinkedHashMap with
     * pending values put over them, so a pin in both takes the pending value. An empty pending map
     * returns current itself.
     */
    private static DataValueComposite scheduledOutput(DataValueComposite current,
                                                      Map<String,DataValue> pending) {
        if (pending.isEmpty())
            return current;
        var values=new LinkedHashMap<String,DataValue>(current.entries());
        values.putAll(pending);
        return new DataValueComposite(values);
    }

    public Map<Integer,ScriptValue> registers() { return registerView; }
    /**
     * Unset numbered registers read as empty text rather than null.
     */
    public ScriptValue register(int i) { return registers.getOrDefault(i, ScriptValue.text("")); }
    public int stackSize() {
        return stack.length;
    }
    /**
     * A null slot has never been filled by push or a load; pop does not clear slots, so slots at
     * or above sp can still hold values.
     */
    public @Nullable ScriptValue stackValue(int index) {
        return stack[index];
    }
    public DataValueComposite output() {
        return output;
    }
    public @Nullable String error() {
        return error.text();
    }
    public ScriptError errorCode() {
        return error;
    }
    public Map<String,ScriptValue> labels() { return Collections.unmodifiableMap(labels); }
    public Map<String, Integer> aliases() { return Collections.unmodifiableMap(aliases); }
    public long executedInstructions() { return executedInstructions; }
    public boolean executionCountSaturated() { return executionCountSaturated; }
    public int line() {
        return line;
    }
    public int yieldTicks() {
        return yield;
    }
    public boolean isCompiled() {
        return compiled;
    }
    private static void initializePointers(Int2ObjectOpenHashMap<ScriptValue> registers) {
        registers.put(register_sp,ScriptValue.integral(0L));
        registers.put(register_ra,ScriptValue.integral(0L));
    }
    /**
     * Encodes a fresh state with sp and ra at 0, nothing on the stack, no pulses and an empty
     * output; used to measure INITIAL_COST.
     */
    public static CompoundTag initialTag() {
        var registers=new Int2ObjectOpenHashMap<ScriptValue>();
        initializePointers(registers);
        return encodeState(0,0,ScriptError.NONE,0,false,registers,new ScriptValue[0],
            Map.of(),new DataValueComposite());
    }
    public CompoundTag serialize() {
        return encodeState(line,yield,error,executedInstructions,executionCountSaturated,registers,stack,pulseQueue,output);
    }
    /**
     * Writes each register and stack entry under its index as a decimal string, the form
     * canonicalIndex expects back, and writes stack slots only when filled, so empty slots cost
     * nothing on the wire.
     */
    private static CompoundTag encodeState(int line,int yield,ScriptError error,long executed,
                                           boolean executedSaturated,
                                           Int2ObjectOpenHashMap<ScriptValue> registers,
                                           ScriptValue[] stack,Map<String,DataValue> pulseQueue,
                                           DataValueComposite output) {
        var tag=new CompoundTag();
        tag.putInt("line",line);
        tag.putInt("yield",yield);
        tag.putByte("error",error.id());
        tag.putLong("executed",executed);
        tag.putBoolean("executedSaturated",executedSaturated);
        var registryNbt=new CompoundTag();
        ObjectIterator<Int2ObjectMap.Entry<ScriptValue>> iterator=
            registers.int2ObjectEntrySet().fastIterator();
        while (iterator.hasNext()) {
            var entry=iterator.next();
            registryNbt.put(Integer.toString(entry.getIntKey()),ScriptValueCodec.encode(entry.getValue()));
        }
        tag.put("registry",registryNbt);
        var pulseNbt=new CompoundTag();
        pulseQueue.forEach((key,value)->pulseNbt.put(key,value.writeToNBT()));
        tag.put("pulseQueue",pulseNbt);
        var stackNbt=new CompoundTag();
        for (int i=0;i<stack.length;i++)
            if (stack[i]!=null)
                stackNbt.put(Integer.toString(i),ScriptValueCodec.encode(stack[i]));
        tag.put("stack",stackNbt);
        tag.put("output",output.writeToNBT());
        return tag;
    }
    /**
     * Wraps a panel value decode failure so loading reports only PanelFormatException.
     */
    private static DataValue decodePanelValue(Tag tag) {
        try {
            return DataValue.newFromNBT(tag);
        } catch (DataValueFormatException invalid) {
            throw new PanelFormatException("Invalid saved IC10 panel value",invalid);
        }
    }
    /**
     * Replaces the whole runtime state from a saved tag; allowed only before compile and without a
     * ledger. Every field is decoded, range-checked and costed into local replacements, the total
     * is admitted, and only then are the live fields overwritten.
     */
    public void deserialize(CompoundTag tag) {
        if (stateLedger!=null)
            throw new IllegalStateException("Managed interpreter state is restored through a validated model replacement");
        if (compiled)
            throw new IllegalStateException("IC10 state already compiled");
        // Exactly the saved runtime fields are accepted; live state stays untouched on errors.
        if (!tag.keySet().equals(Set.of("line","yield","error","executed","executedSaturated","registry","pulseQueue",
            "stack","output")))
            throw new PanelFormatException("Unsupported IC10 runtime state fields");

        // Costs build up from the base, so a load fails at the entry whose partial sum crosses a
        // limit.
        var cost=LOAD_BASE_COST;
        int line=requiredInt(tag,"line");
        int yield=requiredInt(tag,"yield");
        ScriptError error=ScriptError.fromId(requiredByte(tag,"error"));
        long executed=requiredLong(tag,"executed");
        // Kept as a byte so the 0 or 1 rule can be checked; executed 5 with saturated 1, for
        // example, is rejected.
        byte saturated=requiredByte(tag,"executedSaturated");
        // A saturated counter must sit at its maximum value.
        if (executed<0 || saturated<0 || saturated>1 || (saturated==1 && executed!=Long.MAX_VALUE))
            throw new PanelFormatException("Invalid IC10 execution counter");
        var replacementRegisters=new Int2ObjectOpenHashMap<ScriptValue>();
        var replacementRegisterCosts=new Int2LongOpenHashMap();
        CompoundTag registryNbt=requiredCompound(tag,"registry");
        // Registers 0 to maxRegister plus sp and ra give at most maxRegister+3 entries; the sum is
        // computed in long.
        if (registryNbt.size()>node.maxRegister+3L)
            throw new PanelFormatException("Too many IC10 registers");
        for (var entry:registryNbt.entrySet()) {
            // Canonical keys keep two saved names such as 1 and 01 from landing on the same index.
            int index=canonicalIndex(entry.getKey());
            if (index<register_ra || index>node.maxRegister)
                throw new PanelFormatException("Invalid IC10 register "+index);
            var loadedValue=ScriptValueCodec.decode(entry.getValue());
            var loadedCost=ScriptValueCodec.entryCost(entry.getKey(),loadedValue);
            cost=addLoadedCost(cost,loadedCost);
            replacementRegisters.put(index,loadedValue);
            replacementRegisterCosts.put(index,packCost(loadedCost));
        }
        // Both pointers must exist because the stack instructions read sp through the register
        // lookup.
        if (!replacementRegisters.containsKey(register_sp) || !replacementRegisters.containsKey(register_ra))
            throw new PanelFormatException("IC10 state is missing its stack or return pointer");

        var replacementStack=new ScriptValue[stack.length];
        var replacementStackCosts=new long[stack.length];
        CompoundTag stackNbt=requiredCompound(tag,"stack");
        // More entries than slots is rejected before decoding any of them.
        if (stackNbt.size()>stack.length)
            throw new PanelFormatException("Too many IC10 stack entries");
        for (var entry:stackNbt.entrySet()) {
            int index=canonicalIndex(entry.getKey());
            if (index<0 || index>=stack.length)
                throw new PanelFormatException("Invalid IC10 stack index "+index);
            var loadedValue=ScriptValueCodec.decode(entry.getValue());
            var loadedCost=ScriptValueCodec.entryCost(entry.getKey(),loadedValue);
            cost=addLoadedCost(cost,loadedCost);
            replacementStack[index]=loadedValue;
            replacementStackCosts[index]=packCost(loadedCost);
        }

        var replacementPulseQueue=new HashMap<String,DataValue>();
        var replacementPulseCosts=new Object2LongOpenHashMap<String>();
        var replacementPulseEntriesCost=ValueWireCost.ZERO;
        CompoundTag pulseNbt=requiredCompound(tag,"pulseQueue");
        // At most 128 pending pulses are accepted, each name passing the panel key check.
        if (pulseNbt.size()>128)
            throw new PanelFormatException("Too many IC10 pending pulses");
        for (String name:pulseNbt.keySet()) {
            try { DataValueCodec.checkKey(name); }
            catch (DataValueFormatException invalid) { throw new PanelFormatException("Invalid IC10 pulse key",invalid); }
            DataValue value=decodePanelValue(pulseNbt.get(name));
            var loadedCost=valueEntryCost(name,value);
            cost=addLoadedCost(cost,loadedCost);
            replacementPulseQueue.put(name,value);
            replacementPulseCosts.put(name,packCost(loadedCost));
            replacementPulseEntriesCost=replacementPulseEntriesCost.plus(loadedCost);
        }
        var replacementOutput=ValueType.COMPOSITE.check(decodePanelValue(required(tag,"output")));
        // Validate the flush that resumed execution would perform before replacing live state.
        scheduledOutput(replacementOutput,replacementPulseQueue);
        // The empty output is already inside LOAD_BASE_COST through INITIAL_COST, so only the
        // difference is added.
        cost=addLoadedCost(cost,valueEntryCost("output",replacementOutput).minus(INITIAL_OUTPUT_COST));
        admitLoadedCost(cost);

        // No core assignment can throw after this point; ownership changes as one block.
        this.line=line;
        this.yield=yield;
        this.error=error;
        executedInstructions=executed;
        executionCountSaturated=saturated==1;
        registers.clear();
        registers.putAll(replacementRegisters);
        // Copies into the existing array, keeping its length fixed at node.stackSize.
        System.arraycopy(replacementStack,0,stack,0,stack.length);
        pulseQueue.clear();
        pulseQueue.putAll(replacementPulseQueue);
        output=replacementOutput;
        outputCost=packCost(valueEntryCost("output",output));
        registerCosts.clear();
        registerCosts.putAll(replacementRegisterCosts);
        System.arraycopy(replacementStackCosts,0,stackCosts,0,stackCosts.length);
        pulseCosts.clear();
        pulseCosts.putAll(replacementPulseCosts);
        pulseEntriesCost=packCost(replacementPulseEntriesCost);
    }
    /**
     * Each partial sum must stay within 1048576 wire bytes and the network limit; a register entry
     * that takes the total from 1048000 to 1048700 wire bytes, for example, fails the load.
     */
    private static ValueWireCost addLoadedCost(ValueWireCost current,ValueWireCost entry) {
        var result=current.plus(entry);
        if (result.wireBytes()>1048576L ||
                !result.fits(PanelWireBudget.NETWORK_LIMIT))
            throw new PanelFormatException(EditError.LIMIT_EXCEEDED,
                EditPath.of(EditPath.Field.PROGRAM),"Saved IC10 state exceeds its component allocation or byte limit");
        return result;
    }
    private static Tag required(CompoundTag tag,String name) {
        var value=tag.get(name);
        if (value==null)
            throw new PanelFormatException("Missing IC10 state field: "+name);
        return value;
    }
    private static CompoundTag requiredCompound(CompoundTag tag,String name) {
        // Fails when the field is absent or is not a compound.
        return tag.getCompound(name).orElseThrow(()->
            new PanelFormatException("Invalid IC10 state compound: "+name));
    }
    private static int requiredInt(CompoundTag tag,String name) {
        // Only an IntTag is accepted; other numeric tag types are not converted. The byte and long
        // readers below follow the same rule.
        if (tag.get(name) instanceof IntTag integer)
            return integer.value();
        throw new PanelFormatException("Invalid IC10 state integer: "+name);
    }
    private static byte requiredByte(CompoundTag tag,String name) {
        if (tag.get(name) instanceof ByteTag value)
            return value.value();
        throw new PanelFormatException("Invalid IC10 state byte: "+name);
    }
    private static long requiredLong(CompoundTag tag,String name) {
        if (tag.get(name) instanceof LongTag integer)
            return integer.value();
        throw new PanelFormatException("Invalid IC10 state long: "+name);
    }
    /**
     * Rejects text that does not parse to an int or that differs from the int's own decimal form,
     * such as 007 or +7; -1 is canonical.
     */
    private static int canonicalIndex(String encoded) {
        int index;
        try { index=Integer.parseInt(encoded); }
        catch (NumberFormatException invalid) {
            throw new PanelFormatException("Invalid IC10 state index: "+encoded,invalid);
        }
        if (!encoded.equals(Integer.toString(index)))
            throw new PanelFormatException("Non-canonical IC10 state index: "+encoded);
        return index;
    }
    /**
     * Bounds every write target to -2 through maxRegister and flags OUT_OF_REGISTER_BOUNDS
     * otherwise.
     */
    private boolean validDestination(int index) {
        if (index<register_ra || index>node.maxRegister) {
            setError(ScriptError.OUT_OF_REGISTER_BOUNDS);
            return false;
        }
        return true;
    }
    /**
     * Caller must already have admitted a total that includes this cost.
     */
    private void storeRegister(int index,ScriptValue value,ValueWireCost cost) {
        registers.put(index,value);
        registerCosts.put(index,packCost(cost));
    }
    /**
     * Writing an equal value returns before pricing, so a no-op write neither changes cost nor
     * reports a state change. The new total swaps this register's cached entry cost for the new
     * one; an unset register's cached cost is 0.
     */
    public void setRegister(int i, ScriptValue val) {
        Objects.requireNonNull(val,"IC10 register value");
        if (!validDestination(i) || val.equals(registers.get(i))) return;
        var cost=ScriptValueCodec.entryCost(Integer.toString(i),val);
        admitRuntimeCost(runtimeStateCost().minus(cachedCost(registerCosts.get(i))).plus(cost));
        storeRegister(i,val,cost);
        node.savedStateChanged();
    }
    /**
     * True only when the state equals a fresh one: pointers at 0, no other registers, an empty
     * stack, no pulses or output, no error and zero counters.
     */
    boolean isInitial() {
        if (line!=0 || yield!=0 || executedInstructions!=0 || executionCountSaturated || error!=ScriptError.NONE ||
                !pulseQueue.isEmpty() || !output.entries().isEmpty() || registers.size()!=2 ||
                !ScriptValue.integral(0L).equals(registers.get(register_sp)) ||
                !ScriptValue.integral(0L).equals(registers.get(register_ra)))
            return false;
        for (var value : stack)
            if (value!=null)
                return false;
        return true;
    }
    /**
     * Reports a state change only when the code actually changes, so a repeated error does not
     * mark the state dirty again.
     */
    void setError(ScriptError error) {
        if (this.error!=error) {
            this.error=error;
            node.savedStateChanged();
        }
    }
    /**
     * Accepts sp, ra, or r followed by an int from 0 to maxRegister; anything else, including an
     * out-of-range rN, yields null.
     */
    private @Nullable Integer rawRegister(String token) {
        if (token.equals("sp"))
            return register_sp;
        if (token.equals("ra"))
            return register_ra;
        if (!token.startsWith("r"))
            return null;
        var index=tonumber(token.substring(1));
        return index!=null && index>=0 && index<=node.maxRegister ? index : null;
    }
    /**
     * Resolution order is defined names, then aliases, then raw registers. A defined name used as
     * a register is an error. An unknown token in rN form, such as r20 when maxRegister is 15,
     * yields OUT_OF_REGISTER_BOUNDS and anything else INCORRECT_VARIABLE. The 0 returned with an
     * error is a placeholder that callers skip by checking the error.
     */
    public int getRegisterIndex(String str) {
        if (labels.containsKey(str)) {
            setError(ScriptError.INCORRECT_VARIABLE);
            return 0;
        }
        var alias=aliases.get(str);
        var result=alias!=null ? alias : rawRegister(str);
        if (result!=null) return result;
        var rawNumber=str.startsWith("r") ? tonumber(str.substring(1)) : null;
        setError(rawNumber!=null && (rawNumber<0 || rawNumber>node.maxRegister) ?
            ScriptError.OUT_OF_REGISTER_BOUNDS : ScriptError.INCORRECT_VARIABLE);
        return 0;
    }

    /**
     * A token that resolves to no name, register or constant is taken as its own text.
     */
    public ScriptValue getValue(String str) {
        var parsed=parseValue(str);
        return parsed!=null ? parsed : ScriptValue.text(str);
    }
    /**
     * Returns 0 with INCORRECT_VARIABLE when the token does not resolve or its value cannot be
     * used as a number.
     */
    public double getNumber(String str) {
        var value=parseValue(str);
        if (value!=null)
            try { return ScriptValueConversions.numberOperand(value); }
            catch (DataValueFormatException ignored) {
                // Every invalid operand reports the same type error below.
            }
        setError(ScriptError.INCORRECT_VARIABLE);
        return 0D;
    }

    /** Reads the node-owned authored environment rather than script-writable registers. */
    public DataValue input(String name) {
        return node.input(name);
    }
    /**
     * Sets one output pin; an unchanged output is a no-op. The queued pulses must still merge over
     * the new output before the new cost is admitted.
     */
    public void output(String pin, DataValue value) {
        var replacement=output.withValue(pin,value);
        if (replacement.equals(output)) return;
        // The merged result is discarded; the call only makes any exception from building it
        // surface before state changes.
        scheduledOutput(replacement,pulseQueue);
        var cost=valueEntryCost("output",replacement);
        admitRuntimeCost(runtimeStateCost().minus(cachedCost(outputCost)).plus(cost));
        output=replacement;
        outputCost=packCost(cost);
        node.savedStateChanged();
    }
    /**
     * Writes value to the pin now and queues pulse to replace it at the next tick's flush; a later
     * pulse on the same pin replaces the queued one. Returns early only when both the output and
     * the queued pulse are already equal.
     */
    public void pulse(String pin, DataValue value, DataValue pulse) {
        var replacement=output.withValue(pin,value);
        if (replacement.equals(output) && pulse.equals(pulseQueue.get(pin))) return;
        var pending=new LinkedHashMap<>(pulseQueue);
        pending.put(pin,pulse);
        scheduledOutput(replacement,pending);
        var outputCost=valueEntryCost("output",replacement);
        var pulseCost=valueEntryCost(pin,pulse);
        var previousPulseCost=cachedCost(pulseCosts.getLong(pin));
        // Swaps the output entry's cost and this pin's queued pulse cost in one total; a pin with
        // nothing queued has cached cost 0.
        var replacementTotalCost=runtimeStateCost().minus(cachedCost(this.outputCost))
            .plus(outputCost).minus(previousPulseCost).plus(pulseCost);
        admitRuntimeCost(replacementTotalCost);
        output=replacement;
        this.outputCost=packCost(outputCost);
        pulseQueue.put(pin,pulse);
        pulseCosts.put(pin,packCost(pulseCost));
        // Keeps the running sum of queued pulse costs in step so flushPulses can drop it whole.
        var replacementPulseEntriesCost=cachedCost(pulseEntriesCost).minus(previousPulseCost).plus(pulseCost);
        pulseEntriesCost=packCost(replacementPulseEntriesCost);
        node.savedStateChanged();
    }
    // Applies queued pulse resets to the output before this tick's instructions run.
    private void flushPulses() {
        if (pulseQueue.isEmpty()) return;
        var replacement=scheduledOutput(output,pulseQueue);
        var replacementOutputCost=valueEntryCost("output",replacement);
        // The merged output replaces the old output entry and every queued pulse entry leaves the
        // state, so the total also drops by pulseEntriesCost.
        admitRuntimeCost(runtimeStateCost().minus(cachedCost(outputCost)).plus(replacementOutputCost)
            .minus(cachedCost(pulseEntriesCost)));
        output=replacement;
        outputCost=packCost(replacementOutputCost);
        pulseQueue.clear();
        pulseCosts.clear();
        pulseEntriesCost=0;
        node.savedStateChanged();
    }
    public void setPanelRegister(int i,DataValue value) { setRegister(i,ScriptValue.fromPanel(value)); }

    /**
     * Parses an int, returning null instead of throwing.
     */
    static @Nullable Integer tonumber(String str) {
        try { return Integer.parseInt(str); } catch (NumberFormatException e) { return null; }
    }
    /**
     * Also rejects infinities and NaN, so a literal such as 1e400 is not a number.
     */
    static @Nullable Double tonumberd(String str) {
        try {
            var value=Double.parseDouble(str);
            return Double.isFinite(value) ? value : null;
        } catch (NumberFormatException e){ return null; }
    }
    /**
     * Tries, in order, a quoted string, true or false, a long, then a finite double. For example
     * 42 becomes integral, 1e3 fails Long.parseLong and becomes decimal 1000.0, and NaN yields
     * null. A DataValueFormatException from building a value also yields null.
     */
    public static @Nullable ScriptValue parseConstant(String str) {
        try {
        if (str.startsWith("\"")) {
            var fixed=parseString(str);
            return fixed!=null ? ScriptValue.text(fixed) : null;
        }
        if (str.equals("true"))
            return TRUE;
        if (str.equals("false"))
            return FALSE;
        try { return ScriptValue.integral(Long.parseLong(str)); } catch (NumberFormatException ignored) {}
        var value=tonumberd(str);
        return value!=null ? ScriptValue.decimal(value) : null;
        } catch (DataValueFormatException invalid) { return null; }
    }
    /**
     * Reads from index 1, past the opening quote; a backslash escapes only a quote or another
     * backslash, and other backslashes stay literal. The first unescaped quote must be the last
     * character, so "a\"b" gives a"b while "ab"c or an unclosed "ab gives null.
     */
    private static @Nullable String parseString(String line) {
        var output=new StringBuilder();
        for (int i=1;i<line.length();i++) {
            char ch=line.charAt(i);
            if (ch=='"')
                return i==line.length()-1 ? output.toString():null;
            if (ch=='\\' && i+1<line.length() && (line.charAt(i+1)=='"' || line.charAt(i+1)=='\\'))
                ch=line.charAt(++i);
            output.append(ch);
        }
        return null;
    }
    /**
     * Reads sp through getNumber, so a defined name or alias called sp is resolved first. Valid
     * values are whole numbers from 0 to stack.length; stack.length itself means full and is left
     * for push to flag. An error, whether set here or earlier, makes it return 0.
     */
    private int stackPointer() {
        double value=getNumber("sp");
        if (error!=ScriptError.NONE) return 0;
        if (value!=Math.rint(value)) setError(ScriptError.INCORRECT_VARIABLE);
        else if (value<0) setError(ScriptError.STACK_UNDERFLOW);
        else if (value>stack.length) setError(ScriptError.STACK_OVERFLOW);
        return error!=ScriptError.NONE ? 0 : (int) value;
    }
    /**
     * sp names the next free slot: with sp 3 the value goes to slot 3 and sp becomes 4. The slot
     * and sp entry costs are swapped in one admission, and nothing changes if it is refused.
     */
    public void push(ScriptValue value) {
        Objects.requireNonNull(value,"IC10 stack value");
        int index=stackPointer();
        if (error!=ScriptError.NONE) return;
        if (index==stack.length) {
            setError(ScriptError.STACK_OVERFLOW);
            return;
        }
        var newStackPointer=ScriptValue.integral(index+1);
        var valueCost=ScriptValueCodec.entryCost(Integer.toString(index),value);
        var spCost=ScriptValueCodec.entryCost(Integer.toString(register_sp),newStackPointer);
        var postCost=runtimeStateCost().minus(cachedCost(stackCosts[index])).plus(valueCost)
            .minus(cachedCost(registerCosts.get(register_sp))).plus(spCost);
        admitRuntimeCost(postCost);
        stack[index]=value;
        stackCosts[index]=packCost(valueCost);
        storeRegister(register_sp,newStackPointer,spCost);
        node.savedStateChanged();
    }
    /**
     * Moves the value in slot sp-1 into the register and lowers sp by one, leaving the slot itself
     * filled. Popping into sp stores the value as the new sp and skips the decrement, so the sp
     * cost is counted once. An empty slot below sp, possible after a sparse load or a direct write
     * to sp, counts as underflow.
     */
    public void pop(int register) {
        if (!validDestination(register)) return;
        int index=stackPointer();
        if (error!=ScriptError.NONE) return;
        if (index==0 || stack[index-1]==null) {
            setError(ScriptError.STACK_UNDERFLOW);
            return;
        }
        var value=stack[index-1];
        var valueCost=ScriptValueCodec.entryCost(Integer.toString(register),value);
        var postCost=runtimeStateCost().minus(cachedCost(registerCosts.get(register))).plus(valueCost);
        var spValue=ScriptValue.integral(index-1);
        var spCost=ScriptValueCodec.entryCost(Integer.toString(register_sp),spValue);
        if (register!=register_sp)
            postCost=postCost.minus(cachedCost(registerCosts.get(register_sp))).plus(spCost);
        admitRuntimeCost(postCost);
        if (register!=register_sp)
            storeRegister(register_sp,spValue,spCost);
        storeRegister(register,value,valueCost);
        node.savedStateChanged();
    }
    /**
     * Copies the top value without moving sp, going through setRegister so an equal value costs
     * nothing.
     */
    public void peek(int register) {
        if (!validDestination(register)) return;
        int stackPointer=stackPointer();
        if (error!=ScriptError.NONE) return;
        if (stackPointer==0 || stack[stackPointer-1]==null) {
            setError(ScriptError.STACK_UNDERFLOW);
            return;
        }
        setRegister(register,stack[stackPointer-1]);
    }
    /**
     * Lookup order is defined names, aliases, raw registers, then constants, so a define can
     * shadow a register name such as r0.
     */
    public @Nullable ScriptValue parseValue(String str) {
        var label=labels.get(str);
        if (label!=null)
            return label;
        var alias=aliases.get(str);
        var register=alias!=null ? alias : rawRegister(str);
        if (register==null)
            return parseConstant(str);
        return register(register);
    }
    /**
     * Keeps only word tokens and stops at the first # word, which starts a comment.
     */
    private static List<String> words(List<IC10Token> instruction) {
        var words=new ArrayList<String>();
        for (var token : instruction)
            if (token instanceof IC10Token.Word word) {
                if (word.text().equals("#")) break;
                words.add(word.text());
            }
        return words;
    }
    /**
     * One pass records labels, define bindings and alias bindings. Every instruction is counted,
     * so a label's value is its index in node.instructions(). compiled is set first, so a compile
     * error ends the pass and compile is not retried on later updates.
     */
    private void compile() {
        compiled=true;
        int programLine=0;
        for (var instruction : node.instructions()) {
            var words=words(instruction);
            if (!words.isEmpty()) {
                var firstWord=words.getFirst();
                if (firstWord.length()>=2 && firstWord.endsWith(":"))
                    labels.putIfAbsent(firstWord.substring(0,firstWord.length()-1),ScriptValue.integral(programLine));
                else if (firstWord.equals("define") || firstWord.equals("alias")) {
                    if (words.size()!=3) {
                        setError(ScriptError.COMPILE_ERROR);
                        return;
                    }
                    if (firstWord.equals("define")) {
                        var constant=parseConstant(words.get(2));
                        if (constant==null) {
                            setError(ScriptError.COMPILE_ERROR);
                            return;
                        }
                        labels.put(words.get(1),constant);
                    } else {
                        // Aliases bind only raw registers, not other aliases.
                        var register=rawRegister(words.get(2));
                        if (register==null) {
                            setError(ScriptError.COMPILE_ERROR);
                            return;
                        }
                        aliases.put(words.get(1),register);
                    }
                }
            }
            programLine++;
        }
    }
    /**
     * Pulses flush before the error check, so queued pulse values still reach the output after the
     * script has stopped.
     */
    public void update() {
        if (!compiled) compile();
        flushPulses();
        if (error!=ScriptError.NONE) return;
        // With yield 2, the next tick only counts down to 1; the tick after that reaches 0 and
        // runs instructions in the same call.
        if (yield>0) {
            yield--;
            node.savedStateChanged();
            if (yield>0) return;
        }
        // At most 128 instructions run per tick; the loop also stops once an instruction sets
        // yield or an error.
        for (int instructionsThisTick=0;instructionsThisTick<128 && yield<=0 && error==ScriptError.NONE;instructionsThisTick++) {
            if (line<0 || line>=node.instructions().size()) {
                setError(ScriptError.OUT_OF_INSTRUCTIONS);
                return;
            }
            // line advances before the instruction runs, so running past the last line is caught
            // on the next iteration or tick as OUT_OF_INSTRUCTIONS.
            var currentLine=node.instructions().get(line++);
            node.savedStateChanged();
            var words=words(currentLine);
            if (words.isEmpty()) continue;
            var first=words.getFirst();
            // Label and define lines were handled by compile; all other lines, alias lines
            // included, are looked up as instructions.
            if (first.endsWith(":") || first.equals("define")) continue;
            var instruction=IC10.instructions.get(first);
            if (instruction==null) {
                setError(ScriptError.UNRECOGNIZED_INSTRUCTION);
                return;
            }
            if (words.size()-1!=instruction.args.size()) {
                setError(ScriptError.INCORRECT_ARGUMENT_COUNT);
                return;
            }
            var args=new ArrayList<ScriptOperand>(instruction.args.size());
            for (int i=0;i<instruction.args.size();i++) {
                var argument = argument(words.get(i+1), instruction.args.get(i).type());
                // argument returns null only after setting an error, so this check keeps nulls out
                // of args.
                if (error!=ScriptError.NONE) return;
                args.add(argument);
            }
            try {
                instruction.function.accept(this, new ScriptArguments(args));
                // Only instructions that finish without an error are counted; the counter saturates.
                if (error==ScriptError.NONE) {
                    if (executedInstructions==Long.MAX_VALUE)
                        executionCountSaturated=true;
                    else
                        executedInstructions++;
                }
            } catch (GraphEvaluationException fault) {
                // Graph evaluation faults propagate without setting a script error.
                throw fault;
            } catch (EndpointRefusalException refusal) {
                // Known budget refusals are recorded as script errors before the refusal propagates.
                switch (refusal.code()) {
                    case VM_STATE_BUDGET -> setError(ScriptError.STATE_BUDGET);
                    case DEFINITION_BUDGET -> setError(ScriptError.DEFINITION_BUDGET);
                    default -> throw refusal;
                }
                throw refusal;
            } catch (PanelFormatException refusal) {
                // A limit exceeded while building values becomes STATE_BUDGET and any other format
                // problem INCORRECT_VARIABLE; both stop this tick without rethrowing.
                setError(refusal.error()==EditError.LIMIT_EXCEEDED ? ScriptError.STATE_BUDGET : ScriptError.INCORRECT_VARIABLE);
                return;
            } catch (DataValueFormatException refusal) {
                setError(ScriptError.INCORRECT_VARIABLE);
                return;
            }
        }
    }
    /**
     * REGISTER and NAME operands take the token directly. Other types resolve through parseValue
     * and are converted, and any failure reports INCORRECT_VARIABLE and returns null.
     */
    private @Nullable ScriptOperand argument(String token, IC10.IC10Type type) {
        if (type==IC10.IC10Type.REGISTER)
            return new ScriptOperand.Register(getRegisterIndex(token));
        if (type==IC10.IC10Type.NAME)
            return new ScriptOperand.Text(token);
        var parsed=parseValue(token);
        if (parsed==null) {
            setError(ScriptError.INCORRECT_VARIABLE);
            return null;
        }
        try {
            return switch (type) {
                case NUMBER -> new ScriptOperand.Number(ScriptValueConversions.numberOperand(parsed));
                // Integral values need only fit in an int; other numbers must also be whole, so
                // 3.0 gives 3 while 2.5 or 3e10 is rejected.
                case INTEGER -> {
                    if (parsed instanceof ScriptValue.Integral integer) {
                        if (integer.value()<Integer.MIN_VALUE || integer.value()>Integer.MAX_VALUE) {
                            setError(ScriptError.INCORRECT_VARIABLE);
                            yield null;
                        }
                        yield new ScriptOperand.Integer((int) integer.value());
                    }
                    double number=ScriptValueConversions.numberOperand(parsed);
                    if (number!=Math.rint(number) || number<Integer.MIN_VALUE || number>Integer.MAX_VALUE) {
                        setError(ScriptError.INCORRECT_VARIABLE);
                        yield null;
                    }
                    yield new ScriptOperand.Integer((int) number);
                }
                case STRING -> new ScriptOperand.Text(ScriptValueConversions.textOperand(parsed));
                case ANY -> new ScriptOperand.Value(parsed);
                case REGISTER, NAME -> throw new IllegalStateException("Operand was already decoded");
            };
        } catch (DataValueFormatException refusal) {
            setError(ScriptError.INCORRECT_VARIABLE);
            return null;
        }
    }
}
