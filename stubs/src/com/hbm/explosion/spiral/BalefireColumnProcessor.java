// Stand-in for the host mod (com.hbm): com.hbm.explosion.spiral.BalefireColumnProcessor, written from the addon's callers.
package com.hbm.explosion.spiral;

public class BalefireColumnProcessor {
}
