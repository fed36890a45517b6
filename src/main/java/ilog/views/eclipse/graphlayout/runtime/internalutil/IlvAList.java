/*
 * Keeps string-keyed values in a singly linked list with interned keys, so lookups compare
 * references instead of calling equals. add pushes on the head without checking for an existing
 * key. get, replace and remove therefore act on the most recently added entry with that key.
 */
package ilog.views.eclipse.graphlayout.runtime.internalutil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/*
 * This class implements an a-list, that is a linked list of couples (key,value).
 * The keys are Strings, the values are Objects.
 * 
 */
class IlvAList {
	private static final class IlvAListItem implements Serializable {
		String key;
		Object value;
		IlvAListItem next;

		IlvAListItem(String k, Object v, IlvAListItem n) {
			// Interning here and again in readObject lets find and remove use ==. A null key
			// throws NullPointerException.
			key = k.intern();
			value = v;
			next = n;
		}

		private void readObject( ObjectInputStream s)
			throws IOException, ClassNotFoundException {
			s.defaultReadObject();
			key = key.intern();
		}

		/**
		 * Tests this item against the caller's own instance before interning. Returns null when no
		 * key matches, because the loop ends with item null.
		 */
		final IlvAListItem find(String k) {
			if (key == k)
				return this;
			String kk = k.intern();
			if (key == kk)
				return this;
			IlvAListItem item = next;
			while (item != null) {
				if (item.key == kk) {
					return item;
				}
				item = item.next;
			}
			return item;
		}
	}

	private IlvAListItem head = null;

	public IlvAList() {
	}

	final void add(String key, Object value) {
		head = new IlvAListItem(key, value, head);
	}

	/**
	 * Only updates an existing entry. A missing key adds nothing and returns null.
	 */
	final Object replace(String key, Object value) {
		Object old = null;
		if (head != null) {
			IlvAListItem item = head.find(key);
			if (item != null) {
				old = item.value;
				item.value = value;
			}
		}
		return old;
	}

	/**
	 * Counts from the head, where the newest entry sits, and ignores out-of-range indexes. For a
	 * list a,b,c, index 2 ends with prev=b and item=c, then unlinks c.
	 */
	final void removeAt(int index) {
		if (index < 0 || head == null)
			return;
		if (index == 0)
			head = head.next;
		else {
			IlvAListItem item = head.next;
			IlvAListItem prev = head;
			int i = 1;
			while (i < index) {
				if (item == null)
					return;
				prev = item;
				item = item.next;
				i += 1;
			}
			if (item == null)
				return;
			prev.next = item.next;
		}
	}

	final Object remove(String key) {
		if (head == null)
			return null;
		Object o = null;
		key = key.intern();
		if (head.key == key) {
			o = head.value;
			IlvAListItem tmp = head.next;
			head.next = null;
			head = tmp;
		} else {
			IlvAListItem item = head.next;
			IlvAListItem prev = head;
			while (item != null && item.key != key) {
				prev = item;
				item = item.next;
			}
			if (item != null) {
				o = item.value;
				prev.next = item.next;
				item.next = null;
			}
		}
		return o;
	}

	final Object get(String key) {
		if (head == null)
			return null;
		IlvAListItem item = head.find(key);
		if (item == null)
			return null;
		return item.value;
	}

	final IlvAListItem getHead() {
		return head;
	}
}
