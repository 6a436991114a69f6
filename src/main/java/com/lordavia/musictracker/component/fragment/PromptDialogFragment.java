/*
 * Shows a small text-entry dialog with a title, a pre-filled field and confirm and cancel buttons.
 * newInstance packs the title, value, action and caller into the arguments, and onViewCreated
 * fills the views from them. A confirmed non-empty entry goes to the host's sendToFragment
 * together with the action and caller, and then the dialog closes.
 */
package com.lordavia.musictracker.component.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.analytics.google.GoogleAnalyticsTracker;
import com.lordavia.musictracker.component.PageNavigator;
import com.lordavia.musictracker.util.UiUtils;

public class PromptDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "PromptDialogFragment";
    /**
     * Caller tag passed by PlaylistDialogFragment when it asks for a new playlist name.
     */
    public static final String CALLER_PLAYLIST = "MyPlaylistDialog";
    private static final String ARGS_TITLE = "ARGS_TITLE";
    private static final String ARGS_VALUE = "ARGS_VALUE";
    private static final String ARGS_ACTION = "ARGS_ACTION";
    private static final String ARGS_CALLER = "ARGS_CALLER";
    private PageNavigator listener;
    private EditText editText;

    public static PromptDialogFragment newInstance(String title, String val, String action, String caller) {
        PromptDialogFragment fragment = new PromptDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_TITLE, title);
        args.putString(ARGS_VALUE, val);
        // A null or empty action becomes "CREATE". For example, newInstance(t, null, null, c)
        // stores CREATE.
        args.putString(ARGS_ACTION, TextUtils.isEmpty(action) ? "CREATE" : action);
        args.putString(ARGS_CALLER, caller);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTheme() {
        return R.style.AppCompatAlertDialogStyle;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PageNavigator) {
            listener = (PageNavigator) context;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_new_playlist) {
            String playlistName = editText.getText().toString();
            // An empty entry only plays a fade-in on the field. The dialog stays open until text
            // is entered or cancel is tapped.
            if (TextUtils.isEmpty(playlistName)) {
                editText.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
            } else {
                // The "CREATE" default covers arguments that lack the key.
                String action = getArguments().getString(ARGS_ACTION, "CREATE");
                String caller = getArguments().getString(ARGS_CALLER);
                // Without a PageNavigator host the name is dropped and no event is tracked, but
                // the dialog still closes.
                if (listener != null) {
                    listener.sendToFragment(action, playlistName, caller);
                    GoogleAnalyticsTracker.getInstance(getContext()).trackEvent("内容编辑", action, caller);
                }
                dismiss();
            }
        } else if (v.getId() == R.id.btn_cancel) {
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before the dialog content is set, so it is done here,
        // before onCreateView's view is attached.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_prompt_box, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_new_playlist).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);

        String title = getArguments().getString(ARGS_TITLE, "");
        // With a default, Bundle.getString returns "" for a missing key or a stored null. A null
        // val therefore leaves the field empty.
        String text = getArguments().getString(ARGS_VALUE, "");

        ((TextView) view.findViewById(R.id.title_tv)).setText(title);
        editText = (EditText) view.findViewById(R.id.edit_text);
        editText.setText(text);
        // Focuses the field and opens the keyboard as soon as the dialog's view is ready.
        UiUtils.focusAndShowKeyboard(getContext(), editText);
    }
}
