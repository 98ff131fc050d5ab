package indian.plusone.phone.launcher;

import java.lang.ref.SoftReference;

/**
 * A per-thread value kept through a SoftReference, so that values no longer in use may be
 * collected; the value is made again by initialValue when it was.
 */
public abstract class SoftReferenceThreadLocal<T> {
    private final ThreadLocal<SoftReference<T>> mThreadLocal = new ThreadLocal<>();

    protected abstract T initialValue();

    public void set(T t) {
        mThreadLocal.set(new SoftReference<>(t));
    }

    public T get() {
        SoftReference<T> reference = mThreadLocal.get();
        T obj = reference == null ? null : reference.get();
        if (obj == null) {
            obj = initialValue();
            set(obj);
        }
        return obj;
    }
}
