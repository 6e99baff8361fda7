/*
 * Holds one shared au instance in the static field a.
 */
package b.e.b.b.e.a;

public final class du {

  public static final au a = new au();
}
