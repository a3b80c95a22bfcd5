// Stand-in for the host mod (com.hbm): com.hbm.handler.HazmatRegistry, written from the addon's callers.
package com.hbm.handler;

public class HazmatRegistry {
}
