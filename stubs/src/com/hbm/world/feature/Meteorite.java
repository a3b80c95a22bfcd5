// Stand-in for the host mod (com.hbm): com.hbm.world.feature.Meteorite, written from the addon's callers.
package com.hbm.world.feature;

public class Meteorite {
}
