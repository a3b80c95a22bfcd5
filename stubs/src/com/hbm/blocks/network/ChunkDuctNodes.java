// Stand-in for the host mod (com.hbm): com.hbm.blocks.network.ChunkDuctNodes, written from the addon's callers.
package com.hbm.blocks.network;

public class ChunkDuctNodes {
}
