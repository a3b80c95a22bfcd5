// Stand-in for the host mod (com.hbm): com.hbm.explosion.BlockConversionTable, written from the addon's callers.
package com.hbm.explosion;

public class BlockConversionTable {
}
