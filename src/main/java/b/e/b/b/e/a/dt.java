/*
 * Builds a graph of js1 providers in the constructor from the et passed in as I0 and the modules c
 * and d, then answers requests by pulling values from that graph. Single providers and provider
 * sets, from I0 and from this class, are grouped with gs1 builders into set providers; each set is
 * passed to exactly one provider (t to u, z to A, C to D, N to O, and so on). a() and b() return
 * two of those results, c() and d() combine eight, and e() assembles a renderer by hand. f()
 * rebuilds a j60<t20> set on every call and turns it into an s20 through c. The only cycle,
 * through s0, is closed with yr1 once u0 exists.
 */
package b.e.b.b.e.a;

import android.content.Context;
import android.view.View;

import com.google.android.gms.internal.ads.zzazo;

import java.util.Collections;
import java.util.Set;

import org.json.JSONObject;

// Dependency-injection component: the constructor wires the provider graph,
// the overridden methods hand out the provided objects.
public final class dt extends nw {
    // Parent component that supplies the shared providers.
    public final et I0;
    /**
     * a and b_4 are module objects created here rather than passed in; a goes into i00, h00 and
     * d00, b_4 only into fg0.
     */
    public final e00 a = new e00();
    public final cg0 b_4 = new cg0();
    /**
     * Besides going into many factories below, c is read directly: e() takes its fields a, b, c
     * and d, and f() calls its a(Set) to produce the s20.
     */
    public final rw c;
    /**
     * d is read only through yy, az and bz, both as providers (g, v, n0) and through their static
     * a(d) calls in e() and f().
     */
    public final zy d;
    public final c00 e;
    public final k10 f;
    /**
     * g (yy over d) reaches h, k, l, x, E, G, J, P, W, j0, o0, p0, B0 and C0.
     */
    public js1<c51> g;
    public js1 h;
    public js1<j60<z10>> i;
    public js1<r8> j;
    public js1<JSONObject> k;
    public js1<w12> l;
    public js1<ev> m;
    public js1<xu> n;
    public js1<hv> o;
    public js1<Set<j60<z10>>> p;
    public js1<op> q;
    public js1<ag0> r;
    public js1<j60<z10>> s;
    public js1<Set<j60<z10>>> t;
    public js1<c20> u;
    public js1<j51> v;
    public js1<View> w;
    public js1<vu> x;
    public js1<j60<n10>> y;
    public js1<Set<j60<n10>>> z;
    public js1<j20> A;
    public js1<j60<k52>> B;
    public js1<Set<j60<k52>>> C;
    public js1<m10> D;
    public js1<xx> E;
    public js1<j60<a20>> F;
    public js1<th0> G;
    public js1<j60<a20>> H;
    public js1<Set<j60<s30>>> I;
    public js1<n30> J;
    public js1<j60<a20>> K;
    public js1<j60<a20>> L;
    public js1<Set<j60<a20>>> M;
    public js1<Set<j60<a20>>> N;
    public js1<v10> O;
    public js1<r60> P;
    public js1<j60<o60>> Q;
    public js1<Set<j60<o60>>> R;
    public js1<n60> S;
    public js1<j60<c30>> T;
    public js1<Set<j60<c30>>> U;
    public js1<x20> V;
    public js1<zx> W;
    public js1<j60<t20>> X;
    public js1<dz> Y;
    public js1<j60<b.e.b.b.a.x.a.o>> Z;
    public js1<Set<j60<b.e.b.b.a.x.a.o>>> a0;
    public js1<b30> b0;
    public js1<Set<j60<b.e.b.b.a.p.a>>> c0;
    public js1<x60> d0;
    public js1<j60<h40>> e0;
    public js1<Set<j60<h40>>> f0;
    public js1<g40> g0;
    public js1<Set<j60<t20>>> h0;
    public js1<j60<t20>> i0;
    public js1<j60<t20>> j0;
    public js1<j60<t20>> k0;
    public js1<Set<j60<t20>>> l0;
    public js1<s20> m0_2;
    public js1<String> n0;
    public js1<i10> o0;
    public js1<iy> p0;
    public js1<b51> q0;
    public js1<gy> r0;
    public js1<ct0> s0;
    public js1 t0;
    public js1<kw> u0;
    public js1<Set<j60<a22>>> v0;
    public js1<qg> w0;
    public js1<ey> x0;
    public js1<j60<a22>> y0;
    public js1<Set<j60<a22>>> z0;
    public js1<Set<j60<a22>>> A0;
    public js1<i60> B0;
    public js1<ng> C0;
    public js1<b.e.b.b.a.x.d_2> D0;
    public js1<j60<d40>> E0;
    public js1<Set<j60<d40>>> F0;
    public js1<c40> G0;
    public js1<nf0> H0;

