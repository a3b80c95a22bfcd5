// Stand-in for the host mod (com.hbm): com.hbm.explosion.NuclearShockwave, written from the addon's callers.
package com.hbm.explosion;

public class NuclearShockwave {
}
