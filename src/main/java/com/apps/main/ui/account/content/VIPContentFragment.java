/*
 * Shows the VIP games list only to logged-in users who hold a valid transaction for product 21.
 * Everyone else sees a prompt that opens either the login screen or the buy options. The check
 * runs when the activity is created and again whenever a MenuRefreshEvent arrives. For VIP users
 * the games are fetched with a GET, and Gson parses each entry into a RemoteGameSimple. The games
 * are then grouped by match date so the last game of each date carries the product of that date's
 * odds. Tapping a row opens game details by its external match id.
 */
package com.apps.main.ui.account.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.apps.main.R;
import com.apps.main.sdk.backup.RemoteGameSimple;
import com.apps.main.sdk.backup.RemoteSimpleGamesAdapter;
import com.apps.main.sdk.backup.RemoteTransaction;
import com.apps.main.sdk.backup.SharedPrefsHandler;
import com.apps.main.sdk.singleton.GlobalSingleton;
import com.apps.main.ui.GameDetailsFragment;
import com.apps.main.ui.account.BaseAccountFragment;
import com.apps.main.ui.account.LoginSignupFragment;
import com.apps.main.ui.account.events.MenuRefreshEvent;
import com.apps.main.ui.account.purchasing.BuyOptionsFragment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VIPContentFragment extends BaseAccountFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_vip_games, container, false);

        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs here rather than in onCreateView, because startRefresh looks up views under
        // rootView, which is set by then.
        startRefresh();

    }

    /**
     * Runs on the main thread because startRefresh changes view visibility and listeners.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MenuRefreshEvent event) {
        startRefresh();
    }

    private void startRefresh() {

        View parentsub = rootView.findViewById(R.id.parent_buy);
        // The top banner opens the buy options in every state, whatever the login check below
        // decides.
        rootView.findViewById(R.id.parent_top).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addFragmentWithTag( new BuyOptionsFragment(false, true), "vip_buy_options", getBaseActivity());

                    }
                }
        );
        TextView txt_purchase = rootView.findViewById(R.id.txt_buy);
        // Logged-out users get the login prompt and a hidden list. The VIP check and the download
        // are both skipped.
        if(!SharedPrefsHandler.isLoggedIn(getActivity())){
            txt_purchase.setText("Login to Access VIP Content");
            parentsub.setVisibility(View.VISIBLE);
            parentsub.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addFragmentWithTag(new LoginSignupFragment(), "menu_F_LOGIN", getBaseActivity());

                        }
                    }
            );

            rootView.findViewById(R.id.list).setVisibility(View.GONE);

            return;
        }

        RemoteTransaction[] transactions = SharedPrefsHandler.getReadableTransactions(getActivity());
        boolean isVIP = false;
        // One valid product-21 transaction is enough. The loop does not stop early, so the order
        // of the transactions makes no difference.
        for(RemoteTransaction single: transactions){
            if(single.productid == 21 && single.isValid()) {
                isVIP = true;
            }
        }

        if(isVIP){
            parentsub.setVisibility(View.GONE);
            rootView.findViewById(R.id.list).setVisibility(View.VISIBLE);
            // The download starts on every refresh for VIP users, so each refresh event fetches
            // the games again and rebinds the list.
            startDownload();
            return;

        }else{
            txt_purchase.setText("Subscribe to Access VIP Content");
            parentsub.setVisibility(View.VISIBLE);
            parentsub.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addFragmentWithTag( new BuyOptionsFragment(false, true), "vip_buy_options", getBaseActivity());
                        }
                    }
            );
            rootView.findViewById(R.id.list).setVisibility(View.GONE);
            return;
        }
    }

    private void startDownload() {
        showLoading();
        RequestQueue requestQueue = GlobalSingleton.getRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://server.example/clients/main/apps/app/vip_games.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // A missing "games" array or an entry that is not an object throws
                            // JSONException. That shows the toast and leaves the list unchanged.
                            JSONArray games = json.getJSONArray("games");
                            Gson gson = new GsonBuilder().create();
                            ArrayList<RemoteGameSimple> available = new ArrayList<RemoteGameSimple>();
                            for (int i = 0; i < games.length(); i++) {
                                RemoteGameSimple game = gson.fromJson(games.getJSONObject(i).toString(), RemoteGameSimple.class);
                                available.add(game);
                            }

                            initInterface(available);



                        } catch (JSONException e) {
                            showToastRelease( "Service is unavailable right now. Please come back later.");
                        }

                        // Reached after both a successful parse and a caught JSONException, so the
                        // loader is hidden in either case.
                        hideLoading();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        showToastRelease( "Service is unavailable right now. Please come back later.");
                    }
                });

        requestQueue.add(stringRequest);
    }

    private void initInterface(ArrayList<RemoteGameSimple> available) {
        // An empty result leaves the ListView unbound, so it keeps whatever adapter it already
        // had.
        if(available.size() < 1){
            return;
        }

        // Multiply odds of consecutive games sharing a match date; the product is stored on the last game of each date
        float total_odd = 1;
        // Trace with dates A,A,B and odds 2,3,4. At i=0 the product becomes 2 and the dates match.
        // At i=1 the product becomes 6, the next date differs, so index 1 gets 6 and the product
        // resets. At i=2 the loop breaks, and the tail sets index 2 to 4.
        for(int i=0; i<available.size(); i++){
            if(i==available.size()-1){
                // The last game has no successor to compare with, so it is handled after the loop.
                break;
            }
            RemoteGameSimple game1 = available.get(i);
            // Together with the i-- below, this only peeks at the next game, so the loop still
            // advances one index per pass.
            i++;
            RemoteGameSimple game2 = available.get(i);
            try {
                // An odd that fails to parse, or is null, is skipped and leaves the running
                // product unchanged.
                total_odd = total_odd * Float.parseFloat(game1.odd);

            }catch (Exception  e){

            }
            if(!game2.match_date.equalsIgnoreCase(game1.match_date)){
                game1.total_odd = total_odd;
                total_odd = 1;
                i--;
                continue;
            }else{
                i--;
                continue;
            }
        }

        // With a single game, Math.max makes both references point to index 0. The dates then
        // match, so that game's total_odd becomes its own odd.
        RemoteGameSimple game1 = available.get(Math.max(available.size()-2, 0));
        RemoteGameSimple game2 = available.get(available.size()-1);

        // A date change just before the last game means that game stands alone, so its total is
        // just its own odd.
        if(!game1.match_date.equalsIgnoreCase(game2.match_date)){
            try {
                game2.total_odd = Float.parseFloat(game2.odd);
            }catch (Exception  e){

            }

        }else{
            try {
                total_odd = total_odd * Float.parseFloat(game2.odd);
            }catch (Exception  e){

            }

            game2.total_odd = total_odd;
        }
        ListView list_games = rootView.findViewById(R.id.list);
        RemoteSimpleGamesAdapter adapter = new RemoteSimpleGamesAdapter(GlobalSingleton.activity, 0, available);
        list_games.setAdapter(adapter);

        // The listener captures this list, and a clicked position indexes straight into it.
        final ArrayList<RemoteGameSimple> simplyGames = available;
        list_games.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                GameDetailsFragment fragment = new GameDetailsFragment();
                // Concatenating with an empty string turns the id into text whatever its declared
                // type.
                fragment.match_id = "" + simplyGames.get(position).external_match_id;
                addFragmentWithTag(fragment, "F_GAME_DETAILS", getBaseActivity());
                return;
            }
        });
    }
}
