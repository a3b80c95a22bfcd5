// Stand-in for the host mod (com.hbm): com.hbm.interfaces.TriggerResult, written from the addon's callers.
package com.hbm.interfaces;

public class TriggerResult {
}
