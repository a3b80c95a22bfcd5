// Stand-in for the host mod (com.hbm): com.hbm.inventory.fluid.NTMFluidProperties, written from the addon's callers.
package com.hbm.inventory.fluid;

public class NTMFluidProperties {
}
