/*
 * Holds the three navigation arguments of the video screen, read out of a Bundle. fromBundle
 * checks that folder_id, query_arg and title are all present and that the two strings are
 * non-null, throwing IllegalArgumentException otherwise. It stores them boxed in a map. The
 * getters unbox them, and equals, hashCode and toString are built on the getters.
 */
package app.video;

import android.os.Bundle;

import java.util.HashMap;

public class VideoFragmentArgs {

    /**
     * Keyed by the argument names. Only fromBundle fills it, so an instance from the no-argument
     * constructor has no values, and getFolderId on it throws NullPointerException while unboxing.
     */
    public final HashMap values;

    public VideoFragmentArgs() {
        values = new HashMap();
    }

    public static VideoFragmentArgs fromBundle(Bundle args) {
        VideoFragmentArgs __result = new VideoFragmentArgs();
        // Set before reading so any unparcelling of the bundle uses this class's loader.
        args.setClassLoader(VideoFragmentArgs.class.getClassLoader());
        if (args.containsKey("folder_id")) {
            long folder_id;
            folder_id = args.getLong("folder_id");
            // The long is autoboxed to Long, and getFolderId casts it back.
            __result.values.put("folder_id", folder_id);
        } else {
            throw new IllegalArgumentException("Required argument \"folder_id\" is missing and does not have an android:defaultValue");
        }
        if (args.containsKey("query_arg")) {
            String query_arg;
            query_arg = args.getString("query_arg");
            // getString returns null both for an explicit null and for a value of another type
            // under this key, and both are rejected here.
            if (query_arg == null) {
                throw new IllegalArgumentException("Argument \"query_arg\" is marked as non-null but was passed a null value.");
            }
            __result.values.put("query_arg", query_arg);
        } else {
            throw new IllegalArgumentException("Required argument \"query_arg\" is missing and does not have an android:defaultValue");
        }
        if (args.containsKey("title")) {
            String title;
            title = args.getString("title");
            if (title == null) {
                throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
            }
            __result.values.put("title", title);
        } else {
            throw new IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    public long getFolderId() {
        return (long)values.get("folder_id");
    }

    @SuppressWarnings("unchecked")
    public String getQueryArg() {
        return (String)values.get("query_arg");
    }

    @SuppressWarnings("unchecked")
    public String getTitle() {
        return (String)values.get("title");
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        VideoFragmentArgs that = (VideoFragmentArgs) object;
        // Key presence is compared before the values, though fromBundle sets all three keys or
        // throws.
        if (values.containsKey("folder_id") != that.values.containsKey("folder_id")) {
            return false;
        }
        if (getFolderId() != that.getFolderId()) {
            return false;
        }
        if (values.containsKey("query_arg") != that.values.containsKey("query_arg")) {
            return false;
        }
        if (getQueryArg() != null ? !getQueryArg().equals(that.getQueryArg()) : that.getQueryArg() != null) {
            return false;
        }
        if (values.containsKey("title") != that.values.containsKey("title")) {
            return false;
        }
        if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // The long is folded into an int by XORing its high and low halves. For example, folderId
        // 5 gives 5, and result becomes 31 * 1 + 5 = 36 before the strings are mixed in; null
        // strings count as 0.
        result = 31 * result + (int)(getFolderId() ^ (getFolderId() >>> 32));
        result = 31 * result + (getQueryArg() != null ? getQueryArg().hashCode() : 0);
        result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "VideoFragmentArgs{"
            + "folderId=" + getFolderId()
            + ", queryArg=" + getQueryArg()
            + ", title=" + getTitle()
            + "}";
    }
}
