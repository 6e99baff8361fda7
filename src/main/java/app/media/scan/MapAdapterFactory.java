package app.media.scan;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Set;

public final class MapAdapterFactory implements JsonAdapter.Factory {
    public final Class mapClass;
    public final Object fallback;

    public MapAdapterFactory(Class mapClass, Object fallback) {
        this.mapClass = mapClass;
        this.fallback = fallback;
    }

    @Override
    public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
        // Only the exact mapClass object matches. Any other type gets null and is left to other
        // factories.
        if (mapClass!=type) return null;

        if (annotations == null) throw new NullPointerException("annotations == null");
        // Searching after its own position keeps it from returning itself. It must be registered
        // with this moshi instance, or the lookup throws.
        // Delegate to the next factory registered after this one
        JsonAdapter<Object> objectJsonAdapter = moshi.nextAdapter(this, type, annotations);
        // Wraps the first adapter found and uses fallback as the parse-failure fallback.
        return new MediaManager.NullableAdapter(objectJsonAdapter, fallback);
    }
}
