// Stand-in for the maker's in-house promotion SDK (app.gift.dialog, not served): the start-up
// promotion dialog around a content view, widthRatio of the screen wide.
package app.gift.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public class StartupDialog extends Dialog {

    public final View rootView;
    private final float widthRatio;

    public StartupDialog(Builder builder, int themeResId) {
        super(builder.contextRef.get(), themeResId);
        rootView = builder.contentView;
        widthRatio = builder.widthRatio;
        setContentView(rootView);
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * widthRatio),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Sets the listener on the content's view with that id, if it has one. */
    public void setViewClickListener(int viewId, View.OnClickListener listener) {
        View view = rootView.findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static class Builder {
        public WeakReference<Context> contextRef;
        public View contentView;
        public float widthRatio = 1F;
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        public int themeResId;

        public Builder(Context context, int themeResId) {
            contextRef = new WeakReference<>(context);
            this.themeResId = themeResId;
        }
    }
}
