/*
 * Shows a form's photos as a row of square thumbnails and lets the user add more. The list comes
 * from the "images" argument in onCreate and lasts as long as the fragment. onCreateView draws
 * every entry into the newly inflated row. Each picked photo goes into both the list and the row,
 * so the two stay in step. getImages and getPhotos return that same list object, not a copy.
 */
package de.mirorix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.bundles.ImageList;

/**
 * The photos attached to a form, shown in a row, and a button that adds one picked from the
 * device. Photos handed over in the "images" argument are shown first.
 */
public class PhotoListFragment extends Fragment {
    /**
     * Request code that links the picker's result in onActivityResult to the add button.
     */
    private static final int PICK_PHOTO = 1;

    private ImageList images;
    private LinearLayout photoRow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = getArguments() != null ? (ImageList) getArguments().getParcelable("images") : null;
        if (images == null) {
            // An empty list means the loop in onCreateView and the add in onActivityResult need no
            // null checks.
            images = new ImageList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.photo_list_fragment, container, false);
        photoRow = (LinearLayout) rootView.findViewById(R.id.photo_list_row);
        // The row is rebuilt whenever the fragment's view is recreated, so every photo held is
        // added again here, not only new ones.
        for (Uri image : images) {
            showPhoto(image);
        }
        rootView.findViewById(R.id.photo_list_add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO);
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or a result without a URI, changes nothing.
        if (requestCode == PICK_PHOTO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            images.add(data.getData());
            showPhoto(data.getData());
        }
    }

    public ImageList getImages() {
        return images;
    }

    public ImageList getPhotos() {
        return getImages();
    }

    private void showPhoto(Uri image) {
        // 80 dp in pixels: at density 2.0 each thumbnail is 160 × 160 px, cropped from the centre
        // to fill the square.
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        ImageView photo = new ImageView(getContext());
        photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photo.setImageURI(image);
        photoRow.addView(photo, new LinearLayout.LayoutParams(size, size));
    }
}
