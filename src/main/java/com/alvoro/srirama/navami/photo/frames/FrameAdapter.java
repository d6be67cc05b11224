/*
 * Feeds a RecyclerView one card per entry of frameIds. Each card is inflated from a layout, and
 * its image height is fixed to a fraction of the screen height. On bind, Glide loads the matching
 * id into the image. onCreateViewHolder and onBindViewHolder only delegate to createHolder and
 * bindFrame.
 */
package com.alvoro.srirama.navami.photo.frames;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

    private Context context;
    private int[] frameIds;

    public FrameAdapter(Context context, int[] frameIds){
        this.context = context;
        this.frameIds = frameIds;
    }


    public class FrameViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public FrameViewHolder(View view){
            super(view);
            image = view.findViewById(R.id.birthdaycard);
            // The image height is MainActivity.screenHeight / 2.7, truncated, so 1920 gives 711
            // pixels; the width fills the parent.
            FrameLayout.LayoutParams params =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,(int)(MainActivity.screenHeight /2.7));
            image.setLayoutParams(params);
        }

    }


    @Override
    public int getItemCount() {
        return frameIds.length;
    }

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(FrameViewHolder holder, int position) {
        bindFrame(holder,position);
    }

    public void bindFrame(FrameViewHolder holder, int position){
        // Position indexes frameIds directly, and getItemCount returns the array's length, which
        // keeps the index in range.
        Glide.with(context)
                .load(frameIds[position])
                .into(holder.image);
    }

    public FrameViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ugadi_frame_card,parent,false);

        return new FrameViewHolder(itemView);
    }

}
