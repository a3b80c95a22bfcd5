// Stand-in for Voxy: me.cortex.voxy.client.core.gl.shader.ShaderLoader, written from the addon's callers.
package me.cortex.voxy.client.core.gl.shader;

public class ShaderLoader {
}
