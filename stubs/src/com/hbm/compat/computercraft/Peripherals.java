// Stand-in for the host mod (com.hbm): com.hbm.compat.computercraft.Peripherals, written from the addon's callers.
package com.hbm.compat.computercraft;

public class Peripherals {
}
