/*
 * Hosts the search screen: a search box, a platform picker stored in SearchPlatformPrefs, and a
 * child container that first holds the recommendation list and then SoundCloud or Jamendo result
 * fragments. A query from the keyboard, a recommendation click or a platform change goes through
 * submitSearch or performSearch. These URL-encode the query, route it by the stored platform value
 * (1 or 2) to a result fragment, and record the raw text in search history on a background task.
 * Result fragments are found by fixed tags, so a later search updates the existing one instead of
 * adding another. initViews must run before any listener fires, since they rely on the fields it
 * sets.
 */
package com.lordavia.musictracker.component.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.ads.SearchPlatformPrefs;
import com.lordavia.musictracker.db.AppDatabaseDao;
import com.lordavia.musictracker.component.jamendo.SearchResultsFragment;
import com.lordavia.musictracker.util.AsyncTaskUtils;
import com.lordavia.musictracker.util.ScreenUtils;
import com.lordavia.soundcloudapi.bean.Chart;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SearchFragment extends BaseFragment {
    private EditText            searchEditText;
    private ImageView           clearButton;
    /**
     * Holds the most recent popup. Each opening of the menu replaces it, and the shared click
     * listener dismisses whatever it holds at tap time.
     */
    private PopupWindow         platformPopup;
    private ImageView           platformButton;
    private InputMethodManager  inputMethodManager;
    /**
     * Created on the first menu opening and reused for every later popup.
     */
    private View.OnClickListener platformClickListener;

    /**
     * Null args leave the fragment with no arguments rather than an empty bundle.
     */
    public static Fragment newInstance(Bundle args) {
        Fragment fragment = new SearchFragment();

        if (args != null) {
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    /**
     * Reads the stored platform to set the icon at startup; taps are taken by the drop area, not
     * by the icon view itself.
     */
    private void initPlatformSelector() {
        platformButton = (ImageView) findView(R.id.btn_platform);
        updatePlatformIcon(SearchPlatformPrefs.getSearchPlatform(getContext()));
        findView(R.id.drop_platform).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlatformMenu(v);
            }
        });
    }

    /**
     * Shows the child already tagged with tag, without a back stack entry. Otherwise it adds
     * fragment into viewId and records the addition on the back stack under the same tag, so the
     * back button can pop it. A null fragment with no existing child does nothing. Other children
     * are neither hidden nor removed here.
     */
    private void showFragment(int viewId, Fragment fragment, String tag) {
        FragmentManager manager = getChildFragmentManager();
        Fragment existing = manager.findFragmentByTag(tag);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_pop_in_from_bottom, R.anim.fade_pop_out_from_center, R.anim
                .fade_pop_in_from_center, R.anim.slide_pop_out_to_bottom);
        if (existing != null) {
            ft.show(existing).commit();
        } else {
            if (fragment != null) {
                ft.add(viewId, fragment, tag);
                ft.addToBackStack(tag);
                ft.commit();
            }
        }
    }

    /**
     * Builds a new popup on each call, 120 dp wide converted to pixels for the screen density.
     */
    private void showPlatformMenu(View anchor) {
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.layout_platforms, null);
        int width = ScreenUtils.dpToPx(getContext(), 120.0F);
        platformPopup = new PopupWindow(popupView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (platformClickListener == null) {
            platformClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 1: SoundCloud, 2: Jamendo
                    int platform = 1;
                    if (v.getId() == R.id.platform_jamendo) {
                        platform = 2;
                    }
                    // The choice must be stored first: performSearch reads the platform back from
                    // preferences instead of taking it as an argument.
                    SearchPlatformPrefs.setSearchPlatform(getContext(), platform);
                    updatePlatformIcon(platform);
                    // perform search in new platform
                    performSearch(searchEditText.getText().toString());

                    // With an empty search box the re-search above does nothing, but the popup is
                    // still dismissed.
                    if (platformPopup != null) {
                        platformPopup.dismiss();
                    }
                }
            };
        }
        popupView.findViewById(R.id.platform_jamendo).setOnClickListener(platformClickListener);
        popupView.findViewById(R.id.platform_soundcloud).setOnClickListener(platformClickListener);

        platformPopup.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_shadow_dark,
                getContext().getTheme()));
        // Together with outside-touchable, focus lets a tap outside the popup dismiss it.
        platformPopup.setFocusable(true);
        // make popup dismiss when taps outside
        platformPopup.setOutsideTouchable(true);
        // show popup from anchor view
        platformPopup.showAsDropDown(anchor);
    }

    /**
     * Value 1 shows the SoundCloud logo; any other value, including an unknown one, shows the
     * Jamendo logo.
     */
    private void updatePlatformIcon(int platform) {
        platformButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), platform == 1
                ? R.drawable.logo_sound_cloud : R.drawable.logo_jamendo, getContext()
                .getTheme()));
    }

    /**
     * Shows the child tagged resultTag and hides every other child except the recommendation
     * fragment, which is left as it is beneath the results. The first animation applies to the
     * shown fragment and the second to the hidden ones.
     */
    private void switchResultFragment(String resultTag) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_pop_in_from_bottom, R.anim.slide_out_to_bottom);
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            // A fragment popped off the back stack leaves a null slot in this list.
            if (fragment == null) continue;
            String tag = fragment.getTag();
            if (!tag.equals("SearchQueryRecommendFragment")) {
                if (tag.equals(resultTag)) {
                    ft.show(fragment);
                } else {
                    ft.hide(fragment);
                }
            }
        }
        ft.commit();
    }

    private void initSearchBox() {
        searchEditText = (EditText) findView(R.id.search_et);
        clearButton = (ImageView) findView(R.id.btn_clean);

        // Makes the keyboard offer a search action, which the editor listener below turns into
        // submitSearch.
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the keyboard; submitSearch, searchByTag and onGenreSelected
                // rely on this by calling clearFocus.
                if (!hasFocus) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Other actions return false so their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch(searchEditText.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only changes made while the box is focused toggle the clear button. Text set in
                // code after clearFocus leaves it alone, which is why submitSearch shows the
                // button itself.
                if (searchEditText.isFocused()) {
                    if (TextUtils.isEmpty(s.toString())) {
                        clearButton.setVisibility(View.GONE);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden before the text is cleared because, when the box is not focused, the text
                // watcher would not hide it.
                clearButton.setVisibility(View.GONE);
                searchEditText.setText("");
            }
        });
        findView(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each result fragment added by showFragment has a back stack entry, so back first
                // closes results and leaves the screen only when none remain. The recommendation
                // fragment has no entry.
                if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                    getChildFragmentManager().popBackStack();
                } else if (getActivityCallback() != null) {
                    getActivityCallback().goBack();
                }
            }
        });
    }

    /**
     * Reuses the Jamendo result fragment when it is attached: it gets the new query and is brought
     * to the front. Otherwise a new one is created with the query.
     */
    private void showJamendoResults(String query) {
        Fragment searchFragment = getChildFragmentManager().findFragmentByTag("JamendoSearchResultPagerFragment");
        if (searchFragment != null && searchFragment.isAdded() && searchFragment instanceof SearchResultsFragment) {
            ((SearchResultsFragment)searchFragment).updateQuery(query);
            switchResultFragment("JamendoSearchResultPagerFragment");
        } else {
            showFragment(R.id.sub_container, SearchResultsFragment.newInstance(query),
                    "JamendoSearchResultPagerFragment");
        }
    }

    /**
     * Same flow as showJamendoResults for the SoundCloud result fragment, which takes the query
     * through applySearchKeyword.
     */
    private void showCloudResults(String query) {
        Fragment searchFragment = getChildFragmentManager().findFragmentByTag("CloudSearchResultPagerFragment");
        if (searchFragment != null && searchFragment.isAdded() && searchFragment instanceof SearchResultFragment) {
            ((SearchResultFragment)searchFragment).applySearchKeyword(query);
            switchResultFragment("CloudSearchResultPagerFragment");
        } else {
            showFragment(R.id.sub_container, SearchResultFragment.newInstance(query),
                    "CloudSearchResultPagerFragment");
        }
    }

    /**
     * Null or empty text does nothing. Whitespace-only text still searches, but
     * recordSearchHistory skips it.
     */
    private void performSearch(String query) {
        if (!TextUtils.isEmpty(query)) {
            int platform = SearchPlatformPrefs.getSearchPlatform(getContext());
            String encodedQuery;
            try {
                // Example: "rock & roll" becomes "rock+%26+roll", since spaces turn into plus
                // signs. The fallback keeps the raw text if UTF-8 is unavailable.
                encodedQuery = URLEncoder.encode(query, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                encodedQuery = query;
            }
            //Show result
            if (platform == 2) {
                // A stored value other than 1 or 2 shows no results, though history is still saved
                // below.
                showJamendoResults(encodedQuery);
            } else if (platform == 1) {
                showCloudResults(encodedQuery);
            }
            //save history
            AsyncTaskUtils.executeWithParams(new AsyncTask<String, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(String... params) {
                    // History gets the raw query, not the encoded one, so it reads back as typed.
                    return recordSearchHistory(params[0]);
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                }
            }, new String[]{query});
        }
    }

    /**
     * Runs on the background thread. An existing entry has its time refreshed instead of getting a
     * duplicate row, and trimSearchHistory runs after every write. Returns false only for blank
     * text.
     */
    private boolean recordSearchHistory(String query) {
        boolean result = false;
        if (!TextUtils.isEmpty(query.trim())) {
            long now = System.currentTimeMillis();
            if (getHistoryStore().hasSearchHistory(query)) {
                getHistoryStore().updateSearchHistoryTime(query, now);
            } else {
                getHistoryStore().insertSearchHistory(query, now);
            }
            getHistoryStore().trimSearchHistory();
            result = true;
        }
        return result;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Fetched before initSearchBox so the focus listener can hide the keyboard.
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Must run before anything calls updatePlatformIcon, which needs platformButton to be set.
        initPlatformSelector();
        initSearchBox();
        // The recommendation list is added without a back stack entry, so the back button never
        // pops it. Its tag is the one switchResultFragment leaves untouched.
        getChildFragmentManager().beginTransaction().replace(R.id.sub_container, SearchRecommendFragment
                .newInstance(), "SearchQueryRecommendFragment").commit();
        getTracker().trackScreen("搜索");
    }

    /**
     * Forwards a genre only to an existing SoundCloud result fragment. With none, it only clears
     * focus, which hides the keyboard.
     */
    @Override
    public void onGenreSelected(Chart.Genre genre) {
        Fragment searchFragment = getChildFragmentManager().findFragmentByTag("CloudSearchResultPagerFragment");
        searchEditText.clearFocus();
        if (searchFragment != null && searchFragment instanceof SearchResultFragment) {
            ((SearchResultFragment)searchFragment).onGenreSelected(genre);
        }
    }


    private AppDatabaseDao getHistoryStore() {
        return AppDatabaseDao.getInstance(getContext());
    }

    /**
     * Null or blank queries are ignored. The box text is replaced only when it differs, and the
     * cursor is then moved to its end.
     */
    public void submitSearch(String query) {
        if (query != null && !TextUtils.isEmpty(query.trim())) {
            searchEditText.clearFocus();
            if (!searchEditText.getText().toString().equals(query)) {
                searchEditText.setText(query);
                searchEditText.setSelection(query.length());
            }
            // The text watcher ignores changes made after clearFocus, so the clear button is shown
            // here.
            clearButton.setVisibility(View.VISIBLE);
            performSearch(query);
        }
    }

    /**
     * Unlike submitSearch, tags go straight to the result fragments without URL encoding or a
     * history record. Jamendo receives the tag as a filter, so "jazz" becomes "tags[]=jazz";
     * SoundCloud receives the bare tag.
     */
    public void searchByTag(String tag){
        searchEditText.clearFocus();
        searchEditText.setText(tag);
        searchEditText.setSelection(tag.length());
        if(SearchPlatformPrefs.getSearchPlatform(getContext()) == 2){
            showJamendoResults("tags[]=" + tag);
        }else{
            showCloudResults(tag);
        }
    }
}
