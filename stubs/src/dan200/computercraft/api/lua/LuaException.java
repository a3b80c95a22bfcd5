// Stand-in for CC: Tweaked: dan200.computercraft.api.lua.LuaException, written from the addon's callers.
package dan200.computercraft.api.lua;

public class LuaException {
}
