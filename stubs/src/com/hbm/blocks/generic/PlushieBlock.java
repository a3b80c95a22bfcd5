// Stand-in for the host mod (com.hbm): com.hbm.blocks.generic.PlushieBlock, written from the addon's callers.
package com.hbm.blocks.generic;

public class PlushieBlock {
}
