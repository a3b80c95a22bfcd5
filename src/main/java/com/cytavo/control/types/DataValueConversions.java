/*
 * Converts data values to booleans, floats and text, and turns nested Lua-style maps into
 * composites and back. The Lua path recurses through luaTable and luaValue. It threads one
 * identity set for cycle detection and one budget that caps depth, total value count and total
 * characters across a whole conversion. text dispatches through a type-switch call site that is
 * linked on first use and cached in SwitchLinkage's two cells, along with any linkage failure.
 */
package com.cytavo.control.types;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.runtime.SwitchBootstraps;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceArray;

/** Deliberate panel conversions; an incompatible value has no guessed fallback. */
public final class DataValueConversions {
    private DataValueConversions() { }

    public static boolean truth(DataValue value) {
        return switch (value) {
            case DataValueBoolean bool -> bool.value();
            // Any nonzero float is true; -0F compares equal to 0F, so it is false.
            case DataValueFloat number -> number.value() != 0F;
            default -> throw new DataValueFormatException("Cannot convert panel " + value.getType().id() + " to boolean");
        };
    }

    public static float number(DataValue value) {
        return switch (value) {
            case DataValueFloat number -> number.value();
            case DataValueBoolean bool -> bool.value() ? 1F : 0F;
            case DataValueString string -> parseNumber(string.value());
            default -> throw new DataValueFormatException("Cannot convert panel " + value.getType().id() + " to number");
        };
    }

    public static String text(DataValue value) {
        Objects.requireNonNull(value);
        // The index is the position of the first matching class in the label list built in
        // typeSwitchSite: 0 string, 1 float, 2 boolean, 3 enum, 4 composite.
        return switch (typeSwitchSite(value, 0)) {
            case 0 -> ((DataValueString) value).value();
            case 1 -> Float.toString(((DataValueFloat) value).value());
            case 2 -> Boolean.toString(((DataValueBoolean) value).value());
            // Uses the constant's toString, whereas toLuaTable uses name(), so an enum that
            // overrides toString gives different text on the two paths.
            case 3 -> ((DataValueEnum<?>) value).value().toString();
            case 4 -> throw new DataValueFormatException("A composite needs an explicit member to convert to text");
            // Reached only when the value matches none of the five labels.
            default -> throw new MatchException(null, null);
        };
    }

    public static <E extends Enum<E>> E enumeration(Class<E> domain, String name) {
        return DataEnumDomains.named(domain, name);
    }

    public static float parseNumber(String text) {
        try {
            // Float.parseFloat accepts NaN and Infinity spellings and rounds oversized literals
            // such as 1e39 to infinity; the finiteness check rejects all of these.
            float value = Float.parseFloat(text);
            if (!Float.isFinite(value)) throw new DataValueFormatException("Panel numbers must be finite");
            return value;
        } catch (NumberFormatException exception) {
            throw new DataValueFormatException("Invalid panel number: " + text, exception);
        }
    }

    public static DataValueComposite fromLuaTable(Map<?, ?> table) {
        // Each call starts a fresh cycle set and budget, so the limits are counted per conversion.
        return luaTable(table, new IdentityHashMap<>(), new LuaBudget(), 0);
    }

    public static Map<String, Object> toLuaTable(DataValueComposite value) {
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        value.entries().forEach((key, member) -> result.put(key, luaValue(member)));
        return result;
    }

    private static Object luaValue(DataValue value) {
        return switch (value) {
            // Floats widen to double, enums become their constant names and nested composites
            // recurse, keeping member order.
            case DataValueFloat number -> (double) number.value();
            case DataValueBoolean bool -> bool.value();
            case DataValueString string -> string.value();
            case DataValueEnum<?> enumeration -> enumeration.value().name();
            case DataValueComposite composite -> toLuaTable(composite);
        };
    }

