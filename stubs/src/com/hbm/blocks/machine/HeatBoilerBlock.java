// Stand-in for the host mod (com.hbm): com.hbm.blocks.machine.HeatBoilerBlock, written from the addon's callers.
package com.hbm.blocks.machine;

public class HeatBoilerBlock {
}
