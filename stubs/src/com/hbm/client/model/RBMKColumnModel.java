// Stand-in for the host mod (com.hbm): com.hbm.client.model.RBMKColumnModel, written from the addon's callers.
package com.hbm.client.model;

public class RBMKColumnModel {
    public static class Kind {
    }
}
