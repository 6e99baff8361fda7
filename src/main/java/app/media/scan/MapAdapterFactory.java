package app.media.scan;

import b.b.a.a.a;
import b.h.a.l;
import b.h.a.v;
import b.h.a.x.b_2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Set;

public final class MapAdapterFactory implements l.a {
    public final Class mapClass;
    public final Object keyAdapter;

    public MapAdapterFactory(Class mapClass, Object keyAdapter) {
        this.mapClass = mapClass;
        this.keyAdapter = keyAdapter;
    }

    @Override
    public l<?> a(Type type, Set<? extends Annotation> annotations, v moshi) {
        // Only the exact mapClass object matches. Any other type gets null and is left to other
        // factories.
        if (mapClass!=type) return null;

        if (annotations == null) throw new NullPointerException("annotations == null");
        Type resolvedType = b_2.c(b_2.a((Type)mapClass));
        // Searching after its own position keeps it from returning itself. It must be registered
        // with this moshi instance, or the lookup throws.
        int index = moshi.a_5.indexOf(this);
        if (index == -1) {
            throw new IllegalArgumentException("Unable to skip past unknown factory " + this);
        }
        // Delegate to the next factory registered after this one
        for (int i = index + 1, count = moshi.a_5.size(); i < count; i++) {
            l<Object> objectJsonAdapter = (l<Object>) moshi.a_5.get(i).a(resolvedType, annotations, moshi);
            if (objectJsonAdapter != null) {
                // Wraps the first adapter found and uses keyAdapter as the parse-failure fallback.
                return new MediaManager.NullableAdapter(objectJsonAdapter, keyAdapter);
            }
        }
        throw new IllegalArgumentException(a.a("No next JsonAdapter for ").append(b_2.a(resolvedType,annotations)).toString());
    }
}
