/* Stand-in for IBM's branch toolkit (com.ibm.dse.base), which is not available: a formatted numeric value. */
package com.ibm.dse.base;

public class NumericStringFormat {
}
