// Stand-in for the host mod (com.hbm): com.hbm.client.model.CarrierRoot, written from the addon's callers.
package com.hbm.client.model;

public interface CarrierRoot {
}
