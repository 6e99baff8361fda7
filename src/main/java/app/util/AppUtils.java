/*
 * Static helpers for the app's screens. They cover package and permission queries, opening store
 * and settings pages, status bar and keyboard control, image loading with Glide, and building the
 * app's dialogs. The dialog builders set OK buttons that pass a result to a ResultCallback, while
 * Cancel buttons never call it. showSortDialog and showConfirmDialog wrap their dialog in
 * DialogFactory and show it under a fragment tag. The create methods return the Dialog for the
 * caller to host.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.image.CoverImageListener;

import com.bumptech.glide.Glide;
import android.app.Dialog;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavDirections;
import app.folder.list.ActionToVideoArgs;
import app.settings.PrefsCache;
import app.video.decor.dialog.DialogFactory;
import app.video.decor.dialog.DialogResult;
import app.video.decor.dialog.ResultCallback;
import co.video.videoplayer.R;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

/** The app's own static helpers. */
public final class AppUtils {
    /**
     * The package name, plus an optional referrer, is appended to one of these. The store app's
     * link is tried first, and the web page is the fallback when nothing handles it.
     */
    private static final String STORE_PAGE = "market://details?id=";
    private static final String STORE_WEB_PAGE = "https://play.google.com/store/apps/details?id=";
    /** The video editor that the cut action hands an .mp4 to. */
    public static final String EDITOR_PACKAGE = "videoeditor.effect.videomaker";

    /**
     * Private, so the class is never instantiated.
     */
    private AppUtils() {
    }

    /** The app's version code, or 0 when the package manager does not know it. */
    public static long getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // From API 28 the long version code is read. Older releases only have the int field.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Whether a network is connected (online promotion and gifts need one). */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether every permission is granted. */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // An empty array has nothing to refuse, so the result is true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Whether the package is installed. */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask only for the basic package info. A NameNotFoundException is what marks
            // the package as absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens this app's page in the store. */
    public static void openStorePage(Context context) {
        openStorePage(context, context.getPackageName(), null);
    }

    /** Opens the video editor's page in the store, naming source as the referrer. */
    public static void openVideoEditorPage(Context context, String source) {
        openStorePage(context, EDITOR_PACKAGE, source);
    }

