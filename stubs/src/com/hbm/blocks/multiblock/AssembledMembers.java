// Stand-in for the host mod (com.hbm): com.hbm.blocks.multiblock.AssembledMembers, written from the addon's callers.
package com.hbm.blocks.multiblock;

public class AssembledMembers {
    public interface Member {
    }
}
