/*
 * Base for requests that hold their context weakly, so a pending request does not keep that
 * context alive. Any context that is not an activity is swapped for the application context.
 * isContextGone reports a context that has been collected or belongs to a finishing activity.
 */
package cn.com.dalteza.manager.c.b.cache;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class ContextBoundRequest<R extends ContextBoundRequest, Observe, Uri> {

    protected WeakReference<Context> contextRef;
    protected Uri uri;

    protected ContextBoundRequest(Context context) {
        if (!(context instanceof Activity)) {
            context = context.getApplicationContext();
        }
        contextRef = new WeakReference<>(context);
    }

    protected Context getContext() {
        return contextRef != null ? contextRef.get() : null;
    }

    protected boolean isContextGone() {
        return getContext() == null ||
                (getContext() instanceof Activity && ((Activity) getContext()).isFinishing());
    }

}
