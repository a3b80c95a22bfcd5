// Stand-in for the host mod (com.hbm): com.hbm.client.model.PaintableDuctModel, written from the addon's callers.
package com.hbm.client.model;

public class PaintableDuctModel {
    public static class Baked {
    }
}
