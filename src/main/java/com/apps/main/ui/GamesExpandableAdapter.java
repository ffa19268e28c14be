/*
 * Feeds an ExpandableListView with leagues as groups and each league's games as children, found in
 * a map keyed by league id. Construction first copies stored favorite and touched flags onto the
 * leagues, then resortItems rebuilds the group order: favorites first, then the rest, each sorted
 * by country, star and name. When parentList is set, resortItems also matches expanded or
 * collapsed groups to the stored settings, marks which leagues carry a banner, and records where
 * each section starts so group rows can show section headers. Both row builders read the current
 * prediction option from settings to choose labels, layouts and odds keys.
 */
package com.apps.main.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apps.main.R;
import com.apps.main.sdk.backup.SharedPrefsHandler;
import com.apps.main.sdk.backup.UserSettings;
import com.apps.main.sdk.helpers.AppUtils;
import com.apps.main.sdk.helpers.TTFaces;
import com.apps.main.sdk.helpers.smartbanners.SmartBannerView;
import com.apps.main.sdk.helpers.smartbanners.storage.SmartBannerItemSettings;
import com.apps.main.sdk.singleton.GlobalSingleton;
import com.apps.main.storage.RemoteGame;
import com.apps.main.storage.ShortLeague;
import com.apps.main.storage.nomenclator.NomContainer;
import com.apps.main.storage.nomenclator.NomenclatorHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

