/*
 * Builds a settings screen: a knob, a switch, a radio group and two seek bars write into a
 * MenuData view model shared with the activity, and the play button starts SightReadingActivity
 * with those settings. When that activity returns, its reported size is clamped and saved to the
 * Config preferences. Views are looked up through the hosting activity, not through the fragment's
 * own view.
 */
package com.zenvero.PianoScore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import it.beppi.knoblibrary.Knob;

import java.util.Objects;

public class FragNote extends Fragment implements View.OnClickListener {
    private MenuData data;
    private TextView textView1;
    private TextView textView2;
    private ImageView scale;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_note, parent, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so other fragments of the same activity share this MenuData
        // instance.
        data = new ViewModelProvider(requireActivity()).get(MenuData.class);

        Objects.requireNonNull(getActivity()).findViewById(R.id.buttonPlay).setOnClickListener(this);

        SeekBar seekBar1 = getActivity().findViewById(R.id.seekBar1);
        SeekBar seekBar2 = getActivity().findViewById(R.id.seekBar2);

        textView1 = getActivity().findViewById(R.id.textView1);
        // The label shows progress plus one, matching the difficulty set in the listener below, so
        // progress 0 reads as 1.
        textView1.setText(String.format(getString(R.string.dif),seekBar1.getProgress()+1));

        textView2 = getActivity().findViewById(R.id.textView2);
        // Progress is offset by 10, so progress 0 shows 10 bpm.
        textView2.setText(String.format(getString(R.string.bpm),seekBar2.getProgress()+10));

        Knob knob = getActivity().findViewById(R.id.knob);

        scale = getActivity().findViewById(R.id.scale);

        Switch sw = getActivity().findViewById(R.id.dur);
        RadioGroup radio = getActivity().findViewById(R.id.radioGroup);

        // These three settings are reset each time the view is created, whatever the view model
        // held; AccIndex is kept.
        data.difficulty = 1;
        data.bpm = 60;
        data.clef = 0;

        // Adding 12 before the modulo maps a negative AccIndex onto the knob's twelve states: -3
        // becomes state 9, 4 stays 4, and both 6 and -6 become 6.
        knob.setState((data.AccIndex + 12) % 12);
        // States 0 to 5 give AccIndex 0 to 5 and states 7 to 11 give -5 to -1; any other state
        // leaves AccIndex unchanged.
        knob.setOnStateChanged(state -> {
            switch (state) {
                case 0:
                    data.AccIndex = 0;
                    break;
                case 1:
                    data.AccIndex = 1;
                    break;
                case 2:
                    data.AccIndex = 2;
                    break;
                case 3:
                    data.AccIndex = 3;
                    break;
                case 4:
                    data.AccIndex = 4;
                    break;
                case 5:
                    data.AccIndex = 5;
                    break;
                case 6:
                    // State 6 stands for both 6 and -6, so the sign of the previous AccIndex picks
                    // one: turning from state 7 (-5) gives -6, from state 5 gives 6.
                    if (data.AccIndex >= 0) {
                        data.AccIndex = 6;
                    } else {
                        data.AccIndex = -6;
                    }
                    break;
                case 7:
                    data.AccIndex = -5;
                    break;
                case 8:
                    data.AccIndex = -4;
                    break;
                case 9:
                    data.AccIndex = -3;
                    break;
                case 10:
                    data.AccIndex = -2;
                    break;
                case 11:
                    data.AccIndex = -1;
                    break;
            }
        });

        sw.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) scale.setImageResource(R.drawable.hud_scale2);
            else scale.setImageResource(R.drawable.hud_scale);
        });

        // The second and third buttons map to 2 and 1, not in button order.
        radio.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radio1) data.clef = 0;
            if (checkedId == R.id.radio2) data.clef = 2;
            if (checkedId == R.id.radio3) data.clef = 1;
        });

        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stored as a byte one above the progress, so progress 4 gives difficulty 5.
                data.difficulty = (byte)(progress + 1);
                textView1.setText(String.format(getString(R.string.dif),data.difficulty));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same offset as the initial label: progress 110 gives 120 bpm.
                data.bpm = progress + 10;
                textView2.setText(String.format(getString(R.string.bpm),data.bpm));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Request code 11 is what onActivityResult checks.
        Intent i = new Intent(getActivity(), SightReadingActivity.class);
        i.putExtra("accIndex", data.AccIndex);
        i.putExtra("clef", data.clef);
        i.putExtra("difficulty", data.difficulty);
        i.putExtra("bpm", data.bpm);
        startActivityForResult(i,11);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            // The size extra defaults to 17 when absent and is capped at 30, so 40 stores 30 and
            // 12 stores 12; the parameter named data shadows the MenuData field here.
            Objects.requireNonNull(getActivity()).getSharedPreferences("Config", Context.MODE_PRIVATE).edit()
                    .putInt("hld", Math.min(data.getByteExtra("size", (byte)17), 30)).apply();
        }
    }
}
