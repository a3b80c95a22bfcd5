// Stand-in for the host mod (com.hbm): com.hbm.blocks.bomb.AshDigammaBlock, written from the addon's callers.
package com.hbm.blocks.bomb;

public class AshDigammaBlock {
}
