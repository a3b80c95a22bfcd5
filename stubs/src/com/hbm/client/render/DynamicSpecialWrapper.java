// Stand-in for the host mod (com.hbm): com.hbm.client.render.DynamicSpecialWrapper, written from the addon's callers.
package com.hbm.client.render;

public class DynamicSpecialWrapper<T> {
    public static class ArgumentExtractor {
    }
}
