// Stand-in for the host mod (com.hbm): com.hbm.extprop.PlayerState, written from the addon's callers.
package com.hbm.extprop;

public class PlayerState {
}
