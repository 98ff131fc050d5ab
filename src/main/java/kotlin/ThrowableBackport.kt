/*
 * Reaches Throwable and AssertionError features through reflection and falls back quietly when
 * they are absent at runtime. newAssertionError prefers the constructor that carries a cause.
 * addSuppressedException and getSuppressedExceptions look up addSuppressed and getSuppressed by
 * name and turn any failure into a no-op or an empty array. closeWithSuppressed closes an
 * AutoCloseable directly, or any object with a public no-argument close() via reflection. When a
 * primary exception is given, a close failure is attached to it through addSuppressedException and
 * the primary exception is rethrown.
 */
package kotlin

import java.lang.reflect.InvocationTargetException

internal object ThrowableBackport {
    // Uses the (String, Throwable) constructor when available, otherwise drops the cause.
    fun newAssertionError(message: String?, cause: Throwable?): AssertionError {
        // Any reflection failure, such as NoSuchMethodException, is ignored, so execution falls
        // through to the message-only constructor.
        try {
            return AssertionError::class.java
                .getDeclaredConstructor(String::class.java, Throwable::class.java)
                .newInstance(message, cause)
        } catch (e: Exception) {
        }
        return AssertionError(message)
    }

    /**
     * The string is discarded; a null argument does nothing, while a throwing toString still
     * propagates.
     */
    fun invokeToStringIfNonNull(o: Any?) {
        o?.toString()
    }

    // Closes the resource; a failure is attached to thisRef as suppressed when thisRef is set.
    fun closeWithSuppressed(
        thisRef: Throwable?,
        closeable: Any?
    ) {
        try {
            if (closeable is AutoCloseable) {
                closeable.close()
            } else {
                try {
                    // getMethod finds only public methods, inherited ones included. A null
                    // closeable fails here with NullPointerException, which the outer catch
                    // handles like any close failure.
                    closeable!!.javaClass.getMethod("close").invoke(closeable)
                } catch (e: NoSuchMethodException) {
                    throw RuntimeException(
                        closeable!!.javaClass.toString() + " does not have a " +
                                "close() method.", e
                    )
                } catch (e: SecurityException) {
                    throw RuntimeException(
                        closeable!!.javaClass.toString() + " does not have a " +
                                "close() method.", e
                    )
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(
                        "Fail to call close() on " +
                                closeable!!.javaClass.toString(), e
                    )
                } catch (e: IllegalArgumentException) {
                    throw RuntimeException(
                        "Fail to call close() on " +
                                closeable!!.javaClass.toString(), e
                    )
                } catch (e: ExceptionInInitializerError) {
                    throw RuntimeException(
                        "Fail to call close() on " +
                                closeable!!.javaClass.toString(), e
                    )
                } catch (e: InvocationTargetException) {
                    // Unwrapping rethrows the exception close() itself raised; a missing cause
                    // makes !! throw NullPointerException instead.
                    throw e.cause!!
                }
            }
        } catch (th: Throwable) {
            if (thisRef == null) {
                throw th
            }
            // For example, if thisRef is an IOException from the body and close() throws
            // IllegalStateException, the IOException is rethrown and carries the
            // IllegalStateException as suppressed.
            addSuppressedException(thisRef, th)
            throw thisRef
        }
    }

    fun addSuppressedException(
        main: Throwable, suppressed: Throwable
    ) {
        // addSuppressed rejects main and suppressed being the same object; that error arrives
        // wrapped in InvocationTargetException and is swallowed here.
        try {
            Throwable::class.java.getDeclaredMethod(
                "addSuppressed",
                Throwable::class.java
            ).invoke(main, suppressed)
        } catch (e: Exception) {
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun getSuppressedExceptions(main: Throwable): Array<Throwable> {
        // The inner return yields the cast array; the outer expression supplies only the empty
        // array from the catch.
        return try {
            return Throwable::class.java.getDeclaredMethod("getSuppressed")
                .invoke(main) as Array<Throwable>
        } catch (e: Exception) {
            arrayOf()
        }
    }
}
