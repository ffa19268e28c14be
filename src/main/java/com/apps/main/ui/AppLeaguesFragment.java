/*
 * Shows a list of remote leagues with a three-button bottom bar. On creation it reuses the league
 * list cached in GlobalSingleton.leagues_remote, or, when that is null, fetches it with a Volley
 * GET. It then parses each element of the "leagues" array with Gson, sorts the list by country
 * name ignoring case, caches it and only then binds the list adapter. The bottom buttons post
 * top-icon events over EventBus and swap this fragment (tag F_LEAGUES) for other screens, and
 * destroying the fragment posts LeagueRefreshEvent.
 */
package com.apps.main.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.apps.main.R;
import com.apps.main.sdk.backup.SharedPrefsHandler;
import com.apps.main.sdk.singleton.GlobalSingleton;
import com.apps.main.sdk.ui.base.BaseFragment;
import com.apps.main.storage.RemoteLeague;
import com.apps.main.storage.events.LeagueRefreshEvent;
import com.apps.main.storage.events.onHideTopIconsEvent;
import com.apps.main.storage.events.onShowTopIconsEvent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLeaguesFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_leagues, container,
                false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cache is a shared static field, so after a successful download later instances skip
        // the network and bind straight from it; a failed parse sets it back to null so the next
        // instance downloads again.
        if (GlobalSingleton.leagues_remote == null) {
            startDownload();
        } else {
            initInterface();
        }
        // The bottom bar is wired at once in both branches and does not wait for a download to
        // finish.
        initBottomMenu();
    }

    private void initBottomMenu() {
        rootView.findViewById(R.id.btn_1).setOnClickListener(view -> {
            EventBus.getDefault().post(new onShowTopIconsEvent());
            // btn_1 asks for the top icons to be shown again and removes this fragment by the tag
            // it was added under.
            clearFragmentByTag("F_LEAGUES");
        });
        // btn_2 is this screen's own tab, the one painted white below, so it only hides the top
        // icons and keeps the fragment.
        rootView.findViewById(R.id.btn_2).setOnClickListener(view ->
                EventBus.getDefault().post(new onHideTopIconsEvent()));
        rootView.findViewById(R.id.btn_3).setOnClickListener(view -> {
            EventBus.getDefault().post(new onHideTopIconsEvent());
            clearFragmentByTag("F_LEAGUES");
            // btn_3 swaps this screen for settings; these flags make AppSettingsFragment show its
            // filters container and its bottom bar instead of the settings container and banner.
            AppSettingsFragment frag = new AppSettingsFragment();
            frag.displayFilters = true;
            frag.displayBottomBar = true;
            addFragmentWithTag(frag, "F_SETTINGS",
                    GlobalSingleton.activity);
        });
        rootView.findViewById(R.id.btn_2).setBackgroundColor(Color.parseColor("#ffffff"));
    }

    private void startDownload() {
        showLoading();
        RequestQueue queue = GlobalSingleton.getRequestQueue(getActivity());
        StringRequest strReq = new StringRequest
                (Request.Method.GET,
                        "https://backend.example/clients/main/apps/studio/appApi_client.php?" +
                                "app=GLOBAL2&fn=paramLeagues&daysAfter=183&daysBefore=183&" +
                                "order=true&user_id=" + SharedPrefsHandler.getSavedUserId
                                (getActivity()),

                        response -> {
                            try {
                                JSONObject json_obj = new JSONObject(response);
                                JSONArray arr = json_obj.getJSONArray("leagues");
                                Gson gson = new GsonBuilder().create();
                                // A fresh list is assigned before parsing, so a JSONException
                                // partway through leaves a partial list, which the catch block
                                // discards by resetting the field to null.
                                GlobalSingleton.leagues_remote = new ArrayList<>();
                                for (int i = 0; i < arr.length(); i++) {
                                    RemoteLeague remoteLeague = gson.fromJson
                                            (arr.getJSONObject(i).toString(),
                                                    RemoteLeague.class);
                                    GlobalSingleton.leagues_remote.add(remoteLeague);
                                }
                                // Sorting uses country_name only, case-insensitively, e.g.
                                // "england" sorts before "France"; leagues with equal country
                                // names keep their server order because Collections.sort is
                                // stable.
                                Collections.sort(GlobalSingleton.leagues_remote,
                                        (league, other) ->
                                                league.country_name.compareToIgnoreCase
                                                        (other.country_name));
                            } catch (JSONException e) {
                                GlobalSingleton.leagues_remote = null;
                                hideLoading();
                                showToastRelease("Service temporary unavailable. Please try again Later.");
                                return;
                            }
                            // The adapter is bound only after a full successful parse; the
                            // JSONException path returns before reaching this.
                            initInterface();
                            hideLoading();
                        }, error -> {
                    // A network or HTTP failure leaves the cache as it was and shows the same
                    // message as a parse failure.
                    hideLoading();
                    showToastRelease("Service temporary unavailable. Please try again Later.");
                });
        queue.add(strReq);
    }

    private void initInterface() {
        ListView list = rootView.findViewById(R.id.list);
        // Reads the list from GlobalSingleton, so it must be non-null here; both callers reach
        // this only after it has been set.
        list.setAdapter(new RemoteLeagueAdapter(
                getBaseActivity(), 0, 0, GlobalSingleton.leagues_remote));
    }

    @Override
    public void onDestroy() {
        // Posted on every destroy, whether or not a download happened, before the superclass
        // teardown.
        EventBus.getDefault().post(new LeagueRefreshEvent());
        super.onDestroy();
    }

}
