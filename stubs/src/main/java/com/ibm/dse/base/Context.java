/*
 * Stand-in for IBM's branch toolkit (com.ibm.dse.base), which is not available: a keyed collection with a
 * parent chain. A field is read from the first context of the chain that holds it; it is written where the
 * chain already holds it, else in this context.
 */
package com.ibm.dse.base;

public class Context extends KeyedCollection {
	private Context parent;

	public Context(String name, Context parent) {
		super(name);
		this.parent = parent;
	}

	public Context getParent() {
		return parent;
	}

	private Context holder(String path) {
		String first = path.split("\\.")[0];
		for (Context c = this; c != null; c = c.parent) {
			if (c.holds(first)) {
				return c;
			}
		}
		return null;
	}

	public DataElement getElementAt(String path) throws DSEObjectNotFoundException {
		Context holder = holder(path);
		return holder == null ? null : holder.getLocalElementAt(path);
	}

	private DataElement getLocalElementAt(String path) throws DSEObjectNotFoundException {
		return super.getElementAt(path);
	}

	public void setValueAt(String path, Object value) throws DSEObjectNotFoundException {
		Context holder = holder(path);
		if (holder == null || holder == this) {
			super.setValueAt(path, value);
		} else {
			holder.setValueAt(path, value);
		}
	}
}
