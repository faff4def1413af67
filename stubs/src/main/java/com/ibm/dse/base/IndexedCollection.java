/* Stand-in for IBM's branch toolkit (com.ibm.dse.base), which is not available: an ordered list of elements. */
package com.ibm.dse.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class IndexedCollection extends DataElement {
	private final List<DataElement> elements = new ArrayList<DataElement>();

	public IndexedCollection() {
	}

	public IndexedCollection(String name) {
		setName(name);
	}

	public void removeAll() {
		elements.clear();
	}

	public void addElement(DataElement element) {
		elements.add(element);
	}

	public String getElementSubTag() {
		return getName() + "Elemento";
	}

	public Enumeration getEnumeration() {
		return Collections.enumeration(new ArrayList<DataElement>(elements));
	}

	public int size() {
		return elements.size();
	}

	public DataElement getElementAt(int index) {
		return elements.get(index);
	}
}
