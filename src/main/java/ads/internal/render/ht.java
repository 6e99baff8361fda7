/*
 * Wires together the providers that a render step needs, then builds finished objects from them.
 * The constructor takes a parent, two inputs c and d, and fills several dozen js1 provider fields.
 * Each is built from the parent's providers, from c or d, or from fields set on earlier lines.
 * Groups of providers are merged into sets through gs1 builders, and those sets feed further
 * providers. The override methods call get() on chosen providers to return single objects or to
 * build vr0, pr0 and g70 instances, so they rely on the constructor having assigned every field
 * first.
 */
package ads.internal.render;

import android.content.Context;
import android.view.View;

import java.util.Set;

import org.json.JSONObject;

public final class ht extends i70 {
    /**
     * Parent passed to the constructor. Many providers below read its fields, including those
     * under D0.d2, and c(), d() and e() also read D0.V1, D0.h and D0.d2.T directly.
     */
    public final ft D0;
    /**
     * a and b_4 are created when the fields are initialized, so both are already set when the
     * constructor passes them to i00, h00, d00 and fg0.
     */
    public final e00 a = new e00();
    public final cg0 b_4 = new cg0();
    public final zy c;
    public final l70 d;
    public final c00 e;
    public final k10 f;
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
    public js1<th0> z;
    public js1<j60<a20>> A;
    public js1<Set<j60<s30>>> B;
    public js1<n30> C;
    public js1<j60<a20>> D;
    public js1<j60<a20>> E;
    public js1<Set<j60<a20>>> F;
    public js1<Set<j60<a20>>> G;
    public js1<v10> H;
    public js1<l80> I;
    public js1<Set<j60<n10>>> J;
    public js1<qg> K;
    public js1<View> L;
    public js1<p80> M;
    public js1<j60<n10>> N;
    public js1<Set<j60<n10>>> O;
    public js1<j20> P;
    public js1<j60<k52>> Q;
    public js1<Set<j60<k52>>> R;
    public js1<m10> S;
    public js1<r60> T;
    public js1<j60<o60>> U;
    public js1<Set<j60<o60>>> V;
    public js1<n60> W;
    public js1<j60<t20>> X;
    public js1<j60<t20>> Y;
    public js1<j80> Z;
    public js1<j60<t20>> a0;
    public js1<j60<t20>> b0;
    public js1<Set<j60<t20>>> c0;
    public js1<s20> d0;
    public js1<dz> e0;
    public js1<j60<b.e.b.b.a.x.a.o>> f0;
    public js1<Set<j60<b.e.b.b.a.x.a.o>>> g0;
    public js1<j60<b.e.b.b.a.x.a.o>> h0;
    public js1<Set<j60<b.e.b.b.a.x.a.o>>> i0;
    public js1<b30> j0;
    public js1<Set<j60<b.e.b.b.a.p.a>>> k0;
    public js1<x60> l0;
    public js1<j60<h40>> m0_2;
    public js1<Set<j60<h40>>> n0;
    public js1<g40> o0;
    public js1<n80> p0;
    public js1<Set<j60<c60>>> q0;
    public js1<Set<j60<c60>>> r0;
    public js1<f60> s0;
    public js1<a80> t0;
    public js1<Set<j60<a22>>> u0;
    public js1<Set<j60<a22>>> v0;
    public js1<i60> w0;
    public js1<ng> x0;
    public js1<b.e.b.b.a.x.d_2> y0;
    public js1<j60<d40>> z0;
    public js1<Set<j60<d40>>> A0;
    public js1<c40> B0;
    public js1<nf0> C0;

