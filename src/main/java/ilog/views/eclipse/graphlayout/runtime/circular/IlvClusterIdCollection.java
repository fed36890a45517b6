/*
 * Holds the cluster ids a node belongs to, optionally with the node's index in each cluster, in a
 * Hashtable created on first use. An id stored without an index maps to itself, so getIndex
 * returns -1 for it, just as for an unknown id. add keeps an entry that already exists, and set
 * replaces all entries with one.
 */
package ilog.views.eclipse.graphlayout.runtime.circular;

import ilog.views.eclipse.graphlayout.runtime.internalutil.LayoutUtil;

import java.util.Enumeration;
import java.util.Hashtable;

final class IlvClusterIdCollection {



	private Hashtable idIndexMap;
	private int initialCapacity = 5;


	public IlvClusterIdCollection(final IlvClusterId id) {
		set(id);
	}

	public IlvClusterIdCollection(final IlvClusterId id, final int index) {
		set(id, index);
	}

	public final void add(final IlvClusterId id) {
		if(idIndexMap == null) {
			idIndexMap = new Hashtable(initialCapacity);
			idIndexMap.put(id, id);
		} else {
			if(!idIndexMap.containsKey(id)) {
				idIndexMap.put(id, id);
			}
		}
	}

	/**
	 * If the id is already present, its old value is kept and the new index is ignored.
	 */
	public final void add(final IlvClusterId id, final int index) {
		if(idIndexMap == null) {
			idIndexMap = new Hashtable(initialCapacity);
			idIndexMap.put(id, index);
		} else {
			if(!idIndexMap.containsKey(id)) {
				idIndexMap.put(id, index);
			}
		}
	}

	public final void set(final IlvClusterId id) {
		if(idIndexMap == null) {
			idIndexMap = new Hashtable(initialCapacity);
		} else {
			idIndexMap.clear();
		}
		idIndexMap.put(id, id);
	}

	public final void set(final IlvClusterId id, final int index) {
		if(idIndexMap == null) {
			idIndexMap = new Hashtable(initialCapacity);
		} else {
			idIndexMap.clear();
		}
		idIndexMap.put(id, index);
	}

	public final boolean remove(final IlvClusterId id) {
		if(idIndexMap == null) {
			return false;
		}
		return (idIndexMap.remove(id) != null);
	}

	/**
	 * If the map was never created, this returns an empty enumeration instead of null.
	 */
	public final Enumeration getClusterIds() {
		return (idIndexMap == null) ? LayoutUtil.GetVoidEnumeration() :
			idIndexMap.keys();
	}

	public final int getIndex(final IlvClusterId id) {
		if(idIndexMap == null) {
			return -1;
		}
		final Object o = idIndexMap.get(id);
		return (o instanceof Integer) ? ((Integer)o).intValue() : -1;
	}

	public final int size() {
		return (idIndexMap == null) ? 0 : idIndexMap.size();
	}

	public final boolean contains(final IlvClusterId id) {
		return (idIndexMap == null) ? false : idIndexMap.containsKey(id);
	}
}