    private static DataValueComposite luaTable(
        Map<?, ?> table,
        IdentityHashMap<Map<?, ?>, Boolean> active,
        LuaBudget budget,
        int depth
    ) {
        // The table itself counts as one value at its own depth before any of its entries are
        // read.
        budget.value(depth);
        if (table.size() > 128) {
            throw new DataValueFormatException("Too many Lua panel table entries");
        }
        // Only tables on the current recursion path are in the set, because finally removes each
        // one. The same map reached twice as siblings is accepted, but a map nested inside itself
        // throws.
        if (active.put(table, Boolean.TRUE) != null) {
            throw new DataValueFormatException("Cyclic Lua panel table");
        }
        try {
            LinkedHashMap<String, DataValue> values = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : table.entrySet()) {
                if (!(entry.getKey() instanceof String key)) {
                    throw new DataValueFormatException("Lua panel table keys must be strings");
                }
                DataValueCodec.checkKey(key);
                // Key characters are charged to the same text budget as string values.
                budget.text(key.length());
                values.put(key, luaValue(entry.getValue(), active, budget, depth + 1));
            }
            return new DataValueComposite(values);
        } finally {
            active.remove(table);
        }
    }

    private static DataValue luaValue(
        Object source,
        IdentityHashMap<Map<?, ?>, Boolean> active,
        LuaBudget budget,
        int depth
    ) {
        // Nested maps return before the budget call because luaTable charges them itself, so each
        // table is counted once.
        if (source instanceof Map<?, ?> table) return luaTable(table, active, budget, depth);
        budget.value(depth);
        return switch (source) {
            case Boolean bool -> DataValueBoolean.of(bool);
            case Number number -> {
                double value = number.doubleValue();
                // Checking the double range first catches values like 1e39 that would otherwise
                // narrow to infinity.
                if (!Double.isFinite(value) || Math.abs(value) > Float.MAX_VALUE) {
                    throw new DataValueFormatException("Lua panel numbers must fit a finite float");
                }
                float narrowed = (float) value;
                // A nonzero value that narrows to zero, such as 1e-50, is rejected; 1e-40 narrows
                // to a nonzero subnormal and is kept.
                if (value != 0D && narrowed == 0F) {
                    throw new DataValueFormatException("Lua panel number underflows a float");
                }
                yield new DataValueFloat(narrowed);
            }
            case String string -> {
                budget.text(string.length());
                yield new DataValueString(string);
            }
            default -> throw new DataValueFormatException("Unsupported Lua panel table value");
        };
    }

    /**
     * Mutable counters shared by every table and value of one conversion.
     */
    private static final class LuaBudget {
        private int values;
        private int characters;

        void value(int depth) {
            // Depth 0 is the root table, so nesting deeper than eight levels fails; values counts
            // every table and scalar and fails on the 8193rd.
            if (depth > 8 || ++values > 8192) {
                throw new DataValueFormatException("Lua panel table exceeds the value budget");
            }
        }

        void text(int length) {
            // Subtracting from the limit, instead of adding to characters, keeps the comparison
            // free of int overflow; with 1048000 characters used, a 600-character string fails
            // because 600 exceeds 576.
            if (length > 1048576 - characters) {
                throw new DataValueFormatException("Lua panel table exceeds the text budget");
            }
            characters += length;
        }
    }

    // Failure-sticky indy-switch bootstrap: a linkage error is cached and rethrown on later calls.
    private static int typeSwitchSite(DataValue value, int caseIndex) {
        // Cell 0 holds the linked call site or its linkage error; a stored error is rethrown by
        // get on every later call.
        var linked = SwitchLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = SwitchLinkage.keep(0, SwitchLinkage.callSite(
                    typeSwitchBootstrap(), MethodHandles.lookup(), "typeSwitch", typeSwitchType(),
                    DataValueString.class, DataValueFloat.class, DataValueBoolean.class,
                    DataValueEnum.class, DataValueComposite.class
                ), null);
            } catch (LinkageError error) {
                linked = SwitchLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (DataValue, int) to int shape checked in callSite;
            // caseIndex 0 starts matching at the first label.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value, caseIndex);
        } catch (Throwable thrown) {
            // pass rethrows the throwable unchanged, without wrapping, whether it is checked or
            // not.
            throw SwitchLinkage.pass(thrown);
        }
    }

    private static MethodHandle typeSwitchBootstrap() {
        // Cell 1 caches the handle for SwitchBootstraps.typeSwitch, or the error from looking it
        // up.
        var linked = SwitchLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = SwitchLinkage.keep(1, MethodHandles.lookup().findStatic(
                    SwitchBootstraps.class, "typeSwitch", bootstrapType()
                ), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures become the matching LinkageError so they can be
                // stored and rethrown like other linkage errors.
                linked = SwitchLinkage.keep(1, null, SwitchLinkage.failure(error));
            } catch (LinkageError error) {
                linked = SwitchLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class,
            String.class, MethodType.class, Object[].class);
    }

    private static MethodType typeSwitchType() {
        return MethodType.methodType(int.class, DataValue.class, int.class);
    }

    private static final class SwitchLinkage {
        /**
         * Two write-once slots: index 0 for the call site and index 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<SwitchLinkage> cells = new AtomicReferenceArray<>(2);
        final Object value; final LinkageError error;

        SwitchLinkage(Object value, LinkageError error) {
            this.value = value; this.error = error;
        }

        static SwitchLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps only the first result stored; a thread that loses the race
            // returns the winner's entry, so all callers see the same outcome.
            cells.compareAndSet(cell, null, new SwitchLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) throw error;
            return value;
        }

        static Object callSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite site)) throw new ClassCastException();
                // arguments[2] is the requested MethodType; a call site whose target has any other
                // type is refused.
                if (!site.getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                // Errors pass through unchanged, while any other throwable from the bootstrap is
                // wrapped in BootstrapMethodError.
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                    || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as is. Otherwise the exception type picks
            // IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
            // IncompatibleClassChangeError as the default, and the original cause attached.
            if (thrown.getCause() instanceof LinkageError error) return error;
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
            return (LinkageError) error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T { throw (T) thrown; }
    }
}
