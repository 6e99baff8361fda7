/*
 * Settings holder: a starts at 2500, b at 0, c is 1, d 1.0F.
 */
package b.e.b.b.e.a;

public final class du1 {

  public int b;

  public int a = 2500;

  public final int c;

  public final float d;

  public du1() {
    c = 1;
    d = 1.0F;
  }
}
