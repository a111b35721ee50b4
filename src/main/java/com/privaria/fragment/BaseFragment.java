/*
 * A Fragment base class that logs each lifecycle callback under the concrete subclass's simple
 * name. It keeps a Context from whichever onAttach overload the platform calls. Below API 23 only
 * onAttach(Activity) exists, so that overload stores the activity. From 23 on, onAttach(Context)
 * stores the context instead. The menu overrides only delegate to super, and isDismissable gives
 * subclasses a default answer of false.
 */
package com.privaria.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.privaria.utils.LogUtils;

public class BaseFragment extends Fragment
{
    protected Context context;
    /**
     * Computed per instance from the runtime class, so each subclass logs under its own name.
     */
    protected final String tag = this.getClass().getSimpleName();

    /**
     * Defaults to false; subclasses override it to report otherwise.
     */
    public boolean isDismissable()
    {
        return false;
    }

    /**
     * Use `onAttach(Context)` instead if version >= 23.
     */
    protected void attachContext(Context context)
    {
        this.context = context;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The version check leaves assignment on 23 and above to onAttach(Context), so the
        // Activity overload stores the context only where the Context overload does not exist.
        if (Build.VERSION.SDK_INT < 23) {
            attachContext(activity);
        }
    }

    /**
     * Only the platform on API 23 and above calls this overload.
     */
    @TargetApi(23)
    @Override
    public void onAttach(Context context)
    {
        LogUtils.logWithTag(tag, "onAttach");
        super.onAttach(context);
        attachContext(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        LogUtils.logWithTag(tag, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtils.logWithTag(tag, "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart()
    {
        LogUtils.logWithTag(tag, "onStart");
        super.onStart();
    }

    @Override
    public void onResume()
    {
        LogUtils.logWithTag(tag, "onResume");
        super.onResume();
    }

    @Override
    public void onPause()
    {
        LogUtils.logWithTag(tag, "onPause");
        super.onPause();
    }

    @Override
    public void onStop()
    {
        LogUtils.logWithTag(tag, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView()
    {
        LogUtils.logWithTag(tag, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        LogUtils.logWithTag(tag, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        LogUtils.logWithTag(tag, "onDetach");
        super.onDetach();
    }

    /**
     * The menu methods here add no behaviour and exist as override points that forward to the
     * platform.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void setHasOptionsMenu(boolean hasMenu)
    {
        super.setHasOptionsMenu(hasMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }
}
