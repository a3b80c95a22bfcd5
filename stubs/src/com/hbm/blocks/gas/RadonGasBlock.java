// Stand-in for the host mod (com.hbm): com.hbm.blocks.gas.RadonGasBlock, written from the addon's callers.
package com.hbm.blocks.gas;

public class RadonGasBlock {
}
