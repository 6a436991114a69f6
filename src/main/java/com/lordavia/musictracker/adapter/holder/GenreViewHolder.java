/*
 * Binds one genre tile in a RecyclerView: its title, its image and a selected state shown by two
 * overlay views. bind first wires the click listener, then picks the image source, either a
 * recommended artwork URL from the given map resized through SoundCloudClient or the genre's
 * bundled drawable, and loads it with Universal Image Loader. Clicks are passed out through
 * OnGenreClickListener together with the bound genre.
 */
package com.lordavia.musictracker.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.util.GenreResources;
import com.lordavia.musictracker.util.UiUtils;
import com.lordavia.soundcloudapi.bean.Chart;
import com.lordavia.soundcloudapi.http.SoundCloudClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class GenreViewHolder extends RecyclerView.ViewHolder {
    ImageView genreImage;
    ImageView maskImage;
    TextView titleText;
    ImageView selectedImage;

    public GenreViewHolder(View itemView) {
        super(itemView);

        genreImage = findView(R.id.genre_img);
        maskImage = findView(R.id.mask_img);
        titleText = findView(R.id.title_tv);
        selectedImage = findView(R.id.selected_img);

    }


    /**
     * Unchecked cast: the type of the variable being assigned picks V, so a wrong type fails with
     * ClassCastException at that assignment.
     */
    protected <V extends View> V findView(int id) {
        return (V) itemView.findViewById(id);
    }


    public ImageView getGenreImage() {
        return genreImage;
    }

    /**
     * A null listener clears any listener that a recycled holder still carries from an earlier
     * binding.
     */
    public void setOnGenreClickListener(final OnGenreClickListener listener, final Chart.Genre genre) {
        if (listener == null) {
            itemView.setOnClickListener(null);
        } else {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onGenreClick(v, genre);
                }
            });
        }
    }

    /**
     * recommendArtworks must not be null; it maps genre keys to artwork URLs.
     */
    public void bind(Chart.Genre genre, boolean isSelected, OnGenreClickListener listener, Map<String, String> recommendArtworks) {
        setOnGenreClickListener(listener, genre);

        ImageLoader imageLoader = ImageLoader.getInstance();
        String drawableUri = "drawable://" + GenreResources.getGenreDrawableRes(genre);


        String imageUrl = null;
        if (recommendArtworks.containsKey(genre.getGenre())) {
            imageUrl = recommendArtworks.get(genre.getGenre());
            imageUrl = SoundCloudClient.getInstance().resizeArtwork(imageUrl, "crop");
        }

        // A missing key, or a null or empty URL, falls back to the bundled drawable.
        String uri = TextUtils.isEmpty(imageUrl) ? drawableUri : imageUrl;
        imageLoader.displayImage(uri, genreImage, UiUtils.createImageOptions(GenreResources.getGenreDrawableRes(genre)));
        titleText.setText(GenreResources.getGenreStringRes(genre));

        // Both branches set visibility because holders are reused; without the else branch, a
        // recycled tile would keep an earlier selection mark.
        if (isSelected) {
            maskImage.setVisibility(View.VISIBLE);
            selectedImage.setVisibility(View.VISIBLE);
        } else {
            maskImage.setVisibility(View.GONE);
            selectedImage.setVisibility(View.GONE);
        }
    }

    public interface OnGenreClickListener {
        public void onGenreClick(View view, Chart.Genre genre);
    }


}
