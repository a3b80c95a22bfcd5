// Stand-in for the host mod (com.hbm): com.hbm.data.DataGroups, written from the addon's callers.
package com.hbm.data;

public class DataGroups {
    public static class Group {
    }
    public static class Param {
    }
}
