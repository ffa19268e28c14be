/*
 * Shows a generated list of ticket predictions handed in through the public games and hash fields,
 * which must be set before the fragment is attached. When the list is non-empty it is sorted by
 * match date and time and bound to a GamesTicketAdapter, whose remove callback drops a game while
 * keeping at least two, and the product of the odds is shown as the total. The validate button
 * POSTs hash and the games as JSON; the first ticket of the reply's "tickets" array becomes a list
 * of predictions posted in ShowTicketWithGamesEvent after this fragment (tag F_GEN_RES_GAMES) is
 * removed. Tapping a row opens GameDetailsFragment for that match.
 */
package com.apps.main.ui;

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
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.apps.main.R;
import com.apps.main.sdk.backup.SharedPrefsHandler;
import com.apps.main.sdk.helpers.AppUtils;
import com.apps.main.sdk.helpers.smartbanners.SmartBannerView;
import com.apps.main.sdk.singleton.GlobalSingleton;
import com.apps.main.sdk.ui.base.BaseFragment;
import com.apps.main.storage.RemoteTicket;
import com.apps.main.storage.RemoteTicketPrediction;
import com.apps.main.storage.events.HideLoadigEvent;
import com.apps.main.storage.events.ShowTicketWithGamesEvent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BetGenResultsFragment extends BaseFragment {


    public ArrayList<RemoteTicketPrediction> games;
    public String hash;
    ListView list;
    TextView total_odd;
    GamesTicketAdapter adapter;
    View validate;

    @Override
    public View onCreateView
            (LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_betgen_res, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initInterface();
        RelativeLayout bannerParent = rootView.findViewById(R.id.footer_banner);
        if (bannerParent != null) {
            try {
                SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(),
                        GlobalSingleton.smartBannersMap.get(12),
                        bannerParent);
            } catch (Exception ignored) {
            }
        }
    }

    private void initInterface() {
        total_odd = rootView.findViewById(R.id.total_odd);
        validate = rootView.findViewById(R.id.btn_validate);
        list = rootView.findViewById(R.id.list);
        View blank = rootView.findViewById(R.id.blank);
        View total_odd_parent = rootView.findViewById(R.id.total_odd_parent);
        // null and empty are treated alike: the list, total and validate button become INVISIBLE
        // (keeping their space), the blank view is shown, and no listeners are set.
        boolean isEmpty = games == null || games.size() == 0;
        if (isEmpty) {
            validate.setVisibility(View.INVISIBLE);
            list.setVisibility(View.INVISIBLE);
            total_odd_parent.setVisibility(View.INVISIBLE);
            blank.setVisibility(View.VISIBLE);
        } else {
            // The total is computed before the list is sorted; being a product of odds, it does
            // not depend on order.
            initTotalOdd();
            initList();
            initSave();
        }
    }

    private void initSave() {
        rootView.findViewById(R.id.btn_validate).setOnClickListener(view -> saveTicket());
    }

    private void initList() {
        // Every match gets fillData before createAdapter sorts the list by match date and time.
        for (RemoteTicketPrediction prediction : games)
            prediction.match.fillData();
        adapter = createAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                GameDetailsFragment details =
                        new GameDetailsFragment();
                // pos indexes games, which createAdapter sorts in place before building the
                // adapter and which the remove callback keeps in the adapter's order.
                details.match_id = games.get(pos).match_id;
                addFragmentWithTag(details, "F_GAME_DETAILS", getBaseActivity());
            }
        });
    }

    private GamesTicketAdapter createAdapter() {
        // Sorts in place, ascending by the timestamp AppUtils builds from each match's date and
        // time strings; equal timestamps keep their incoming order.
        Collections.sort(games, (ticketPrediction, other) ->
                AppUtils.getTSFromDateString(ticketPrediction.match.match_date,
                        ticketPrediction.match.match_time).compareTo(
                        AppUtils.getTSFromDateString(other.match.match_date,
                                other.match.match_time)));
        adapter = new GamesTicketAdapter
                (getActivity(), 0, games);
        // Removes the game with the given match id, keeping at least two games on the ticket
        adapter.setListener(match_id -> {
            // With two or fewer games the removal is refused, e.g. removing from a two-game ticket
            // leaves both games and shows the toast.
            if (games.size() <= 2) {
                showToastRelease("Ticket must have 2 games");
                return;
            }
            // A copy is searched and trimmed, then swapped into games; because the copy has the
            // same order, the index found in it also locates the element in the old games list for
            // adapter.remove.
            ArrayList<RemoteTicketPrediction> list = new ArrayList<>();
            list.addAll(games);
            int index = -1;
            for (int i = 0; i < list.size(); i++) {
                // match_id is held as a string and parsed for comparison with the numeric id from
                // the callback; the first matching game is the one removed.
                if (Integer.parseInt(list.get(i).match_id) == match_id) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                list.remove(index);
                adapter.remove(games.get(index));
                adapter.notifyDataSetChanged();
                // games now points to the trimmed copy, so row clicks, the total and saveTicket
                // all see the reduced ticket.
                games = list;
                initTotalOdd();
            }
        });
        return adapter;
    }

    private void initTotalOdd() {
        // Starts at 1 and multiplies every parsed odd, e.g. odds "1.50" and "2.00" give 3.0, which
        // is passed as a string to AppUtils.formatOdd.
        float tot = 1;
        for (RemoteTicketPrediction prediction : games) {
            tot *= Float.parseFloat(prediction.odd);
        }
        total_odd.setText(AppUtils.formatOdd(tot + ""));
    }

    private void saveTicket() {
        String user_id = SharedPrefsHandler.getSavedUserId(getActivity());
        RequestQueue queue = GlobalSingleton.getRequestQueue(getActivity());
        showLoading();
        StringRequest strRequest = new StringRequest(Request.Method.POST,
                "https://backend.example/clients/main/apps/studio/appApi_client.php?" +
                        "app=GLOBAL2&fn=saveTicket&user_id=" + user_id,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        Gson gson = new GsonBuilder().create();
                        ArrayList<RemoteTicket> tickets = new ArrayList<>();
                        JSONArray arr = json.getJSONArray("tickets");
                        for (int i = 0; i < arr.length(); i++) {
                            tickets.add(gson.fromJson(arr.getJSONObject(i).toString(),
                                    RemoteTicket.class));
                        }
                        // Reached only when every ticket parsed; a JSONException skips navigation
                        // and shows the toast, and loading is hidden in both cases.
                        gotoTicketDetails(tickets);
                    } catch (JSONException e) {
                        showToastRelease("Service temporary unavailable. Please try again Later.");
                    }
                    hideLoading();
                }, error -> {
                    hideLoading();
                    showToastRelease("Service temporary unavailable. Please try again Later.");
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject body = new JSONObject();
                try {
                    body.put("hash", hash);
                    JSONArray games_temp = new JSONArray();
                    Gson gson = new GsonBuilder().create();
                    for (RemoteTicketPrediction prediction : games)
                        games_temp.put(new JSONObject(gson.toJson(prediction)));
                    body.put("games", games_temp);
                } catch (JSONException ignored) {
                }
                String requestBody = body.toString();
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        queue.add(strRequest);
    }

    private void gotoMainScreen() {
        clearFragmentByTag("F_GEN_RES_GAMES");
        clearFragmentByTag("F_BET_GEN");
    }

    private void gotoTicketDetails(ArrayList<RemoteTicket> tickets) {
        try {
            // This screen is removed before the event is posted; any exception, such as get(0)
            // failing on an empty tickets array, is caught and ignored.
            clearFragmentByTag("F_GEN_RES_GAMES");
            EventBus.getDefault().post(new ShowTicketWithGamesEvent
                    (getArrayList(tickets.get(0))));
            EventBus.getDefault().post(new HideLoadigEvent());
        } catch (Exception ignored) {
        }

    }

    /**
     * Copies ticket.games into a new ArrayList; the caller passes only the first ticket of the
     * reply.
     */
    private ArrayList<RemoteTicketPrediction> getArrayList(RemoteTicket ticket) {
        ArrayList<RemoteTicketPrediction> list = new ArrayList<>();
        for (RemoteTicketPrediction prediction : ticket.games)
            list.add(prediction);
        return list;
    }

}
