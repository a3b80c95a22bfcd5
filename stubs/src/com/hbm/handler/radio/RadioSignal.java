// Stand-in for the host mod (com.hbm): com.hbm.handler.radio.RadioSignal, written from the addon's callers.
package com.hbm.handler.radio;

/** A value on a radio frequency. */
public sealed interface RadioSignal {
    /** The value as radio text. */
    String asText();

    record Text(String text) implements RadioSignal {
        @Override
        public String asText() {
            return text;
        }
    }

    /** A single character, as text. */
    record Char(String text) implements RadioSignal {
        @Override
        public String asText() {
            return text;
        }
    }

    record Int32(int value) implements RadioSignal {
        @Override
        public String asText() {
            return Integer.toString(value);
        }
    }

    record Int64(long value) implements RadioSignal {
        @Override
        public String asText() {
            return Long.toString(value);
        }
    }

    record Decimal(double value) implements RadioSignal {
        @Override
        public String asText() {
            return Double.toString(value);
        }
    }
}
