/*
 * Empty final class with no members or behaviour.
 */
package com.nortario.apps.mm;

public final class NoOp {
}
