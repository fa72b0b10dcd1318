/*
 * Lists three resource kinds: drawables, plain colors and color state lists.
 */
package com.elrezo.util;

public enum ResourceType {
	DRAWABLE, COLOR, COLOR_STATE_LIST;
}
