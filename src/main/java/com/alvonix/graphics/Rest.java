/*
 * Draws a rest at the line NoteTimeTick assigned: a ledger line for whole and half rests outside
 * the staff, a block or bitmap chosen by the value denominator, then the dots shifted by
 * dotDisplace.
 */
package com.alvonix.graphics;

import android.graphics.Canvas;

import com.domain.NoteType;
import com.alvonix.Alvonix;

public class Rest extends NoteOrRest{

	Rest(com.domain.Rest rest, NoteGroup noteGroup){
		
		super(noteGroup, rest);
		onDataChange(rest);
	}
	
	public com.domain.Rest rest;
	
	private boolean dotOnLine;
	
	private boolean marked;
	
	private void onDataChange(com.domain.Rest rest){
		this.rest=rest;
		
		//Determine whether the dots have to be moved off a staff line
		dotOnLine = objectOnLine(rest.noteGroup.staff.treble, line);
	}

	@Override
	public void draw(Canvas canvas, Alvonix sw, com.domain.NoteGroup noteGroup, int x){
		int y = line * sw.hld+sw.vRef;
		
		//Whole
		if(noteGroup.valueDenominator==NoteType.WHOLE){
			//Ledger lines if necessary
			if(noteGroup.staff.treble){
				// A whole rest hangs from the line above y, so its ledger line is drawn at
				// y-2*sw.hld; a half rest sits on y and gets its ledger line there.
				if(line<=0||line>=12){
					canvas.drawLine(x-2*sw.hld, y-2*sw.hld, x+2*sw.hld, y-2*sw.hld, sw.paint);
				}
			}else{
				if(line<=23||line>=35){
					canvas.drawLine(x-2*sw.hld, y-2*sw.hld, x+2*sw.hld, y-2*sw.hld, sw.paint);
				}
			}
		}

		//Half
		if(noteGroup.valueDenominator==NoteType.HALF){
			//Ledger lines if necessary
			if(noteGroup.staff.treble){	
				if(line<=-2||line>=10){
					canvas.drawLine(x-2*sw.hld, y, x+2*sw.hld, y, sw.paint);
				}		
			}else{
				if(line<=21||line>=33){
					canvas.drawLine(x-2*sw.hld, y, x+2*sw.hld, y, sw.paint);
				}
			}
		}

		//Whole
		if(noteGroup.valueDenominator==NoteType.WHOLE){
			canvas.drawRect(x-sw.nld, y-2*sw.hld, x+sw.nld, y-(int)(0.82*sw.hld), sw.paint);
		}

		//Half
		if(noteGroup.valueDenominator==NoteType.HALF){
			canvas.drawRect(x-sw.nld, y-(int)(1.18*sw.hld), x+sw.nld, y, sw.paint);
		}

		//Quarter and other figures
		if(noteGroup.valueDenominator==NoteType.QUARTER){
			canvas.drawBitmap(sw.p_quarter, x - sw.hld, y-3*sw.hld, sw.paint);
		}else{
			// Flag bitmaps stack with the value: one for 8, two for 16, three for 32, four for 64
			// and five for 128.
			if(noteGroup.valueDenominator.value()>=8){

				if(noteGroup.valueDenominator.value()==8){
					canvas.drawBitmap(sw.p_eighth2, x - sw.hld, y-2*sw.hld, sw.paint);
				}else{
					canvas.drawBitmap(sw.p_eighth, x - sw.hld, y-2*sw.hld, sw.paint);
				}
			}
			if(noteGroup.valueDenominator.value()>=16){

				if(noteGroup.valueDenominator.value()<64){
					canvas.drawBitmap(sw.p_eighth2, x - 1.38f*sw.hld, y, sw.paint);
				}else{
					canvas.drawBitmap(sw.p_eighth, x - 1.38f*sw.hld, y, sw.paint);
				}
			}

			if(noteGroup.valueDenominator.value()>=32){
				canvas.drawBitmap(sw.p_eighth, x - 0.62f*sw.hld, y-4*sw.hld, sw.paint);
			}
			if(noteGroup.valueDenominator.value()>=64){
				canvas.drawBitmap(sw.p_eighth2, x -1.76f*sw.hld, y+2*sw.hld, sw.paint);
			}
			if(noteGroup.valueDenominator.value()>=128){
				canvas.drawBitmap(sw.p_eighth, x - 0.24f*sw.hld, y-6*sw.hld, sw.paint);
			}
		}

		//Dots
		if(noteGroup.dots!=0){

			//Dot position
			if(dotOnLine) y-=sw.hld;
			
			// Dot i is drawn at xref plus i*sw.hld, so the first dot sits one step past
			// dotDisplace.
			int xref = x+dotDisplace*sw.hld;

			//Dots circles
			for(byte i=1; i<= noteGroup.dots; i++){
				canvas.drawCircle(xref+i*sw.hld, y, (int)(0.47*sw.hld), sw.paint);
			}
		}
	}
}
