/*
 * Shows the photo that LaunchFragment left in its static selectedBitmap beneath a frame image,
 * with a horizontal strip of frame cards below. A tap on a card swaps the frame for the FRAMES
 * entry at that position. The colour button opens ColorPickerDialog seeded with the preview's
 * current background and repaints the background through its callback. The bitmap must be set
 * before this screen starts, because only the static is read here.
 */
package com.alvoro.srirama.navami.photo.frames;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

/**
 * Frame screen: the picked photo with a frame over it, the frames to choose from below, and a
 * button that opens the colour picker for the background behind the photo.
 */
public class SriRamaNavamiPhotoFrameSelection extends AppCompatActivity {

    /**
     * The adapter and the tap handler both index this one array, so a card's position always names
     * the frame it shows.
     */
    private static final int[] FRAMES = {
            R.drawable.frame1, R.drawable.frame2, R.drawable.frame3, R.drawable.frame4
    };

    private View preview;
    private ImageView frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_selection);
        preview = findViewById(R.id.preview);
        ((ImageView) findViewById(R.id.photo)).setImageBitmap(LaunchFragment.selectedBitmap);
        frame = findViewById(R.id.frame);
        // The screen opens with the first frame before any card is tapped.
        frame.setImageResource(FRAMES[0]);

        RecyclerView frameList = findViewById(R.id.frameList);
        frameList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        frameList.setAdapter(new FrameAdapter(this, FRAMES));
        frameList.addOnItemTouchListener(new RecyclerClickListener(this, new RecyclerClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position comes from the same FRAMES array the adapter was built from, so it
                // stays within 0 to 3.
                frame.setImageResource(FRAMES[position]);
            }
        }));

        findViewById(R.id.colour).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs the layout to give preview a plain colour background. That
                // colour, white at first, becomes the picker's starting value.
                int current = ((ColorDrawable) preview.getBackground()).getColor();
                new ColorPickerDialog(SriRamaNavamiPhotoFrameSelection.this, current,
                        new ColorPickerDialog.OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int color) {
                                // Only this callback touches the background, so a picker that is
                                // dismissed leaves the preview unchanged.
                                preview.setBackgroundColor(color);
                            }
                        }).show();
            }
        });
    }
}
