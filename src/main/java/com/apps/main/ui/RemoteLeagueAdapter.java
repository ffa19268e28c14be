/*
 * Binds a list of leagues to rows that are grouped under headers, with a star marking each
 * favourite. getView fills each recycled row in four passes: the group header, the league name,
 * the star and a bottom separator. The header and the separator both decide their visibility by
 * comparing the row with its neighbour. Favourite state combines the league's own flag with user
 * settings loaded once from shared preferences. A star tap updates those settings, saves them back
 * as JSON and redraws the whole list.
 */
package com.apps.main.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.main.R;
import com.apps.main.sdk.backup.SharedPrefsHandler;
import com.apps.main.sdk.backup.UserSettings;
import com.apps.main.storage.RemoteLeague;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RemoteLeagueAdapter extends ArrayAdapter<RemoteLeague> {

    /**
     * Loaded lazily from shared preferences and kept for the adapter's life; every favourite check
     * and every tap reads and changes this one object.
     */
    UserSettings settings;

    public RemoteLeagueAdapter(Context context, int resource, int textViewResourceId, List<RemoteLeague> objects) {
        super(context, resource, textViewResourceId, objects);
        loadUserSettings();
    }

    private void loadUserSettings(){
        if(settings == null){
            settings = SharedPrefsHandler.getUserSettings(getContext());
        }
    }

    /**
     * Each pass sets visibility in both of its branches, because a recycled convertView still
     * carries the state of the row it last showed.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        if(convertView==null){
            convertView = View.inflate(getContext(), R.layout.cell_remote_league, null);
        }

        fillCountry(convertView, position);

        fillLeagueName(convertView,position);

        handleFavourite(convertView,position);

        handleBottomBar(convertView,position);

        return convertView;
    }

    private void handleBottomBar(View convertView, int position) {
        View v = convertView.findViewById(R.id.separator_down);

        // The separator stays visible only between two rows with the same country, compared
        // without regard to case. For rows A, A, B the first row shows it, the second hides it
        // with GONE, and the last row uses INVISIBLE, which keeps its space.
        if(position < getCount() - 1) {
            RemoteLeague league = getItem(position);

            RemoteLeague next = getItem(position + 1);

            if (!next.country_name.toLowerCase().equalsIgnoreCase(league.country_name.toLowerCase())) {
                v.setVisibility(View.GONE);
            } else {
                v.setVisibility(View.VISIBLE);
            }
        }else{
            if(position==getCount()-1){
                v.setVisibility(View.INVISIBLE);
            }else{
                v.setVisibility(View.VISIBLE);
            }
        }


    }

    private void handleFavourite(View convertView, final int position) {
        final RemoteLeague league = getItem(position);
        ImageView star = convertView.findViewById(R.id.star);

        loadUserSettings();
        refreshFavorite(convertView, league, star);

        // A league counts as favourite when it is in the user's favourites, or when the data flags
        // it and the user has never touched it. A tap flips that effective state, so a flagged,
        // untouched league is unfavourited. league_id must parse as a long, or parseLong throws.
        star.setOnClickListener(v -> {

            if(!settings.isFavorite(Long.parseLong(league.league_id))){
                if(league.league_favorite==1 && !settings.isTouched(Long.parseLong(league.league_id))){
                    settings.setUnfavorite(Long.parseLong(league.league_id));
                }else{
                    settings.setFavorite(Long.parseLong(league.league_id));
                }
            }else{
                settings.setUnfavorite(Long.parseLong(league.league_id));
            }

            // Once a league is marked touched, its data flag no longer counts, so only the user's
            // own choice decides the star.
            settings.touchLeague(Long.parseLong(league.league_id));

            SharedPrefsHandler.saveUserSettings(settings.toJSON() , getContext());

            // Redraws every row, which re-runs refreshFavorite against the updated settings.
            notifyDataSetChanged();

        });

    }

    private void refreshFavorite(View convertView, RemoteLeague league, ImageView star) {

        // Example: league_favorite is 1, the league is not a user favourite and is untouched, so
        // the star is full; after one tap it is unfavourited and touched, so the star turns empty.
        if(!(settings.isFavorite(Long.parseLong(league.league_id)) || (league.league_favorite==1 && !settings.isTouched(Long.parseLong(league.league_id))))){
            star.setImageResource(R.drawable.star_empty);
        }else{
            star.setImageResource(R.drawable.star_full);
        }

    }

    private void fillLeagueName(View convertView, int position) {
        RemoteLeague league = getItem(position);

        TextView txt_league = convertView.findViewById(R.id.txt_league);

        txt_league.setText(league.league_name);
    }

    private void fillCountry(View convertView, int position) {

        View parent = convertView.findViewById(R.id.parent_group);
        TextView text =convertView.findViewById(R.id.text_group);
        ImageView image = convertView.findViewById(R.id.img_group);

        RemoteLeague league = getItem(position);

        // A header shows on the first row and wherever the group text differs from the previous
        // row, ignoring case, so each run of equal groups gets exactly one header.
        if(position==0){
            parent.setVisibility(View.VISIBLE);
        }else{
            RemoteLeague previous = getItem(position-1);
            if(!previous.getGroupStr().equalsIgnoreCase(league.getGroupStr())) {
                parent.setVisibility(View.VISIBLE);
            }else{
                parent.setVisibility(View.GONE);
            }
        }

        // A null URL hides the image. An empty URL keeps the image visible but cleared, so a
        // recycled row shows no stale picture. Any other URL is loaded through Picasso and passed
        // through PicassoCircleTransformation.
        if(league.getGroupImageUrl()==null){
            image.setVisibility(View.GONE);
        }else{
            image.setVisibility(View.VISIBLE);
            if(league.getGroupImageUrl()!=null){
                if(league.getGroupImageUrl().length()>0){
                    Picasso.get().load(league.getGroupImageUrl()).transform(new PicassoCircleTransformation()).into(image);
                }else{
                    image.setImageBitmap(null);
                }
            }else{
                image.setImageBitmap(null);
            }
        }

        text.setText(league.getGroupStr());
    }
}
