// Stand-in for Fabric: net.fabricmc.fabric.api.client.particle.v1.ParticleGroupRegistry, written from the addon's callers.
package net.fabricmc.fabric.api.client.particle.v1;

public class ParticleGroupRegistry {
}
