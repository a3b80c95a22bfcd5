// Stand-in for the host mod (com.hbm): com.hbm.lib.ModDamageTypes, written from the addon's callers.
package com.hbm.lib;

public class ModDamageTypes {
}
