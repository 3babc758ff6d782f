/*
 * Gives fragments shared access to views owned by the host activity: a progress bar with id
 * progress_bar and a toolbar with id toolbar. The progress helpers do nothing while the fragment
 * has no activity. The toolbar reference is only filled once onStart has run.
 */
package com.valtenia.credenciamentoyazo.Fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.valtenia.credenciamentoyazo.R;

public abstract class BaseFragment extends Fragment {

    public Toolbar mToolbar;

    public void ShowProgressBar(){

        if (getActivity() != null){
            getActivity().findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        }
    }

    public void HiddenProgressBar(){

        if (getActivity() != null){
            getActivity().findViewById(R.id.progress_bar).setVisibility(View.GONE);
        }
    }

    public void setCustomToolbar(String title){

        // Clears the activity title.
        getActivity().setTitle("");
    }

    @Override
    public void onStart() {
        super.onStart();

        mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Hides the progress bar on stop, so a request still running cannot leave it showing on
        // another screen.
        getActivity().findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }
}
