/*
 * Holds weak references to items, so listed items can still be garbage collected, and skips
 * duplicates by reference identity.
 */
package com.galdarel.zkyutils.reference;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WeakReferenceList<T> {
	public List<WeakReference<T>> references = new ArrayList<WeakReference<T>>();

	public void add(T item) {
		for (WeakReference<T> itemReference : references) {
			// A cleared reference returns null, so adding null is skipped whenever a collected
			// entry exists.
			if (itemReference.get() == item) {
				return;
			}
		}

		WeakReference<T> reference = new WeakReference<T>(item);
		references.add(reference);
	}

	public void remove(T item) {
		for (int i = 0; i < references.size(); i++) {
			WeakReference<T> itemReference = references.get(i);
			// Only the first identity match is removed.
			if (itemReference.get() == item) {
				references.remove(i);
				break;
			}
		}
	}
}
