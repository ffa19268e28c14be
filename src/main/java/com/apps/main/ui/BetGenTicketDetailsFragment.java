/*
 * Shows a generated betting ticket: the predictions sorted by match time, the product of their
 * odds, an info popup and, optionally, two navigation buttons. The caller sets games, hash and
 * showRouting before the view is built, and everything reads the shared games list. When the user
 * removes a game, games is replaced and the total odd is recomputed. saveTicket posts hash and
 * games as JSON for the saved user id. If the reply parses as JSON, it clears two tagged
 * fragments.
 */
package com.apps.main.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.apps.main.R;
import com.apps.main.sdk.backup.SharedPrefsHandler;
import com.apps.main.sdk.helpers.AppUtils;
import com.apps.main.sdk.helpers.smartbanners.SmartBannerView;
import com.apps.main.sdk.singleton.GlobalSingleton;
import com.apps.main.sdk.ui.base.BaseFragment;
import com.apps.main.storage.RemoteTicketPrediction;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BetGenTicketDetailsFragment extends BaseFragment {

    /**
     * Sent unchanged as the "hash" field of the save request body.
     */
    public String hash;
    /**
     * When true, footer_1 is shown and its home and new buttons are wired.
     */
    public boolean showRouting=false;
    TextView total_odd;
    View validate;
    ListView list;
    GamesTicketAdapter adapter;
    /**
     * Must be set before onActivityCreated; it is sorted in place, then replaced by a copy each
     * time a game is removed.
     */
    public ArrayList<RemoteTicketPrediction> games;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_betgen_details, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs before the banner is built, so the ticket views are bound even if banner setup
        // fails.
        initInterface();
        RelativeLayout footerBannerHolder = rootView.findViewById(R.id.footer_banner);
        if (footerBannerHolder!=null) {
            try {
                // Any exception from banner building is swallowed, leaving the footer empty rather
                // than stopping the screen.
                SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(),
                        GlobalSingleton.smartBannersMap.get(12),
                        footerBannerHolder);
            }catch (Exception ignored){};
        }
    }

    private void initInterface(){
        // With no games, no views are bound or wired at all, including the routing buttons.
        if (games==null) return;
        total_odd = rootView.findViewById(R.id.total_odd);
        validate = rootView.findViewById(R.id.btn_validate);
        list = rootView.findViewById(R.id.list);
        initTotalOdd();
        initList();
        initInfoTxt();
        if (showRouting){
            rootView.findViewById(R.id.footer_1).setVisibility(View.VISIBLE);
            // Home posts a HideBetGenEvent for EventBus subscribers, while new pops the back stack
            // immediately.
            rootView.findViewById(R.id.home_routing).setOnClickListener(v -> EventBus.getDefault().post(new HideBetGenEvent()));
            rootView.findViewById(R.id.new_routing).setOnClickListener(v -> getActivity().getSupportFragmentManager().popBackStackImmediate());
        }
    }

    private void initInfoTxt(){
        rootView.findViewById(R.id.info_btn).setOnClickListener(v -> {
            try{
                View layout = LayoutInflater.from(getActivity()).inflate(R.layout.popup_tickets, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(layout);
                final Dialog mPopupDialog = builder.create();
                mPopupDialog.setCancelable(true);
                // The transparent window background leaves only the popup layout's own drawing
                // visible.
                mPopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                layout.findViewById(R.id.btn_later).setOnClickListener(v1 -> mPopupDialog.cancel());
                mPopupDialog.show();
            }catch (Exception e){
            }
        });
    }

    private void initSave(){
        rootView.findViewById(R.id.btn_validate).setOnClickListener(v -> saveTicket());
    }

    private void initList(){
        for(RemoteTicketPrediction prediction: games){
            // fillData runs once per prediction's match before createAdapter sorts on match_date
            // and match_time.
            prediction.match.fillData();
        }

        adapter = createAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GameDetailsFragment details = new GameDetailsFragment();
                // Position indexes games directly; on removal the adapter and games drop the same
                // element, so their order stays aligned.
                details.match_id = games.get(position).match_id;
                addFragmentWithTag(details, "F_TICKET_1_GAME_DETAILS", getBaseActivity());
            }
        });
    }

    private GamesTicketAdapter createAdapter(){
        // Sorts in place, earliest first, by comparing the timestamps AppUtils derives from each
        // match's date and time.
        Collections.sort(games, (f1, f2) ->
                AppUtils.getTSFromDateString(f1.match.match_date, f1.match.match_time)
                        .compareTo(AppUtils.getTSFromDateString(f2.match.match_date, f2.match.match_time)));

        adapter = new GamesTicketAdapter(getActivity(), 0, games);
        adapter.setShowStatuses(true);
        // Removes a game from the ticket, keeping at least 2 games
        adapter.setListener(matchId -> {
            // With two or fewer games left, the removal is refused and a toast is shown.
            if (games.size()<=2){
                showToastRelease("Ticket must have 2 games");
                return;
            }
            ArrayList<RemoteTicketPrediction> newGames = new ArrayList<>();
            newGames.addAll(games);

            int index = -1;
            for(int i=0; i<newGames.size(); i++){
                // match_id is a string parsed for comparison with the int from the adapter; a
                // non-numeric id throws NumberFormatException.
                int id = Integer.parseInt(newGames.get(i).match_id);
                if (id == matchId){
                    index = i;
                    break;
                }
            }

            // If no id matches, the list, adapter and total all stay unchanged.
            if (index>=0) {
                newGames.remove(index);
                // The element is taken from games before games is swapped for newGames, so the
                // adapter drops the same object that the copy lost.
                adapter.remove(games.get(index));
                adapter.notifyDataSetChanged();
                games = newGames;
                initTotalOdd();
            }
        });
        return adapter;
    }

    private void initTotalOdd(){
        // Starts at 1 so an empty list yields 1; for odds "1.50", "2.00" and "1.20" the product is
        // 1.5 × 2 × 1.2 = 3.6.
        float total_odd = 1f;
        for(RemoteTicketPrediction prediction: games){
            // A non-numeric odd string throws NumberFormatException here.
            total_odd *= Float.parseFloat(prediction.odd);
        }
        this.total_odd.setText(AppUtils.formatOdd(""+total_odd));
    }

    private void saveTicket(){
        // The saved user id is appended unencoded to the query string.
        String clientID = SharedPrefsHandler.getSavedUserId(getActivity());
        showLoading();
        RequestQueue queue = GlobalSingleton.getRequestQueue(getActivity());
        String url = "https://api.example/clients/main/apps/app/appApi_client.php?app=GLOBAL2&fn=saveTicket&user_id="
                + clientID;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                (String response) -> {
                    hideLoading();
                    try {
                        // The reply is parsed only to check that it is JSON; if parsing fails, the
                        // toast and navigation are skipped silently.
                        JSONObject responseJson = new JSONObject(response);
                        showToastRelease("Ticket saved!");
                        gotoMainScreen();
                    } catch (JSONException e) {
                    }
                    hideLoading();
                }, (VolleyError error) -> {
                    // On a network or server error, the loading indicator is hidden and nothing
                    // else happens.
                    hideLoading();
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is built when Volley requests it, so it reflects games at send time,
                // after any removals.
                JSONObject body = new JSONObject();
                try {
                    body.put("hash", hash);
                    JSONArray games = new JSONArray();
                    Gson gson = new GsonBuilder().create();
                    for (RemoteTicketPrediction prediction : BetGenTicketDetailsFragment.this.games){
                        // Each prediction is serialized by Gson, then re-parsed into a JSONObject
                        // so it can be placed in the JSONArray.
                        games.put(new JSONObject(gson.toJson(prediction)));
                    }
                    body.put("games", games);
                } catch (JSONException e) {
                }

                String requestBody = body.toString();
                try {
                    // UTF-8 bytes, matching the charset declared in getBodyContentType.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        queue.add(stringRequest);
    }

    private void gotoMainScreen(){
        // Removes the results fragment and the generator fragment by tag.
        clearFragmentByTag("F_GEN_RES_GAMES");
        clearFragmentByTag("F_BET_GEN");
    }
}
