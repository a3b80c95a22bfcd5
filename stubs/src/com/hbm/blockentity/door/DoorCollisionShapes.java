// Stand-in for the host mod (com.hbm): com.hbm.blockentity.door.DoorCollisionShapes, written from the addon's callers.
package com.hbm.blockentity.door;

public class DoorCollisionShapes {
    public static class Box {
    }
    public static class Cell {
    }
}