public class GamesExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Used to inflate rows, load and save user settings, load the nomenclator and resolve fonts.
     */
    private Context context;

    /**
     * Group order shown by the list; resortItems replaces it with a new list, so the caller's list
     * keeps its order while its ShortLeague objects get their flags changed.
     */
    private ArrayList<ShortLeague> leagues;

    /**
     * Every league id in leagues needs an entry here, because getChildrenCount, getChild,
     * getChildId and resortItems use the lookup result without a null check.
     */
    private LinkedHashMap<Long, ArrayList<RemoteGame>> games;

    /**
     * Reloaded on each resortItems, so a changed prediction option only reaches the rows after a
     * resort.
     */
    private UserSettings settings;

    private OnGameSelectedListener listeners;

    /**
     * Stays null until the caller assigns it; only then does resortItems expand or collapse groups
     * and set banner flags.
     */
    public ExpandableListView parentList;

    /**
     * Turns a game's base_prediction code into the short label shown in each child row.
     */
    NomContainer nCont;

    public interface OnGameSelectedListener {
        void onGameSelected(RemoteGame game);
    }

    /**
     * Written into every visible group header's date field; changing it does not refresh the list,
     * so new text shows only when rows are bound again.
     */
    private String dateStr = "";

    /**
     * The touched flags must be in place before resortItems runs, because a touched league no
     * longer counts as a favorite through league_favorite alone; the first resort does not notify.
     */
    public GamesExpandableAdapter(Context context, ArrayList<ShortLeague> leagues, LinkedHashMap<Long, ArrayList<RemoteGame>> games, OnGameSelectedListener listener) {
        this.context = context;
        this.leagues = leagues;
        this.games = games;
        settings = SharedPrefsHandler.getUserSettings(context);
        listeners = listener;
        nCont = NomenclatorHandler.loadNomenclatoare(context);

        retrieveFavoritesForCurrentLeagues();
        resortItems(false);
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    /**
     * Group ids are league ids and child ids are match_id values, both read from the data rather
     * than from positions.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getGroupCount() {
        return leagues.size();
    }

    /**
     * Child taps are handled by the click listener set on each child row in getChildView, not
     * through list selection.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws a NullPointerException when the games map has no entry for this league's id.
        return games.get(leagues.get(groupPosition).id).size();
    }

    @Override
    public ShortLeague getGroup(int groupPosition) {
        return leagues.get(groupPosition);
    }

    /**
     * Same lookup as getGroup, offered outside the adapter contract.
     */
    public ShortLeague getLeagueByGroupIdx(int groupPosition){
        return leagues.get(groupPosition);
    }

    @Override
    public RemoteGame getChild(int groupPosition, int childPosition) {
        return games.get(leagues.get(groupPosition).id).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return leagues.get(groupPosition).id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Goes through getGroupId, so it reads the same per-league list as getChild.
        return games.get(getGroupId(groupPosition)).get(childPosition).match_id;
    }

    /**
     * Set by resortItems to the first group position of each section, or -1 when that section is
     * empty; getGroupView compares them with groupPosition to decide where a section header
     * appears.
     */
    int first_fav_league_index = -1;
    int first_other_league_index = -1;

    /**
     * convertView may be a recycled row from another league, so each bind resets visibility, text,
     * colors and weight rather than trusting what the row already holds.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.cell_exp_league, null);
        }

        TextView txt_1 = row.findViewById(R.id.txt_1);
        TextView txt_2 = row.findViewById(R.id.txt_2);
        TextView txt_3 = row.findViewById(R.id.txt_3);

        // A row recycled from a two-option mode may still have txt_1 GONE, so all three labels are
        // made visible before the switch applies the current option.
        txt_1.setVisibility(View.VISIBLE);
        txt_2.setVisibility(View.VISIBLE);
        txt_3.setVisibility(View.VISIBLE);
        // 62 for three prediction columns; the two-column options raise it to 72 so the league
        // name takes the space left by the hidden txt_1.
        int league_weight = 62;

        switch (settings.prediction_option) {
            // Covers the 1/X/2 option and any value not matched by the cases below.
            default:
                txt_1.setVisibility(View.VISIBLE);
                txt_1.setText("1");
                txt_2.setText("X");
                txt_3.setText("2");
                break;

            case UserSettings.PREDICTION_1X_X2_12:
                txt_1.setVisibility(View.VISIBLE);
                txt_1.setText("1X");
                txt_2.setText("12");
                txt_3.setText("X2");
                break;

            case UserSettings.PREDICTION_GG_NGG:
                txt_1.setVisibility(View.GONE);
                txt_2.setText("GG");
                txt_3.setText("NGG");
                league_weight = 72;
                break;

            case UserSettings.PREDICTION_O25_U25:
                txt_1.setVisibility(View.GONE);
                txt_2.setText("+2.5");
                txt_3.setText("-2.5");
                league_weight = 72;
                break;
        }

        // INVISIBLE rather than GONE keeps the label space, so the league name column does not
        // shift between collapsed and expanded groups.
        if (!isExpanded) {
            txt_1.setVisibility(View.INVISIBLE);
            txt_2.setVisibility(View.INVISIBLE);
            txt_3.setVisibility(View.INVISIBLE);
        }


        final ShortLeague league = getGroup(groupPosition);
        ImageView img_banner = row.findViewById(R.id.img_banner);
        View cell = row.findViewById(R.id.cell);

        View ll_league = row.findViewById(R.id.ll_league);
        View tips_label = row.findViewById(R.id.tips_label);
        // The row and label background tell favorite sections from the rest at a glance; the arrow
        // icons in getChildView follow the same favorite flag.
        if (league.favorite) {
            ll_league.setBackgroundColor(Color.parseColor("#1d77a1"));
            tips_label.setBackgroundColor(Color.parseColor("#1d77a1"));

        } else {
            ll_league.setBackgroundColor(Color.parseColor("#838383"));
            tips_label.setBackgroundColor(Color.parseColor("#838383"));
        }

        // A hidden league still returns a row, since the list needs a view for each group, but its
        // cell, header and banner are all GONE.
        if (!league.hidden) {
            cell.setVisibility(View.VISIBLE);
            // show_banner is set by resortItems only for expanded leagues and only while
            // parentList is set.
            if (league.show_banner) {
                if (GlobalSingleton.smartBannersMap!=null) {
                    // Picks banner settings from the map entry keyed 3, chosen by percent; type
                    // hidden removes the image, type img loads content with its image_url= prefix
                    // stripped and attaches the banner actions, and any other type leaves the
                    // image visibility as the recycled row had it.
                    SmartBannerItemSettings item = SmartBannerView.getSettingsRandomBasedOnPercent(GlobalSingleton.activity, GlobalSingleton.smartBannersMap.get(3));
                    if (item.type.equalsIgnoreCase("hidden")) {
                        img_banner.setVisibility(View.GONE);
                    } else if (item.type.equalsIgnoreCase("img")) {
                        Picasso.get().load(item.content.replace("image_url=", "")).into(img_banner);
                        SmartBannerView.setActionsToBanner(img_banner, item, GlobalSingleton.activity);
                        img_banner.setVisibility(View.VISIBLE);
                    }
                } else
                    img_banner.setVisibility(View.GONE);
            } else
                img_banner.setVisibility(View.GONE);

            TextView txt_league = row.findViewById(R.id.txt_league);
            // Shows the league as country, a colon and the name, for example a country "Spain" and
            // name "Liga" give "Spain: Liga".
            txt_league.setText(league.country + ": " + league.name);

            final LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) txt_league.getLayoutParams();
            // setLayoutParams requests a new layout, so it is called only when the weight actually
            // changes between binds.
            if(layoutParams1.weight != league_weight) {
                layoutParams1.weight = league_weight;
                txt_league.setLayoutParams(layoutParams1);
            }
            ImageView img_group = row.findViewById(R.id.img_group);
            // The arrow points up for an expanded group and down for a collapsed one.
            if (isExpanded)
                img_group.setImageResource(R.drawable.go_up);
            else
                img_group.setImageResource(R.drawable.go_down);

            TextView league_header = row.findViewById(R.id.league_header);
            View league_header_parent = row.findViewById(R.id.league_header_parent);
            TextView league_header_date = row.findViewById(R.id.league_header_date);

            league_header_date.setText(dateStr);

            // Example: with groups [A favorite, B favorite, C other], first_fav_league_index is 0
            // and first_other_league_index is 2, so A shows the favorites header, C shows the
            // other header and B shows none; with no favorites only group 0 gets a header.
            if (first_fav_league_index == groupPosition) {
                league_header.setText("FAVORITE COMPETITIONS");
                league_header.setVisibility(View.VISIBLE);
                league_header_parent.setVisibility(View.VISIBLE);
            } else if (first_other_league_index == groupPosition) {
                league_header.setText("OTHER COMPETITIONS");
                league_header.setVisibility(View.VISIBLE);
                league_header_parent.setVisibility(View.VISIBLE);
            } else {
                league_header.setVisibility(View.GONE);
                league_header_parent.setVisibility(View.GONE);
            }

            // Header clicks are consumed and do nothing
            league_header.setOnClickListener(v -> {
            });
        } else {
            cell.setVisibility(View.GONE);
            row.findViewById(R.id.league_header).setVisibility(View.GONE);
            img_banner.setVisibility(View.GONE);
        }

        return row;
    }
    private boolean hasNoProbGames(final ShortLeague league, LinkedHashMap<Long, ArrayList<RemoteGame>> all_games){
       return false;
    }
    /**
     * Children before the last get the separator through a league-name check; the last child's
     * separator is INVISIBLE, so it keeps its height without drawing, and positions past the end
     * fall back to VISIBLE.
     */
    private void handleBottomBar(View row, int groupPosition, int childPosition){
        final View separator = row.findViewById(R.id.separator_down);

        if (childPosition < getChildrenCount(groupPosition) - 1) {
            RemoteGame game = getChild(groupPosition, childPosition);

            if (getChild(groupPosition, childPosition).league_name.toLowerCase().equalsIgnoreCase(game.league_name.toLowerCase()))
                separator.setVisibility(View.VISIBLE);
            else
                separator.setVisibility(View.GONE);
        } else if (childPosition == getChildrenCount(groupPosition) - 1) {
            separator.setVisibility(View.INVISIBLE);
        } else {
            separator.setVisibility(View.VISIBLE);

        }
    }
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (settings.prediction_option == UserSettings.PREDICTION_GG_NGG || settings.prediction_option == UserSettings.PREDICTION_O25_U25)
                row = inflater.inflate(R.layout.cell_games_short, null);
            else
                row = inflater.inflate(R.layout.cell_games, null);
        }
        final RemoteGame game = getChild(groupPosition, childPosition);
        View cell = row.findViewById(R.id.cell);

        final ShortLeague league = getGroup(groupPosition);
        final View separator = row.findViewById(R.id.separator_down);
        ImageView img_status = row.findViewById(R.id.img_status);
        TextView score_1 = row.findViewById(R.id.score_1);
        TextView score_2 = row.findViewById(R.id.score_2);

        TextView base_prediction = row.findViewById(R.id.base_prediction);
        TextView base_percent = row.findViewById(R.id.base_percent);
        base_prediction.setText(nCont.getShortLabelByCode(game.base_prediction));
        // Takes the prob string of the odds_cmp entry keyed by base_prediction and keeps its
        // integer part, so "67.5" shows as "67%"; a missing entry, missing prob or null value
        // lands in the catch and shows "-".
        try {
            if (game.odds_cmp!=null)
                base_percent.setText(game.odds_cmp.get(game.base_prediction).get("prob").split("\\.")[0] + "%");
            else
                base_percent.setText("-");
        } catch (Exception e) {
            base_percent.setText("-");
        }

        if (league.favorite) {
            img_status.setImageResource(R.drawable.arrows_blue);
        } else {
            img_status.setImageResource(R.drawable.arraws_gray);
        }

        // Set on every bind, replacing the previous listener, so a recycled row always reports the
        // game it currently shows.
        row.setOnClickListener(v -> {
            listeners.onGameSelected(game);
        });

        if (!game.hidden) {
            cell.setVisibility(View.VISIBLE);

            TextView txt_h = row.findViewById(R.id.hour);
            TextView txt_m = row.findViewById(R.id.minute);
            TextView txt_ft = row.findViewById(R.id.txt_ft);
            boolean to_handle_odds = false;
            // For a postponed game the time fields are blanked and to_handle_odds is set, which
            // makes the odds block below show dashes and hide its bars.
            if (game.isPostponed()) {
                txt_h.setText("");
                txt_m.setText("");
                txt_ft.setText("N/A");
                to_handle_odds = true;
            } else if (game.match_status.equalsIgnoreCase("finished") || game.isOld()) {
                txt_h.setText("");
                txt_m.setText("");
                txt_ft.setText("FT");
            } else {
                // match_time is split on the colon, so "19:45" gives hour "19" and minute "45"; a
                // value without a colon would throw here, as no catch covers it.
                txt_h.setText(game.match_time.split(":")[0]);
                txt_m.setText(game.match_time.split(":")[1]);
                txt_ft.setText("");
            }

            final TextView team_1 = row.findViewById(R.id.team_1);
            final TextView team_2 = row.findViewById(R.id.team_2);

            team_1.setText(game.match_hometeam_name);
            team_2.setText(game.match_awayteam_name);

            // The score appears only when it is non-empty and match_status does not count as an
            // int by AppUtils.isInt; otherwise "-" is shown.
            if (game.match_hometeam_score.length() > 0 && !AppUtils.isInt(game.match_status))
                score_1.setText(game.match_hometeam_score + game.getExtraScoreTeam_1());
            else
                score_1.setText("-");

            if (game.match_awayteam_score.length() > 0 && !AppUtils.isInt(game.match_status))
                score_2.setText(game.match_awayteam_score + game.getExtraScoreTeam_2());
            else
                score_2.setText("-");


            // Bolds the side that leads: home "2" and away "1" give a bold home team and score and
            // regular away; a draw or a missing score keeps both regular. A non-numeric score
            // would throw from parseInt, since no catch covers it.
            if (game.match_hometeam_score.length() > 0 && game.match_awayteam_score.length() > 0 && !AppUtils.isInt(game.match_status)) {
                int goal_1 = Integer.parseInt(game.match_hometeam_score);
                int goal_2 = Integer.parseInt(game.match_awayteam_score);

                if (goal_1 > goal_2) {
                    score_1.setTypeface(TTFaces.getFont(context, "fonts/Adelle Sans W04 Bold.ttf"));
                    team_1.setTypeface(TTFaces.getFont(context, "fonts/Adelle Sans W04 Bold.ttf"));
                    score_2.setTypeface(TTFaces.getFont(context, "fonts/Adelle Sans W04 Regular.ttf"));
                    team_2.setTypeface(TTFaces.getFont(context, "fonts/Adelle Sans W04 Regular.ttf"));
                } else if (goal_1 < goal_2) {
                    score_1.setTypeface(TTFaces.getFont(context, "fonts/Adelle Sans W04 Regular.ttf"));
                    team_1.setTypeface(TTFaces.getFont(context, "fonts/Adelle Sans W04 Regular.ttf"));
                    score_2.setTypeface(TTFaces.getFont(context, "fonts/Adelle Sans W04 Bold.ttf"));
                    team_2.setTypeface(TTFaces.getFont(context, "fonts/Adelle Sans W04 Bold.ttf"));
                } else {
                    score_1.setTypeface(TTFaces.getFont(context, "fonts/Adelle Sans W04 Regular.ttf"));
                    team_1.setTypeface(TTFaces.getFont(context, "fonts/Adelle Sans W04 Regular.ttf"));
                    score_2.setTypeface(TTFaces.getFont(context, "fonts/Adelle Sans W04 Regular.ttf"));
                    team_2.setTypeface(TTFaces.getFont(context, "fonts/Adelle Sans W04 Regular.ttf"));
                }
            } else {
                // Typefaces are set on every path because a recycled row may still carry bold
                // faces from an earlier game.
                score_1.setTypeface(TTFaces.getFont(context, "fonts/Adelle Sans W04 Regular.ttf"));
                team_1.setTypeface(TTFaces.getFont(context, "fonts/Adelle Sans W04 Regular.ttf"));
                score_2.setTypeface(TTFaces.getFont(context, "fonts/Adelle Sans W04 Regular.ttf"));
                team_2.setTypeface(TTFaces.getFont(context, "fonts/Adelle Sans W04 Regular.ttf"));
            }


            final ImageView img_1 = row.findViewById(R.id.img_1);
            final ImageView img_2 = row.findViewById(R.id.img_2);

            // For an empty badge any pending load is cancelled first, so a load started for this
            // view's earlier game cannot overwrite the placeholder.
            if (game.team_home_badge.length() > 0) {

                Picasso.get().load(game.team_home_badge).into(img_1);
            } else {
                Picasso.get().cancelRequest(img_1);
                img_1.setImageResource(R.drawable.round_white);
            }

            if (game.team_away_badge.length() > 0) {
                Picasso.get().load(game.team_away_badge).into(img_2);
            } else {
                Picasso.get().cancelRequest(img_2);
                img_2.setImageResource(R.drawable.round_white);
            }

            final TextView percent_1 = row.findViewById(R.id.percent_1);
            final TextView percent_2 = row.findViewById(R.id.percent_2);
            final TextView percent_3 = row.findViewById(R.id.percent_3);

            final View bar_1 = row.findViewById(R.id.bar_1);
            final View bar_2 = row.findViewById(R.id.bar_2);
            final View bar_3 = row.findViewById(R.id.bar_3);

            // Odds keys depend on the selected prediction type
            if (game.odds_cmp!=null && !to_handle_odds) {
                bar_1.setVisibility(View.VISIBLE);
                bar_2.setVisibility(View.VISIBLE);
                bar_3.setVisibility(View.VISIBLE);
                String odd_1 = "odd_1";
                String odd_x = "odd_x";
                String odd_2 = "odd_2";
                // Case 0 uses the same keys as the 1/X/2 option; the values set above also cover
                // any unmatched option. For GG/NGG and over/under the first and middle slots read
                // the same key.
                switch (settings.prediction_option) {
                    case 0:
                    case UserSettings.PREDICTION_1_X_2:
                        odd_1 = "odd_1";
                        odd_x = "odd_x";
                        odd_2 = "odd_2";
                        break;

                    case UserSettings.PREDICTION_1X_X2_12:
                        odd_1 = "odd_1x";
                        odd_x = "odd_12";
                        odd_2 = "odd_x2";
                        break;

                    case UserSettings.PREDICTION_GG_NGG:
                        odd_1 = "bts_yes";

                        odd_x = "bts_yes";
                        odd_2 = "bts_no";
                        break;

                    case UserSettings.PREDICTION_O25_U25:
                        odd_1 = "o/u_over_+2.5";
                        odd_x = "o/u_over_+2.5";

                        odd_2 = "o/u_under_+2.5";
                        break;
                }

                // Each slot shows its odd string as is and is then parsed for the bar color; a
                // missing key or a non-numeric odd jumps to the catch, which replaces all three
                // texts with "-" and hides the bars, even those already filled.
                try {
                    percent_1.setText(game.odds_cmp.get(odd_1).get("odd"));
                    percent_2.setText(game.odds_cmp.get(odd_x).get("odd"));
                    percent_3.setText(game.odds_cmp.get(odd_2).get("odd"));


                    float f1 = Float.parseFloat(game.odds_cmp.get(odd_1).get("odd"));
                    float fx = Float.parseFloat(game.odds_cmp.get(odd_x).get("odd"));
                    float f2 = Float.parseFloat(game.odds_cmp.get(odd_2).get("odd"));


                    int colorRed = Color.parseColor("#f21126");
                    int colorGreen = Color.parseColor("#3ccb15");
                    int colorOrange = Color.parseColor("#f29708");

                    // The same thresholds apply to each of the three odds: at most 1.41 gives
                    // colorGreen, above 1.41 up to 1.8 gives colorOrange, anything higher gives
                    // colorRed; for example 1.41, 1.50 and 2.10 give green, orange and red.
                    if (f1 <= 1.41)
                        bar_1.setBackgroundColor(colorGreen);
                    else if (f1 > 1.41 && f1 <= 1.8)
                        bar_1.setBackgroundColor(colorOrange);
                    else
                        bar_1.setBackgroundColor(colorRed);

                    if (fx <= 1.41)
                        bar_2.setBackgroundColor(colorGreen);
                    else if (fx > 1.41 && fx <= 1.8)
                        bar_2.setBackgroundColor(colorOrange);
                    else
                        bar_2.setBackgroundColor(colorRed);

                    if (f2 <= 1.41)
                        bar_3.setBackgroundColor(colorGreen);
                    else if (f2 > 1.41 && f2 <= 1.8)
                        bar_3.setBackgroundColor(colorOrange);
                    else
                        bar_3.setBackgroundColor(colorRed);
                } catch (Exception e) {
                    percent_1.setText("-");
                    percent_2.setText("-");
                    percent_3.setText("-");

                    bar_1.setVisibility(View.INVISIBLE);
                    bar_2.setVisibility(View.INVISIBLE);
                    bar_3.setVisibility(View.INVISIBLE);
                }
            } else {
                // Reached for games without odds_cmp and for postponed games.
                percent_1.setText("-");
                percent_2.setText("-");
                percent_3.setText("-");

                bar_1.setVisibility(View.INVISIBLE);
                bar_2.setVisibility(View.INVISIBLE);
                bar_3.setVisibility(View.INVISIBLE);
            }

            View bottom_padding = row.findViewById(R.id.padding_view_bottom);
            // Extra bottom padding appears only under the last child of the last group.
            if (groupPosition == getGroupCount() - 1 && isLastChild) {
                bottom_padding.setVisibility(View.VISIBLE);
            } else
                bottom_padding.setVisibility(View.GONE);


            handleBottomBar(row, groupPosition, childPosition);
        } else {
            // A hidden game collapses both its cell and its separator.
            cell.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        }
        return row;
    }


    /**
     * Number of games, counted across expanded leagues in display order, between leagues flagged
     * to show a banner.
     */
    public static final int DELTA_SMART_BANNER = 40;
    /**
     * A league counts as a favorite when its league_favorite is 1 and the user has not touched it,
     * or when settings list its id as a favorite; for example, a touched league with
     * league_favorite 1 that is absent from the user's list moves to the other section.
     */
    public void resortItems(boolean notify) {
        settings = SharedPrefsHandler.getUserSettings(context);

        ArrayList<ShortLeague> fav = new ArrayList<>();
        ArrayList<ShortLeague> remaining = new ArrayList<>();

        if (this.leagues == null)
            this.leagues = new ArrayList<>();
        for (ShortLeague actual : leagues) {
            if ((actual.league_favorite == 1 && !actual.touched) || settings.isFavorite(actual.id))
                actual.favorite = true;
            else
                actual.favorite = false;
            if (actual.favorite)
                fav.add(actual);
            else
                remaining.add(actual);
        }

        // Orders by country, case-insensitive; within one country a higher league_star comes
        // first, then names compare case-insensitively, so two leagues of one country with stars 2
        // and 1 list the star-2 league first.
        Comparator<ShortLeague> comparator = (league, anotherLeague) -> {
            if (league.country.equalsIgnoreCase(anotherLeague.country)) {
                if (anotherLeague.league_star != league.league_star)
                    return Integer.compare(anotherLeague.league_star, league.league_star);
                else
                    return league.name.compareToIgnoreCase(anotherLeague.name);
            } else
                return league.country.compareToIgnoreCase(anotherLeague.country);
        };

        Collections.sort(fav, comparator);
        Collections.sort(remaining, comparator);

        // A fresh list holds the new order, favorites first and then the rest.
        this.leagues = new ArrayList<>();
        leagues.addAll(fav);
        leagues.addAll(remaining);
        if (notify)
            notifyDataSetChanged();

        // Each league's collapsed flag is rebuilt from settings.collapsed_leagues, and the list is
        // told to collapse or expand that group; exceptions from those calls are ignored so one
        // failing group does not stop the loop.
        if (parentList != null) {
            int all_index = 0;
            for (int i = 0; i < this.leagues.size(); i++) {
                ShortLeague actual = this.leagues.get(i);
                actual.collapsed = false;
                for (long collapsed : settings.collapsed_leagues)
                    if (actual.id == collapsed)
                        actual.collapsed = true;

                if (actual.collapsed) {
                    if (parentList.isGroupExpanded(i)) {
                        try {
                            parentList.collapseGroup(i);
                        } catch (Exception exc) {
                        }
                    }
                } else {
                    if (!parentList.isGroupExpanded(i)) {
                        try {
                            parentList.expandGroup(i);
                        } catch (Exception exc) {
                        }
                    }
                    // all_index runs across expanded leagues only; with expanded leagues of 25, 20
                    // and 30 games the count reaches 40 inside the second league, so only that one
                    // shows a banner. Collapsed leagues do not advance the count and keep their
                    // earlier show_banner value.
                    boolean show_banner = false;

                    ArrayList<RemoteGame> children = games.get(actual.id);
                    for (RemoteGame game : children) {
                        all_index++;
                        if (all_index % DELTA_SMART_BANNER == 0)
                            show_banner = true;
                    }
                    actual.show_banner = show_banner;
                }
            }
        }

        // Both indexes are reset and rebuilt on every resort, because the favorite flags and the
        // order may have changed.
        first_fav_league_index = -1;
        first_other_league_index = -1;
        for (int i = 0; i < this.leagues.size(); i++) {
            ShortLeague actual = this.leagues.get(i);
            if (first_fav_league_index == -1 && actual.favorite)
                first_fav_league_index = i;

            if (first_other_league_index == -1 && !actual.favorite)
                first_other_league_index = i;
        }

        // Notifies once more after the section indexes are rebuilt, so headers are drawn at their
        // new positions.
        if (notify)
            notifyDataSetChanged();
    }

    /**
     * Stores the ids of leagues marked favorite and of leagues marked touched, in the adapter's
     * current order, as two primitive arrays. Ids of leagues not held by this adapter are not
     * carried over, because both stored arrays are replaced outright.
     */
    private void saveFavoritesTouched() {
        ArrayList<Long> favorites = new ArrayList<>();
        for (ShortLeague actual : leagues) {
            if (actual.favorite)
                favorites.add((actual.id));
        }

        long[] favoriteIds = new long[favorites.size()];
        int i = 0;
        for (long val : favorites) {
            favoriteIds[i] = val;
            i++;
        }

        favorites = new ArrayList<>();
        for (ShortLeague actual : leagues) {
            if (actual.touched)
                favorites.add((actual.id));
        }

        long[] touched = new long[favorites.size()];
        i = 0;
        for (long val : favorites) {
            touched[i] = val;
            i++;
        }


        // Settings are loaded fresh so their other fields keep their stored values; only the
        // favorite and touched arrays change before saving as JSON.
        UserSettings settings = SharedPrefsHandler.getUserSettings(context);
        settings.favorite_leagues = favoriteIds;
        settings.touched_leagues = touched;
        SharedPrefsHandler.saveUserSettings(settings.toJSON(), context);
    }

    private int isUserFavorite(long league_id) {
        for (long favorite : settings.favorite_leagues) {
        }
        return 0;
    }

    /**
     * Only sets flags to true and never clears them, so a league already flagged by the caller
     * stays flagged; a null settings object leaves every flag as it was.
     */
    private void retrieveFavoritesForCurrentLeagues() {
        UserSettings settings = SharedPrefsHandler.getUserSettings(context);
        if (settings == null) return;
        for (long fav : settings.favorite_leagues) {
            if (this.leagues != null)
                for (ShortLeague actual : leagues) {
                    if (actual.id == fav)
                        actual.favorite = true;
                }
        }

        for (long touched : settings.touched_leagues) {
            if (this.leagues != null)
                for (ShortLeague actual : leagues) {
                    if (actual.id == touched)
                        actual.touched = true;
                }
        }
    }

}
