/* Stand-in for IBM's branch toolkit (com.ibm.dse.base), which is not available: a named value. */
package com.ibm.dse.base;

public class DataField extends DataElement {
	private Object value;

	public DataField() {
	}

	public DataField(String name, Object value) {
		setName(name);
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
