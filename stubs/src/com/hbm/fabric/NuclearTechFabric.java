// Stand-in for the host mod (com.hbm): com.hbm.fabric.NuclearTechFabric, written from the addon's callers.
package com.hbm.fabric;

public class NuclearTechFabric {
}
