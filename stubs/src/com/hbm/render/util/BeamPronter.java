// Stand-in for the host mod (com.hbm): com.hbm.render.util.BeamPronter, written from the addon's callers.
package com.hbm.render.util;

public class BeamPronter {
    public static class EnumWaveType {
    }
}
