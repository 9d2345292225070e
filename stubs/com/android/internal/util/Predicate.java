// Stand-in for the hidden platform interface that Fresco 0.9.0's imagepipeline references (gone from android-all 35).
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
