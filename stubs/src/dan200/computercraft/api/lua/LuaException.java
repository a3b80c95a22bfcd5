// Stand-in for CC: Tweaked: dan200.computercraft.api.lua.LuaException, written from the addon's callers.
package dan200.computercraft.api.lua;

/** An error a Lua-callable method reports to the calling script. */
public class LuaException extends Exception {
}
