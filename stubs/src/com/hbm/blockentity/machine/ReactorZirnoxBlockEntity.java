// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.ReactorZirnoxBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine;

public class ReactorZirnoxBlockEntity {
}
