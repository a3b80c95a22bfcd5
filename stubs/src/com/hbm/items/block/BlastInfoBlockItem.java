// Stand-in for the host mod (com.hbm): com.hbm.items.block.BlastInfoBlockItem, written from the addon's callers.
package com.hbm.items.block;

public class BlastInfoBlockItem {
}
