// Stand-in for the host mod (com.hbm): com.hbm.api.item.TargetDesignator, written from the addon's callers.
package com.hbm.api.item;

public class TargetDesignator {
}
