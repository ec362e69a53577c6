package com.alvonix.graphics;

import android.graphics.Canvas;
import android.graphics.Path;

import com.domain.Stem;
import com.domain.Voice;
import com.alvonix.Alvonix;

import java.util.Iterator;

/**
* Лига между двумя нотами, отображаемая в виде кривой линии.
*/
public class Tie extends TimeExceeding  {

	public NoteTimeTick parent;
	private boolean upwards;
	private int line;
	private float bowLength;
	private float bowHeight;
	private float xCor;
	private Path path;
	private Note start;
	private Alvonix sw;

	public Tie(Alvonix sw, int line, Note start, Note end, Voice voice) {
		this.sw = sw;
		path = new Path();
		onDataChange(line, start, end, voice);
	}
///строит кривую по двум нотам. Глобальные координаты исходной фигуры - координаты начальной ноты.
	private void onDataChange(int line, Note start, Note end, Voice voice) {
//bowLength - расстояние между соотвествующими нотам по "x" границами. При наличии "ступени" справа или слева
//расстояние увеличено или уменьшено на 2,5. Расстояние между стволами нот и сам уровень кривой связаны простой функцией (высота кривой всегда от 1 до 2,2.).
		xCor = 1.6f;
		this.start = start;
		// This is the gap between the two note groups, trimmed by 1.6 at each end (3.2 in total);
		// xCor holds the left trim.
		bowLength = end.noteGroup.parent.xPos + end.noteGroup.xOffset - start.noteGroup.parent.xPos - start.noteGroup.xOffset  - 3.2f;
		// A displaced start note moves the left end 2.5 to the right when its stem is up and to
		// the left otherwise. xCor and bowLength change in opposite directions, so the right end
		// stays put.
		if (start.displaced) {
			if (start.note.noteGroup.stem == Stem.UP) {
				bowLength -= 2.5f;
				xCor += 2.5f;
			} else {
				bowLength += 2.5f;
				xCor -= 2.5f;
			}
		}
		if (end.displaced) {
			if (end.note.noteGroup.stem == Stem.UP) {
				bowLength += 2.5f;
			} else {
				bowLength -= 2.5f;
			}
		}
		// The height approaches 2.2 and is never below 1. A length of 3 gives 1.2, 13 gives about
		// 2.09, and 1 gives 0.64, which is raised to 1.
		bowHeight = Math.max(1, (float) - Math.pow(0.8, bowLength - 3) + 2.2f);
		if (objectOnLine(start.note.noteGroup.staff.treble, start.line)) {
		} else {
			bowHeight = Math.max(bowHeight, 1.6f);
		}
		parent = start.noteGroup.parent;
		upwards = determineDirection(start.getPitch(), (com.domain.Note) start.data);
		this.line = line;
		index1 = start.noteGroup.parent.index;
		index2 = end.noteGroup.parent.index;
	}

	private boolean objectOnLine(boolean treble, int line) {
		if (treble) {
			return (line % 2 == 0);
		}
		else {
			return (line % 2 == 1);
		}
	}

	/**
	 * Определяет, в какую сторону должна загибаться кривая.
	 * @param pitch высота начальной ноты лиги
	 * @param note данные начальной ноты лиги
	 */
	private boolean determineDirection(int pitch, com.domain.Note note) {
		com.domain.NoteGroup noteGroup = note.noteGroup;
		boolean singleOnStaff = true;
		for (com.domain.NoteGroup ng: parent.data.noteGroups) {
			if (ng != noteGroup && ng.staff.treble == noteGroup.staff.treble) {
				singleOnStaff = false;
				break;
			}
		}
		if (noteGroup.noteOrRests.size() > 1 || !singleOnStaff) {
			if (pitch == parent.noteList.get(0).getPitch()) {
				return true;
			} else  {
				if (pitch == parent.noteList.get(parent.noteList.size() - 1).getPitch()) {
					return false;
				}
			}
			// The early returns above keep i off both ends, so i - 1 and i + 1 are in range; the
			// pitch must occur in noteList.
			int i = 0;
			while (pitch != parent.noteList.get(i).getPitch())
				i++;
			if (parent.noteList.get(i).line - parent.noteList.get(i - 1).line > parent.noteList.get(i + 1).line - parent.noteList.get(i).line) {
				return true;
			}
			return false;
		}
		// A note alone on its staff bows upwards only when its stem is DOWN.
		return noteGroup.stem == Stem.DOWN;
	}

	@Override
	public boolean dump() {
		// Unregisters itself once the whole span lies outside sw.index - minIndex .. sw.index +
		// maxIndex.
		if (index1 - sw.index > sw.maxIndex || index2 - sw.index < - sw.minIndex) {
			sw.timeExceedings.remove(this);
			return true;
		}
		return false;
	}
	@Override
	/**
	 * Вычисляет локальные координаты кривой и отображает её.
	 */
	public void draw(Canvas canvas) {
		x = (parent.xPos + start.noteGroup.xOffset) * sw.hld + sw.width / 2 - sw.imageX;
		int y = line * sw.hld + sw.vRef;
		path.reset();
		// Either way, the two edges are lineWidth apart at the ends and 1.5 lineWidth apart at the
		// middle.
		if (!upwards) {
			path.moveTo(xCor * sw.hld, y + sw.hld * 0.8f - sw.lineWidth);
			path.rQuadTo((bowLength * sw.hld) / 2, bowHeight * sw.hld - sw.lineWidth, bowLength * sw.hld, 0);
			path.rLineTo(0, sw.lineWidth);
			path.rQuadTo(-(bowLength * sw.hld) / 2, bowHeight * sw.hld, - bowLength * sw.hld, 0);
		} else {
			path.moveTo(xCor * sw.hld, y - sw.hld * 0.8f);
			path.rQuadTo((bowLength * sw.hld) / 2, -bowHeight * sw.hld, bowLength * sw.hld, 0);
			path.rLineTo(0, sw.lineWidth);
			path.rQuadTo(-(bowLength * sw.hld) / 2, -bowHeight * sw.hld + sw.lineWidth, - bowLength * sw.hld, 0);
		}
		path.offset(x, 0);
		canvas.drawPath(path, sw.paint);
	}
}
