/*
 * Builds and draws the beam joining a run of NoteGroups, with the stem direction taken from the
 * first group. Construction picks a gentle slope from the two end tips, shifts the beam so every
 * stem reaches it, overwrites each group's yTop or yBottom with its tip on the beam, and keeps the
 * old values in oldY. Beams for shorter notes are precomputed as SubBeams, and every beam is drawn
 * as a parallelogram. When dump drops the beam from the visible window, restoreY puts the saved
 * tips back.
 */
package com.alvonix.graphics;

import android.graphics.Canvas;
import android.graphics.Path;

import com.domain.Stem;
import com.alvonix.Alvonix;

import java.util.ArrayList;

public class Beam extends TimeExceeding {
    private Alvonix sw;
    private int xDiff;
    private byte y1;
    private byte y2;
    private boolean upwards;
    private Path path;

    private ArrayList<SubBeam> subBeams = new ArrayList<>();

    public byte id;                     //voice id, used modulo 4 to mark voices 0,1,2,3

    public ArrayList<NoteGroup> beamList;
    private byte[] oldY;
    public Beam(Alvonix alvonix, ArrayList<NoteGroup> nGs){
        sw = alvonix;
        path = new Path();
        // Every beam starts with voice id 7, which id%4 maps to slot 3 until id is reassigned.
        onDataChange(nGs, (byte) 7);
    }
    private void onDataChange(ArrayList<NoteGroup> nGs, byte voiceId){
        id = voiceId;
        oldY = new byte[nGs.size()];
        beamList = nGs;
        index1 = nGs.get(0).parent.index;
        index2 = nGs.get(nGs.size()-1).parent.index;
        upwards = nGs.get(0).data.stem == Stem.UP;
        if (upwards){
            y1 = (byte) nGs.get(0).yTop;
            y2 = (byte) nGs.get(nGs.size()-1).yTop;
        }else {
            y1 = (byte) nGs.get(0).yBottom;
            y2 = (byte) nGs.get(nGs.size()-1).yBottom;
        }
        xDiff = getBeamListX(nGs.size()-1)-getBeamListX(0);
        // diff is positive when the first tip lies lower on the page than the last, since y grows
        // downwards.
        byte diff = (byte) (y1-y2);
        if (diff>2)diff=2;
        if (diff<-2)diff=-2; //limit at -2 or 2 to keep not too "steep"

        int n; // slope of the beam, scaled by 1000
        if (upwards){
            // For a beam rising to the right, an inner tip above the higher end would cross it, so
            // the beam is made flat instead.
            if (diff>0){
                for (byte i = 1; i<nGs.size()-1; i++){
                    if (nGs.get(i).yTop< y2)
                    {diff=0; break;} //in this situation, set one end to another end, horizontally
                }
            }
            if (diff<0){
                for (byte i = 1; i<nGs.size()-1; i++){
                    if (nGs.get(i).yTop< y1){diff=0; break;}
                }
            }
            // n is the slope per staff unit times 1000; e.g. diff -2 over xDiff 20 gives 100, so
            // the beam falls 0.1 unit per unit of x.
            n = (int)((float)(-diff*1000)/xDiff);
            for (byte i = 1; i<nGs.size(); i++){
                int yD = (int)(nGs.get(i).yTop - (n/1000f*(getBeamListX(i)-getBeamListX(0))+y1));
                // A tip above the line (negative yD) lifts the whole beam by yD so that stem still
                // reaches it; later groups are checked against the moved line.
                if (yD<=0){
                    y1 += yD;
                }
            }
            y2 = (byte) (y1-diff); //keep the slope after y1 has moved

            for (byte i = 0; i<nGs.size(); i++){
                oldY[i] = (byte) nGs.get(i).yTop;
                // Each tip is placed on the beam line plus half a unit; oldY keeps the previous
                // value for restoreY.
                nGs.get(i).yTop = n/1000f*(getBeamListX(i)-getBeamListX(0))+y1+0.5f;
            }
        }else { //down
            if (diff>0){
                for (byte i = 1; i<nGs.size()-1; i++){
                    if (nGs.get(i).yBottom>= y1){diff=0; break;} //in this situation, set one end to another end, horizontally
                }
            }
            if (diff<0){
                for (byte i = 1; i<nGs.size()-1; i++){
                    if (nGs.get(i).yBottom>= y2){diff=0; break;}
                }
            }
            n = (int)((float)(-diff*1000)/xDiff);
            for (byte i = 1; i<nGs.size(); i++){
                int yD = (int)(nGs.get(i).yBottom - (n/1000f*(getBeamListX(i)-getBeamListX(0))+y1));
                // Mirror of the upward case: a tip below the line pushes the beam down by yD.
                if (yD>=0){
                    y1 += yD;
                }
            }
            y2 = (byte) (y1-diff); //keep the slope after y1 has moved

            //设置好每个 ng 的 Tip
            for (byte i = 0; i<nGs.size(); i++){
                oldY[i] = (byte) nGs.get(i).yBottom;
                nGs.get(i).yBottom = n/1000f*(getBeamListX(i)-getBeamListX(0))+y1 -0.5f;
            }
        }

        // Levels 4 to 7 each add a row under runs of consecutive groups whose shortestType reaches
        // the level, 1.5 units further from the main beam per level, e.g. level 5 sits 3 units
        // off.
        for (byte shortType = 4; shortType<8; shortType++){
            for (byte i = 0; i<nGs.size(); i++){
                if (nGs.get(i).shortestType>=shortType){
                    int sPoint = getBeamListX(i)-getBeamListX(0);
                    float sPointY = n/1000f*(getBeamListX(i)-getBeamListX(0))+y1;
                    int ePoint;
                    float ePointY;
                    if (i<nGs.size()-1){
                        // advance to the last group that still needs this sub beam
                        for (;i<nGs.size()-1;){
                            if (nGs.get(i+1).shortestType<shortType)break;
                            i++;
                        }
                        ePoint = getBeamListX(i)-getBeamListX(0);
                        ePointY = n/1000f*(getBeamListX(i)-getBeamListX(0))+y1;
                        // A run of one inner group gets a 3-unit stub pointing right so it still
                        // shows.
                        if (sPoint==ePoint){
                            ePoint+=3;
                            ePointY = n/1000f*(getBeamListX(i)+3-getBeamListX(0))+y1;
                        }
                        if (upwards){
                            subBeams.add(new SubBeam(sPoint, ePoint,
                                    sPointY+(shortType-3)*1.5f,
                                    ePointY+(shortType-3)*1.5f));
                        }else {
                            subBeams.add(new SubBeam(sPoint, ePoint,
                                    sPointY-(shortType-3)*1.5f,
                                    ePointY-(shortType-3)*1.5f));
                        }
                    }else {
                        // The outer loop only reaches the last group here when no earlier run took
                        // it in, so it gets a 3-unit stub pointing left.
                        ePoint = sPoint;
                        ePointY = sPointY;
                        if (upwards){
                            subBeams.add(new SubBeam(sPoint-3, ePoint,
                                    n/1000f*(getBeamListX(i)-3-getBeamListX(0))+y1+(shortType-3)*1.5f,
                                    ePointY+(shortType-3)*1.5f));
                        }else {
                            subBeams.add(new SubBeam(sPoint-3, ePoint,
                                    n/1000f*(getBeamListX(i)-3-getBeamListX(0))+y1-(shortType-3)*1.5f,
                                    ePointY-(shortType-3)*1.5f));
                        }
                    }
                }
            }
        }
    }
    /**
     * height is one hld downward for up stems and upward for down stems; x ends are shifted by
     * nld, with lineWidth taken off the start for up stems and off the end for down stems.
     */
    private void drawParallelogram(Canvas canvas, float x1, float x2, float y1, float y2, boolean upwards){
        byte height;
        float startX;
        float endX;
        if (upwards){
            height = sw.hld;
            startX = x1+(sw.nld -sw.lineWidth);
            endX = x2+sw.nld;
        }else {
            height = (byte) -sw.hld;
            startX = x1-sw.nld;
            endX = x2-(sw.nld -sw.lineWidth);
        }
        // One Path is reused for every parallelogram, so it is cleared each call.
        this.path.reset();
        path.moveTo(startX, y1);
        path.lineTo(endX, y2);

        path.lineTo(endX, y2+height);
        path.lineTo(startX, y1+height);
        path.lineTo(startX, y1);

        path.close();

        canvas.drawPath(path, sw.paint);
    }

