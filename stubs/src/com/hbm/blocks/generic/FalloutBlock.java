// Stand-in for the host mod (com.hbm): com.hbm.blocks.generic.FalloutBlock, written from the addon's callers.
package com.hbm.blocks.generic;

public class FalloutBlock {
}
