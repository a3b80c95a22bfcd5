// Stand-in for the host mod (com.hbm): com.hbm.handler.threading.TargetPoint, written from the addon's callers.
package com.hbm.handler.threading;

public class TargetPoint {
}
