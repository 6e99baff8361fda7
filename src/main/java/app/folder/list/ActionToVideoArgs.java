/*
 * Packs a folder id, a query string and a title as arguments for one fixed navigation action. It
 * stores them in a map under string keys and copies them into a new Bundle whenever getArguments
 * is called. The constructor rejects a null query or title, so once built the getters return
 * non-null strings. Equality and hashing compare the three stored values.
 */
package app.folder.list;

import co.video.videoplayer.R;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import java.util.HashMap;

public class ActionToVideoArgs implements NavDirections {
    /**
     * Raw map shared by the getters, equals and hashCode; its keys are the same strings used in
     * the Bundle, and each getter casts its value back to the stored type.
     */
    public final HashMap arguments;

    public ActionToVideoArgs(long folderId, String queryArg, String title,
                              FolderRef ref) {
        this.arguments = new HashMap<>();
        this.arguments.put("folder_id", folderId);
        if (queryArg == null) {
            // Thrown after folder_id is already stored, but the half-built object is never
            // returned to the caller.
            throw new IllegalArgumentException(
                    "Argument \"query_arg\" is marked as non-null but was passed a null value."
            );
        }
        this.arguments.put("query_arg", queryArg);
        if (title == null) {
            throw new IllegalArgumentException(
                    "Argument \"title\" is marked as non-null but was passed a null value."
            );
        }
        this.arguments.put("title", title);
    }

    public long getFolderId() {
        // Unboxes the stored Long; the constructor always stores it, so the cast never meets null.
        return (Long) this.arguments.get("folder_id");
    }

    public String getQueryArg() {
        return (String) this.arguments.get("query_arg");
    }

    public String getTitle() {
        return (String) this.arguments.get("title");
    }

    @Override
    public int getActionId() {
        return R.id.action_to_video;
    }

    @Override
    public Bundle getArguments() {
        // A fresh Bundle on each call, so changes a caller makes to it do not reach the map.
        Bundle bundle = new Bundle();
        bundle.putLong("folder_id", getFolderId());
        bundle.putString("query_arg", getQueryArg());
        bundle.putString("title", getTitle());
        return bundle;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && ActionToVideoArgs.class == obj.getClass()) {
            app.folder.list.ActionToVideoArgs that = (app.folder.list.ActionToVideoArgs) obj;
            if (this.arguments.containsKey("folder_id") != that.arguments.containsKey("folder_id")) {
                return false;
            } else if (getFolderId() != that.getFolderId()) {
                return false;
            } else if (this.arguments.containsKey("query_arg") != that.arguments.containsKey("query_arg")) {
                return false;
            } else if (getQueryArg() != null ? !getQueryArg().equals(that.getQueryArg()) : that.getQueryArg() != null) {
                return false;
            } else if (this.arguments.containsKey("title") != that.arguments.containsKey("title")) {
                return false;
            } else {
                return getTitle() != null ? getTitle().equals(that.getTitle()) : that.getTitle() == null;
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Folds the 64-bit id into an int by xoring its high and low halves; for example, id 5
        // gives 5, so the hash starts at 36.
        int hashCode = 31 + (int) (getFolderId() ^ getFolderId() >>> 32);
        hashCode = 31 * hashCode + (this.getQueryArg() != null ? this.getQueryArg().hashCode() : 0);
        hashCode = 31 * hashCode + (this.getTitle() != null ? this.getTitle().hashCode() : 0);
        hashCode = 31 * hashCode + 2131361890;
        return hashCode;
    }

    public String toString() {
        return "ActionToVideo(actionId=" + R.id.action_to_video + "){folderId=" + this.getFolderId() +
                ", queryArg=" + this.getQueryArg() + ", title=" + this.getTitle() + "}";
    }
}
