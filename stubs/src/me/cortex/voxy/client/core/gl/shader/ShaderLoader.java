// Stand-in for Voxy: me.cortex.voxy.client.core.gl.shader.ShaderLoader, written from the addon's callers.
package me.cortex.voxy.client.core.gl.shader;

/** Loads and preprocesses Voxy's shader sources. Mixin target (parse). */
public final class ShaderLoader {
    private ShaderLoader() {
    }

    /** The preprocessed source of the shader id. */
    public static String parse(String id) {
        return "";
    }
}
