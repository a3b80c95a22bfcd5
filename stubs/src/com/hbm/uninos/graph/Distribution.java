// Stand-in for the host mod (com.hbm): com.hbm.uninos.graph.Distribution, written from the addon's callers.
package com.hbm.uninos.graph;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sharing a supply among receivers by demand: tier by tier, each receiver gets its share of what
 * is left in proportion to its demand; the rounding remainder goes round-robin from a cursor.
 */
public final class Distribution {
    private Distribution() {
    }

    /** Hands a receiver an amount; returns what it accepted. */
    @FunctionalInterface
    public interface Apply<T> {
        long apply(T receiver, long amount);
    }

    /** A running amount; it saturates at Long.MAX_VALUE, as demands may be unbounded. */
    public static final class Total {
        private long value;

        public void set(long value) {
            this.value = value;
        }

        public void add(long amount) {
            value = amount > 0L && value > Long.MAX_VALUE - amount ? Long.MAX_VALUE : value + amount;
        }

        /** The amount. */
        public long limit() {
            return value;
        }
    }

    /** Receivers with their demands (each receiver once). */
    public static final class Bucket<T> {
        private final List<T> receivers = new ArrayList<>();
        private final List<Long> demands = new ArrayList<>();
        public final Total total = new Total();

        public void add(T receiver, long demand) {
            receivers.add(receiver);
            demands.add(demand);
            total.add(demand);
        }

        public void clear() {
            receivers.clear();
            demands.clear();
            total.set(0L);
        }
    }

    /** A set by identity. */
    public static final class IdentitySet<T> {
        private final Map<T, Boolean> members = new IdentityHashMap<>();

        public boolean add(T value) {
            return members.put(value, Boolean.TRUE) == null;
        }

        public void clear() {
            members.clear();
        }
    }

    /** What the last serve settled: the amount each receiver was offered and accepted in total. */
    public static final class Settlement {
        long offered;
        long accepted;
    }

    /**
     * Serves the supply to the tiers from {@code tier} on; the delivered total grows by what was
     * accepted, the supply shrinks by it.
     */
    public static <T> void serve(Bucket<T>[] tiers, Total supply, Total demand, Settlement settlement, Total delivered,
            int[] cursor, int tier, Apply<T> apply) {
        settlement.offered = 0L;
        settlement.accepted = 0L;
        for (int t = tier; t < tiers.length && supply.limit() > 0L; t++) {
            Bucket<T> bucket = tiers[t];
            int count = bucket.receivers.size();
            if (count == 0) continue;
            long want = bucket.total.limit();
            long give = Math.min(supply.limit(), want);
            // Shares are of the demands' own sum, which the saturated total may fall short of.
            double sum = 0D;
            for (long each : bucket.demands) sum += each;
            long handed = 0L;
            long[] shares = new long[count];
            for (int i = 0; i < count; i++) {
                shares[i] = want == 0L ? 0L : (long) ((double) bucket.demands.get(i) * give / sum);
                handed += shares[i];
            }
            for (int step = 0; handed < give && step < count; step++) {
                int i = Math.floorMod(cursor[0] + step, count);
                if (shares[i] < bucket.demands.get(i)) {
                    shares[i]++;
                    handed++;
                }
            }
            cursor[0] = count == 0 ? 0 : Math.floorMod(cursor[0] + 1, count);
            for (int i = 0; i < count; i++) {
                if (shares[i] <= 0L) continue;
                long accepted = apply.apply(bucket.receivers.get(i), shares[i]);
                settlement.offered += shares[i];
                settlement.accepted += accepted;
                delivered.add(accepted);
                supply.set(supply.limit() - accepted);
            }
        }
    }
}