    /**
     * Assigns every provider field in dependency order, since each constructor call receives
     * fields assigned on earlier lines. Moving a line above the one that sets its input would pass
     * that input as null, the default for an unassigned reference field.
     */
    public ht(ft parent, zy c, l70 d, vs module) {
        super();
        this.D0 = parent;
        this.c = c;
        this.d = d;
        this.e = new c00();
        this.f = new k10();
        // g is built directly from c without as1.a, as are several others such as q, r, s, v and
        // w. The fields set through as1.a hold its result instead.
        this.g = new yy(c);
        this.h = as1.a(new s00(D0.P, this.g, D0.d2.N));
        this.i = as1.a(new i00(this.a, this.h));
        this.j = as1.a(new mv(D0.d2.O));
        this.k = as1.a(new uv(this.g));
        this.l = as1.a(new nv(this.g, D0.d2.j, this.k, h80.a));
        this.m = as1.a(new dv(D0.k, this.l));
        this.n = as1.a(new lv(this.l, this.j, (js1) t71.a));
        this.o = as1.a(iv.a(this.j, this.m, D0.d2.c, this.n, D0.d2.g));
        this.p = as1.a(new pv(this.o, (js1) v71.a, this.k));
        this.q = new y70(d);
        this.r = new dg0(this.q);
        this.s = new fg0(this.b_4, this.r);
        // Set builders: list a takes single providers, list b takes set providers.
        is1 setBuilderT = gs1.a(2, 3);
        // The two arguments of gs1.a match how many providers go into each list. Here two go into
        // a (i and s) and three into b (u1, v1, p), and every builder below keeps the same count,
        // for example gs1.a(8, 3) for c0.
        setBuilderT.b.add(D0.u1);
        setBuilderT.b.add(D0.v1);
        setBuilderT.a.add(this.i);
        setBuilderT.b.add(this.p);
        setBuilderT.a.add(this.s);
        this.t = setBuilderT.a();
        // u depends on the merged set t, so t must be built first. u is also what a() returns, and
        // it feeds p0, C0 and the iy made in e().
        this.u = as1.a(new f20(this.t));
        this.v = new az(c);
        this.w = new w70(d);
        this.x = as1.a(yu.a(D0.k, this.v, this.g, D0.X0, this.w, D0.d2.x));
        this.y = new yz(this.x, (js1) v71.a);
        this.z = as1.a(new wh0(D0.u, D0.d2.q, this.g, D0.k));
        this.A = as1.a(new f00(this.z, (js1) v71.a));
        is1 setBuilderB = gs1.a(0, 1);
        setBuilderB.b.add(D0.F1);
        this.B = setBuilderB.a();
        this.C = as1.a(new p30(this.B, this.g));
        this.D = new iz(this.C, (js1) v71.a);
        this.E = new xz(this.x, (js1) v71.a);
        this.F = as1.a(new kv(this.o, (js1) v71.a, this.k));
        is1 setBuilderG = gs1.a(5, 3);
        setBuilderG.a.add(D0.B1);
        setBuilderG.a.add(D0.C1);
        setBuilderG.b.add(D0.D1);
        setBuilderG.b.add(D0.E1);
        setBuilderG.a.add(this.A);
        setBuilderG.a.add(this.D);
        setBuilderG.a.add(this.E);
        setBuilderG.b.add(this.F);
        this.G = setBuilderG.a();
        this.H = as1.a(new x10(this.G));
        this.I = as1.a(new o80(this.H, this.g));
        this.J = new o70(d, this.I);
        this.K = new t70(d, D0.k, D0.U);
        this.L = new m70(d);
        this.M = as1.a(new s80(this.K, D0.k, D0.d2.t, this.L, f80.a));
        this.N = new v70(d, this.M, (js1) v71.a);
        is1 setBuilderO = gs1.a(4, 3);
        setBuilderO.a.add(D0.w1);
        setBuilderO.b.add(D0.x1);
        setBuilderO.b.add(D0.y1);
        setBuilderO.a.add(D0.A1);
        setBuilderO.a.add(this.y);
        setBuilderO.b.add(this.J);
        setBuilderO.a.add(this.N);
        this.O = setBuilderO.a();
        this.P = as1.a(new o20(this.O));
        this.Q = new vz(this.x, (js1) v71.a);
        is1 setBuilderR = gs1.a(3, 2);
        setBuilderR.a.add(D0.G1);
        setBuilderR.a.add(D0.H1);
        setBuilderR.b.add(D0.I1);
        setBuilderR.b.add(D0.J1);
        setBuilderR.a.add(this.Q);
        this.R = setBuilderR.a();
        this.S = as1.a(new o10(this.R));
        this.T = as1.a(new q60(this.g, D0.X0));
        this.U = new wz(this.T, (js1) v71.a);
        is1 setBuilderV = gs1.a(1, 1);
        setBuilderV.b.add(D0.K1);
        setBuilderV.a.add(this.U);
        this.V = setBuilderV.a();
        this.W = as1.a(new p60(this.V));
        this.X = as1.a(new h00(this.a, this.h));
        this.Y = new a00(this.x, (js1) v71.a);
        // Z is shared by two single providers, a0 for the c0 set and h0 for the i0 set, so both
        // sets read from the same as1.a result.
        this.Z = as1.a(new m80(D0.k, this.q, this.g, D0.d2.j, f80.a));
        this.a0 = new q70(d, this.Z);
        this.b0 = new p70(d, D0.P, D0.d2.j, this.g, D0.U);
        is1 setBuilderC0 = gs1.a(8, 3);
        setBuilderC0.a.add(D0.L1);
        setBuilderC0.a.add(D0.M1);
        setBuilderC0.a.add(D0.N1);
        setBuilderC0.b.add(D0.O1);
        setBuilderC0.b.add(D0.P1);
        setBuilderC0.b.add(D0.Q1);
        setBuilderC0.a.add(D0.R1);
        setBuilderC0.a.add(this.X);
        setBuilderC0.a.add(this.Y);
        setBuilderC0.a.add(this.a0);
        setBuilderC0.a.add(this.b0);
        this.c0 = setBuilderC0.a();
        this.d0 = as1.a(new u20(this.c0));
        this.e0 = as1.a(new cz(this.P));
        this.f0 = new d00(this.a, this.e0);
        this.g0 = as1.a(new rv(this.o, (js1) v71.a, this.k));
        this.h0 = new s70(d, this.Z);
        is1 setBuilderI0 = gs1.a(2, 2);
        setBuilderI0.b.add(D0.W1);
        setBuilderI0.a.add(this.f0);
        setBuilderI0.b.add(this.g0);
        setBuilderI0.a.add(this.h0);
        this.i0 = setBuilderI0.a();
        this.j0 = as1.a(new o30(this.i0));
        is1 setBuilderK0 = gs1.a(0, 1);
        setBuilderK0.b.add(D0.X1);
        this.k0 = setBuilderK0.a();
        this.l0 = as1.a(new c70(this.k0));
        this.m0_2 = as1.a(new g00(this.z, (js1) v71.a));
        is1 setBuilderN0 = gs1.a(1, 0);
        setBuilderN0.a.add(this.m0_2);
        this.n0 = setBuilderN0.a();
        this.o0 = as1.a(new i40(this.n0));
        this.p0 = as1.a(new q80(this.u));
        this.q0 = new u70(this.p0);
        is1 setBuilderR0 = gs1.a(0, 1);
        setBuilderR0.b.add(this.q0);
        this.r0 = setBuilderR0.a();
        this.s0 = as1.a(new g60(this.r0));
        // t0 combines j0, from the i0 set, with s0, which leads back through r0, q0 and p0 to u.
        // It can only be built after both branches exist.
        this.t0 = as1.a(new z70(this.j0, this.s0));
        this.u0 = as1.a(new ov(this.o, (js1) v71.a, this.k));
        is1 setBuilderV0 = gs1.a(0, 2);
        setBuilderV0.b.add(D0.b2);
        setBuilderV0.b.add(this.u0);
        this.v0 = setBuilderV0.a();
        this.w0 = as1.a(new k60(D0.P, this.v0, this.g));
        this.x0 = as1.a(j10.a(this.f, D0.P, D0.d2.j, this.g, D0.d2.P));
        this.y0 = as1.a(new b00(this.e, D0.P, this.x0));
        this.z0 = new x70(d, D0.d2.c);
        is1 setBuilderA0 = gs1.a(1, 1);
        setBuilderA0.b.add(D0.c2);
        setBuilderA0.a.add(this.z0);
        this.A0 = setBuilderA0.a();
        this.B0 = as1.a(new e40(this.A0));
        // C0 is assigned last because it takes thirteen inputs drawn from across the constructor,
        // among them S, P, j0, w0, o, y0, u, x0 and B0.
        this.C0 = as1.a(wf0.a(this.S, this.P, D0.a2, this.j0, D0.V1, D0.d2.c, this.w0, this.o, this.y0, this.u, this.x0, D0.d2.x, this.B0));
    }

