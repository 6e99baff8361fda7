/*
 * c() and b() report counts of 0, a(Object) gives -1 for any uid, and both indexed a(...)
 * overloads throw before reading their other arguments.
 */
package b.e.b.b.e.a;

// Empty implementation: no entries, every index is out of bounds.
public final class dv1 extends ev1 {

    @Override
    public final fv1 a(int index, fv1 window, boolean dynamic, long ts) {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public final int c() {
        return 0;
    }

    @Override
    public final gv1 a(int index, gv1 period, boolean manifest) {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public final int a(Object uid) {
        return -1;
    }

    @Override
    public final int b() {
        return 0;
    }
}
