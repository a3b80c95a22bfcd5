// Stand-in for the host mod (com.hbm): com.hbm.handler.radio.RadioSignal, written from the addon's callers.
package com.hbm.handler.radio;

public class RadioSignal {
    public static class Char {
    }
    public static class Decimal {
    }
    public static class Int32 {
    }
    public static class Int64 {
    }
    public static class Text {
    }
}
