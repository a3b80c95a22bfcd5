// Stand-in for the host mod (com.hbm): com.hbm.blocks.network.FluidPipeBlock, written from the addon's callers.
package com.hbm.blocks.network;

public class FluidPipeBlock {
}
