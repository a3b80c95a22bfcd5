// Stand-in for the host mod (com.hbm): com.hbm.explosion.assembly.ChargeYield, written from the addon's callers.
package com.hbm.explosion.assembly;

public class ChargeYield {
}
