// Stand-in for Voxy: me.cortex.voxy.client.core.NormalRenderPipeline, written from the addon's callers.
package me.cortex.voxy.client.core;

public class NormalRenderPipeline {
}
