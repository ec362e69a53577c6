/*
 * Fills its fragment_holder slot with the one FragSongLibrary instance this fragment holds, each
 * time the view is created.
 */
package com.zenvero.PianoScore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class FragSong extends Fragment{
    FragSongLibrary songLibrary = new FragSongLibrary();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_song, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child fragment manager keeps the library inside this fragment, and replace drops
        // whatever the holder showed.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_holder, songLibrary)
                .commit();
    }
}
