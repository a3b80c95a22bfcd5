// Stand-in for the host mod (com.hbm): com.hbm.inventory.material.Materials, written from the addon's callers.
package com.hbm.inventory.material;

public class Materials {
}
