// Stand-in for the host mod (com.hbm): com.hbm.explosion.spiral.SpiralExplosion, written from the addon's callers.
package com.hbm.explosion.spiral;

public class SpiralExplosion {
}
