// Stand-in for the host mod (com.hbm): com.hbm.inventory.container.CrateMenu, written from the addon's callers.
package com.hbm.inventory.container;

public class CrateMenu {
}