    public dt(et appComponent, zy d, rw c, vs module) {
        super();
        I0 = appComponent;
        this.c = c;
        this.d = d;
        e = new c00();
        f = new k10();
        // Each field is assigned before any later line passes it on; moving a line above the one
        // that sets a field it uses would hand that factory null.
        this.g = new yy(d);
        this.h = as1.a(new s00(I0.R, this.g, I0.n2.N));
        this.i = as1.a(new i00(this.a, this.h));
        this.j = as1.a(new mv(I0.n2.O));
        this.k = as1.a(new uv(this.g));
        this.l = as1.a(new nv(this.g, I0.n2.j, this.k, px.a));
        this.m = as1.a(new dv(I0.m, this.l));
        this.n = as1.a(new lv(this.l, this.j, (js1) t71.a));
        // o combines j, m and n, so those three must be set first; o then feeds p, M and z0, each
        // also given v71.a and k, and goes straight into H0.
        this.o = as1.a(iv.a(this.j, this.m, I0.n2.c, this.n, I0.n2.g));
        this.p = as1.a(new pv(this.o, (js1) v71.a, this.k));
        // q (ix over c) is shared by r, E and t0.
        this.q = new ix(c);
        this.r = new dg0(this.q);
        this.s = new fg0(b_4, this.r);

        // Each set provider collects single providers (list a) and set providers (list b).
        is1 setBuilder = gs1.a(2, 3);
        setBuilder.b.add(I0.C1);
        setBuilder.b.add(I0.D1);
        setBuilder.a.add(this.i);
        setBuilder.b.add(this.p);
        setBuilder.a.add(this.s);
        this.t = setBuilder.a();
        this.u = as1.a(new f20(this.t));

        this.v = new az(d);
        this.w = new vw(c);
        // x is used through four wrappers, each given v71.a: y joins z, B joins C, L joins N and
        // k0 joins l0; f() also reads x directly, pairing it with w71.a() instead.
        this.x = as1.a(yu.a(I0.m, this.v, this.g, I0.b1, this.w, I0.n2.x));
        this.y = new yz(this.x, (js1) v71.a);

        setBuilder = gs1.a(2, 2);
        setBuilder.a.add(I0.E1);
        setBuilder.b.add(I0.F1);
        setBuilder.b.add(I0.G1);
        setBuilder.a.add(this.y);
        this.z = setBuilder.a();
        this.A = as1.a(new o20(this.z));

        this.B = new vz(this.x, (js1) v71.a);

        setBuilder = gs1.a(3, 2);
        setBuilder.a.add(I0.H1);
        setBuilder.a.add(I0.I1);
        setBuilder.b.add(I0.J1);
        setBuilder.b.add(I0.K1);
        setBuilder.a.add(this.B);
        this.C = setBuilder.a();
        this.D = as1.a(new o10(this.C));

        // E feeds F (into N), i0 (into l0) and, in f(), a j60 paired with il.e.
        this.E = as1.a(new ay(I0.m, this.q, this.g, I0.n2.j));
        this.F = new bx(c, this.E);
        // G feeds both H (into N) and e0, the only member of f0.
        this.G = as1.a(new wh0(I0.w, I0.n2.q, this.g, I0.m));
        this.H = as1.a(new f00(this.G, (js1) v71.a));

        setBuilder = gs1.a(0, 1);
        setBuilder.b.add(I0.P1);
        this.I = setBuilder.a();
        this.J = as1.a(new p30(this.I, this.g));

        this.K = new iz(this.J, (js1) v71.a);
        this.L = new xz(this.x, (js1) v71.a);
        this.M = as1.a(new kv(this.o, (js1) v71.a, this.k));

        setBuilder = gs1.a(6, 3);
        setBuilder.a.add(I0.L1);
        setBuilder.a.add(I0.M1);
        setBuilder.b.add(I0.N1);
        setBuilder.b.add(I0.O1);
        setBuilder.a.add(this.F);
        setBuilder.a.add(this.H);
        setBuilder.a.add(this.K);
        setBuilder.a.add(this.L);
        setBuilder.b.add(this.M);
        this.N = setBuilder.a();
        this.O = as1.a(new x10(this.N));

        this.P = as1.a(new q60(this.g, I0.b1));
        this.Q = new wz(this.P, (js1) v71.a);

        setBuilder = gs1.a(1, 1);
        setBuilder.b.add(I0.Q1);
        setBuilder.a.add(this.Q);
        this.R = setBuilder.a();
        this.S = as1.a(new p60(this.R));

        this.T = new hz(this.J, (js1) v71.a);

        setBuilder = gs1.a(1, 1);
        setBuilder.b.add(I0.V1);
        setBuilder.a.add(this.T);
        this.U = setBuilder.a();
        this.V = as1.a(new z20(this.U));

        // W takes the aggregates O and V, so it must follow them; it then feeds h0 (into l0), v0
        // (into A0) and the il.f signal in f().
        this.W = as1.a(new cy(this.g, this.O, this.V));
        this.X = as1.a(new h00(this.a, this.h));
        this.Y = as1.a(new cz(this.A));
        this.Z = new d00(this.a, this.Y);

        setBuilder = gs1.a(1, 1);
        setBuilder.b.add(I0.a2);
        setBuilder.a.add(this.Z);
        this.a0 = setBuilder.a();
        this.b0 = as1.a(new o30(this.a0));

        setBuilder = gs1.a(0, 1);
        setBuilder.b.add(I0.b2);
        this.c0 = setBuilder.a();
        this.d0 = as1.a(new c70(this.c0));

        this.e0 = as1.a(new g00(this.G, (js1) v71.a));

        setBuilder = gs1.a(1, 0);
        setBuilder.a.add(this.e0);
        this.f0 = setBuilder.a();
        this.g0 = as1.a(new i40(this.f0));

        this.h0 = new yw(c, this.W);
        this.i0 = new ax(c, this.E);
        this.j0 = new zw(c, I0.R, I0.n2.j, this.g, I0.W);
        this.k0 = new a00(this.x, (js1) v71.a);

        setBuilder = gs1.a(8, 4);
        setBuilder.a.add(I0.R1);
        setBuilder.a.add(I0.S1);
        setBuilder.a.add(I0.T1);
        setBuilder.b.add(I0.d2);
        setBuilder.b.add(I0.e2);
        setBuilder.b.add(I0.f2);
        setBuilder.a.add(I0.U1);
        setBuilder.b.add(this.h0);
        setBuilder.a.add(this.i0);
        setBuilder.a.add(this.j0);
        setBuilder.a.add(this.X);
        setBuilder.a.add(this.k0);
        this.l0 = setBuilder.a();
        // m0_2 turns l0 into an s20 through c and is passed only to p0.
        this.m0_2 = new sw(c, this.l0);

        this.n0 = new bz(d);
        this.o0 = new h10(this.g, this.n0);
        // e() builds an iy directly with six arguments in these same positions: v, g, u, an s20, a
        // value from I0 and an i10.
        this.p0 = zz.a(this.v, this.g, this.u, this.m0_2, I0.g2, this.o0);
        this.q0 = new uw(c);
        this.r0 = new xw(c);

        // s0 starts unbound and is bound below, because bt0 depends on u0, which depends on s0.
        this.s0 = new yr1<>();
        this.t0 = new ow(this.p0, I0.R, this.q0, this.w, this.q, this.r0, I0.h2, this.S, this.s0, I0.n2.c);
        this.u0 = new ww(c, this.t0);
        // Binding must stay after u0 is assigned, since bt0 takes u0; t0 already holds s0, so the
        // loop s0, bt0, u0, t0, s0 closes here.
        yr1.a(this.s0, new bt0(I0.R, I0.c2, I0.W, this.u0));

        this.v0 = new dx(c, this.W);
        this.w0 = new cx(c, I0.m, I0.W);
        this.x0 = as1.a(new hy(this.w0));
        this.y0 = new gx(c, this.x0, (js1) v71.a);
        this.z0 = as1.a(new ov(this.o, (js1) v71.a, this.k));

        setBuilder = gs1.a(1, 3);
        setBuilder.b.add(I0.l2);
        setBuilder.b.add(this.v0);
        setBuilder.a.add(this.y0);
        setBuilder.b.add(this.z0);
        this.A0 = setBuilder.a();
        // A0 mixes one single (y0) with three sets, among them v0 from W and z0 from o.
        this.B0 = as1.a(new k60(I0.R, this.A0, this.g));

        // C0 comes from module f and D0 wraps it with module e; C0 is also passed to H0 on its
        // own.
        this.C0 = as1.a(j10.a(f, I0.R, I0.n2.j, this.g, I0.n2.P));
        this.D0 = as1.a(new b00(e, I0.R, this.C0));
        this.E0 = new fx(c, I0.g1);

        setBuilder = gs1.a(1, 1);
        setBuilder.b.add(I0.m2);
        setBuilder.a.add(this.E0);
        this.F0 = setBuilder.a();
        this.G0 = as1.a(new e40(this.F0));

        // H0 is built last because wf0.a takes thirteen providers from across the constructor,
        // among them D, A, b0, B0, o, D0, u, C0 and G0.
        this.H0 = as1.a(wf0.a(this.D, this.A, I0.k2, this.b0, I0.Z1, I0.n2.c, this.B0, this.o, this.D0, this.u, this.C0, I0.n2.x, this.G0));
    }

