// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.dfc.DfcReceiverBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.dfc;

public class DfcReceiverBlockEntity {
}
