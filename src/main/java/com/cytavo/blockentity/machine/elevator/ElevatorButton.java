/*
 * An immutable cabin panel button holding its kind, target floor, label and panel position. Each
 * change returns a new button, positions must fit a signed byte, and only FLOOR buttons may change
 * floor or label.
 */
package com.cytavo.blockentity.machine.elevator;

public record ElevatorButton(ElevatorButton.Kind kind,int floor,String label,int x,int y) {
    public enum Kind {FLOOR,FIRE,OPEN,CLOSE,BELL}

    public ElevatorButton {
        // Rejects x or y outside -128..127, the same range the cabin data codec enforces on
        // decode.
        if (x < Byte.MIN_VALUE || x > Byte.MAX_VALUE || y < Byte.MIN_VALUE || y > Byte.MAX_VALUE)
            throw new IllegalArgumentException("Elevator button position exceeds its authored signed-byte panel coordinates");
    }

    public static ElevatorButton added(Kind kind) {
        // A new button starts at floor 1 at panel position (0,3). Only a FLOOR button gets the
        // label "1"; the others get an empty label.
        return new ElevatorButton(kind,1,kind == Kind.FLOOR ? "1" : "",0,3);
    }
    public ElevatorButton moved(int x,int y) {return new ElevatorButton(kind,floor,label,x,y);}
    public ElevatorButton withFloor(int floor) {
        if (kind != Kind.FLOOR)
            throw new IllegalStateException("Only a floor button carries a floor");
        return new ElevatorButton(kind,floor,label,x,y);
    }
    public ElevatorButton withLabel(String label) {
        if (kind != Kind.FLOOR)
            throw new IllegalStateException("Only a floor button carries a label");
        return new ElevatorButton(kind,floor,label,x,y);
    }
}
