/*
 * Fills one cell_game_simple_vip row per game for a list view, reusing a recycled row when one is
 * passed in. Team names go through GlobalSingleton.unescapeBruteStr before display, the other text
 * fields are shown as they are, and the total-odd box appears only on rows whose total_odd is
 * above zero.
 */
package com.apps.main.sdk.backup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.apps.main.R;
import com.apps.main.sdk.helpers.AppUtils;
import com.apps.main.sdk.singleton.GlobalSingleton;

import java.util.List;

public class RemoteSimpleGamesAdapter extends ArrayAdapter<RemoteGameSimple> {

    public RemoteSimpleGamesAdapter(Context context, int resource, List<RemoteGameSimple> games) {
        super(context, resource, games);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.cell_game_simple_vip, null);
        }

        RemoteGameSimple game = getItem(position);

        ((TextView) convertView.findViewById(R.id.team_1)).setText(GlobalSingleton.unescapeBruteStr(game.match_hometeam_name));
        ((TextView) convertView.findViewById(R.id.team_2)).setText(GlobalSingleton.unescapeBruteStr(game.match_awayteam_name));
        ((TextView) convertView.findViewById(R.id.txt_league)).setText(game.league_name);
        ((TextView) convertView.findViewById(R.id.txt_day)).setText(game.match_date);
        ((TextView) convertView.findViewById(R.id.txt_prediction)).setText(game.prediction);
        ((TextView) convertView.findViewById(R.id.txt_odd)).setText(game.odd);

        // Both branches set the box's visibility because a recycled row may come from a game that
        // showed it. Zero, a float field's default when no total was set, hides it; 2.5f becomes
        // "2.5" and then "2.50" through formatOdd.
        View total_odd_parent = convertView.findViewById(R.id.total_odd_parent);
        if (game.total_odd > 0) {
            ((TextView) convertView.findViewById(R.id.total_odd)).setText(AppUtils.formatOdd("" + game.total_odd));
            total_odd_parent.setVisibility(View.VISIBLE);
        } else {
            total_odd_parent.setVisibility(View.GONE);
        }

        return convertView;
    }
}
