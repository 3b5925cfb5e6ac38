/*
 * A set that holds elements in a growing array and tests membership by reference (==), not
 * equals(). Each add runs a linear contains scan and appends only if the element is new, so
 * getElement walks the elements in insertion order. Removal, iteration and typed toArray throw
 * UnsupportedOperationException, so clear is the only way to drop entries.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class ArrayIdentitySet<T> implements Set<T> {
	private Object[] elements = new Object[16];
	private int count = 0;

	/**
	 * Only enlarges: a size not above the current capacity is ignored, and all old slots are
	 * copied to the front of the new array.
	 */
	private void grow(int size) {
		if (elements.length < size) {
			Object[] old = elements;
			elements = new Object[size];
			System.arraycopy(old, 0, elements, 0, old.length);
		}
	}

	@Override
	public boolean add(T object) {
		boolean ret = false;
		if (!contains(object)) {
			if (count >= elements.length) {
				// Doubles capacity only when every slot is used, e.g. the 17th distinct add moves
				// from 16 to 32 slots.
				grow(elements.length * 2);
			}
			elements[count] = object;
			count++;
			ret = true;
		}
		return ret;
	}

	public T getElement(int index) {
		// Checks against the array length, not count, so an index between count and capacity
		// returns null instead of throwing; the cast to T is unchecked.
		return (T) elements[index];
	}

	@Override
	public boolean addAll(Collection<? extends T> collection) {
		int old = count;
		for (T t : collection) {
			add(t);
		}
		// True when at least one element was new; duplicates leave count unchanged.
		return old != count;
	}

	@Override
	public void clear() {
		for (int i = 0; i < count; i++) {
			// Nulling the used slots drops references the array would otherwise keep alive.
			elements[i] = null;
		}
		count = 0;
	}

	@Override
	public boolean contains(Object object) {
		boolean ret = false;
		for (int i = 0; i < count; i++) {
			// Identity match: two distinct but equal strings are both kept by add.
			if (elements[i] == object) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		for (Object o : collection) {
			if (!contains(o)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isEmpty() {
		return count == 0;
	}

	@Override
	public Iterator<T> iterator() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean remove(Object object) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int size() {
		return count;
	}

	@Override
	public Object[] toArray() {
		// Copy trimmed to count, so unused capacity slots are not returned.
		return java.util.Arrays.copyOf(elements, count);
	}

	@Override
	public <TT> TT[] toArray(TT[] array) {
		throw new UnsupportedOperationException();
	}
}
