/*
 * Draws an octave-shift bracket as a TimeExceeding spanning two ticks: a horizontal line from the
 * first tick's x to the second's, a hook at its end and the octavation text. id picks the treble
 * form, whose hook points down with text above, or the other form, with the hook up and text
 * below.
 */
package com.alvonix.graphics;

import android.graphics.Canvas;

import com.domain.Octavation;
import com.domain.OctaveShift;
import com.alvonix.Alvonix;

public class Shift extends TimeExceeding
{
	private Alvonix sw;
	public boolean id;
	private int line;
	private boolean treble;
	private int xDiff;
	private String text;
	public NoteTimeTick parent;
	
	public Shift(Alvonix sw, OctaveShift octaveShift, NoteTimeTick noteTimeTick1, NoteTimeTick noteTimeTick2, boolean id, int line)
	{
		this.sw = sw;
		onDataChange(octaveShift, noteTimeTick1, noteTimeTick2, id, line);
	}
	
	private void onDataChange(OctaveShift octaveShift, NoteTimeTick noteTimeTick1, NoteTimeTick noteTimeTick2, boolean id, int line)
	{
		parent = noteTimeTick1; 
		this.id = id;
		treble = id;
		this.line = line;
		
		index1 = noteTimeTick1.index;
		index2 = noteTimeTick2.index;
		// xDiff is fixed here from both ticks' xPos, so it reflects their positions at
		// construction.
		xDiff = sw.song.get(index2).xPos-sw.song.get(index1).xPos;
		
		text = Octavation.getString(octaveShift.octavation);
	}
	
	@Override
	public boolean dump()
	{
		// Drops itself from sw.timeExceedings once its start lies more than sw.maxIndex ahead of
		// sw.index or its end more than sw.minIndex behind.
		if ((index1-sw.index) > sw.maxIndex || (index2-sw.index) < -sw.minIndex)
		{
			sw.timeExceedings.remove(this);
			return true;
		}
		return false;
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		x=parent.xPos * sw.hld + sw.width/2 - sw.imageX;
		sw.paint.setStrokeWidth(sw.lineWidth);
		canvas.drawLine(x-2*sw.hld, line*sw.hld + sw.vRef, x+(xDiff+2)*sw.hld, line*sw.hld + sw.vRef, sw.paint);
		canvas.drawCircle(x+(xDiff+2)*sw.hld, line*sw.hld + sw.vRef, sw.lineWidth/2.0f, sw.paint);
		if (treble)
		{
			canvas.drawLine(x+(xDiff+2)*sw.hld, line*sw.hld + sw.vRef, x+(xDiff+2)*sw.hld, line*sw.hld + sw.vRef + sw.hld, sw.paint);
			// The text starts at x-2*sw.hld but no further left than 13*sw.hld plus 2*sw.hld per
			// unit of the absolute sw.accIndex, and never past one sw.hld before the bracket's
			// end.
			canvas.drawText(text, Math.min(Math.max(x-2*sw.hld, 13*sw.hld+Math.abs(sw.accIndex)*2*sw.hld), x+xDiff*sw.hld-sw.hld), line*sw.hld + sw.vRef - sw.hld, sw.paint);			
		}
		else
		{
			canvas.drawLine(x+(xDiff+2)*sw.hld, line*sw.hld + sw.vRef, x+(xDiff+2)*sw.hld, line*sw.hld + sw.vRef - sw.hld, sw.paint);
			canvas.drawText(text, Math.min(Math.max(x-2*sw.hld, 13*sw.hld+Math.abs(sw.accIndex)*2*sw.hld), x+xDiff*sw.hld-sw.hld), line*sw.hld + sw.vRef + 2.5f*sw.hld, sw.paint);
		}
		// Leaves the paint at lineWidth+1 for later drawing.
		sw.paint.setStrokeWidth(sw.lineWidth+1);
	}
}
