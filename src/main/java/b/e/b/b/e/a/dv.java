/*
 * On each get(), fetches a Context and then a w12 from its two providers and returns a new ev
 * built from them.
 */
package b.e.b.b.e.a;

import android.content.Context;

public final class dv implements zr1 {
    public final js1<Context> a;
    public final js1<w12> b;

    public dv(js1<Context> contextProvider, js1<w12> sessionProvider) {
        this.a = contextProvider;
        this.b = sessionProvider;
    }

    @Override
    public final Object get() {
        final Context context = a.get();
        final w12 session = b.get();

        return new ev(context, session);
    }
}