    private static class SubBeam{
        private int x1;
        private int x2;
        private float y1;
        private float y2;
        private SubBeam(int x1, int x2, float y1, float y2){
            this.x1 = x1;
            this.x2 = x2;
            this.y1 = y1;
            this.y2 = y2;
        }
    }

    @Override
    public boolean dump() {
        if (index1 - sw.index > sw.maxIndex || index2 - sw.index < -sw.minIndex){
            restoreY();
            sw.timeExceedings.remove(this);
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        x = getBeamListX(0)* sw.hld +sw.width/2 - sw.imageX;
        // A marked voice draws with its own filter, and the paint then goes back to objectFilter.
        if (sw.markedVoices[id%4]){
            sw.paint.setColorFilter(sw.filters[id%4]);
        }
        drawParallelogram(canvas,
                x, x+xDiff* sw.hld,
                sw.vRef + y1* sw.hld,
                sw.vRef + y2* sw.hld,
                upwards);
        for (byte i=0; i<subBeams.size(); i++){
            drawParallelogram(canvas,
                    x+subBeams.get(i).x1* sw.hld,
                    x+subBeams.get(i).x2* sw.hld,
                    sw.vRef+subBeams.get(i).y1* sw.hld,
                    sw.vRef+subBeams.get(i).y2* sw.hld,
                    upwards);
        }

        if (sw.markedVoices[id%4]){
            sw.paint.setColorFilter(sw.objectFilter);
        }
    }

    /**
     * x in staff units: the parent tick's xPos plus the group's own offset.
     */
    private int getBeamListX(int index){
        return beamList.get(index).parent.xPos+beamList.get(index).xOffset;
    }

    /**
     * Undoes the tip changes made in onDataChange; without it the groups keep their beam-adjusted
     * tips after the beam is removed.
     */
    public void restoreY(){
        for (byte i = 0; i<beamList.size(); i++){
            if (upwards){
                beamList.get(i).yTop = oldY[i];
            }else {
                beamList.get(i).yBottom = oldY[i];
            }
        }
    }
}
