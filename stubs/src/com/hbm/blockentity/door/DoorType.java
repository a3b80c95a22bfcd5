// Stand-in for the host mod (com.hbm): com.hbm.blockentity.door.DoorType, written from the addon's callers.
package com.hbm.blockentity.door;

public class DoorType {
}
