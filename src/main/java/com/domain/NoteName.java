/*
 * Lists the seven note letters used to spell a note.
 */
package com.domain;

public enum NoteName {
	A,B,C,D,E,F,G;
}
