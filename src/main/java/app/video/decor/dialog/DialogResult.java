/*
 * Stores dialog results keyed by int and reads them back with casts.
 */
package app.video.decor.dialog;

import androidx.collection.SparseArrayCompat;

/**
 * What the sort and rename dialogs hand back: key 0 holds the button that closed the dialog (-1 is
 * OK), key -1 the chosen value.
 */
public class DialogResult extends SparseArrayCompat<Object> {

    public int getInt(int key) {
        // A missing key returns null, and unboxing that null throws NullPointerException.
        return (Integer) get(key);
    }

    public String getString(int key, String valueIfKeyNotFound) {
        return (String) get(key, valueIfKeyNotFound);
    }
}
