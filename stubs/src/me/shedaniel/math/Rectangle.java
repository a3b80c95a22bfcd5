// Stand-in for REI: me.shedaniel.math.Rectangle, written from the addon's callers.
package me.shedaniel.math;

public class Rectangle {
}
