/*
 * Shows the selected song's name and progress from the shared MenuData view model and starts
 * ScoreActivity to play or listen to it, or asks MainActivity for a purchase when a premium song
 * is played without a subscription. While visible it hides the action bar and stops the view pager
 * from scrolling. When ScoreActivity returns, it saves the size setting, raises the stored
 * progress, records completion and may request a purchase.
 */
package com.zenvero.PianoScore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.zenvero.PianoScore.ui.CircularProgressBar;
import com.zenvero.PianoScore.ui.CustomViewPager;

import java.util.Objects;

public class FragSongInfo extends Fragment implements View.OnClickListener {
    private MenuData data;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Fetched here, before onViewCreated, so the click and result handlers can use the field.
        data = new ViewModelProvider(requireActivity()).get(MenuData.class);
        return inflater.inflate(R.layout.frag_songinfo, parent, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Objects.requireNonNull(getActivity()).findViewById(R.id.songplay).setOnClickListener(this);
        Objects.requireNonNull(getActivity()).findViewById(R.id.backButton).setOnClickListener(this);
        Objects.requireNonNull(getActivity()).findViewById(R.id.songlisten).setOnClickListener(this);

        // This local shadows the field; with the same activity as owner the provider returns the
        // same MenuData object.
        MenuData data = new ViewModelProvider(requireActivity()).get(MenuData.class);
        TextView title = getActivity().findViewById(R.id.s_name);
        title.setText(data.songData.getName());

        CircularProgressBar bar = getActivity().findViewById(R.id.circularBar);
        bar.animateProgress(data.songData.getProgress());
    }

    @Override
    public void onResume() {
        // Paired with onStop, which shows the action bar again and re-enables scrolling.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        ((CustomViewPager)getActivity().findViewById(R.id.view_pager)).disableScroll(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        ((CustomViewPager)getActivity().findViewById(R.id.view_pager)).disableScroll(false);
    }

    @Override
    public void onClick(View v) {
        // Listening is allowed for any song; only playing a premium song while unsubscribed leads
        // to the purchase request.
        if (v.getId() == R.id.songplay || v.getId() == R.id.songlisten) {
            if (v.getId() == R.id.songplay && data.songData.getPremium() && !Global.global.subscribed) {
                ((MainActivity)getActivity()).requestPurchase();
            } else {
                Intent i = new Intent(getActivity(), ScoreActivity.class);
                i.putExtra("filename", data.songData.getName());
                i.putExtra("custom", data.songData.getCustom());
                i.putExtra("bpm", data.songData.getTempo());
                i.putExtra("progress", data.songData.getProgress());
                // Play reaches this branch only when the song is free or the user is subscribed,
                // so this is true only when listening to a premium song unsubscribed.
                i.putExtra("premium", data.songData.getPremium() && !Global.global.subscribed);
                i.putExtra("listen", v.getId() == R.id.songlisten);
                startActivityForResult(i, 10);
            }
        }
        if (v.getId() == R.id.backButton) {
            getActivity().onBackPressed();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            // Same clamp as the note screen: size defaults to 17 and is capped at 30.
            Objects.requireNonNull(getActivity()).getSharedPreferences("Config", Context.MODE_PRIVATE).edit()
                    .putInt("hld", Math.min(data.getByteExtra("size", (byte)17), 30)).apply();
            // Defaults to the current progress, so a missing extra changes nothing.
            byte prog = data.getByteExtra("progress", this.data.songData.getProgress());
            // Progress only rises here: a lower returned value, such as 3 against a stored 5, is
            // ignored. A higher one is saved in a preferences file named after the song.
            if (prog > this.data.songData.getProgress()) {
                SharedPreferences.Editor song = Objects.requireNonNull(getActivity())
                        .getSharedPreferences(this.data.songData.getName(), Context.MODE_PRIVATE).edit();
                song.putInt("progress", prog);
                song.apply();
                this.data.songData.setProgress(prog);
            }
            // Completion is only set here, never cleared, both in the song data and in that song's
            // preferences file.
            if (data.getBooleanExtra("complete", false)) {
                this.data.songData.setComplete(true);
                getActivity().getSharedPreferences(this.data.songData.getName(), Context.MODE_PRIVATE).edit().putBoolean("complete", true).apply();
            }
            // The returning activity can itself ask for a purchase, which goes through
            // MainActivity.
            if (data.getBooleanExtra("abo", false)) {
                ((MainActivity) getActivity()).requestPurchase();
            }
        }
    }
}
