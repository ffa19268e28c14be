/*
 * Binds each RemoteTicketPrediction to a recycled cell_games_simple row. The row shows a league
 * header, a kickoff time or "FT", the two teams and scores with the leader in bold, badges loaded
 * by Picasso, the predicted bet label, the odd and a probability. getView fills the row and then
 * calls handleBottomBar to place the separator between rows. The show_status flag and the delete
 * listener are read each time a row is bound, so changing them only affects rows bound afterwards.
 * When statuses are hidden, tapping a row's status icon passes that match's id to the listener.
 */
package com.apps.main.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.main.R;
import com.apps.main.sdk.helpers.AppUtils;
import com.apps.main.sdk.helpers.TTFaces;
import com.apps.main.storage.RemoteTicketPrediction;
import com.apps.main.storage.nomenclator.NomContainer;
import com.apps.main.storage.nomenclator.NomenclatorHandler;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GamesTicketAdapter extends ArrayAdapter<RemoteTicketPrediction> {

    /**
     * Loaded once in the constructor and used to turn each prediction code into its short label.
     */
    NomContainer nCont;
    /**
     * May be null, in which case taps on the status icon do nothing.
     */
    TicketGameDeleteListeners listeners;

    public interface TicketGameDeleteListeners {
        public void onGameDelete(int id);
    }

    public GamesTicketAdapter(Context context, int resource, List<RemoteTicketPrediction> objects) {
        super(context, resource, objects);
        this.nCont = NomenclatorHandler.loadNomenclatoare(context);
    }

    /**
     * False means every row shows the neutral icon and a tap on it requests deletion. True means
     * the icon shows the match outcome and taps are ignored.
     */
    private boolean show_status = false;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every branch below sets visibility, icons and typefaces
        // explicitly; otherwise a row would keep the state of the item it showed before.
        if (convertView == null)
            convertView = View.inflate(getContext(), R.layout.cell_games_simple, null);


        final RemoteTicketPrediction g = getItem(position);


        View parent_league = convertView.findViewById(R.id.parent_league);
        TextView txt_league = convertView.findViewById(R.id.txt_league);
        TextView txt_day = convertView.findViewById(R.id.txt_day);
        txt_league.setText(g.match.country_name + ": " + g.match.league_name);
        // Shows the third and second dash-separated parts of match_date as "third.second". A date
        // with fewer than three parts throws here.
        txt_day.setText(g.match.match_date.split("-")[2] + "." + g.match.match_date.split("-")[1]);

        // The league header appears on the first row and wherever league_id changes from the
        // previous row. The list therefore needs to be grouped by league to avoid repeated
        // headers.
        if (position > 0) {
            RemoteTicketPrediction prevGame = getItem(position - 1);
            if (prevGame.match.league_id == g.match.league_id) {
                parent_league.setVisibility(View.GONE);
            } else {
                parent_league.setVisibility(View.VISIBLE);
            }
        } else {
            parent_league.setVisibility(View.VISIBLE);
        }


        TextView hour = convertView.findViewById(R.id.hour);
        TextView minute = convertView.findViewById(R.id.minute);
        TextView txt_ft = convertView.findViewById(R.id.txt_ft);
        ImageView img_status = convertView.findViewById(R.id.img_status);
        // Reset to the neutral icon first, because the postponed and finished branches only
        // replace it when show_status is true.
        img_status.setImageResource(R.drawable.undisputed);

        // Postponed is tested before finished, so a postponed match shows its scheduled hour and
        // minute, split on ":", rather than "FT".
        if (g.match.isPostponed()) {
            hour.setText(g.match.match_time.split(":")[0]);
            minute.setText(g.match.match_time.split(":")[1]);
            txt_ft.setText("");

            if (show_status)
                img_status.setImageResource(R.drawable.push);
        } else if (g.match.match_status.equalsIgnoreCase("finished") || g.match.isOld()) {
            hour.setText("");
            minute.setText("");
            txt_ft.setText("FT");

            // The win code maps "1" to won, "2" to arrows_blue and "0" to lost. Null or any other
            // value gets the neutral icon.
            if (show_status)
                if (g.win != null) {
                    if (g.win.equalsIgnoreCase("1")) {
                        img_status.setImageResource(R.drawable.won);
                    } else if (g.win.equalsIgnoreCase("2")) {
                        img_status.setImageResource(R.drawable.arrows_blue);
                    } else if (g.win.equalsIgnoreCase("0")) {
                        img_status.setImageResource(R.drawable.lost);
                    } else {
                        img_status.setImageResource(R.drawable.undisputed);
                    }
                } else {
                    img_status.setImageResource(R.drawable.undisputed);
                }
        } else {
            hour.setText(g.match.match_time.split(":")[0]);
            minute.setText(g.match.match_time.split(":")[1]);
            txt_ft.setText("");
            img_status.setImageResource(R.drawable.undisputed);
        }


        TextView team_1 = convertView.findViewById(R.id.team_1);
        TextView team_2 = convertView.findViewById(R.id.team_2);
        TextView score_1 = convertView.findViewById(R.id.score_1);
        TextView score_2 = convertView.findViewById(R.id.score_2);

        team_1.setText(g.match.match_hometeam_name);
        team_2.setText(g.match.match_awayteam_name);

        // An empty score or a numeric status both show "-". Otherwise the extra score suffix from
        // the match is appended to the base score.
        if (g.match.match_hometeam_score.length() > 0 && //show score only when the status is not numeric
                !AppUtils.isInt(g.match.match_status)) {
            score_1.setText(g.match.match_hometeam_score
                    + g.match.getExtraScoreTeam_1());

        } else {
            score_1.setText("-");
        }
        if (g.match.match_awayteam_score.length() > 0 && //show score only when the status is not numeric
                !AppUtils.isInt(g.match.match_status)) {
            score_2.setText(g.match.match_awayteam_score
                    + g.match.getExtraScoreTeam_2());
        } else {
            score_2.setText("-");
        }

        //specific behavior to put winning team in bold.
        if (g.match.match_hometeam_score.length() > 0 && g.match.match_awayteam_score.length() > 0
                &&
                (! AppUtils.isInt(g.match.match_status))){
            // This branch expects both scores to be integer strings, because parseInt throws
            // NumberFormatException on anything else.
            int scr1 = Integer.parseInt(g.match.match_hometeam_score);
            int scr2 = Integer.parseInt(g.match.match_awayteam_score);

            // For example, home "2" and away "1" makes the home team and score bold and the away
            // ones regular. Equal scores leave all four regular.
            if (scr1 > scr2) {
                score_2.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Regular.ttf"));
                team_2.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Regular.ttf"));
                score_1.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Bold.ttf"));
                team_1.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Bold.ttf"));
            } else if (scr1 < scr2) {
                score_1.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Regular.ttf"));
                team_1.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Regular.ttf"));
                score_2.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Bold.ttf"));
                team_2.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Bold.ttf"));
            } else {
                score_1.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Regular.ttf"));
                team_1.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Regular.ttf"));
                score_2.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Regular.ttf"));
                team_2.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Regular.ttf"));
            }
        }else {
            // Without a usable score every label goes back to regular, so a recycled row never
            // keeps bold text.
            score_1.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Regular.ttf"));
            team_1.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Regular.ttf"));
            score_2.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Regular.ttf"));
            team_2.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Regular.ttf"));
        }


        ImageView img_1 = convertView.findViewById(R.id.img_1);
        ImageView img_2 = convertView.findViewById(R.id.img_2);

        // An empty badge URL gets the round_white placeholder instead of a Picasso load.
        if (g.match.team_home_badge.length() > 0)
            Picasso.get().load(g.match.team_home_badge).into(img_1);
        else
            img_1.setImageResource(R.drawable.round_white);

        if (g.match.team_away_badge.length() > 0)
            Picasso.get().load(g.match.team_away_badge).into(img_2);
        else
            img_2.setImageResource(R.drawable.round_white);


        TextView percent_1 = convertView.findViewById(R.id.percent_1);
        TextView percent_2 = convertView.findViewById(R.id.percent_2);
        TextView percent_3 = convertView.findViewById(R.id.percent_3);

        // percent_1 shows the nomenclator label for the prediction code, and percent_2 shows the
        // odd string exactly as stored.
        percent_1.setText(nCont.getBetGenShortLabelByCode(g.prediction));
        percent_2.setText(g.odd);

        try {
            // Shows the part of the "prob" entry for this prediction before the first dot, so
            // "63.5" becomes "63%". Any failure (no odds entry, no "prob" key, a null value) shows
            // "-%" instead.
            percent_3.setText(g.match.odds_cmp.get(g.prediction).get("prob").split("\\.")[0] + "%");
        } catch (Exception e) {
            percent_3.setText("-%");
        }


        // The lambda captures this binding's g, so a recycled row reports the match it currently
        // shows.
        img_status.setOnClickListener(view -> {
            if (listeners != null && !show_status) {
                listeners.onGameDelete(Integer.parseInt(g.match_id));
            }
        });


        handleBottomBar(convertView, position);

        return convertView;
    }


    /**
     * Hides the separator (GONE) when the next row's league_name differs ignoring case, and shows
     * it when the league continues. On the last row it is INVISIBLE, which keeps its space. This
     * check uses league_name, while the header check in getView uses league_id.
     */
    private void handleBottomBar(View convView, int position) {
        View separator_down = convView.findViewById(R.id.separator_down);
        if (position < getCount() - 1) { // not the last item
            RemoteTicketPrediction g = getItem(position);
            RemoteTicketPrediction nextGame = getItem(position + 1); //take next item
            if (!nextGame.match.league_name.toLowerCase().equalsIgnoreCase(g.match.league_name.toLowerCase())) { //check if the next league differs
                separator_down.setVisibility(View.GONE);
            } else {
                separator_down.setVisibility(View.VISIBLE);
            }
        } else {
            if (position == getCount() - 1)
                separator_down.setVisibility(View.INVISIBLE);
            else
                separator_down.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Affects only rows bound after the call.
     */
    public void setShowStatuses(boolean show) {
        this.show_status = show;
    }

    /**
     * Replaces any earlier listener; passing null turns off delete taps.
     */
    public void setListener(TicketGameDeleteListeners listener) {
        this.listeners = listener;
    }
}
