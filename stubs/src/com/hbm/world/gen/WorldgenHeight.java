// Stand-in for the host mod (com.hbm): com.hbm.world.gen.WorldgenHeight, written from the addon's callers.
package com.hbm.world.gen;

public class WorldgenHeight {
}
