// Stand-in for the host mod (com.hbm): com.hbm.blocks.bomb.HELandmineBlock, written from the addon's callers.
package com.hbm.blocks.bomb;

public class HELandmineBlock {
}