    @Override
    public final c20 a() {
        return this.u.get();
    }

    @Override
    public final v10 b() {
        return this.H.get();
    }

    @Override
    public final vr0 c() {
        // Calls get() on eight providers in a fixed order and passes the results to vr0. d()
        // passes the same eight values in the same order to pr0, so the two argument lists mirror
        // each other.
        return new vr0(this.S.get(), this.H.get(), this.P.get(), this.d0.get(), this.D0.V1.get(), this.j0.get(), this.l0.get(), this.o0.get());
    }

    @Override
    public final pr0 d() {
        return new pr0(this.S.get(), this.H.get(), this.P.get(), this.d0.get(), this.D0.V1.get(), this.j0.get(), this.l0.get(), this.o0.get());
    }

    @Override
    public final g70 e() {
        // iy is built from c through az.a and yy.a, from u and d0, from D0.h.k, and from an i10
        // made of yy.a(c) and bz.a(c). yy.a(this.c) is called twice, once for each consumer.
        iy adDependencies = new iy(az.a(this.c), yy.a(this.c), this.u.get(), this.d0.get(), this.D0.h.k, new i10(yy.a(this.c), bz.a(this.c)));
        Context context = this.D0.P.get();
        op viewOption = this.d.b_4;
        // The listener pairs the current value of M with il.f. It and renderOption each pass
        // through b.e.b.b.b.i.m0.b, with a message about null returns, before they are used.
        j60 listener = new j60<>(this.M.get(), il.f);
        b.e.b.b.b.i.m0.b(listener, "Cannot return null from a non-@Nullable @Provides method");
        // The w50 is built from mb1.a applied to this single M-based listener.
        w50 listenerSet = new w50(mb1.a(listener));
        k80 renderOption = this.d.a;
        b.e.b.b.b.i.m0.b(renderOption, "Cannot return null from a non-@Nullable @Provides method");
        // viewOption and renderOption come straight from d's fields b_4 and a. The last two
        // arguments come from e0, which wraps P, and from D0.d2.T.
        return new g70(adDependencies, context, viewOption, listenerSet, renderOption, this.e0.get(), this.D0.d2.T.get());
    }
}
