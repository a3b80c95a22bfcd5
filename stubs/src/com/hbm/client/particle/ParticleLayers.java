// Stand-in for the host mod (com.hbm): com.hbm.client.particle.ParticleLayers, written from the addon's callers.
package com.hbm.client.particle;

public class ParticleLayers {
}
