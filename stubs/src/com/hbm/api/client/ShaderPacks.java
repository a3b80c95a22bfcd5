// Stand-in for the host mod (com.hbm): com.hbm.api.client.ShaderPacks, written from the addon's callers.
package com.hbm.api.client;

public class ShaderPacks {
}
