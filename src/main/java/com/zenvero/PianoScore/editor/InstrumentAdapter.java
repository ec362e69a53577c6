/*
 * Fills a list with instrument names, each row showing its name and an icon chosen from the
 * category and the row position. A category of 100 marks a drum list with one drum-set icon on
 * every row; any other category is a block of eight program numbers starting at category * 8.
 * setStringList swaps both the names and the category in place.
 */
package com.zenvero.PianoScore.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvero.PianoScore.R;

import java.util.ArrayList;
import java.util.List;

public class InstrumentAdapter extends ArrayAdapter<String> {
    private Context context;
    private byte category;
    private List<String> itemList;

    /**
     * The layout resource passed to super is 0 because getView inflates its own row layout.
     */
    public InstrumentAdapter(Context context, ArrayList<String> stringList, byte category) {
        super(context, 0, stringList);
        this.category = category;
        this.context = context;
        this.itemList = stringList;
    }

    public void setStringList(ArrayList<String> newList, byte category) {
        clear();
        addAll(newList);
        this.category = category;
        // Called after the category change so rows are redrawn with icons for the new block, even
        // though the category is not part of the list data.
        notifyDataSetChanged();
    }

    public String getItemName(int position) {
        return itemList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItemView = convertView;
        // Rows are recycled: a layout is inflated only when no old view is offered, and
        // attachToRoot stays false because the list adds the row itself.
        if(listItemView == null) {
            listItemView = LayoutInflater.from(context).inflate(R.layout.instrument, parent, false);
        }

        TextView textView = listItemView.findViewById(R.id.tit);
        textView.setText(itemList.get(position));

        ImageView imageView = listItemView.findViewById(R.id.instr);
        // Example: category 3 at position 2 maps to 26, which the electric guitar branch claims.
        if (category != 100) imageView.setImageResource(getInstrumentIcon(category * 8 + position));
        else imageView.setImageResource(R.drawable.i_drumset);
        return listItemView;
    }

    /**
     * Tests run top to bottom and the first match wins; numbers no test covers, such as 4, 10, 52
     * or 121, fall back to the electric piano icon, while any value up to 3, negatives included,
     * gets the piano.
     */
    int getInstrumentIcon(int instr) {
        if (instr <= 3 || instr == 6 || instr == 7 || instr == 8)
            return R.drawable.i_piano;
        if (instr == 9 || (instr >= 11 && instr <= 14))
            return R.drawable.i_xylophone;
        if (instr >= 16 && instr <= 20)
            return R.drawable.i_organ;
        if (instr >= 26 && instr <= 31 || instr == 33 || instr == 34 || instr == 38 || instr == 39)
            return R.drawable.i_electric_guitar;
        if ((instr >= 40 && instr <= 45) || (instr >= 48 && instr <= 51) || instr == 55 || instr == 110)
            return R.drawable.i_string;
        if (instr == 24 || instr == 25 || instr == 32 || instr == 35 || instr == 36 || instr == 37 || instr == 120)
            return R.drawable.i_guitar;
        if (instr == 68 || instr == 69 || instr == 71 || instr == 111)
            return R.drawable.i_clarinet;
        if (instr == 70)
            return R.drawable.i_bassoon;
        if ((instr >= 72 && instr <= 74) || instr == 77)
            return R.drawable.i_flute;
        if (instr >= 64 && instr <= 67)
            return R.drawable.i_saxophone;
        if (instr == 60)
            return R.drawable.i_french_horn;
        if (instr == 57)
            return R.drawable.i_trombone;
        if (instr == 58)
            return R.drawable.i_tuba;
        if (instr == 56 || instr == 59 || instr == 61 || instr == 62 || instr == 63)
            return R.drawable.i_trumpet;
        if (instr == 21 || instr == 23)
            return R.drawable.i_accordion;
        if (instr == 46)
            return R.drawable.i_harp;
        if (instr == 75)
            return R.drawable.i_pan_flute;
        if (instr == 22)
            return R.drawable.i_harmonica;
        if (instr == 15 || instr == 104)
            return R.drawable.i_sitar;
        if (instr == 105)
            return R.drawable.i_banjo;
        if (instr == 106)
            return R.drawable.i_shamisen;
        if (instr == 47 || instr == 116)
            return R.drawable.i_taiko;
        if (instr == 114 || instr == 117 || instr == 118)
            return R.drawable.i_drum;
        if (instr == 119)
            return R.drawable.i_cymbals;
        if (instr >= 80 && instr <= 103)
            return R.drawable.i_controller;
        return R.drawable.i_epiano;
    }
}
