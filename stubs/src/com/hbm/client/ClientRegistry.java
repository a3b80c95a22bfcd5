// Stand-in for the host mod (com.hbm): com.hbm.client.ClientRegistry, written from the addon's callers.
package com.hbm.client;

public class ClientRegistry {
    public static class BlockEntityRendererRegistrar {
    }
    public static class BlockTintRegistrar {
    }
    public static class EntityRendererRegistrar {
    }
    public static class MenuScreenRegistrar {
    }
}
