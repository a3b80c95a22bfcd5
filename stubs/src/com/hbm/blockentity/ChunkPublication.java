// Stand-in for the host mod (com.hbm): com.hbm.blockentity.ChunkPublication, written from the addon's callers.
package com.hbm.blockentity;

public class ChunkPublication {
}
