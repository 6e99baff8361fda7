/*
 * On each get(), reads one value from each of its four providers, in the order a, b, c, d, and
 * builds a new au0 from them. Nothing is kept between calls, so every call fetches its inputs
 * again and returns a separate object.
 */
package b.e.b.b.e.a;

import android.content.Context;

import com.google.android.gms.internal.ads.zzazo;

public final class du0 implements zr1 {

    public final js1<yr> a;

    public final js1<Context> b;

    public final js1<ef1> c;

    public final js1<zzazo> d;

    public du0(js1<yr> appStateProvider,
               js1<Context> contextProvider,
               js1<ef1> engineProvider,
               js1<zzazo> exchangeContextProvider) {
        this.a = appStateProvider;
        this.b = contextProvider;
        this.c = engineProvider;
        this.d = exchangeContextProvider;
    }

    @Override
    public final Object get() {
        final yr appState = a.get();
        final Context context = b.get();
        final ef1 engine = c.get();
        final zzazo exchangeContext = d.get();

        return new au0(appState, context, engine, exchangeContext);
    }
}
