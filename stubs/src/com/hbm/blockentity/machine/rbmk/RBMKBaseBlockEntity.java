// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.rbmk.RBMKBaseBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.rbmk;

public class RBMKBaseBlockEntity {
}
