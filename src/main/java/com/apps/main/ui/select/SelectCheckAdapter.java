/*
 * Renders each CheckContainer as a list row whose check image shows its checked state. When
 * showHeaders is set, a group header with an uppercased title and an optional remote image is
 * shown only on the first item of each run of equal group strings, compared ignoring case. Items
 * of one group that are not next to each other therefore get a header at each run.
 */
package com.apps.main.ui.select;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.main.R;
import com.apps.main.storage.CheckContainer;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SelectCheckAdapter extends ArrayAdapter {
    /**
     * When false, every row hides its header block and group data is never read.
     */
    boolean showHeaders = false;

    public SelectCheckAdapter(Context context, int resource, int textViewResourceId, List objects, boolean showHeaders) {
        super(context, resource, textViewResourceId, objects);
        this.showHeaders = showHeaders;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so every branch below sets visibility and images explicitly;
        // otherwise a row would keep the header or check mark of the position it showed before.
        if (convertView == null)
            convertView = View.inflate(getContext(), R.layout.cell_select, null);

        View parent_group = convertView.findViewById(R.id.parent_group);
        TextView title_group = convertView.findViewById(R.id.text_group);
        ImageView group_image = convertView.findViewById(R.id.img_group);
        CheckContainer checkObj = (CheckContainer) getItem(position);

        if(showHeaders) {
            // Groups "A", "a", "B" at positions 0 to 2 give headers at 0 and 2, since "a" equals
            // "A" ignoring case.
            if (position == 0)
                parent_group.setVisibility(View.VISIBLE);
            else if (!((CheckContainer) getItem(position - 1)).getGroupStr().equalsIgnoreCase(checkObj.getGroupStr()))
                parent_group.setVisibility(View.VISIBLE);
            else
                parent_group.setVisibility(View.GONE);

            // A null URL hides the image, while an empty URL keeps it visible but blank.
            if (checkObj.getGroupImageUrl() == null)
                group_image.setVisibility(View.GONE);
            else{
                group_image.setVisibility(View.VISIBLE);
                if(checkObj.getGroupImageUrl() != null) {
                    if (checkObj.getGroupImageUrl().length() > 0) {
                        // Picasso loads the image asynchronously into the row's view.
                        Picasso.get().load(checkObj.getGroupImageUrl()).into(group_image);
                    } else
                        group_image.setImageBitmap(null);
                }else
                    group_image.setImageBitmap(null);
            }

            title_group.setText(checkObj.getGroupStr().toUpperCase());
        }else parent_group.setVisibility(View.GONE);

        TextView title = convertView.findViewById(R.id.txt_check);
        ImageView img = convertView.findViewById(R.id.img_check);

        String title_text = checkObj.toListString();
        title.setText(title_text);
        // Unchecked rows clear the image so that a recycled checked row does not keep its mark.
        if(checkObj.isChecked())
            img.setImageResource(R.drawable.checked);
        else
            img.setImageBitmap(null);

        return convertView;
    }


}
