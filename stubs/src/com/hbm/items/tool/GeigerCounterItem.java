// Stand-in for the host mod (com.hbm): com.hbm.items.tool.GeigerCounterItem, written from the addon's callers.
package com.hbm.items.tool;

public class GeigerCounterItem {
}
