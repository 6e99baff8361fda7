/*
 * Wraps a builder function in a DialogFragment so that the fragment manager owns the dialog's
 * lifecycle. newInstance stores the builder, and onCreateDialog calls it with the fragment's
 * context.
 */
package app.video.decor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.fragment.app.DialogFragment;

/**
 * Shows, as a dialog fragment, the dialog that builder makes from the fragment's context.
 */
public class DialogFactory extends DialogFragment {
    /**
     * Held only in memory and never written to the saved state, so it is null after the fragment
     * is recreated.
     */
    private Function<Context, Dialog> builder;

    public static DialogFactory newInstance(Function<Context, Dialog> builder) {
        DialogFactory fragment = new DialogFactory();
        fragment.builder = builder;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated with its activity, the fragment has no builder any more: it closes.
        if (builder == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireContext throws if the fragment is not attached, so the builder always gets a
        // non-null context.
        return builder.apply(requireContext());
    }
}
