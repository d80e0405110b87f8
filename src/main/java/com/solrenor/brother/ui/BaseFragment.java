package com.solrenor.brother.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.solrenor.brother.api.ApiClient;

/**
 * Base of the app's fragments: gives them their host screen and its API client.
 */
public class BaseFragment extends Fragment {
    // 宿主Activity
    public BaseActivity app;
    public ApiClient networkManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        app = (BaseActivity) context;
        // A fragment restored with its host is attached before the host has made its client.
        networkManager = app.apiClient != null ? app.apiClient : new ApiClient(app);
    }

    /**
     * Called by the host screen when the fragment should reload what it shows.
     */
    public void refreshData() {
        refresh();
    }

    /**
     * Reloads the fragment's content; subclasses put their loading here.
     */
    public void refresh() {
    }

    /**
     * Called by the host screen when the fragment comes into view again.
     */
    public void onShow() {
    }

    /**
     * @return true if the fragment handled the back key itself
     */
    public boolean onBackPressed() {
        return false;
    }
}
