/*
 * A final class with no members, so instances hold no state.
 */
package com.pellafen.shared;

public final class EmptyHolder {
}
