// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.SirenBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine;

public class SirenBlockEntity {
}
