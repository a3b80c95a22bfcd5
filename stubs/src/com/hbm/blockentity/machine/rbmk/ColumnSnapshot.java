// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.rbmk.ColumnSnapshot, written from the addon's callers.
package com.hbm.blockentity.machine.rbmk;

public class ColumnSnapshot {
    public static class Control {
    }
    public static class Fuel {
    }
}
