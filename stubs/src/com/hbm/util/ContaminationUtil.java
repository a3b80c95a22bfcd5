// Stand-in for the host mod (com.hbm): com.hbm.util.ContaminationUtil, written from the addon's callers.
package com.hbm.util;

public class ContaminationUtil {
    public static class ContaminationType {
    }
    public static class HazardType {
    }
}
