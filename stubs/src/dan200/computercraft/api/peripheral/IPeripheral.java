// Stand-in for CC: Tweaked: dan200.computercraft.api.peripheral.IPeripheral, written from the host's callers.
package dan200.computercraft.api.peripheral;

/** Something a computer reaches on one of its sides; its Lua functions are its @LuaFunction methods. */
public interface IPeripheral {
    /** The type that scripts see (peripheral.getType). */
    String getType();
}
