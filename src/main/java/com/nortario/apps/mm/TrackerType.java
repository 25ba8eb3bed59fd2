/*
 * Enumeration of three tracker kinds: app, global and ecommerce.
 */
package com.nortario.apps.mm;

public enum TrackerType {

	APP_TRACKER,
	GLOBAL_TRACKER,
	ECOMMERCE_TRACKER,

}
