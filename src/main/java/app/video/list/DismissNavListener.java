/*
 * Handles a dialog button click by navigating the given email fragment one level up with its
 * navigation controller and then dismissing the clicked dialog.
 */
package app.video.list;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import androidx.navigation.fragment.NavHostFragment;

import com.hd.videoplayer.privacy.EmailFragment;

public class DismissNavListener implements DialogInterface.OnClickListener {
    public final EmailFragment fragment;
    public final ProgressDialog progressDialog;

    public DismissNavListener(EmailFragment emailFragment, ProgressDialog progressDialog) {
        this.fragment = emailFragment;
        this.progressDialog = progressDialog;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        // The fragment must still be hosted by a navigation host, or findNavController throws.
        NavHostFragment.findNavController(this.fragment).navigateUp();
        dialogInterface.dismiss();
    }
}