    @Override
    public final c20 a() {
        return u.get();
    }

    @Override
    public final v10 b() {
        return O.get();
    }

    @Override
    public final vr0 c() {
        // Each call reads every provider again and re-runs f(), which rebuilds its set and calls
        // c.a; d() passes the same eight arguments in the same order to pr0 instead.
        return new vr0(
                D.get(),
                O.get(),
                A.get(),
                f(),
                I0.Z1.get(),
                b0.get(),
                d0.get(),
                g0.get());
    }

    @Override
    public final pr0 d() {
        return new pr0(
                D.get(),
                O.get(),
                A.get(),
                f(),
                I0.Z1.get(),
                b0.get(),
                d0.get(),
                g0.get());
    }

    @Override
    public final kw e() {
        iy displaySignalProvider = new iy(
                az.a(this.d),
                yy.a(this.d),
                u.get(),
                f(),
                I0.i.k,
                new i10(yy.a(this.d), bz.a(this.d))
        );
        Context context = I0.R.get();

        // Values provided by the module must not be null.
        b51 moduleConfig = this.c.c;
        // Config, view and callback go through m0.b with the @Provides null message before ow.a
        // uses them; c.d is passed on without that call.
        b.e.b.b.b.i.m0.b(moduleConfig, "Cannot return null from a non-@Nullable @Provides method");
        View moduleView = this.c.b;
        b.e.b.b.b.i.m0.b(moduleView, "Cannot return null from a non-@Nullable @Provides method");
        op moduleState = this.c.d;
        gy moduleCallback = this.c.a;
        b.e.b.b.b.i.m0.b(moduleCallback, "Cannot return null from a non-@Nullable @Provides method");

        // The ten arguments follow the order in which t0's ow constructor takes its providers,
        // with s0 passed through as1.b rather than as a fetched value.
        mw renderer = ow.a(
                displaySignalProvider,
                context,
                moduleConfig,
                moduleView,
                moduleState,
                moduleCallback,
                y80.a(I0.j),
                S.get(),
                as1.b(s0),
                I0.n2.c.get()
        );
        b.e.b.b.b.i.m0.b(renderer, "Cannot return null from a non-@Nullable @Provides method");
        return renderer;
    }

