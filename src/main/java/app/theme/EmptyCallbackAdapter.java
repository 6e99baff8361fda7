package app.theme;

import skin.support.SkinCompatManager;

/**
 * Every callback has an empty body, so subclasses override only what they need.
 */
public abstract class EmptyCallbackAdapter implements SkinCompatManager.SkinLoaderListener {
    @Override
    public void onStart() { }

    @Override
    public void onFailed(String path) { }

    @Override
    public void onSuccess() { }
}
