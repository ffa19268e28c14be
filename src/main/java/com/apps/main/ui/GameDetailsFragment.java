/*
 * Downloads the details of one match from a remote API, maps the first entry of its "games" array
 * into a RemoteGameEx and builds a tabbed screen from it: a header with teams, score and badges,
 * then odds, standings, head-to-head with recent form, and statistic bars. onCreateView inflates
 * rootView, and onActivityCreated sets up the rating overlay, starts the request and fills the
 * footer banner. The success callback parses the reply and calls initInterface, which fills each
 * section in a fixed order. match_id must be set before onActivityCreated, and the three views_
 * lists carry the lazily built "Show More" rows between clicks.
 */
package com.apps.main.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.apps.main.R;
import com.apps.main.sdk.backup.SharedPrefsHandler;
import com.apps.main.sdk.helpers.AppUtils;
import com.apps.main.sdk.helpers.smartbanners.SmartBannerView;
import com.apps.main.sdk.singleton.GlobalSingleton;
import com.apps.main.sdk.ui.base.BaseFragment;
import com.apps.main.storage.RemoteGame;
import com.apps.main.storage.RemoteGameEx;
import com.apps.main.storage.Standing;
import com.apps.main.storage.Statistic;
import com.apps.main.storage.nomenclator.NomGameContainer;
import com.apps.main.storage.nomenclator.NomenclatorHandler;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The fields below are assigned once the data arrives and are then shared by the tab click
 * handlers and the "Show More" toggles.
 */
public class GameDetailsFragment extends BaseFragment {

    private static final String[] colors = new String[]{
            "#004781",
            "#840029",
            "#cd0083",
            "#4e4e4e",
            "#c40002",
    };
    /**
     * Set by the caller before the fragment's activity is created, and appended unencoded to the
     * request query; a null value would be sent as the text "null".
     */
    public String match_id;

    /**
     * Extra head-to-head rows past the first five, for the direct meetings, the first team's
     * results and the second team's results. Each stays null until its first "Show More" click and
     * is then reused, so later clicks only toggle visibility.
     */
    ArrayList<View> views_1;
    ArrayList<View> views_2;
    ArrayList<View> views_3;

    /**
     * Tab labels; initSelection assigns them, and unselectTabs recolours all four, so they must be
     * set before any tab is clicked.
     */
    TextView txt_odds;
    TextView txt_standings;
    TextView txt_h2h;
    TextView txt_stats;

