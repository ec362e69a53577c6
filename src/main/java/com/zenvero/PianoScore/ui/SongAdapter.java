/*
 * Fills list rows from a list of SongData, reusing a recycled row view when one is given and
 * inflating listitem otherwise. Each row shows the song name, a colored difficulty label, a
 * premium badge, a completion icon, star progress, a playback marker and a favourite marker.
 * Because rows are reused, getView resets each optional image and visibility before applying the
 * current song's state.
 */
package com.zenvero.PianoScore.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvero.PianoScore.FragSongLibrary;
import com.zenvero.PianoScore.Global;
import com.zenvero.PianoScore.R;
import com.zenvero.PianoScore.SongData;

import java.util.ArrayList;
import java.util.List;

public class SongAdapter extends ArrayAdapter<SongData> {
    private List<SongData> itemList;
    private Context mContext;
    private FragSongLibrary fragment;

    public SongAdapter(Context context, ArrayList<SongData> list) {
        // Resource id 0 is passed because getView inflates its own layout. The same list is kept
        // in itemList, which getView and getItem read.
        super(context, 0, list);
        mContext = context;
        itemList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItem = convertView;
        if (listItem == null)
            listItem = LayoutInflater.from(mContext).inflate(R.layout.listitem, parent, false);

        SongData currentData = itemList.get(position);

        TextView name = listItem.findViewById(R.id.title);
        name.setText(currentData.getName());
        TextView difficulty = listItem.findViewById(R.id.difficulty);
        // Difficulty 1 to 5 picks a label string and a color running from green to red; any other
        // value clears the text.
        switch (currentData.getDifficulty()) {
            case 1:
                difficulty.setText(R.string.d1);
                difficulty.setTextColor(Color.parseColor("#90cc26"));
                break;
            case 2:
                difficulty.setText(R.string.d2);
                difficulty.setTextColor(Color.parseColor("#cbda18"));
                break;
            case 3:
                difficulty.setText(R.string.d3);
                difficulty.setTextColor(Color.parseColor("#f1d929"));
                break;
            case 4:
                difficulty.setText(R.string.d4);
                difficulty.setTextColor(Color.parseColor("#f3a72a"));
                break;
            case 5:
                difficulty.setText(R.string.d5);
                difficulty.setTextColor(Color.parseColor("#e8532d"));
                break;
            default:
                difficulty.setText("");
        }
        ImageView premium = listItem.findViewById(R.id.premium);
        // The badge shows only for premium songs while Global.global.subscribed is false. It is
        // hidden first so a recycled row does not keep it.
        premium.setVisibility(View.INVISIBLE);
        if (currentData.getPremium() && !Global.global.subscribed)
            premium.setVisibility(View.VISIBLE);
        ImageView victoryImg = listItem.findViewById(R.id.complete);
        // The grey victory icon is the default and is swapped for the colored one only when the
        // song is complete.
        victoryImg.setImageResource(R.drawable.hud_victory_grey);
        if (currentData.isComplete()) {
            victoryImg.setImageResource(R.drawable.hud_victory);
        }
        StarView starView = listItem.findViewById(R.id.starIndicator);
        // StarView lights one star each at 33, 66 and 100 percent.
        starView.setProgress(currentData.getProgress());

        ImageView playbackImg = listItem.findViewById(R.id.playback);
        // Resource 0 clears the image, so only songs with playback enabled show the marker.
        playbackImg.setImageResource(0);
        if (currentData.getPlayback()) {
            playbackImg.setImageResource(R.drawable.hud_playback_ind);
        }
        ImageView fav = listItem.findViewById(R.id.favourite);
        fav.setVisibility(View.INVISIBLE);
        if(currentData.isFavourite()){
            fav.setVisibility(View.VISIBLE);
        }
        return listItem;
    }

    @Override
    public SongData getItem(int position) {
        // Reads itemList directly, the same list that was given to the superclass.
        return itemList.get(position);
    }

}
