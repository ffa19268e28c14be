/*
 * Base for the app's fragments: it forwards loading and toast requests to its host BaseActivity
 * and wires the default menu, settings and info buttons once the view exists. It also provides
 * keyboard helpers and back-stack helpers that delegate to the host activity. Its EventBus
 * subscription follows onStart and onStop like the activity's. Navigation from the buttons adds
 * fragments on top of the current one rather than replacing it.
 */
package com.apps.main.sdk.ui.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.apps.main.R;
import com.apps.main.sdk.singleton.GlobalSingleton;
import com.apps.main.sdk.storage.EmptyEvent;
import com.apps.main.ui.AppSettingsFragment;
import com.apps.main.ui.InfoFragment;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseFragment extends Fragment {

    public View rootView;
    public boolean modified = false, islight = false;

    public void showLoading() {
        BaseActivity baseActivity = getBaseActivity();
        if(baseActivity!=null && baseActivity instanceof BaseActivity)
            baseActivity.showLoading();
    }

    public void hideLoading() {
        BaseActivity baseActivity = getBaseActivity();
        // Falls back to the global activity so a spinner shown before the fragment detached still
        // gets hidden.
        if(baseActivity==null) // the answer may arrive after the user left the screen
            baseActivity = GlobalSingleton.activity;
        if(baseActivity!=null && baseActivity instanceof BaseActivity)
            baseActivity.hideLoading();
    }

    public void showToast(String msg) {
        BaseActivity baseActivity = getBaseActivity();
        if(baseActivity!=null)
            baseActivity.showToast(msg);
    }

    public void showToastRelease(String msg) {
        BaseActivity baseActivity = getBaseActivity();
        if(baseActivity!=null)
            baseActivity.showToastRelease(msg);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Add if necessary
    }

    public static void showKeyboard(EditText editText, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is explicitly hidden.
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // Without a focused view there is no token source, so a fresh View stands in for
            // getWindowToken.
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(EditText editText, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.base_fragment, container, false);

        TextView textView = rootView.findViewById(R.id.txt_base);
        Random rnd = new Random();
        // Picks a new opaque random background each time the view is created, so it differs
        // between screens and recreations.
        textView.setBackgroundColor(Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256)));

        return rootView;
    }

    //call setActions() from onActivityCreated()
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Runs after the view exists, so getView() is non-null for the wiring in setActions.
        setActions();

    }

    /**
     * Each binding has its own try block so a layout missing one of these ids skips only that
     * handler and keeps the rest.
     */
    protected void setActions() {
        try {
            getView().setOnClickListener(view -> {
                //Do nothing. To avoid clicks to child fragments
            });
        } catch (Exception e) {
        }

        //default menu click
        try {
            getView().findViewById(R.id.menu).setOnClickListener(view -> { getBaseActivity().showSideMenu(); });
        } catch (Exception e) {
        }

        //default settings click

        try {
            getView().findViewById(R.id.settings).setOnClickListener(view -> { initSettings(); });
        } catch (Exception e) {
        }

        try {
            getView().findViewById(R.id.info).setOnClickListener(view -> { initInfo(); });
        } catch (Exception e) {
        }

        //end setting click
    }

    private void initSettings() {
        addFragmentWithTag(new AppSettingsFragment(), "F_SETTINGS", getBaseActivity());
    }

    private void initInfo() {
        addFragmentWithTag(new InfoFragment(), "F_BET_GEN", getBaseActivity());
    }


    public BaseActivity getBaseActivity() {
        return (BaseActivity)getActivity();
    }

    public void clearFragmentByTag(String tag) {
        try {
            FragmentManager manager = GlobalSingleton.getInstance().getActivity().getSupportFragmentManager();
            for(int i=manager.getBackStackEntryCount()-1;i>=0;i--) {
                // Scanning from the top, each matching entry is popped inclusively, which also
                // removes every entry above it; later indices are still valid because only higher
                // entries disappear.
                if(manager.getBackStackEntryAt(i).getName().equalsIgnoreCase(tag)) {
                    manager.popBackStackImmediate(manager.getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addFragmentWithTag(BaseFragment fragment, String tag, BaseActivity baseActivity) {
        baseActivity.addFragmentWithTag(fragment, tag);
    }

    public void replaceFragmentWithTag(BaseFragment fragment, String tag, BaseActivity baseActivity) {
        baseActivity.replaceFragmentWithTag(fragment, tag);
    }

    public String getStatusBarColor() {
        // Fixed hex color string used as the default for every fragment.
        return "#ff5500";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EmptyEvent event) {
          // Do nothing
    }

}