    /**
     * Tab content containers, assigned in initSelection; initOdds, initStandings and initStats add
     * rows to them, so initSelection must run first.
     */
    LinearLayout parent_odds;
    LinearLayout parent_standings;
    LinearLayout parent_h2h;
    LinearLayout parent_stats;
    ScrollView scroll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Also stores the inflated view in rootView, which every later findViewById call reads.
        // With a null parent, the layout_ attributes on the layout's root element are not turned
        // into LayoutParams.
        return rootView = inflater.inflate(R.layout.fragment_game_details, null);
    }

    /**
     * The overlay appears only when the remote flag is on and no rating has been saved. Tapping it
     * saves the rating, opens the rating flow and hides the overlay 5000 ms later. The close
     * button only hides it without saving, so it returns on the next visit.
     */
    private void initRateCover() {
        View rateCover = rootView.findViewById(R.id.rateView);
        if (GlobalSingleton.rateCoveringGamesEnabled() && !AppUtils.getDidRate(getContext())) {
            rateCover.setVisibility(View.VISIBLE);
            rateCover.setOnClickListener(view -> {
                AppUtils.saveDidRate(getContext());
                AppUtils.rateUs(getContext());
                // The no-argument Handler binds to the current thread's looper, which is the main
                // thread inside a click listener. The try swallows any error if the view is no
                // longer usable when the delay ends.
                new Handler().postDelayed(() -> {
                    try {
                        rateCover.setVisibility(View.GONE);
                    } catch (Exception ignored) {
                    }
                }, 5000);
            });

            rateCover.findViewById(R.id.closeRate).setOnClickListener(view -> {
                rateCover.setVisibility(View.GONE);
            });
        } else rateCover.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The download runs asynchronously, so the sections are built later in its callback, while
        // the banner below is set up right away.
        initRateCover();
        startDownload();

        final RelativeLayout footer_banner = rootView.findViewById(R.id.footer_banner);
        if (footer_banner != null) {
            try {
                // Any failure while building the banner is ignored, so a missing banner setting
                // does not stop the details screen.
                SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.smartBannersMap.get(12), footer_banner);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Shows the loader, sends a GET carrying match_id and the saved user id, and on success hides
     * the loader, parses the reply and builds the UI. Both a parse failure and a network error
     * show the same toast.
     */
    private void startDownload() {
        showLoading();
        GlobalSingleton.getRequestQueue(getActivity())
                .add(new StringRequest(Request.Method.GET, "https://sportsapi.example/clients/main/apps/sportsapp/appApi_client.php?app=GLOBAL2&fn=getGameDetails&match_id=" + match_id + "&user_id=" + SharedPrefsHandler.getSavedUserId(getActivity()), s -> {
                    try {
                        hideLoading();
                        JSONObject json = new JSONObject(s);
                        // Throws if "games" is missing or empty; the outer catch turns that into
                        // the toast.
                        JSONObject game = json.getJSONArray("games").getJSONObject(0);
                        Gson gson = new GsonBuilder().create();
                        RemoteGameEx remoteGame = gson.fromJson(game.toString(), RemoteGameEx.class);
                        remoteGame.fillData();
                        try {
                            // Gson maps an untyped JSON array to an ArrayList of maps, so it is
                            // written back to JSON and read again as Statistic[]. When statistics
                            // is not a list, statistics_data is left as it is, and initStats skips
                            // it when it is null.
                            if (remoteGame.statistics instanceof ArrayList) {
                                String data = gson.toJson(remoteGame.statistics).toString();
                                remoteGame.statistics_data = gson.fromJson(data, Statistic[].class);
                            }
                        } catch (Exception ignored) {
                        }
                        // This call sits inside the try, so an exception while building any
                        // section also ends in the toast, with the sections built so far left on
                        // screen.
                        initInterface(remoteGame);
                    } catch (Exception e) {
                        showToastRelease("Service temporary unavailable. Please try again Later.");
                    }
                }, volleyError -> {
                    hideLoading();
                    showToastRelease("Service temporary unavailable. Please try again Later.");
                }));
    }

    /**
     * Order matters: initSelection assigns the parent_ containers that initOdds, initStandings and
     * initStats fill.
     */
    private void initInterface(RemoteGameEx remoteGame) {
        initHeader(remoteGame);
        initSelection();
        initOdds(remoteGame);
        initStandings(remoteGame);
        initH2H(remoteGame);
        initStats(remoteGame);
    }

    private void initHeader(RemoteGameEx remoteGame) {
        TextView league = rootView.findViewById(R.id.league);
        TextView team_1 = rootView.findViewById(R.id.team_1);
        TextView team_2 = rootView.findViewById(R.id.team_2);
        TextView score_1 = rootView.findViewById(R.id.score_1);
        TextView score_2 = rootView.findViewById(R.id.score_2);
        ImageView img_1 = rootView.findViewById(R.id.img_1);
        ImageView img_2 = rootView.findViewById(R.id.img_2);

        // Produces "country: league | time" from the three fields as they are.
        league.setText("" + remoteGame.country_name + ": " + remoteGame.league_name + " | " + remoteGame.match_time + "");
        team_1.setText(remoteGame.getDecodedTeam1Name());
        team_2.setText(remoteGame.getDecodedTeam2Name());
        // A score appears only when the home score text is non-empty and match_status does not
        // parse as an integer. For example, with status "FT" and score "2", the view shows "2"
        // plus any extra score suffix; with status "45", it shows "-".
        if (remoteGame.match_hometeam_score.length() > 0 && !AppUtils.isInt(remoteGame.match_status)) {
            score_1.setText(remoteGame.match_hometeam_score + remoteGame.getExtraScoreTeam_1());
        } else
            score_1.setText("-");

        if (remoteGame.match_awayteam_score.length() > 0 && !AppUtils.isInt(remoteGame.match_status)) {
            score_2.setText(remoteGame.match_awayteam_score + remoteGame.getExtraScoreTeam_2());
        } else
            score_2.setText("-");

        // Badges load asynchronously and only for non-empty URLs; otherwise the layout's default
        // image stays.
        if (remoteGame.team_home_badge != null && remoteGame.team_home_badge.length() > 0) {
            Picasso.get().load(remoteGame.team_home_badge).into(img_1);
        }
        if (remoteGame.team_away_badge != null && remoteGame.team_away_badge.length() > 0) {
            Picasso.get().load(remoteGame.team_away_badge).into(img_2);
        }
    }

    /**
     * Every tab handler follows the same steps: scroll to the top, reset all four labels to the
     * unselected colour, hide all four containers, then show its own container and whiten its own
     * label.
     */
    private void initSelection() {
        scroll = rootView.findViewById(R.id.scroll);

        txt_odds = rootView.findViewById(R.id.btn_odds);
        txt_standings = rootView.findViewById(R.id.btn_standings);
        txt_h2h = rootView.findViewById(R.id.btn_h2h);
        txt_stats = rootView.findViewById(R.id.btn_stats);

        parent_odds = rootView.findViewById(R.id.parent_odds);
        parent_standings = rootView.findViewById(R.id.parent_standings);
        parent_h2h = rootView.findViewById(R.id.parent_h2h);
        parent_stats = rootView.findViewById(R.id.parent_stats);

        txt_odds.setOnClickListener(view -> {
            scroll.fullScroll(ScrollView.FOCUS_UP);
            unselectTabs();
            hideTabs();

            parent_odds.setVisibility(View.VISIBLE);
            ((TextView) view).setTextColor(Color.parseColor("#ffffff"));
        });

        txt_standings.setOnClickListener(view -> {
            scroll.fullScroll(ScrollView.FOCUS_UP);
            unselectTabs();
            hideTabs();

            parent_standings.setVisibility(View.VISIBLE);
            ((TextView) view).setTextColor(Color.parseColor("#ffffff"));
        });
        txt_h2h.setOnClickListener(view -> {
            scroll.fullScroll(ScrollView.FOCUS_UP);
            unselectTabs();
            hideTabs();

            parent_h2h.setVisibility(View.VISIBLE);
            ((TextView) view).setTextColor(Color.parseColor("#ffffff"));
        });
        txt_stats.setOnClickListener(view -> {
            scroll.fullScroll(ScrollView.FOCUS_UP);
            unselectTabs();
            hideTabs();

            parent_stats.setVisibility(View.VISIBLE);
            ((TextView) view).setTextColor(Color.parseColor("#ffffff"));
        });

        // Runs the odds handler directly, so the odds tab is the one visible after the data loads.
        txt_odds.callOnClick();
    }

    private void hideTabs() {
        parent_odds.setVisibility(View.GONE);
        parent_standings.setVisibility(View.GONE);
        parent_h2h.setVisibility(View.GONE);
        parent_stats.setVisibility(View.GONE);
    }

    private void unselectTabs() {
        txt_odds.setTextColor(Color.parseColor("#175e7f"));
        txt_standings.setTextColor(Color.parseColor("#175e7f"));
        txt_h2h.setTextColor(Color.parseColor("#175e7f"));
        txt_stats.setTextColor(Color.parseColor("#175e7f"));
    }

    /**
     * Adds one cell per group in the odds_format_game_screen list. In each group, only entries of
     * type "gray" (any case) are written, as "title | value" followed by four spaces. The value is
     * looked up in odds_cmp by the entry's lowercased code, so code "1X" reads key "1x". When the
     * code has no map, the text is "N/A".
     */
    private void initOdds(RemoteGameEx remoteGame) {
        if (remoteGame.odds_cmp == null) return;

        LinkedTreeMap<String, LinkedTreeMap<String, String>> odds_cmp = remoteGame.odds_cmp;
        for (NomGameContainer[] odds : NomenclatorHandler.loadNomenclatoare(getActivity()).odds_format_game_screen) {
            View view = View.inflate(getActivity(), R.layout.cell_odds_new, null);
            TextView txt_1 = view.findViewById(R.id.txt_1);
            for (NomGameContainer odd : odds) {
                if (odd.type.equalsIgnoreCase("gray")) {
                    txt_1.append(odd.title);
                    txt_1.append(" | ");
                    String cmp = "N/A";

                    LinkedTreeMap<String, String> cmpOdd = odds_cmp.get(odd.code.toLowerCase());
                    if (cmpOdd != null) {
                        cmp = cmpOdd.get("odd");
                    }

                    // Passing the whole value as the colour part colours all of it with
                    // rgb(23,94,127), which is the same colour as the unselected tab labels.
                    txt_1.append(colorized(cmp, cmp, Color.argb(255, 23, 94, 127)));
                    txt_1.append(("    "));
                }
            }
            parent_odds.addView(view);
        }
    }

    /**
     * Colours every non-overlapping occurrence of colorbit in text. Each search starts where the
     * previous match ended. For example, text "abab" with colorbit "ab" gets spans 0-2 and 2-4,
     * and the search from 4 returns -1. An empty colorbit stops at once, because indexOf("") would
     * find a match at every index without moving forward.
     */
    public static Spannable colorized(String text, String colorbit, int color) {
        Spannable spannable = new SpannableString(text);
        int end = 0;
        while (true) {
            int start = text.indexOf(colorbit, end);
            if (start < 0 || colorbit.isEmpty())
                break;
            else {
                spannable.setSpan(new ForegroundColorSpan(color), start, start + colorbit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                end = start + colorbit.length();
            }
        }
        return spannable;
    }


    /**
     * A group header is inserted before the first row when its league_round is non-empty, and
     * again whenever a round differs from the previous row's, with both non-empty. Each new header
     * resets the position counter. For example, rounds A, A, B give header A, "1.", "2.", header
     * B, "1.".
     */
    private void initStandings(RemoteGameEx remoteGame) {
        if (remoteGame.standing == null) return;
        // Position shown before each team name; the post-increment in the title shows the current
        // value and then advances it.
        int roundNr = 1;
        for (int i = 0; i < remoteGame.standing.length; i++) {
            Standing standing = remoteGame.standing[i];
            LinearLayout row;
            if (i == 0 && standing.league_round.length() > 0) {
                row = (LinearLayout) View.inflate(getActivity(), R.layout.cell_header_groups, null);
                TextView txt = row.findViewById(R.id.title);
                txt.setText(standing.league_round);
                parent_standings.addView(row);
            } else if (i > 0 && standing.league_round.length() > 0 && remoteGame.standing[i - 1].league_round.length() > 0) {
                if (!standing.league_round.equalsIgnoreCase(remoteGame.standing[i - 1].league_round)) {
                    roundNr = 1;
                    row = (LinearLayout) View.inflate(getActivity(), R.layout.cell_header_groups, null);
                    TextView txt = row.findViewById(R.id.title);
                    txt.setText(standing.league_round);
                    parent_standings.addView(row);
                }
            }

            row = (LinearLayout) View.inflate(getActivity(), R.layout.cell_standings, null);
            // Striping uses the index over the whole array, not the position within a group, so it
            // can restart on either shade after a header.
            if (i % 2 == 0) row.setBackgroundColor(Color.parseColor("#f3f3f3"));
            TextView txt_title = row.findViewById(R.id.txt_title);
            TextView txt_gp = row.findViewById(R.id.txt_gp);
            TextView txt_g = row.findViewById(R.id.txt_g);
            TextView txt_p = row.findViewById(R.id.txt_p);
            TextView team_line_g = row.findViewById(R.id.tl_g);
            TextView team_line_gp = row.findViewById(R.id.tl_gp);
            TextView team_line_p = row.findViewById(R.id.tl_p1);

            txt_title.setText(roundNr++ + "." + standing.team_name);
            // Games played are the sum of W, D and L, so W=3, D=1, L=2 shows "6". A non-numeric
            // value throws, and startDownload's catch turns that into the toast.
            txt_gp.setText("" + (Integer.parseInt(standing.overall_league_W) +
                    Integer.parseInt(standing.overall_league_D) +
                    Integer.parseInt(standing.overall_league_L)));
            txt_g.setText("" + standing.overall_league_GF + " : " + standing.overall_league_GA);
            txt_p.setText(standing.overall_league_PTS);

            // No promotion text gives black, text containing "promotion" gives #004781 and text
            // containing "relegation" gives #c40002. Any other text keeps the layout colour.
            if (standing.overall_promotion.length() == 0)
                txt_title.setTextColor(Color.parseColor("#000000"));
            else if (standing.overall_promotion.toLowerCase().contains("promotion"))
                txt_title.setTextColor(Color.parseColor("#004781"));
            else if (standing.overall_promotion.toLowerCase().contains("relegation"))
                txt_title.setTextColor(Color.parseColor("#c40002"));
            // Checked last, so the two teams in this match are shown bold in #e81d1d whatever
            // their promotion colour.
            if (standing.team_id == remoteGame.match_hometeam_id || standing.team_id == remoteGame.match_awayteam_id) {
                txt_title.setTypeface(null, Typeface.BOLD);
                txt_title.setTextColor(Color.parseColor("#e81d1d"));
            }


            parent_standings.addView(row);
        }
    }

    // flag 1 rates the game for the home team of this match, any other value for the away team
    private void setTxtvDetails(TextView txtv, RemoteGame g, RemoteGameEx remoteGame, int flag) {
        // Kept when the score parse throws, so an unreadable result appears as "D" on white.
        String state = "D";
        String color = "#ffffff";

        try {
            if (flag == 1) {
                // Because && binds tighter than ||, this reads as (home won and the chosen team
                // was home) or (away won and the chosen team was away). A draw gives D. Every
                // other case gives L, including games where the chosen team's name matches neither
                // side.
                if ((Integer.parseInt(g.match_hometeam_score) > Integer.parseInt(g.match_awayteam_score)) && (g.getDecodedTeam1Name().equalsIgnoreCase(remoteGame.getDecodedTeam1Name())) || ((Integer.parseInt(g.match_hometeam_score) < Integer.parseInt(g.match_awayteam_score)) && g.getDecodedTeam2Name().equalsIgnoreCase(remoteGame.getDecodedTeam1Name()))) {
                    state = "W";
                    color = "#177f1c";
                } else if (Integer.parseInt(g.match_hometeam_score) == Integer.parseInt(g.match_awayteam_score)) {
                    state = "D";
                    color = "#f29708";
                } else {
                    state = "L";
                    color = "#ab0809";
                }
            } else {
                // Same test as above, but with this match's second team as the chosen side.
                if ((Integer.parseInt(g.match_hometeam_score) > Integer.parseInt(g.match_awayteam_score)) && (g.getDecodedTeam1Name().equalsIgnoreCase(remoteGame.getDecodedTeam2Name())) || ((Integer.parseInt(g.match_hometeam_score) < Integer.parseInt(g.match_awayteam_score)) && g.getDecodedTeam2Name().equalsIgnoreCase(remoteGame.getDecodedTeam2Name()))) {
                    state = "W";
                    color = "#177f1c";
                } else if (Integer.parseInt(g.match_hometeam_score) == Integer.parseInt(g.match_awayteam_score)) {
                    state = "D";
                    color = "#f29708";
                } else {
                    state = "L";
                    color = "#ab0809";
                }
            }
        } catch (Exception ex) {
            // After the trace, the default "D" on white is still written below.
            ex.printStackTrace();
        }
        txtv.setText(state);
        txtv.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * Fills the rankings and the three head-to-head lists: direct meetings, the first team's last
     * results and the second team's last results. Each list shows up to five rows, and any rest
     * sits behind a "Show More" toggle. The two lists of last results also fill a five-box W/D/L
     * form strip.
     */
    private void initH2H(RemoteGameEx remoteGame) {
        TextView txt_ranking_1 = rootView.findViewById(R.id.txt_ranking_1);
        TextView txt_ranking_2 = rootView.findViewById(R.id.txt_ranking_2);
        // Cleared so the first "Show More" click builds rows from this game's data.
        views_1 = views_2 = views_3 = null;
        // When standing is null, the exception is swallowed and both rankings keep the layout's
        // text.
        try {
            for (int i = 0; i < remoteGame.standing.length; i++) {
                Standing standing = remoteGame.standing[i];
                if (standing.team_id == remoteGame.match_hometeam_id) {
                    // The rank is the index in the whole standings array plus one, so the third
                    // entry shows "#3" even when group headers split the table.
                    txt_ranking_1.setText(("#" + (i + 1)));
                }
                if (standing.team_id == remoteGame.match_awayteam_id) {
                    txt_ranking_2.setText(("#" + (i + 1)));
                }
            }
        } catch (Exception ignored) {
        }

        TextView team_1_name = rootView.findViewById(R.id.team_1_h2h);
        TextView team_2_name = rootView.findViewById(R.id.team_2_h2h);

        team_1_name.setText("" + remoteGame.getDecodedTeam1Name());
        team_2_name.setText("" + remoteGame.getDecodedTeam2Name());

        TextView txt_h2h_1_1 = rootView.findViewById(R.id.txt_h2h_1_1);
        TextView txt_h2h_1_2 = rootView.findViewById(R.id.txt_h2h_1_2);
        TextView txt_h2h_1_3 = rootView.findViewById(R.id.txt_h2h_1_3);
        TextView txt_h2h_1_4 = rootView.findViewById(R.id.txt_h2h_1_4);
        TextView txt_h2h_1_5 = rootView.findViewById(R.id.txt_h2h_1_5);

        TextView txt_h2h_2_1 = rootView.findViewById(R.id.txt_h2h_2_1);
        TextView txt_h2h_2_2 = rootView.findViewById(R.id.txt_h2h_2_2);
        TextView txt_h2h_2_3 = rootView.findViewById(R.id.txt_h2h_2_3);
        TextView txt_h2h_2_4 = rootView.findViewById(R.id.txt_h2h_2_4);
        TextView txt_h2h_2_5 = rootView.findViewById(R.id.txt_h2h_2_5);

        TextView title_1_h = rootView.findViewById(R.id.title_1_h);
        TextView title_2_h = rootView.findViewById(R.id.title_2_h);
        TextView title_3_h = rootView.findViewById(R.id.title_3_h);

        TextView load_1 = rootView.findViewById(R.id.load_1);
        TextView load_2 = rootView.findViewById(R.id.load_2);
        TextView load_3 = rootView.findViewById(R.id.load_3);

        // With no head-to-head data, both form strips, the three titles and the three toggles are
        // hidden; the team name labels set above stay.
        if (remoteGame.h2h == null) {
            rootView.findViewById(R.id.parent_form_1).setVisibility(View.GONE);
            rootView.findViewById(R.id.parent_form_2).setVisibility(View.GONE);

            title_1_h.setVisibility(View.GONE);
            title_2_h.setVisibility(View.GONE);
            title_3_h.setVisibility(View.GONE);

            load_1.setVisibility(View.GONE);
            load_2.setVisibility(View.GONE);
            load_3.setVisibility(View.GONE);
            return;
        }

        LinearLayout parent_1 = rootView.findViewById(R.id.parent_1);
        LinearLayout parent_2 = rootView.findViewById(R.id.parent_2);
        LinearLayout parent_3 = rootView.findViewById(R.id.parent_3);

        // fromHtml renders any entities or tags in the team names instead of showing them
        // literally.
        title_2_h.setText(Html.fromHtml("Last Matches " + remoteGame.getDecodedTeam1Name().toUpperCase()));
        title_3_h.setText(Html.fromHtml("Last Matches " + remoteGame.getDecodedTeam2Name().toUpperCase()));

        // Splits the list into its first five games and the rest; with 8 games, 5 rows show and 3
        // wait behind "Show More".
        RemoteGame[] firstFivePosition = getFirstFiveItems(remoteGame.h2h.firstTeam_VS_secondTeam);
        RemoteGame[] lastPosition = getLastItems(remoteGame.h2h.firstTeam_VS_secondTeam);
        if (firstFivePosition.length == 0) {
            load_1.setText("No Games");
            parent_1.setVisibility(View.GONE);
        } else {
            // With five or fewer games there is nothing to expand, so the toggle is hidden.
            if (lastPosition.length < 1) load_1.setVisibility(View.GONE);
            for (RemoteGame g : firstFivePosition) {
                View view = getDirectH2HView(g);
                parent_1.addView(view);
            }
            // The branch is chosen from the button's current text, so the label doubles as the
            // expanded state. The first expansion builds the extra rows and stores them in
            // views_1, and later clicks only change their visibility. Any label other than "Show
            // More" takes the collapse branch, which does nothing while views_1 is null.
            load_1.setOnClickListener(view -> {
                if (load_1.getText().toString().equalsIgnoreCase("Show More")) {
                    if (views_1 != null) {
                        for (View v : views_1) {
                            v.setVisibility(View.VISIBLE);
                        }
                    } else {
                        views_1 = new ArrayList<>();
                        for (RemoteGame g : lastPosition) {
                            View h2hView = getDirectH2HView(g);
                            views_1.add(h2hView);
                            parent_1.addView(h2hView);
                        }
                    }

                    load_1.setText("Show Less");
                } else {
                    if (views_1 != null)
                        for (View v : views_1) {
                            v.setVisibility(View.GONE);
                        }
                    load_1.setText("Show More");
                }
            });
        }

        // Same pattern as the direct meetings, but each row is marked W/D/L from the first team's
        // point of view.
        RemoteGame[] firstFivePosition_team1 = getFirstFiveItems(remoteGame.h2h.firstTeam_lastResults);
        RemoteGame[] lastPosition_team1 = getLastItems(remoteGame.h2h.firstTeam_lastResults);
        if (firstFivePosition_team1.length == 0) {
            load_2.setText("No Games");
            parent_2.setVisibility(View.GONE);
        } else {
            if (lastPosition_team1.length < 1) load_2.setVisibility(View.GONE);
            for (RemoteGame g : firstFivePosition_team1) {
                View h2hView = getH2HView(g, remoteGame.getDecodedTeam1Name());
                parent_2.addView(h2hView);
            }
            // Each form box has its own try, so with only three results, indexes 3 and 4 throw and
            // those two boxes keep their layout content.
            try {
                setTxtvDetails(txt_h2h_1_1, firstFivePosition_team1[0], remoteGame, 1);
            } catch (Exception ignored) {
            }
            try {
                setTxtvDetails(txt_h2h_1_2, firstFivePosition_team1[1], remoteGame, 1);
            } catch (Exception ignored) {
            }
            try {
                setTxtvDetails(txt_h2h_1_3, firstFivePosition_team1[2], remoteGame, 1);
            } catch (Exception ignored) {
            }
            try {
                setTxtvDetails(txt_h2h_1_4, firstFivePosition_team1[3], remoteGame, 1);
            } catch (Exception ignored) {
            }
            try {
                setTxtvDetails(txt_h2h_1_5, firstFivePosition_team1[4], remoteGame, 1);
            } catch (Exception ignored) {
            }

            load_2.setOnClickListener(view -> {
                if (load_2.getText().toString().equalsIgnoreCase("Show More")) {
                    if (views_2 != null) {
                        for (View v : views_2) {
                            v.setVisibility(View.VISIBLE);
                        }
                    } else {
                        views_2 = new ArrayList<>();
                        for (RemoteGame g : lastPosition_team1) {
                            View h2hView = getH2HView(g, remoteGame.getDecodedTeam1Name());
                            views_2.add(h2hView);
                            parent_2.addView(h2hView);
                        }
                    }

                    load_2.setText("Show Less");
                } else {
                    if (views_2 != null)
                        for (View v : views_2) {
                            v.setVisibility(View.GONE);
                        }
                    load_2.setText("Show More");
                }
            });
        }


        // Mirrors the first team's block, rated from the second team's side, with flag 2 for the
        // form strip.
        RemoteGame[] firstFivePosition_team2 = getFirstFiveItems(remoteGame.h2h.secondTeam_lastResults);
        RemoteGame[] lastPosition_team2 = getLastItems(remoteGame.h2h.secondTeam_lastResults);
        if (firstFivePosition_team2.length == 0) {
            load_3.setText("No Games");
            parent_3.setVisibility(View.GONE);
        } else {
            if (lastPosition_team2.length < 1) load_3.setVisibility(View.GONE);
            for (RemoteGame g : firstFivePosition_team2) {
                View h2hView = getH2HView(g, remoteGame.getDecodedTeam2Name());
                parent_3.addView(h2hView);
            }
            try {
                setTxtvDetails(txt_h2h_2_1, firstFivePosition_team2[0], remoteGame, 2);
            } catch (Exception ignored) {
            }
            try {
                setTxtvDetails(txt_h2h_2_2, firstFivePosition_team2[1], remoteGame, 2);
            } catch (Exception ignored) {
            }
            try {
                setTxtvDetails(txt_h2h_2_3, firstFivePosition_team2[2], remoteGame, 2);
            } catch (Exception ignored) {
            }
            try {
                setTxtvDetails(txt_h2h_2_4, firstFivePosition_team2[3], remoteGame, 2);
            } catch (Exception ignored) {
            }
            try {
                setTxtvDetails(txt_h2h_2_5, firstFivePosition_team2[4], remoteGame, 2);
            } catch (Exception ignored) {
            }

            load_3.setOnClickListener(view -> {
                if (load_3.getText().toString().equalsIgnoreCase("Show More")) {
                    if (views_3 != null) {
                        for (View v : views_3) {
                            v.setVisibility(View.VISIBLE);
                        }
                    } else {
                        views_3 = new ArrayList<>();
                        for (RemoteGame g : lastPosition_team2) {
                            View h2hView = getH2HView(g, remoteGame.getDecodedTeam2Name());
                            views_3.add(h2hView);
                            parent_3.addView(h2hView);
                        }
                    }

                    load_3.setText("Show Less");
                } else {
                    if (views_3 != null)
                        for (View v : views_3) {
                            v.setVisibility(View.GONE);
                        }
                    load_3.setText("Show More");
                }
            });
        }
    }

    /**
     * Builds a neutral row for a direct meeting. The date is split on "-" and shown as third part,
     * then second, so yyyy-MM-dd input shows dd.MM. The status box is INVISIBLE rather than GONE,
     * so it keeps its space and columns line up with the rated rows. The winner's name and score
     * turn green; a draw or an unreadable score leaves both plain.
     */
    private View getDirectH2HView(RemoteGame g) {
        View view = View.inflate(getActivity(), R.layout.cell_h2h, null);
        TextView team_1 = view.findViewById(R.id.txt_team_1);
        TextView txt_day = view.findViewById(R.id.txt_day);
        TextView team_2 = view.findViewById(R.id.txt_team_2);
        TextView score_1 = view.findViewById(R.id.txt_score_1);
        TextView score_2 = view.findViewById(R.id.txt_score_2);

        txt_day.setText(g.match_date.split("-")[2] + "." + g.match_date.split("-")[1]);
        team_1.setText(g.getDecodedTeam1Name());
        team_2.setText(g.getDecodedTeam2Name());
        score_1.setText(g.match_hometeam_score);
        score_2.setText(g.match_awayteam_score);
        TextView txt_status = view.findViewById(R.id.txt_status);
        txt_status.setVisibility(View.INVISIBLE);
        try {
            int t1 = Integer.parseInt(g.match_hometeam_score);
            int t2 = Integer.parseInt(g.match_awayteam_score);
            if (t1 > t2) {
                team_1.setTextColor(Color.parseColor("#177f1c"));
                score_1.setTextColor(Color.parseColor("#177f1c"));
            } else if (t2 > t1) {
                team_2.setTextColor(Color.parseColor("#177f1c"));
                score_2.setTextColor(Color.parseColor("#177f1c"));
            }
        } catch (Exception ignored) {
        }
        return view;
    }

    /**
     * Rates the row from teamName's side. When teamName matches the home name (ignoring case), a
     * home win is W. Otherwise the team is treated as the away side, so a home win is L, and this
     * also applies when neither name matches. An unreadable score leaves "D" on white.
     */
    private View getH2HView(RemoteGame g, String teamName) {
        View view = View.inflate(getActivity(), R.layout.cell_h2h, null);
        TextView team_1 = view.findViewById(R.id.txt_team_1);
        TextView txt_day = view.findViewById(R.id.txt_day);
        TextView team_2 = view.findViewById(R.id.txt_team_2);
        TextView score_1 = view.findViewById(R.id.txt_score_1);
        TextView score_2 = view.findViewById(R.id.txt_score_2);

        txt_day.setText(g.match_date.split("-")[2] + "." + g.match_date.split("-")[1]);
        team_1.setText(g.getDecodedTeam1Name());
        team_2.setText(g.getDecodedTeam2Name());
        score_1.setText(g.match_hometeam_score);
        score_2.setText(g.match_awayteam_score);
        TextView txt_status = view.findViewById(R.id.txt_status);

        String status = "D";
        String color = "#ffffff";
        try {
            if (g.getDecodedTeam1Name().equalsIgnoreCase(teamName)) {
                int t1 = Integer.parseInt(g.match_hometeam_score);
                int t2 = Integer.parseInt(g.match_awayteam_score);
                if (t1 > t2) {
                    status = "W";
                    color = "#177f1c";
                } else if (t2 > t1) {
                    status = "L";
                    color = "#ab0809";
                } else {
                    status = "D";
                    color = "#f29708";
                }
            } else {
                int t1 = Integer.parseInt(g.match_hometeam_score);
                int t2 = Integer.parseInt(g.match_awayteam_score);
                if (t1 > t2) {
                    status = "L";
                    color = "#ab0809";
                } else if (t2 > t1) {
                    status = "W";
                    color = "#177f1c";
                } else {
                    status = "D";
                    color = "#f29708";
                }
            }
        } catch (Exception ignored) {
        }

        txt_status.setText(status);
        txt_status.setBackgroundColor(Color.parseColor(color));

        return view;
    }

    /**
     * Copies up to the first five games; an empty array gives an empty result, and games must not
     * be null.
     */
    private RemoteGame[] getFirstFiveItems(RemoteGame[] games) {
        int i_count = 5;
        if (games.length < 5)
            i_count = games.length;
        RemoteGame[] firstFive = new RemoteGame[i_count];
        for (int i = 0; i < i_count; i++) {
            firstFive[i] = games[i];
        }
        return firstFive;
    }

    /**
     * Returns the games from index 5 on, which complements getFirstFiveItems. Length 8 gives the 3
     * games at indexes 5 to 7, and five or fewer gives an empty array.
     */
    private RemoteGame[] getLastItems(RemoteGame[] games) {
        if (games.length <= 5) return new RemoteGame[0];

        int i_count = games.length - 5;
        RemoteGame[] lastGames = new RemoteGame[i_count];
        for (int i = 0; i < i_count; i++) {
            lastGames[i] = games[i + 5];
        }
        return lastGames;
    }

    /**
     * Each statistic becomes a row with the home value, the uppercased type and the away value,
     * plus a bar sized by weight.
     */
    private void initStats(RemoteGameEx remoteGame) {
        if (remoteGame.statistics_data == null) return;
        for (Statistic s : remoteGame.statistics_data) {
            LinearLayout row = (LinearLayout) View.inflate(getActivity(), R.layout.cell_statistic, null);
            TextView txt_method_1 = row.findViewById(R.id.txt_1);
            TextView txt_title = row.findViewById(R.id.txt_title);
            TextView txt_method_2 = row.findViewById(R.id.txt_2);
            txt_method_1.setText(s.home);
            txt_title.setText(s.type.toUpperCase());
            txt_method_2.setText(s.away);

            // "%" is stripped before parsing; a value that still isn't numeric throws, and
            // startDownload shows the toast with the rows added so far left on screen.
            float v1 = Float.parseFloat(s.home.replace("%", ""));
            float v2 = Float.parseFloat(s.away.replace("%", ""));

            LinearLayout parent_percentage = row.findViewById(R.id.parent_percentage);
            View view_percentage = row.findViewById(R.id.bar_percentage);
            // With weightSum v1+v2 and the bar's weight v1, the bar fills v1/(v1+v2) of the width;
            // "60%" against "40%" gives a sum of 100 and a bar at 60 percent.
            parent_percentage.setWeightSum(v2 + v1);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view_percentage.getLayoutParams();
            // The weight is changed on the existing LayoutParams object before the row is added,
            // so the first layout pass already uses it.
            lp.weight = v1;
            parent_stats.addView(row);
        }
    }
}
