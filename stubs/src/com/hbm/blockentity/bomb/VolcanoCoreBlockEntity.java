// Stand-in for the host mod (com.hbm): com.hbm.blockentity.bomb.VolcanoCoreBlockEntity, written from the addon's callers.
package com.hbm.blockentity.bomb;

public class VolcanoCoreBlockEntity {
}
