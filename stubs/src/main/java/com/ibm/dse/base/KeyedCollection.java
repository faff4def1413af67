/*
 * Stand-in for IBM's branch toolkit (com.ibm.dse.base), which is not available: named elements reached by
 * dotted paths (a.b.c, a number selects an element of an indexed collection). A missing element reads as
 * null; writing a missing one creates it, with the collections on its path.
 */
package com.ibm.dse.base;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public class KeyedCollection extends DataElement {
	private final Map<String, DataElement> elements = new LinkedHashMap<String, DataElement>();

	public KeyedCollection() {
	}

	public KeyedCollection(String name) {
		setName(name);
	}

	public static KeyedCollection readObject(String name) {
		return new KeyedCollection(name);
	}

	public void addElement(DataElement element) {
		elements.put(element.getName(), element);
	}

	public boolean holds(String name) {
		return elements.containsKey(name);
	}

	public Enumeration getEnumeration() {
		return java.util.Collections.enumeration(elements.values());
	}

	public DataElement getElementAt(String path) throws DSEObjectNotFoundException {
		DataElement current = this;
		for (String part : path.split("\\.")) {
			if (current instanceof KeyedCollection) {
				current = ((KeyedCollection) current).elements.get(part);
			} else if (current instanceof IndexedCollection && part.matches("\\d+")
					&& Integer.parseInt(part) < ((IndexedCollection) current).size()) {
				current = ((IndexedCollection) current).getElementAt(Integer.parseInt(part));
			} else {
				return null;
			}
		}
		return current;
	}

	public Object getValueAt(String path) throws DSEObjectNotFoundException {
		DataElement element = getElementAt(path);
		return element == null ? null : element.getValue();
	}

	public void setValueAt(String path, Object value) throws DSEObjectNotFoundException {
		String[] parts = path.split("\\.");
		DataElement current = this;
		for (int i = 0; i < parts.length - 1; i++) {
			current = child(current, parts[i], parts[i + 1].matches("\\d+"));
		}
		String last = parts[parts.length - 1];
		DataElement element = current instanceof KeyedCollection ? ((KeyedCollection) current).elements.get(last) : null;
		if (value instanceof DataElement) {
			((DataElement) value).setName(last);
			((KeyedCollection) current).addElement((DataElement) value);
		} else if (element instanceof DataField) {
			((DataField) element).setValue(value);
		} else {
			((KeyedCollection) current).addElement(new DataField(last, value));
		}
	}

	private static DataElement child(DataElement current, String part, boolean indexed) {
		if (current instanceof IndexedCollection) {
			IndexedCollection ic = (IndexedCollection) current;
			int index = Integer.parseInt(part);
			while (ic.size() <= index) {
				ic.addElement(getExternalizer().convertTagToObject(ic.getElementSubTag()));
			}
			return ic.getElementAt(index);
		}
		KeyedCollection kc = (KeyedCollection) current;
		DataElement next = kc.elements.get(part);
		if (next == null) {
			next = indexed ? new IndexedCollection(part) : new KeyedCollection(part);
			kc.addElement(next);
		}
		return next;
	}
}
