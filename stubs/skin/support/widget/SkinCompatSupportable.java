// Stand-in for skin-support's skin.support.widget.SkinCompatSupportable (the library is not
// served): what repaints itself when a skin is loaded.
package skin.support.widget;

public interface SkinCompatSupportable {
    void applySkin();
}
