/*
 * Holds a single process-wide result for the most recent page add in a static field. Callers write
 * it with setStatus, read it with getStatus, and put it back to NOT_INITIALIZED with resetStatus.
 */
package de.valvono.services;

import java.util.HashMap;
import java.util.Map;

public class CaptureStatus {

    /**
     * Static, so every caller shares this one value until it is set or reset.
     */
    private static PageAddResult status = PageAddResult.NOT_INITIALIZED;

    public static PageAddResult getStatus() {
        return status;
    }

    public static void setStatus(PageAddResult result) {
        status = result;
    }

    public static void resetStatus() {
        status = PageAddResult.NOT_INITIALIZED;
    }

    /**
     * Each constant carries a fixed integer code from 0 to 2, which getCode returns.
     */
    public enum PageAddResult {
        NOT_INITIALIZED(0),
        PAGE_ADDED_SUCCESSFULLY(1),
        PAGE_ADDED_WITH_ERROR(2);

        private static Map map = new HashMap<>();

        static {
            for (PageAddResult result : PageAddResult.values()) {
                map.put(result.getCode(), result);
            }
        }

        private final int code;


        PageAddResult(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
