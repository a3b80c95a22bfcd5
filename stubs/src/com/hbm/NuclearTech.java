// Stand-in for the host mod (com.hbm): com.hbm.NuclearTech, written from the addon's callers.
package com.hbm;

public class NuclearTech {
}
