/*
 * Holds one shared bw instance in the static field a.
 */
package b.e.b.b.e.a;

public final class dw {

    public static final bw a = new bw();
}
