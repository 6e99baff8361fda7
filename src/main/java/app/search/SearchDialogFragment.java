/*
 * Shows a search box in a frameless dialog pinned to the top of the screen, at 98% of the screen
 * width. The reveal grows on the first pre-draw of searchButton, and onShown then focuses the
 * input and opens the keyboard. The back icon, the outside area and the Back key all call
 * hideSearch. hideSearch closes the keyboard and starts the shrinking reveal, whose onHidden
 * clears the text and dismisses. The search icon and Enter pass a non-empty keyword to
 * searchListener before hiding.
 */
package app.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import app.util.AppUtils;

import co.video.videoplayer.R;

import androidx.fragment.app.DialogFragment;

/**
 * Search box in a dialog: the reveal grows from searchButton on first draw and shrinks back to it
 * before dismiss() runs in onHidden.
 */
public class SearchDialogFragment extends DialogFragment implements View.OnClickListener, RevealAnimator.RevealCallback, DialogInterface.OnKeyListener, ViewTreeObserver.OnPreDrawListener {

    /**
     * Set in onAttach and cleared in onDetach; used only to show and hide the keyboard.
     */
    public Activity activity;
    public View rootView;

    public AppCompatImageView searchButton;
    public AppCompatEditText searchInput;

    public RevealAnimator revealAnimator;

    public SearchListener searchListener;

    public static final String TAG = SearchDialogFragment.class.getSimpleName();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host context is not an Activity.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // style 2: dialog without frame
        setStyle(STYLE_NO_FRAME, R.style.AppTheme_SearchDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // For example, a 1080 px wide display gives 1058.4, which the int cast cuts to
                // 1058.
                double width = getResources().getDisplayMetrics().widthPixels * 0.98;
                window.setLayout((int) width, ViewGroup.LayoutParams.MATCH_PARENT);

                window.setGravity(Gravity.TOP);
                window.setWindowAnimations(R.style.AppTheme_SearchDialog_Animation);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                  @Nullable ViewGroup container,
                  @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);

        View outsideView = rootView.findViewById(R.id.view_outside);

        AppCompatImageView backButton = rootView.findViewById(R.id.iv_back);
        searchButton = rootView.findViewById(R.id.iv_search);
        searchInput = rootView.findViewById(R.id.et_search);

        revealAnimator = new RevealAnimator();
        // The fragment gets onShown and onHidden, which drive focus and dismissal.
        revealAnimator.listener = this;

        // The dialog is used unchecked here, unlike in onStart().
        getDialog().setOnKeyListener(this);

        // Waiting for pre-draw means the views have their size and window position before the
        // reveal measures them.
        searchButton.getViewTreeObserver().addOnPreDrawListener(this);

        outsideView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        return rootView;
    }

    public final void hideSearch() {
        AppUtils.hideKeyboard(activity, searchInput);
        // Dismissal waits for onHidden. If rootView is not attached, animateReveal returns at once
        // and the dialog stays open.
        revealAnimator.animateReveal(false, searchButton, rootView);
    }

    public final void submitSearch() {
        String keyword = searchInput.getText().toString();
        // An empty keyword does nothing at all: no callback, and the dialog stays open.
        if (!TextUtils.isEmpty(keyword)) {
            if (searchListener != null) {
                searchListener.onSearch(keyword);
            }

            hideSearch();
        }
    }

    @Override
    public void onShown() {
        // Skips the focus and keyboard if the fragment is no longer visible by the time the reveal
        // ends.
        if (isVisible()) {
            searchInput.requestFocus();
            AppUtils.showKeyboard(activity, searchInput);
        }
    }

    @Override
    public void onHidden() {
        // The text is cleared before dismiss so a reused fragment opens empty.
        searchInput.setText("");
        dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Any later hideSearch passes null to AppUtils.hideKeyboard.
        activity = null;
    }

    @Override
    public void onClick(View v) {
        // Tapping outside and the back icon both close the dialog through the same animated path.
        if (v.getId() == R.id.iv_back || v.getId() == R.id.view_outside) {
            hideSearch();
        } else if (v.getId() == R.id.iv_search) {
            submitSearch();
        }
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Back acts on ACTION_UP and Enter on ACTION_DOWN, once per press each. Back's release is
        // consumed, so the dialog stays until hideSearch ends it; other events return false and
        // stay unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            hideSearch();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            // Enter submits but still returns false, so the event is not consumed.
            submitSearch();
        }
        return false;
    }

    @Override
    public boolean onPreDraw() {
        // Removed first so the reveal runs only once, not on every frame.
        searchButton.getViewTreeObserver().removeOnPreDrawListener(this);
        revealAnimator.animateReveal(true, searchButton, rootView);
        // Returning true lets the current frame draw.
        return true;
    }

    /**
     * Receives only non-empty keywords, just before the dialog starts hiding.
     */
    public interface SearchListener {
        void onSearch(String keyword);
    }
}
