// Stand-in for the host mod (com.hbm): com.hbm.entity.missile.Missile, written from the addon's callers.
package com.hbm.entity.missile;

public class Missile {
}
