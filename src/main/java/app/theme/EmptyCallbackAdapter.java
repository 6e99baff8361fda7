package app.theme;

import j.a.b_2;

/**
 * Both callbacks have empty bodies, so subclasses override only what they need.
 */
public abstract class EmptyCallbackAdapter implements b_2.b_3 {
    @Override
    public void a(String path) { }

    @Override
    public void a() { }
}
