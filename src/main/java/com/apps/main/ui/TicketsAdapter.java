/*
 * Lists saved tickets, one row per ticket, each showing a number, a date, the total odd, the game
 * count and a delete button. The delete button removes nothing itself; it reports the ticket to
 * the listener set through setDeleteListener. Removal happens only when delete is called, which
 * drops the item and refreshes the list.
 */
package com.apps.main.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.apps.main.R;
import com.apps.main.storage.RemoteTicket;

import java.util.List;

public class TicketsAdapter extends ArrayAdapter<RemoteTicket> {

    public TicketsAdapter(Context context, int resource, List<RemoteTicket> tickets) {
        super(context, resource, tickets);
    }

    /**
     * Receives the ticket whose delete button was tapped; it must be set before any tap, since the
     * button's handler calls it directly.
     */
    onTicketDeleteListener listener;

    public void setDeleteListener(onTicketDeleteListener l){
        listener = l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView==null){
             convertView = View.inflate(getContext(),R.layout.cell_tickets,null);
        }

        TextView title = convertView.findViewById(R.id.title);
        TextView total_odd = convertView.findViewById(R.id.total_odd);
        TextView content = convertView.findViewById(R.id.content);
        TextView date = convertView.findViewById(R.id.date);

        final RemoteTicket ticket = getItem(position);

        // Tickets are numbered from the end, so with three tickets the rows read Ticket 3, 2, 1,
        // top to bottom.
        title.setText("Ticket " + (getCount()-position));

        // The date comes from the first game's match, so every ticket needs at least one game.
        date.setText(ticket.games[0].match.match_date);

        total_odd.setText(ticket.getOdd());

        content.setText("Number of games: " + ticket.games.length);

        // Only a win value of "1", ignoring case, gives the highlight colour. Null or any other
        // value resets the colour to white, which a recycled row needs.
        if(ticket.win!=null) {
            if (ticket.win.equalsIgnoreCase("1")) {
                total_odd.setTextColor(Color.parseColor("#ffe21f"));
            } else {
                total_odd.setTextColor(Color.parseColor("#ffffff"));
            }
        }else{
            total_odd.setTextColor(Color.parseColor("#ffffff"));
        }

        TextView delete = convertView.findViewById(R.id.btn_delete);

        delete.setOnClickListener(v -> {
                listener.onDeleteTicketTrigger(ticket);
        });

        return convertView;
    }

    public void delete(RemoteTicket t){

        remove(t);

        notifyDataSetChanged();

    }

    public interface onTicketDeleteListener{
        public void onDeleteTicketTrigger(RemoteTicket t);
    }
}
