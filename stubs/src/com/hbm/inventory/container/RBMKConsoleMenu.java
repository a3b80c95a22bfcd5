// Stand-in for the host mod (com.hbm): com.hbm.inventory.container.RBMKConsoleMenu, written from the addon's callers.
package com.hbm.inventory.container;

public class RBMKConsoleMenu {
}
