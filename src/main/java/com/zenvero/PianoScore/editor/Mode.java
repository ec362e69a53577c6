/*
 * Selects which fragment the editor activity shows.
 */
package com.zenvero.PianoScore.editor;

public enum Mode {
    OVERVIEW, PIANOROLL
}
