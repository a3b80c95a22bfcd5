// Stand-in for the host mod (com.hbm): com.hbm.explosion.spiral.ExplosionColumnProcessor, written from the addon's callers.
package com.hbm.explosion.spiral;

public interface ExplosionColumnProcessor {
    public static class Admission {
    }
}
