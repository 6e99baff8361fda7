package app.video.model;

import android.text.TextUtils;

public class TextPair {
    public String key;
    public String id;

    public TextPair() {
    }

    public TextPair(String key, String id) {
       this.key = key;
       this.id = id;
    }

    /**
     * Matches when this key contains the other key: "beach trip" equals a pair keyed "trip", not
     * the reverse. Null or empty keys never match.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj instanceof TextPair) {
            TextPair comp = (TextPair) obj;
            if (!TextUtils.isEmpty(key)
                    && !TextUtils.isEmpty(comp.key)
                    && key.length() >= comp.key.length()) {
                return key.contains(comp.key);
            }
        }

        return false;
    }

    /**
     * equals matches by containment, so equal pairs can hold any keys and ids; all pairs share one
     * hash.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
