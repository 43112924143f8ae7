package com.zalnetix.virginholidays.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zalnetix.virginholidays.fetcher.entities.Image;
import com.zalnetix.virginholidays.ui.views.PicassoImageView;

import java.util.List;

/**
 * One page per image of the given list, each an image view filled from the image's URL. The list
 * is read live, so the owner changes it in place and calls notifyDataSetChanged.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private static final String TAG = "ImagePagerAdapter";

    private final Context mContext;

    private final List<Image> mImages;

    public ImagePagerAdapter(Context context, List<Image> images) {
        mContext = context;
        mImages = images;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PicassoImageView view = new PicassoImageView(mContext);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setImageUrl(mImages.get(position).getUrl());
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Pages are cheap to rebuild, so after a change every page is made again from the new list.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
