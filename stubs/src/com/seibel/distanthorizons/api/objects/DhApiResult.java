// Stand-in for Distant Horizons: com.seibel.distanthorizons.api.objects.DhApiResult, written from the addon's callers.
package com.seibel.distanthorizons.api.objects;

/** Whether an API call worked, and why not. */
public final class DhApiResult<T> {
    public final boolean success;
    public final String message;

    private DhApiResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public static <T> DhApiResult<T> createSuccess() {
        return new DhApiResult<>(true, "");
    }
}
