/*
 * Supplies a do-nothing Reporter so callers can skip null checks.
 */
package com.miui.zeus.utils.cache;

public final class ReporterFactory {
    private static final Reporter SILENT = new Reporter() {
        @Override
        public void begin() {
        }

        @Override
        public void hit() {
        }

        @Override
        public void succeed() {
        }

        @Override
        public void fail(String reason) {
        }

        @Override
        public void end() {
        }
    };

    private ReporterFactory() {
    }

    public static Reporter wrap(Reporter reporter) {
        // Null becomes the one shared silent instance; any other reporter is returned as it is.
        return reporter != null ? reporter : SILENT;
    }
}
