/*
 * Places and draws a tuplet number over a run of note groups, optionally inside a broken bracket.
 * The constructor works out everything once: the tick range, the side from the stems, the
 * horizontal span xDiff, whether brackets show, and the sloped end heights y1 and y2 in units of
 * sw.hld. draw maps these to screen pixels through the shared Alvonix scale, scroll and reference
 * line, switching the shared paint while it draws. dump drops the mark from sw.timeExceedings once
 * its tick range leaves the window around sw.index.
 */
package com.alvonix.graphics;

import android.graphics.Canvas;

import com.domain.Stem;
import com.alvonix.Alvonix;

import java.util.ArrayList;

public class Tuplet extends TimeExceeding {
	
	public NoteTimeTick parent;
	/**
	 * Number of groups in the run, shown as the tuplet number.
	 */
	private byte tupletNumber;
	private boolean upwards = true;
	private byte y1;
	private byte y2;
	private boolean dispLines;
	private int xDiff;
	private Alvonix sw;
	public byte id;
	
	/**
	 * Инициализация локальных координат
	 * @param beamList группы нот, составляющие нолю
	 * @param id идентификатор, по которому выбирается цвет голоса
	 */
	public Tuplet (Alvonix sw, ArrayList<NoteGroup> beamList, byte id) {
		this.sw = sw;
		onDataChange(beamList, id);
	}
	private void onDataChange(ArrayList<NoteGroup> beamList, byte id) {
		parent = beamList.get(0).parent;
		this.id = id;
		tupletNumber = (byte)beamList.size();
		index1 = beamList.get(0).parent.index;
		index2 = beamList.get(beamList.size() - 1).parent.index;
		
		// Takes the side from the first group whose shortestType is nonzero; if no group has one,
		// upwards stays true.
		byte i = 0;
		boolean dirIsSet = false;
		while (i < beamList.size()) {
			if (!dirIsSet) {
				if (beamList.get(i).shortestType != 0) {
					upwards = (beamList.get(i).data.stem == Stem.UP);
					dirIsSet = true;
				}
			}
			i++;
		}
		xDiff = getBeamListX(beamList, beamList.size() - 1) - getBeamListX(beamList, 0);
		
		// Bracket lines appear when any group has a shortestType of 2 or less.
		for (i = 0; i < beamList.size(); i++) {
			if (beamList.get(i).shortestType <= 2) {
				dispLines = true;
				break;
			}
		}
		byte k;
		
// [k = от -2 до 2] - наклон линии к горизонту. Определяется наклоном стержней, за полуединицу принимается шаг ноты, при этом исходному наклону стержней соответствует значение k = 0, одной ноте выше - к = 1 и так далее. определяем k по максимальному наклону, а дальше проверяем, чтобы все ноты не заходили на ноль

		if (upwards) {
			y1 = (byte)beamList.get(0).yTop;
			y2 = (byte)beamList.get(beamList.size() - 1).yTop;
		}
		else {
			y1 = (byte)beamList.get(0).yBottom;
			y2 = (byte)beamList.get(beamList.size() - 1).yBottom;
		}
		// The slope k is the difference of the end heights, clamped to ±2; for example, y1 5 and
		// y2 8 give -3, which is clamped to -2.
		k = (byte)(y1 - y2);
		if (k > 2) k = 2;
		if (k < -2) k = -2;//ограничение k максимумом |2|

		if (upwards) {
			// A middle group reaching above the higher end flattens the slope to k = 0, so the
			// bracket clears it.
			if (k > 0) {
				for (i = 1; i < beamList.size() - 1; i++) {
					if (beamList.get(i).yTop - y2 < 0)
						k = 0;
					//ограничение по среднему
				}
			}
			if (k < 0) {
				for (i = 1; i < beamList.size() - 1; i++) {
					if (beamList.get(i).yTop - y1 < 0)
						k = 0;
					//ограничение по среднему
				}
			}

			// This is the slope per layout unit times 1000; k 2 over xDiff 40 gives -50, so 20
			// units along, the line sits 1 higher than y1.
			int declivity = (int)(1000 * (float)(- k) / xDiff);
			for (i = 1; i < beamList.size(); i++) {
				// Any group poking above the line raises y1 by the overshoot; later groups are
				// tested against the raised y1.
				int newY1 = (int)(beamList.get(i).yTop - (y1 + declivity / 1000f * (getBeamListX(beamList, i) - getBeamListX(beamList, 0))));
				if (newY1 <= 0)
					y1 += newY1;
			}

			y2 = (byte) (y1 - k);
		} else { //штили вниз
			// This mirrors the upward case using yBottom: a middle group at or below the lower end
			// forces k = 0.
			if (k > 0) {
				for (i = 1; i < beamList.size() - 1; i++) {
					if (beamList.get(i).yBottom - y1 >= 0)
						k = 0;
					//ограничение по среднему
				}
			}
			if (k < 0) {
				for (i = 1; i < beamList.size() - 1; i++) {
					if (beamList.get(i).yBottom - y2 >= 0)
						k = 0;
					//ограничение по средней
				}
			}
			int declivity = (int)(1000 * (float)(- k) / xDiff);
			for (i = 1; i < beamList.size(); i++) {
				int newY1 = (int)(beamList.get(i).yBottom - (y1 + declivity / 1000f * (getBeamListX(beamList, i) - getBeamListX(beamList, 0))));
				if (newY1 >= 0)
					y1 += newY1;
			}
			y2 = (byte)(y1 - k);
		}
		// Moves both ends clear of the notes; the byte compound assignment truncates, so a y1 of 4
		// becomes 1 upward (1.5) and 6 downward (6.8).
		if (upwards) {
			y1 -= 2.5;
			y2 -= 2.5;
		}
		else {
			y1 += 2.8;
			y2 += 2.8;
		}
	}

