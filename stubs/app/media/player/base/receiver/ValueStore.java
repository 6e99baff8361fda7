// Stand-in for the player framework's shared values (app.media.player.base, not served): values by
// key that the covers and the player share; a listener hears the keys it names.
package app.media.player.base.receiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValueStore {
    public final Map<String, Object> values = new HashMap<>();
    private final List<OnValueChangeListener> listeners = new ArrayList<>();

    public void put(String key, Object value) {
        values.put(key, value);
        for (OnValueChangeListener listener : new ArrayList<>(listeners)) {
            if (Arrays.asList(listener.keys()).contains(key)) {
                listener.onValueChanged(key, value);
            }
        }
    }

    public void addListener(OnValueChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnValueChangeListener listener) {
        listeners.remove(listener);
    }

    public interface OnValueChangeListener {
        void onValueChanged(String key, Object value);

        String[] keys();
    }
}
