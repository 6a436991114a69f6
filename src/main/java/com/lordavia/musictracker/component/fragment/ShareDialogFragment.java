/*
 * Shows a dialog with a grid of share icons. Twitter and Facebook always appear, and Google Plus
 * appears only when Google Play services reports success. A tap maps the tapped icon's drawable id
 * to a platform code and passes that code to ShareUtils.share. With it go the title and link from
 * the ShareData argument, and then the dialog closes. The drawable ids act both as the grid's
 * items and as the key that selects the platform.
 */
package com.lordavia.musictracker.component.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lordavia.musictracker.R;
import com.lordavia.musictracker.bean.ShareData;
import com.lordavia.musictracker.util.ScreenUtils;
import com.lordavia.musictracker.util.ShareUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareDialogFragment extends DialogFragment {
    private GridView gridView;

    /**
     * May be null when newInstance was given null. The click handler then shares empty strings.
     */
    private ShareData shareData;

    public ShareDialogFragment() {

    }

    public static ShareDialogFragment newInstance(ShareData shareData) {
        Bundle args = new Bundle();
        args.putParcelable("share_data", shareData);
        ShareDialogFragment f = new ShareDialogFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public int getTheme() {
        return R.style.AppCompatAlertDialogStyle;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Expects the arguments Bundle set by newInstance. Without it, getArguments would be null
        // here.
        shareData = getArguments().getParcelable("share_data");

        gridView = (GridView) view.findViewById(R.id.grid_view);

        ShareIconAdapter adapter = new ShareIconAdapter(getActivity());

        int playServices = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getActivity());

        List<Integer> icons = new ArrayList<Integer>();
        icons.add(R.drawable.share_twitter_icon);
        icons.add(R.drawable.share_facebook_icon);
        // Google Plus is offered only when Play services reports SUCCESS, so the grid holds either
        // two or three icons.
        if (playServices == ConnectionResult.SUCCESS) {
            icons.add(R.drawable.share_google_plus_icon);
        }

        adapter.addIcons(icons);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The platform is chosen by drawable id rather than by position, because the
                // number of icons varies. Each icon added above has a case, so platform stays -1
                // only for an id outside these three.
                int resId = (Integer) parent.getAdapter().getItem(position);
                int platform = -1;
                switch (resId) {
                    case R.drawable.share_twitter_icon:
                        platform = 4;
                        break;
                    case R.drawable.share_facebook_icon:
                        platform = 3;
                        break;
                    case R.drawable.share_google_plus_icon:
                        platform = 5;
                        break;
                }
                ShareUtils.share(getActivity(), platform,
                        shareData != null ? shareData.getTitle() : "",
                        shareData != null ? shareData.getLink() : "");

                dismiss();
            }
        });

    }

    /**
     * Grid adapter whose items are drawable resource ids, shown as square icons.
     */
    private static final class ShareIconAdapter extends BaseAdapter {
        private List<Integer> icons = new ArrayList<Integer>();
        private Context context;
        /**
         * 70dp converted to pixels once, then used for the width and height of every icon view.
         */
        private int iconSize = 0;

        public ShareIconAdapter(Context context) {
            this.context = context;
            iconSize = ScreenUtils.dpToPx(context, 70.0F);
        }

        public Integer getIconAt(int position) {
            return icons.get(position);
        }

        public void addIcons(List<Integer> icons) {
            this.icons.addAll(icons);
        }

        @Override
        public int getCount() {
            return icons.size();
        }

        @Override
        public Object getItem(int position) {
            return getIconAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0. The click handler reads the item instead of the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // A recycled view is reused as it is, and only its image is replaced.
            if (convertView == null) {
                imageView = new ImageView(context);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        iconSize, iconSize);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setLayoutParams(params);
            } else {
                imageView = (ImageView) convertView;
            }
            imageView.setImageResource(getIconAt(position));
            return imageView;
        }
    }
}
