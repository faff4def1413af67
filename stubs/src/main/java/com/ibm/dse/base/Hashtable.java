/* Stand-in for IBM's branch toolkit (com.ibm.dse.base), which is not available: the toolkit's own Hashtable. */
package com.ibm.dse.base;

public class Hashtable extends java.util.Hashtable {
}
