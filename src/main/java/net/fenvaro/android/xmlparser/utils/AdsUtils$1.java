/*
 * Implements the six j_2 callbacks, each taking a y_2 owner; every one except b does nothing.
 */
package net.fenvaro.android.xmlparser.utils;

import androidx.lifecycle.j_2;
import androidx.lifecycle.y_2;

class AdsUtils$1 implements j_2 {

    @Override
    public final void a(y_2 owner) {
    }

    @Override
    public final void b(y_2 owner) {
        // Throwing null raises a NullPointerException each time b is called.
        throw null;
    }

    @Override
    public final void c(y_2 owner) {
    }

    @Override
    public final void f(y_2 owner) {
    }

    @Override
    public final void g(y_2 owner) {
    }

    @Override
    public final void h(y_2 owner) {
    }
}
