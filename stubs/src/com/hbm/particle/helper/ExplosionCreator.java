// Stand-in for the host mod (com.hbm): com.hbm.particle.helper.ExplosionCreator, written from the addon's callers.
package com.hbm.particle.helper;

public class ExplosionCreator {
}