    // Collects the single signals and signal sets and passes them to the module.
    public final s20 f() {
        // 12 equals the contributions added below: 8 single j60 values through b and 4 sets
        // through a, the same 8 and 4 split that l0 uses.
        lb1 builder = mb1.f(12);
        builder.b(I0.R1.get());
        builder.b(I0.S1.get());
        builder.b(I0.T1.get());

        Set extraSignals = ni0.a((wi0) I0.z.get(), w71.a());
        b.e.b.b.b.i.m0.b(extraSignals, "Cannot return null from a non-@Nullable @Provides method");
        builder.a(extraSignals);

        Set<j60<t20>> moduleSignals = I0.i.e;
        b.e.b.b.b.i.m0.b(moduleSignals, "Cannot return null from a non-@Nullable @Provides method");
        builder.a(moduleSignals);

        y40 signalModule = I0.i;
        // An empty set adds no elements but is still one of the four set contributions counted in
        // 12.
        Set emptySignals = Collections.emptySet();
        b.e.b.b.b.i.m0.b(emptySignals, "Cannot return null from a non-@Nullable @Provides method");
        builder.a(emptySignals);

        builder.b(I0.U1.get());

        // W's value is wrapped as a one-element set, so it counts among the sets; it is paired
        // with il.f, while E's below uses il.e.
        Set eventSignals = Collections.singleton(new j60<>(W.get(), il.f));
        b.e.b.b.b.i.m0.b(eventSignals, "Cannot return null from a non-@Nullable @Provides method");
        builder.a(eventSignals);

        j60 cacheSignal = new j60<>(E.get(), il.e);
        b.e.b.b.b.i.m0.b(cacheSignal, "Cannot return null from a non-@Nullable @Provides method");
        builder.b(cacheSignal);

        Context context = I0.R.get();
        // qw is built fresh on every call from I0's context, a zzazo from ls.a, the config yy.a(d)
        // and an n51 from g10.a.
        zzazo info = ls.a(I0.n2.b_4);
        c51 config = yy.a(d);
        n51 environment = g10.a(I0.c);
        j60 moduleSignal = new j60<>(new qw(context, info, config, environment), il.f);
        b.e.b.b.b.i.m0.b(moduleSignal, "Cannot return null from a non-@Nullable @Provides method");
        builder.b(moduleSignal);

        builder.b(X.get());

        j60 viewSignal = new j60<>(x.get(), w71.a());
        b.e.b.b.b.i.m0.b(viewSignal, "Cannot return null from a non-@Nullable @Provides method");
        builder.b(viewSignal);

        // c(), d() and e() each call f() once, so this conversion runs once per such call.
        s20 result = this.c.a(builder.a());
        b.e.b.b.b.i.m0.b(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
