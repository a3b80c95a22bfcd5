// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.rbmk.RBMKRodBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.rbmk;

public class RBMKRodBlockEntity {
}
