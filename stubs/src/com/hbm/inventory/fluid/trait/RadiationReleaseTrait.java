// Stand-in for the host mod (com.hbm): com.hbm.inventory.fluid.trait.RadiationReleaseTrait, written from the addon's callers.
package com.hbm.inventory.fluid.trait;

public class RadiationReleaseTrait {
}
