// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.rbmk.RBMKCraneConsoleBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.rbmk;

public class RBMKCraneConsoleBlockEntity {
}
