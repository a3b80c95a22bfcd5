// Stand-in for CC: Tweaked: dan200.computercraft.api.lua.LuaFunction, written from the addon's callers.
package dan200.computercraft.api.lua;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a peripheral method that Lua scripts may call; mainThread runs it on the server thread. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LuaFunction {
    /**
     * Lacks CC: Tweaked's value and unsafe elements.
     */
    boolean mainThread() default false;
}
