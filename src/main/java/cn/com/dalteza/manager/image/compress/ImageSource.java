/*
 * Abstract image origin that supplies a fresh input stream and a cache key. Equality and hashing
 * use only the key, so two sources with the same key are equal and fall into the same hash bucket.
 */
package cn.com.dalteza.manager.image.compress;

import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;

public abstract class ImageSource {

    public abstract InputStream openStream() throws FileNotFoundException;

    public abstract String getCacheKey();

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof ImageSource) {
            ImageSource other = (ImageSource) obj;
            return TextUtils.equals(getCacheKey(), other.getCacheKey());
        }
        // A non-ImageSource falls back to identity comparison, which is false for any other
        // object.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        String key = getCacheKey();
        return key != null ? key.hashCode() : 0;
    }
}
