package de.mirorix.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GalleryImage;

/**
 * The images tab of the details screen: a tile per gallery image with its description.
 */
public class ImagesFragment extends TabFragment {
    private LinearLayout tiles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getContext());
        tiles = new LinearLayout(getContext());
        tiles.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(tiles);
        if (detail == null) {
            detail = ((DetailsTabActivity) getActivity()).getDetail();
        }
        render();
        return scrollView;
    }

    @Override
    public void onDetailedDataLoaded(DetailedTourOrPoi detail) {
        super.onDetailedDataLoaded(detail);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                render();
            }
        });
    }

    private void render() {
        if (tiles == null || detail == null || !detail.hasGalleryImages() || getContext() == null) {
            return;
        }
        tiles.removeAllViews();
        for (GalleryImage image : detail.getGalleryImages()) {
            TextView tile = new TextView(getContext());
            tile.setText(image.getDescription());
            tile.setBackgroundColor(Color.rgb(0xBB, 0xCC, 0xDD));
            tile.setPadding(32, 96, 32, 96);
            tiles.addView(tile);
        }
    }
}
