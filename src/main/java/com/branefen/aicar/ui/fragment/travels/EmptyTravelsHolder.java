/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.branefen.aicar.ui.fragment.travels;

public class EmptyTravelsHolder {
}