	/**
	 * Draws the bracket from nld before x1 to nld after x2, leaving a gap of 4 hld in the middle
	 * for the number. It adds round dots at the ends and hooks one hld long, pointing down when
	 * upwards and up otherwise.
	 */
	private void drawLines(Canvas canvas, float x1, float x2, int y1, int y2, boolean upwards) {
		float xName;
		float xStr;
		if (upwards) {
			xName = x1 - sw.nld;
			xStr = x2 + sw.nld;
			int yStr = y1;
			float middle = (xStr - xName) / 2 + xName;
			float k1 = (float) (y2 - y1) / (xStr - xName);
			canvas.drawLine(xName, yStr, middle - sw.hld*2, yStr + k1 * (middle - sw.hld*2 - xName), sw.paint);
			canvas.drawCircle(xName, yStr, sw.lineWidth / 2.0f, sw.paint);
			canvas.drawLine(middle + sw.hld*2, yStr + k1 * (middle + sw.hld*2 - xName), xStr, y2, sw.paint);
			canvas.drawCircle(xStr, y2, sw.lineWidth / 2.0f, sw.paint);
			canvas.drawLine(xName, yStr, xName, yStr + sw.hld, sw.paint);
			canvas.drawLine(xStr, y2, xStr, y2 + sw.hld, sw.paint);
		} else {
			xName = x1 - sw.nld;
			xStr = x2 + sw.nld;
			int yStr = y1;
			float middle = (xStr - xName) / 2 + xName;
			float k1 = (float) (y2 - y1) / (xStr - xName);
			canvas.drawLine(xName, yStr, middle - sw.hld*2, yStr + k1 * (middle - sw.hld*2 - xName), sw.paint);
			canvas.drawCircle(xName, yStr, sw.lineWidth / 2.0f, sw.paint);
			canvas.drawLine(middle + sw.hld*2, yStr + k1 * (middle + sw.hld*2 - xName), xStr, y2, sw.paint);
			canvas.drawCircle(xStr, y2, sw.lineWidth / 2.0f, sw.paint);
			canvas.drawLine(xName, yStr, xName, y1 - sw.hld, sw.paint);
			canvas.drawLine(xStr, y2, xStr, y2 - sw.hld, sw.paint);
		}
		canvas.drawText(String.valueOf(tupletNumber), xName + ((xStr - xName) / 2) - (int)(sw.paint.measureText(String.valueOf(tupletNumber)) / 2), (y1 + y2) / 2.0f +  sw.hld, sw.paint);
	}

	private int getBeamListX(ArrayList<NoteGroup> beamList, int i) {
		return beamList.get(i).parent.xPos + beamList.get(i).xOffset;
	}


	@Override
	public boolean dump() {
		// For example, with sw.index 100, maxIndex 50 and index1 160, the lead is 60 > 50, so the
		// mark is removed.
		if (index1 - sw.index > sw.maxIndex || index2 - sw.index < - sw.minIndex) {
			sw.timeExceedings.remove(this);
			return true;
		}
		return false;
	}
	@Override
	public void draw(Canvas canvas) {
		// Screen x is the layout x scaled by hld, centred on half the view width and shifted by
		// the scroll imageX.
		x = (parent.xPos * sw.hld + sw.width / 2 - sw.imageX);
		sw.paint.setStrokeWidth(sw.lineWidth);
		sw.paint.setTextSize((float)(sw.hld * 2.5));

		if (sw.markedVoices[id % 4]) {
			sw.paint.setColorFilter(sw.filters[id % 4]);
		}
		if (dispLines) {
			drawLines(canvas, x, x + xDiff * sw.hld, y1 * sw.hld + sw.vRef, y2 * sw.hld + sw.vRef, upwards);
		} else {
			if (upwards) {
				canvas.drawText(String.valueOf(tupletNumber), x + xDiff * sw.hld / 2.0f + (int)(sw.paint.measureText(String.valueOf(tupletNumber)) / 2), (y1 + y2 + 3) * sw.hld / 2.0f + sw.vRef, sw.paint);
			}
			else
				canvas.drawText(String.valueOf(tupletNumber), x + xDiff * sw.hld / 2.0f - (int)(sw.paint.measureText(String.valueOf(tupletNumber)) / 2) - sw.nld, (y1 + y2 + 1) * sw.hld / 2.0f + sw.vRef, sw.paint);
		}
		// If the voice was marked, the filter becomes objectFilter; the stroke and text size are
		// then set to lineWidth + 1 and hld * 2.1.
		if (sw.markedVoices[id % 4]) {
			sw.paint.setColorFilter(sw.objectFilter);
		}
		sw.paint.setStrokeWidth(sw.lineWidth + 1);
		sw.paint.setTextSize((float) (sw.hld * 2.1));
	}
	
}
