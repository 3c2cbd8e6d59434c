package com.pellafen.shared;

/**
 * Adds no members, so every l3.b_2 method keeps its interface default.
 */
public final class NoOpListener implements l3.b_2 {
}
