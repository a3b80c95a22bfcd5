// Stand-in for the host mod (com.hbm): com.hbm.inventory.fluid.HazardSymbol, written from the addon's callers.
package com.hbm.inventory.fluid;

public class HazardSymbol {
}
