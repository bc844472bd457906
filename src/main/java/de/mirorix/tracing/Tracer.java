/*
 * A single eager instance logs each event at info level under the Tracer tag: either the aspect's
 * name alone, or the name followed by the object's type name and id, e.g. "DETAIL <type> <id>".
 */
package de.mirorix.tracing;

import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.AppLog;

/**
 * Records the use of the app's features in the log, with the object concerned.
 */
public class Tracer {
    private static final Tracer INSTANCE = new Tracer();

    public static Tracer getInstance() {
        return INSTANCE;
    }

    public void track(AspectX aspect) {
        AppLog.info(getClass(), aspect.name());
    }

    public void track(AspectX aspect, TourOrPoi object) {
        AppLog.info(getClass(), aspect.name() + " " + object.getType().getName() + " " + object.getId());
    }
}
