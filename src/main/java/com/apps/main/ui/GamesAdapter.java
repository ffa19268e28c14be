/*
 * Renders one list row per RemoteGame for a list of matches. The compact or full cell layout and
 * the keys of the three odds columns both follow the prediction option, which is read once at
 * construction. getView fills a new or recycled cell with time or status, team names, scores,
 * badges, odds with colored bars and the league name. It compares each item with the previous one
 * to show the league header only at the start of a league, and handleBottomBar compares it with
 * the next one to place the separator. Rows at fixed intervals may also show an image banner, and
 * hidden items collapse.
 */
package com.apps.main.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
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
import com.apps.main.storage.nomenclator.NomContainer;
import com.apps.main.storage.nomenclator.NomenclatorHandler;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GamesAdapter extends ArrayAdapter<RemoteGame> {

    /**
     * Read only in the constructor, so a changed prediction option shows only after a new adapter
     * is built.
     */
    private UserSettings settings;
    /**
     * Code table used to turn base_prediction codes into short labels.
     */
    NomContainer nCont;

    public GamesAdapter(Context context, int resource, List<RemoteGame> objects) {
        super(context, resource, objects);
        settings = SharedPrefsHandler.getUserSettings(context);
        nCont = NomenclatorHandler.loadNomenclatoare(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Only a new view gets the layout for the current option; a recycled view keeps the layout
        // it was inflated with.
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The two-way options, GG/NGG and over/under 2.5, use the short cell; every other
            // option uses the full cell.
            switch (settings.prediction_option) {
                case UserSettings.PREDICTION_GG_NGG:
                case UserSettings.PREDICTION_O25_U25:
                   v = vi.inflate(R.layout.cell_games_short, null);
                   break;
                default:
                    v = vi.inflate(R.layout.cell_games, null);
                    break;
            }
        }

        final RemoteGame item = getItem(position);
        final TextView txtBasePrediction = v.findViewById(R.id.base_prediction);
        final TextView txtBasePercent = v.findViewById(R.id.base_percent);

        txtBasePrediction.setText(nCont.getShortLabelByCode(item.base_prediction));

        // The percent is the "prob" entry of the odds stored under base_prediction, cut at the
        // first dot, so "67.5" shows "67%". A missing key or entry throws into the catch, which
        // shows "-".
        try {
            if (item.odds_cmp != null) {
                txtBasePercent.setText(item.odds_cmp.get(item.base_prediction).get("prob").split("\\.")[0] + "%");
            } else {
                txtBasePercent.setText("-");
            }
        } catch (Exception e) {
            txtBasePercent.setText("-");
        }

        final ImageView imgBanner = v.findViewById(R.id.img_banner_tbl);

        // A banner slot appears at every multiple of DELTA_SMART_BANNER except row 0. All other
        // rows hide the banner image so a recycled view does not keep an old one.
        if (position % GamesExpandableAdapter.DELTA_SMART_BANNER == 0 && position != 0) {

            if(GlobalSingleton.smartBannersMap != null) {
                // Picks one banner setting from the map's entry for key 3, chosen by
                // SmartBannerView from the entries' percentages.
                SmartBannerItemSettings banner = SmartBannerView.getSettingsRandomBasedOnPercent(GlobalSingleton.activity, GlobalSingleton.smartBannersMap.get(3));

                // A "hidden" banner hides the image. An "img" banner loads its content with the
                // "image_url=" prefix removed and attaches the banner's actions. Any other type
                // leaves the image view as it was.
                if (banner.type.equalsIgnoreCase("hidden")) {
                    imgBanner.setVisibility(View.GONE);
                } else {
                    if (banner.type.equalsIgnoreCase("img")) {
                        Picasso.get().load(banner.content.replace("image_url=", "")).into(imgBanner);
                        SmartBannerView.setActionsToBanner(imgBanner, banner, GlobalSingleton.activity);
                        imgBanner.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                imgBanner.setVisibility(View.GONE);
            }
        } else {
            imgBanner.setVisibility(View.GONE);
        }

        final View cell = v.findViewById(R.id.cell);
        final View cellHeader = v.findViewById(R.id.cell_league);
        final View downSeparator = v.findViewById(R.id.separator_down);

        final ImageView imgFav = v.findViewById(R.id.img_status);
        final TextView txtScore1 = v.findViewById(R.id.score_1);
        final TextView txtScore2 = v.findViewById(R.id.score_2);

        // Favorites and other games get different header backgrounds and arrow icons. Both
        // branches set both values, so a recycled view always gets updated.
        if (item.favorite) {
            cellHeader.setBackgroundColor(Color.parseColor("#00373d"));
            imgFav.setImageResource(R.drawable.arrows_blue);
        } else {
            cellHeader.setBackgroundColor(Color.parseColor("#8d8d8d"));
            imgFav.setImageResource(R.drawable.arraws_gray);
        }

        final View leagueCover = v.findViewById(R.id.league_header);

        // Only visible items are filled. Hidden items skip all field setup and collapse in the
        // else branch.
        if (!item.hidden) {
            cell.setVisibility(View.VISIBLE);
            leagueCover.setVisibility(View.VISIBLE);
            final TextView txtHour = v.findViewById(R.id.hour);
            final TextView txtMinute = v.findViewById(R.id.minute);
            final TextView txtFT = v.findViewById(R.id.txt_ft);
            final boolean postponed;
            postponed = item.isPostponed();

            // Postponed takes precedence: the time is cleared and "N/A" is shown. Otherwise
            // finished or old games show "FT". Any other game splits match_time on ":", so "20:45"
            // shows 20 and 45.
            if (postponed) {
                txtHour.setText("");
                txtMinute.setText("");
                txtFT.setText("N/A");
            } else {
                if (item.match_status.equalsIgnoreCase("finished") || item.isOld()) {
                    txtHour.setText("");
                    txtMinute.setText("");
                    txtFT.setText("FT");
                } else {
                    txtHour.setText(item.match_time.split(":")[0]);
                    txtMinute.setText(item.match_time.split(":")[1]);
                    txtFT.setText("");
                }
            }


        /* Add values to fields : START */
            final TextView team_1 = v.findViewById(R.id.team_1);
            final TextView team_2 = v.findViewById(R.id.team_2);

            team_1.setText(item.match_hometeam_name);
            team_2.setText(item.match_awayteam_name);

            // A score shows only when it is non-empty and match_status is not an integer;
            // otherwise "-" is shown. The text returned by getExtraScoreTeam_1 is appended to the
            // score.
            if (item.match_hometeam_score.length() > 0
                && ! AppUtils.isInt(item.match_status)) {
                txtScore1.setText(item.match_hometeam_score + item.getExtraScoreTeam_1());
            } else {
                txtScore1.setText("-");
            }

            if (item.match_awayteam_score.length() > 0
                && ! AppUtils.isInt(item.match_status)) {
                txtScore2.setText(item.match_awayteam_score + item.getExtraScoreTeam_2());
            } else {
                txtScore2.setText("-");
            }

            // The winning side's score and name are bold, and both sides are regular on a draw or
            // when a score is missing. For example, 3-1 bolds the home side. Every branch sets all
            // four typefaces because a recycled view may still hold another row's bold side.
            if (item.match_hometeam_score.length() > 0
                &&
                item.match_awayteam_score.length() > 0
                && ! AppUtils.isInt(item.match_status)
            ) {

                int hs = Integer.parseInt(item.match_hometeam_score);
                int as = Integer.parseInt(item.match_awayteam_score);

                if (hs > as) {
                    txtScore2.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Regular.ttf"));
                    team_2.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Regular.ttf"));
                    txtScore1.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Bold.ttf"));
                    team_1.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Bold.ttf"));
                } else if (hs < as) {
                    txtScore1.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Regular.ttf"));
                    team_1.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Regular.ttf"));
                    txtScore2.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Bold.ttf"));
                    team_2.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Bold.ttf"));
                } else {
                    txtScore1.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Regular.ttf"));
                    team_1.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Regular.ttf"));
                    txtScore2.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Regular.ttf"));
                    team_2.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Regular.ttf"));
                }
            } else {
                txtScore1.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Regular.ttf"));
                team_1.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Regular.ttf"));
                txtScore2.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Regular.ttf"));
                team_2.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Regular.ttf"));
            }

            ImageView icon1 = v.findViewById(R.id.img_1);
            ImageView icon2 = v.findViewById(R.id.img_2);

            // An empty badge URL cancels any pending Picasso load into this recycled view before
            // the placeholder is set. This keeps a late image from a previous row from replacing
            // the placeholder.
            if (item.team_home_badge.length() > 0) {
                Picasso.get()
                    .load(item.team_home_badge)
                        .into(icon1);
            } else {
                Picasso.get().cancelRequest(icon1);
                icon1.setImageResource(R.drawable.round_white);
            }

            if (item.team_away_badge.length() > 0) {
                Picasso.get()
                    .load(item.team_away_badge)
                    .into(icon2);
            } else {
                Picasso.get().cancelRequest(icon2);
                icon2.setImageResource(R.drawable.round_white);
            }
        /* Add values to fields : END */

            final TextView txtPercent1 = v.findViewById(R.id.percent_1);
            final TextView txtPercent2 = v.findViewById(R.id.percent_2);
            final TextView txtPercent3 = v.findViewById(R.id.percent_3);

            final View graphDivider1 = v.findViewById(R.id.bar_1);
            final View graphDivider2 = v.findViewById(R.id.bar_2);
            final View graphDivider3 = v.findViewById(R.id.bar_3);

            // Odds and bars show only when the odds map exists and the game is not postponed.
            if (item.odds_cmp != null && ! postponed) {
                graphDivider1.setVisibility(View.VISIBLE);
                graphDivider2.setVisibility(View.VISIBLE);
                graphDivider3.setVisibility(View.VISIBLE);

                // The defaults are the 1/X/2 odds, and the switch replaces them for other options.
                // For GG/NGG and over/under, the first two columns read the same key, and txt1 is
                // hidden further down, so only two labels show.
                String k1 = "odd_1";
                String k2 = "odd_x";
                String k3 = "odd_2";

                switch (settings.prediction_option) {
                    case UserSettings.PREDICTION_1X_X2_12:
                        k1 = "odd_1x";
                        k2 = "odd_12";
                        k3 = "odd_x2";
                        break;
                    case UserSettings.PREDICTION_GG_NGG:
                        k1 = "bts_yes";
                        k2 = "bts_yes";
                        k3 = "bts_no";
                        break;
                    case UserSettings.PREDICTION_O25_U25:
                        k1 = "o/u_over_+2.5";
                        k2 = "o/u_over_+2.5";
                        k3 = "o/u_under_+2.5";
                        break;
                }

                // A missing key, a missing odd or an unparsable number lands in the catch. The
                // catch blanks all three columns and hides the bars, even if some texts were
                // already set.
                try {
                    txtPercent1.setText(item.odds_cmp.get(k1).get("odd"));
                    txtPercent2.setText(item.odds_cmp.get(k2).get("odd"));
                    txtPercent3.setText(item.odds_cmp.get(k3).get("odd"));

                    float o1 = Float.parseFloat(item.odds_cmp.get(k1).get("odd"));
                    float o2 = Float.parseFloat(item.odds_cmp.get(k2).get("odd"));
                    float o3 = Float.parseFloat(item.odds_cmp.get(k3).get("odd"));

                    int colorRed = Color.parseColor("#f21126");
                    int colorGreen = Color.parseColor("#3ccb15");
                    int colorOrange = Color.parseColor("#f29708");

                    // Each bar's color follows its odd: up to 1.41 colorGreen, above that up to
                    // 1.8 colorOrange, above 1.8 colorRed. For example, 1.41 is green, 1.5 orange
                    // and 2.1 red.
                    if (o1 <= 1.41) {
                        graphDivider1.setBackgroundColor(colorGreen);
                    } else if (o1 > 1.41 && o1 <= 1.8) {
                        graphDivider1.setBackgroundColor(colorOrange);
                    } else {
                        graphDivider1.setBackgroundColor(colorRed);
                    }

                    if (o2 <= 1.41) {
                        graphDivider2.setBackgroundColor(colorGreen);
                    } else if (o2 > 1.41 && o2 <= 1.8) {
                        graphDivider2.setBackgroundColor(colorOrange);
                    } else {
                        graphDivider2.setBackgroundColor(colorRed);
                    }

                    if (o3 <= 1.41) {
                        graphDivider3.setBackgroundColor(colorGreen);
                    } else if (o3 > 1.41 && o3 <= 1.8) {
                        graphDivider3.setBackgroundColor(colorOrange);
                    } else {
                        graphDivider3.setBackgroundColor(colorRed);
                    }

                } catch (Exception e) {
                    txtPercent1.setText("-");
                    txtPercent2.setText("-");
                    txtPercent3.setText("-");
                    graphDivider1.setVisibility(View.INVISIBLE);
                    graphDivider2.setVisibility(View.INVISIBLE);
                    graphDivider3.setVisibility(View.INVISIBLE);
                }
            } else {
                // Without odds, or when the game is postponed, all columns show "-" and the bars
                // keep their space as INVISIBLE.
                txtPercent1.setText("-");
                txtPercent2.setText("-");
                txtPercent3.setText("-");

                graphDivider1.setVisibility(View.INVISIBLE);
                graphDivider2.setVisibility(View.INVISIBLE);
                graphDivider3.setVisibility(View.INVISIBLE);
            }

            View paddingBottomTop = v.findViewById(R.id.padding_view_bottom);
            // Extra padding appears only under the last row.
            if (position == getCount() - 1) {
                paddingBottomTop.setVisibility(View.VISIBLE);
            } else {
                paddingBottomTop.setVisibility(View.GONE);
            }

            final TextView txtLeagueName = v.findViewById(R.id.txt_league);
            txtLeagueName.setText(item.country_name + ": " + item.league_name);

            // The header shows on row 0 and on any row whose "country: league" label differs from
            // the previous item's, compared ignoring case. Equal labels hide the header, which
            // groups consecutive games of a league.
            if (position == 0) {
                cellHeader.setVisibility(View.VISIBLE);
            } else {
                RemoteGame prev = getItem(position - 1);
                String leagueName = item.country_name + ": " + item.league_name;
                String prevLeagueName = prev.country_name + ": " + prev.league_name;

                if (prevLeagueName.equalsIgnoreCase(leagueName)) {
                    cellHeader.setVisibility(View.GONE);
                } else {
                    cellHeader.setVisibility(View.VISIBLE);
                }
            }

       /* TextView label + Visibility BEGIN */
            final TextView txt1 = v.findViewById(R.id.txt_1);
            final TextView txt2 = v.findViewById(R.id.txt_2);
            final TextView txt3 = v.findViewById(R.id.txt_3);

            // Column labels follow the same option as the odds keys. The two-way options hide
            // txt1, so the first, duplicated odds column has no label.
            switch (settings.prediction_option) {
                case UserSettings.PREDICTION_1X_X2_12:
                    txt1.setVisibility(View.VISIBLE);
                    txt1.setText("1X");
                    txt2.setText("12");
                    txt3.setText("X2");
                    break;
                case UserSettings.PREDICTION_GG_NGG:
                    txt1.setVisibility(View.GONE);
                    txt2.setText("GG");
                    txt3.setText("NGG");
                    break;
                case UserSettings.PREDICTION_O25_U25:
                    txt1.setVisibility(View.GONE);
                    txt2.setText("+2.5");
                    txt3.setText("-2.5");
                    break;

                default:
                    txt1.setVisibility(View.VISIBLE);
                    txt1.setText("1");
                    txt2.setText("X");
                    txt3.setText("2");
                    break;
            }
       /* TextView label + Visibility END */

            handleBottomBar(v, position);
        } else {
            // A hidden item collapses the cell, the league cover and the bottom separator.
            cell.setVisibility(View.GONE);
            leagueCover.setVisibility(View.GONE);
            downSeparator.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Shows the separator under a row only when the next item has the same league label, compared
     * ignoring case. The last row gets INVISIBLE, which keeps the space without drawing the line.
     */
    private void handleBottomBar(View v,int position) {
        final View bottomSeparator = v.findViewById(R.id.separator_down);

        // getItem(position + 1) is only reached when a next item exists.
        if (position < getCount() - 1) {
            RemoteGame item = getItem(position);
            RemoteGame itemNext = getItem(position + 1);

            if((itemNext.country_name + ": " + itemNext.league_name).equalsIgnoreCase(item.country_name + ": " + item.league_name)) {
                bottomSeparator.setVisibility(View.VISIBLE);
            } else {
                bottomSeparator.setVisibility(View.GONE);
            }
        } else if(position == getCount() - 1) {
            bottomSeparator.setVisibility(View.INVISIBLE);
        } else {
            bottomSeparator.setVisibility(View.VISIBLE);

        }
    }
}
