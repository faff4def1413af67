/*
 * Stand-in for IBM's branch toolkit (com.ibm.dse.base), which is not available: a named element of a
 * context or collection. The externalizers make the element that an indexed collection's tag names.
 */
package com.ibm.dse.base;

public abstract class DataElement {
	private String name;

	public static class Externalizer {
		public DataElement convertTagToObject(String tag) {
			KeyedCollection kc = new KeyedCollection();
			kc.setName(tag);
			return kc;
		}
	}

	private static final Externalizer EXTERNALIZER = new Externalizer();

	public static Externalizer getExternalizer() {
		return EXTERNALIZER;
	}

	public static Externalizer getTxDataExternalizer() {
		return EXTERNALIZER;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return this;
	}
}
