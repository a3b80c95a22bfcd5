// Stand-in for Fabric: net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry, written from the addon's callers.
package net.fabricmc.fabric.api.client.particle.v1;

public class ParticleProviderRegistry {
}
