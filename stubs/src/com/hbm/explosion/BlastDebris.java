// Stand-in for the host mod (com.hbm): com.hbm.explosion.BlastDebris, written from the addon's callers.
package com.hbm.explosion;

public class BlastDebris {
}
