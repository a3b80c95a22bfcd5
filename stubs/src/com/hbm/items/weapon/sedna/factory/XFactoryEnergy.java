// Stand-in for the host mod (com.hbm): com.hbm.items.weapon.sedna.factory.XFactoryEnergy, written from the addon's callers.
package com.hbm.items.weapon.sedna.factory;

public class XFactoryEnergy {
}
