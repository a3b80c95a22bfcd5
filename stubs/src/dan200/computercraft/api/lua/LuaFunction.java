// Stand-in for CC: Tweaked: dan200.computercraft.api.lua.LuaFunction, written from the addon's callers.
package dan200.computercraft.api.lua;

public @interface LuaFunction {
}
