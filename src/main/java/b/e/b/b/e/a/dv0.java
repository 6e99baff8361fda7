/*
 * Each get() pulls one value from each of the four providers a to d, in field order, and passes
 * them in that order to a new av0. No state beyond the providers is kept, so repeated calls build
 * separate av0 objects.
 */
package b.e.b.b.e.a;

import android.content.Context;

public final class dv0
    implements zr1 {
    public final js1<jw0<nz0>> a;

    public final js1<n51> b;

    public final js1<Context> c;

    public final js1<wh> d;

    public dv0(js1<jw0<nz0>> workerProvider, js1<n51> executorProvider, js1<Context> contextProvider, js1<wh> callbackProvider) {
        this.a = workerProvider;
        this.b = executorProvider;
        this.c = contextProvider;
        this.d = callbackProvider;
    }

    @Override
    public final Object get() {
        final jw0<nz0> innerWorkerProvider = this.a.get();
        final n51 executor = this.b.get();
        final Context context = this.c.get();
        final wh callback = this.d.get();
        return new av0(innerWorkerProvider, executor, context, callback);
    }
}
