// Stand-in for the host mod (com.hbm): com.hbm.blockentity.door.DoorBlockEntity, written from the addon's callers.
package com.hbm.blockentity.door;

public class DoorBlockEntity {
}
