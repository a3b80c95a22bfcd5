// Stand-in for the host mod (com.hbm): com.hbm.items.tool.ToolingItem, written from the addon's callers.
package com.hbm.items.tool;

public class ToolingItem {
}
