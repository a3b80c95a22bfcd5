// Stand-in for the host mod (com.hbm): com.hbm.blocks.machine.storage.CrateBlock, written from the addon's callers.
package com.hbm.blocks.machine.storage;

public class CrateBlock {
}
