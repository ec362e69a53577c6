/*
 * The three modes a score session runs in; ScoreData starts in PRACTISE.
 */
package com.zenvero.PianoScore;

public enum PractiseMode { PRACTISE, LISTEN, PERFORMANCE  }