    private static void openStorePage(Context context, String packageName, String source) {
        // For package p and source menu, the query is p&referrer=utm_source%3Dmenu, where %3D is
        // the encoded equals sign that keeps the referrer one query parameter. A null source
        // leaves just p.
        String query = packageName + (source == null ? "" : "&referrer=utm_source%3D" + source);
        // NEW_TASK lets a non-Activity context, such as the application context, start the
        // activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + query)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The same intent with its data swapped for the web page, so a browser can handle it.
            context.startActivity(intent.setData(Uri.parse(STORE_WEB_PAGE + query)));
        }
    }

    /** Opens the system settings page of this app, for a result under requestCode. */
    public static void openAppSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    /** Tints the drawable. */
    public static void tint(Drawable drawable, int color) {
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        DrawableCompat.setTint(drawable.mutate(), color);
    }

    /** Runs off the main thread after the theme colours were applied; nothing is left to do there. */
    public static void onThemeColorsApplied(Activity activity) {
    }

    /** Colours the status bar; a light theme gets dark status-bar icons. */
    public static void setStatusBarColor(Activity activity, int color, boolean lightTheme) {
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
        // A light theme passes true, giving dark icons that stay visible on a light bar.
        setStatusBarDarkIcons(window, lightTheme);
    }

    /** Whether the system is MIUI. */
    public static boolean isMiui() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Whether the system is Flyme. */
    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.contains("Flyme");
    }

    /** Dark (true) or light status-bar icons. */
    public static void setStatusBarDarkIcons(Window window, boolean dark) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit is set or cleared, and other visibility flags already on
        // the decor view are kept. true ORs the bit in, and false masks it out with its
        // complement.
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** Dark (true) or light status-bar icons on Flyme, which honours the same flag. */
    public static void setFlymeStatusBarDarkIcons(Window window, boolean dark) {
        setStatusBarDarkIcons(window, dark);
    }

    /** Shows the drawable in the image view. */
    public static void loadImage(Activity activity, ImageView imageView, int drawableId) {
        // Glide ties the request to the activity's lifecycle, so it stops when the activity is
        // destroyed.
        Glide.with(activity).load(drawableId).into(imageView);
    }

    /** Shows the image file at path (a video's thumbnail), or the placeholder when it fails. */
    public static void loadThumbnail(Context context, String path, ImageView imageView) {
        // When loading the path fails, for example for a null or unreadable file, error puts
        // ic_video_load_fail in the view.
        Glide.with(context).load(path).listener(new CoverImageListener(imageView))
                .error(R.drawable.ic_video_load_fail).into(imageView);
    }

    /** Hides the soft keyboard that the view opened. */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token picks the window whose keyboard is closed. Flags 0 hide it
        // whether it was opened implicitly or explicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Focuses the view and shows the soft keyboard for it. */
    public static void showKeyboard(Activity activity, View view) {
        // Focus comes first because the input method shows only for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** The directions to a folder's video list (-1: recently added, -3: title search for query). */
    public static NavDirections toVideoList(long folderId, String query, String title) {
        return new ActionToVideoArgs(folderId, query, title, null);
    }

    /**
     * The sort dialog for key "sort_folder" (pref "fo") or "sort_video" (pref "vo"): the saved order
     * is checked; OK saves the choice and hands back {0: -1, -1: the ORDER BY text}.
     */
    public static void showSortDialog(FragmentManager fm, String key, ResultCallback<DialogResult> callback) {
        // DialogFactory receives a function from a Context to the Dialog. The preferences and
        // arrays are read inside it, with the context it supplies.
        DialogFactory.newInstance(context -> {
            // Any key other than sort_folder is treated as the video sort.
            boolean folders = "sort_folder".equals(key);
            String pref = folders ? "fo" : "vo";
            String[] orders = context.getResources().getStringArray(folders ? R.array.sort_folder_values : R.array.sort_video_values);
            // With nothing saved, the first order is taken as the saved one.
            String saved = PrefsCache.getInstance(context).preferences.getString(pref, orders[0]);
            // A one-element array, so the choice lambda can change the index. indexOf gives -1 for
            // a saved order no longer in the array, and Math.max turns that into 0, the first
            // entry.
            int[] checked = {Math.max(0, Arrays.asList(orders).indexOf(saved))};
            return new AlertDialog.Builder(context).setTitle(R.string.fenvaro_video_sort)
                    .setSingleChoiceItems(folders ? R.array.sort_folder_entries : R.array.sort_video_entries, checked[0],
                            (dialog, which) -> checked[0] = which)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // Saves the order string itself, so the next open finds the choice again
                        // by indexOf.
                        PrefsCache.getInstance(context).preferences.edit().putString(pref, orders[checked[0]]).apply();
                        DialogResult result = new DialogResult();
                        // which here is the positive-button constant, -1, not the chosen item
                        // index.
                        result.put(0, which);
                        result.put(-1, orders[checked[0]]);
                        callback.onResult(result);
                    })
                    .setNegativeButton(android.R.string.cancel, null).create();
        }).show(fm, key);
    }

    /** Asks to confirm; OK hands back -1. */
    public static void showConfirmDialog(FragmentManager fm, String title, String message, ResultCallback<Integer> callback) {
        DialogFactory.newInstance(context -> new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onResult(which))
                .setNegativeButton(android.R.string.cancel, null).create()).show(fm, "confirm");
    }

    /** The rename dialog, filled with title; OK hands back {0: -1, -1: the typed name}. */
    public static Dialog createRenameDialog(String title, ResultCallback<SparseArrayCompat> callback, Context context) {
        EditText input = new EditText(context);
        input.setSingleLine();
        input.setText(title);
        // Select-all on focus lets the first keystroke replace the old title. The typed text is
        // handed back as it is, whether empty or unchanged.
        input.setSelectAllOnFocus(true);
        return new AlertDialog.Builder(context).setTitle(R.string.fenvaro_video_rename).setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    DialogResult result = new DialogResult();
                    result.put(0, which);
                    result.put(-1, input.getText().toString());
                    callback.onResult(result);
                })
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    /** Asks for a network stream's URL; OK with one typed hands it back. */
    public static Dialog createNetworkStreamDialog(ResultCallback<String> callback, Context context) {
        EditText input = new EditText(context);
        input.setSingleLine();
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        input.setHint(R.string.network_stream_hint);
        return new AlertDialog.Builder(context).setTitle(R.string.fenvaro_video_network_stream).setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Surrounding spaces are trimmed. A blank entry skips the callback, though OK
                    // still closes the dialog.
                    String url = input.getText().toString().trim();
                    if (!TextUtils.isEmpty(url)) {
                        callback.onResult(url);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    /** Asks to confirm moving a video into the vault; OK hands back -1. */
    public static Dialog createLockVideoDialog(ResultCallback<Integer> callback, Context context) {
        return new AlertDialog.Builder(context).setTitle(R.string.fenvaro_video_lock).setMessage(R.string.encrypt_video_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onResult(which))
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    /** A video's details. */
    public static Dialog createDetailsDialog(VideoEntity video, Context context) {
        // Duration is stored in ms and divided to seconds, so 125000 gives 125, which
        // formatElapsedTime shows as 02:05. dateModified is in seconds and multiplied to ms for
        // Date. The argument order must match the placeholders of video_details.
        String details = context.getString(R.string.video_details, video.videoTitle, video.videoPath,
                Formatter.formatFileSize(context, video.videoSize), DateUtils.formatElapsedTime(video.videoDuration / 1000),
                video.videoWidth, video.videoHeight, DateFormat.getDateTimeInstance().format(new Date(video.dateModified * 1000)));
        return new AlertDialog.Builder(context).setTitle(R.string.fenvaro_video_information).setMessage(details)
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
