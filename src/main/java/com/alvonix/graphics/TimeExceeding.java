/*
 * Base for drawn marks spanning tick indices index1 through index2.
 */
package com.alvonix.graphics;

import android.graphics.Canvas;

public abstract class TimeExceeding {
	public abstract void draw(Canvas canvas);
	public abstract boolean dump();
	public int index1;
	public int index2;
	protected int x;
}
