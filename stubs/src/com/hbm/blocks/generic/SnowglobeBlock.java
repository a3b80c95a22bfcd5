// Stand-in for the host mod (com.hbm): com.hbm.blocks.generic.SnowglobeBlock, written from the addon's callers.
package com.hbm.blocks.generic;

public class SnowglobeBlock {
}
