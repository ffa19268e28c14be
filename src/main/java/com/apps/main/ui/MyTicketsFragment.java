/*
 * Shows the user's saved bet tickets from a remote API, limited to those whose earliest match
 * falls within the last 31 days, and lets the user delete or open them. onActivityCreated starts a
 * Volley GET request and builds a footer banner. The response's "tickets" array is converted by
 * Gson into RemoteTicket objects and handed to initInterface. initInterface works out each
 * ticket's earliest match, filters by date and binds TicketsAdapter. Deleting asks for
 * confirmation in a popup unless a stored preference skips it, and tapping a ticket opens its
 * predictions in a details fragment.
 */
package com.apps.main.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.apps.main.R;
import com.apps.main.sdk.backup.SharedPrefsHandler;
import com.apps.main.sdk.constants.Constants;
import com.apps.main.sdk.helpers.AppUtils;
import com.apps.main.sdk.helpers.smartbanners.SmartBannerView;
import com.apps.main.sdk.singleton.GlobalSingleton;
import com.apps.main.sdk.ui.base.BaseFragment;
import com.apps.main.storage.RemoteTicket;
import com.apps.main.storage.RemoteTicketPrediction;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTicketsFragment extends BaseFragment {
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bet_gen_my_tickets, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get the tickets.
        startDownload();

        //FOOTER BANNER
        final RelativeLayout footer_banner = rootView.findViewById(R.id.footer_banner);
        if (footer_banner != null) {
            try {
                // Uses the banner settings stored under key 12. Any exception is swallowed, so a
                // banner failure leaves the rest of the screen working.
                SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(),
                        GlobalSingleton.smartBannersMap.get(12), footer_banner);
            } catch (final Exception e) {}
        }
    }

    private void startDownload() {
        showLoading();
        final RequestQueue queue = GlobalSingleton.getRequestQueue(getActivity());
        // The user id is appended to the query string in the form SharedPrefsHandler provides.
        // Both the success and the error callback hide the loading indicator before anything else.
        final StringRequest ticketsReq = new StringRequest(Request.Method.GET,
                "https://api.example/clients/main/apps/app/appApi_client.php?app=GLOBAL2&fn=getTickets&user_id="
                        + SharedPrefsHandler.getSavedUserIdGetTicketsUrlFormatted(getActivity()),
                response -> {
                    hideLoading();
                    try {
                        final JSONObject resp = new JSONObject(response);

                        final Gson gsonTickets = new GsonBuilder()
                                .create();

                        final ArrayList<RemoteTicket> tickets = new ArrayList<>();
                        // A missing "tickets" key throws JSONException, which shows the toast; an
                        // empty array yields an empty list.
                        final JSONArray tickets_array = resp.getJSONArray("tickets");
                        for (int i = 0; i < tickets_array.length(); i++) {
                            tickets.add(gsonTickets.fromJson(tickets_array.getJSONObject(i).toString(), RemoteTicket.class));
                        }

                        initInterface(tickets);
                    } catch (final JSONException e) {
                        showToastRelease("Service temporary unavailable. Please try again Later.");
                    }
                },
                error -> {
                    hideLoading();
                    showToastRelease("Service temporary unavailable. Please try again Later.");
                });
        queue.add(ticketsReq);
    }

    private void initInterface(final ArrayList<RemoteTicket> tickets) {
        // Parse all tickets and put f_match_time and f_match_date;
        for (final RemoteTicket t : tickets) {
            // Starts from the first game, then scans all games and keeps the smallest timestamp. A
            // ticket therefore needs at least one game. For example, games on the same day at
            // 18:00 and 15:00 leave f_match_time at 15:00.
            t.f_match_time = t.games[0].match.match_time;
            t.f_match_date = t.games[0].match.match_date;

            long ts_first = AppUtils.getTSFromDateString(t.f_match_date, t.f_match_time);
            for (final RemoteTicketPrediction p : t.games) {
                long current_ts = AppUtils.getTSFromDateString(p.match.match_date, p.match.match_time);

                if (current_ts < ts_first) {
                    ts_first = current_ts;
                    t.f_match_time = p.match.match_time;
                    t.f_match_date = p.match.match_date;
                }
            }
        }

        // Filter out all tickets older than 31 days
        long older_than_1_month_ts = System.currentTimeMillis() - 1000L * 60L * 60L * 24L * 31L;
        final ArrayList<RemoteTicket> filtered_list = new ArrayList<>();
        for (final RemoteTicket t : tickets) {
            long tms = AppUtils.getTSFromDateString(t.f_match_date, t.f_match_time);
            // The cutoff is now minus 2,678,400,000 ms (31 × 24 × 60 × 60 × 1000, computed in long
            // because it exceeds the int range). Only tickets whose earliest match is strictly
            // after it are kept.
            if (tms > older_than_1_month_ts) {
                filtered_list.add(t);
            }
        }

        final ListView listView = rootView.findViewById(R.id.list);

        // filtered_list is the list both the adapter and the click handler index by position.
        final TicketsAdapter adapter = new TicketsAdapter(GlobalSingleton.activity, 0, filtered_list);
        adapter.setDeleteListener(t -> {

            final SharedPreferences sp = GlobalSingleton.activity.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
            // A stored true means "don't ask again". It defaults to false, so the popup is shown
            // until the user ticks the checkbox.
            final boolean dont_ask_again = sp.getBoolean("show_delete_ticket", false);


            // Without asking, the ticket goes to deleteTicketAsync and is removed from the adapter
            // at once.
            if (dont_ask_again) {
                GlobalSingleton.deleteTicketAsync(t);
                adapter.delete(t);
            } else {
                try {
                    final View view_popup = LayoutInflater
                            .from(getActivity())
                            .inflate(R.layout.z_sy_detele_ticket_popup, null);

                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setView(view_popup);
                    final Dialog dialog = builder.create();
                    dialog.setCancelable(true);

                    final Window window = dialog.getWindow();
                    // A transparent window background lets the popup layout's own shape show
                    // through.
                    window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                    view_popup.findViewById(R.id.btn_later).setOnClickListener(view -> dialog.cancel());
                    // Confirming removes the ticket from the adapter, stores the skip preference
                    // only if the checkbox is ticked, calls deleteTicketAsync and closes the
                    // dialog. "Later" only closes it.
                    view_popup.findViewById(R.id.btn_submit).setOnClickListener(view -> {
                        final CheckBox cb = view_popup.findViewById(R.id.check_again);
                        adapter.delete(t);
                        if (cb.isChecked()) {
                            sp.edit().putBoolean("show_delete_ticket", true).apply();
                        }
                        GlobalSingleton.deleteTicketAsync(t);
                        dialog.cancel();
                    });

                    dialog.show();
                } catch (final Exception ignored) {}
            }
        });
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((AdapterView<?> parent, final View view, final int pos, final long id) -> {
            final BetGenTicketDetailsFragment f = new BetGenTicketDetailsFragment();
            f.hash = null;
            // No hash is passed; the details screen gets the ticket's predictions as a list
            // instead.
            f.games = getArrayList(filtered_list.get(pos));

            addFragmentWithTag(f, "F_TICKET_GAMES_DETAILS", getBaseActivity());
        });
    }

    /**
     * Copies the ticket's games array into a new ArrayList in the same order. The prediction
     * objects themselves are shared, not copied.
     */
    private ArrayList<RemoteTicketPrediction> getArrayList(final RemoteTicket ticket) {
        final ArrayList<RemoteTicketPrediction> res = new ArrayList<>();
        for (final RemoteTicketPrediction p : ticket.games) {
            res.add(p);
        }
        return res;
    }
}
