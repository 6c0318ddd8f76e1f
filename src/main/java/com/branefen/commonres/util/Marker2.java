/*
 * Declares an empty marker interface with no methods or constants.
 */
package com.branefen.commonres.util;

public interface Marker2 {
}
