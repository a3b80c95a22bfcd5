// Stand-in for the host mod (com.hbm): com.hbm.blocks.machine.HorizontalMachineBlock, written from the addon's callers.
package com.hbm.blocks.machine;

public class HorizontalMachineBlock {
}
