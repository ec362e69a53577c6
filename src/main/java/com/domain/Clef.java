/*
 * Lists the clef kinds that a clef range can assign to a staff.
 */
package com.domain;

public enum Clef {
	G,F,C;
}
