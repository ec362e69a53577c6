package com.domain;

/**
 * Stem direction stored on each NoteGroup.
 */
public enum Stem {
	UP, DOWN;
}
