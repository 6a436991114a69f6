/*
 * Shows an exit sheet anchored to the bottom of the screen, and its two buttons change role with
 * RateHelper's rated flag. If the app is not yet rated, the sure button opens the rating page and
 * the cancel button closes the app. Once rated, the buttons are relabelled to exit and cancel and
 * the rating prompt is hidden. onStart sizes and places the dialog window, and it does this after
 * the dialog exists.
 */
package com.lordavia.musictracker.component.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.util.RateHelper;

/**
 *
 * 在底部显示的退出对话框，未评分时提示去评分
 */
public class ExitDialogFragment extends DialogFragment {

    @Override
    public int getTheme() {
        return R.style.ActionSheetDialogStyle;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_dialog_exit, container, false);
        Button btnSure = (Button) view.findViewById(R.id.btn_sure);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        // In this branch the layout's default labels stay, so "sure" means go and rate, and the
        // only way to leave without rating is the cancel button.
        if (!RateHelper.isCommented(getActivity())) {
            btnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RateHelper.openRatePage(getActivity());
                    dismiss();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Cancel still finishes the host activity here, so declining to rate also
                    // exits the app.
                    getActivity().finish();
                }
            });
        } else {
            btnSure.setText(R.string.sure_exit_app);
            btnCancel.setText(R.string.cancel);
            btnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    getActivity().finish();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // The rating prompt is hidden only in the rated branch. In the other branch it stays
            // visible with the default labels.
            view.findViewById(R.id.rate_prompt_layout).setVisibility(View.GONE);

        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is not shown as a dialog, so the window setup is
        // skipped then. setLayout gives a full-width sheet whose height follows its content.
        if (dialog!=null){
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

}
