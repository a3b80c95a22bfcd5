// Stand-in for the host mod (com.hbm): com.hbm.client.model.ObjUnbakedGeometry, written from the addon's callers.
package com.hbm.client.model;

public class ObjUnbakedGeometry {
    public static class Group {
    }
    public static class Overrides {
    }
}
