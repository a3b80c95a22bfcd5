// Stand-in for the host mod (com.hbm): com.hbm.client.model.DoorModel, written from the addon's callers.
package com.hbm.client.model;

public class DoorModel {
    public static class Root {
    }
}
