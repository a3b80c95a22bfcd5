// Stand-in for the host mod (com.hbm): com.hbm.registration.Reg, written from the addon's callers.
package com.hbm.registration;

public class Reg {
    public static class BeHandle<T> {
    }
    public static class EntityHandle {
    }
    public static class Handle {
    }
    public static class Namespace {
    }
}
