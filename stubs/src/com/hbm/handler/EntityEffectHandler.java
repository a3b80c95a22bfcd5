// Stand-in for the host mod (com.hbm): com.hbm.handler.EntityEffectHandler, written from the addon's callers.
package com.hbm.handler;

public class EntityEffectHandler {
}
