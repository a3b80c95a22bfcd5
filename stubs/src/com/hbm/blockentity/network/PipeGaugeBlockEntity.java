// Stand-in for the host mod (com.hbm): com.hbm.blockentity.network.PipeGaugeBlockEntity, written from the addon's callers.
package com.hbm.blockentity.network;

public class PipeGaugeBlockEntity {
}
