// Stand-in for the host mod (com.hbm): com.hbm.interfaces.TriggerHandler, written from the addon's callers.
package com.hbm.interfaces;

public interface TriggerHandler {
}
