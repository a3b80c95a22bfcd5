// Stand-in for the host mod (com.hbm): com.hbm.explosion.spiral.SoliniumColumnProcessor, written from the addon's callers.
package com.hbm.explosion.spiral;

public class SoliniumColumnProcessor {
}
