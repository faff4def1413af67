/* Stand-in for the bank's presentation architecture (com.meltenix.ii.sf), which is not available: where an error page's extra data would go. */
package com.meltenix.ii.sf.operacion;

public class BufferError {
}
