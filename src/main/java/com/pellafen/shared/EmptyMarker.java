/*
 * An interface with no methods; BillingAction mode 0 casts its context to this type.
 */
package com.pellafen.shared;

public interface EmptyMarker {
}
