// Stand-in for the host mod (com.hbm): com.hbm.blocks.machine.rbmk.RBMKBlock, written from the addon's callers.
package com.hbm.blocks.machine.rbmk;

public class RBMKBlock {
}
