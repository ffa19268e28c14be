/*
 * Shows a list of CheckContainer items the user can toggle, with a select-all control and an
 * optional favorites shortcut. The caller fills the public fields (data, title_txt, listeners,
 * showHeaders, favorites) before onActivityCreated, because setup reads them there. Every toggle
 * writes the checked state straight into the objects in data. The all_selected and favs_selected
 * flags track which shortcut is active, and any single-row tap clears favorites mode and
 * recomputes select-all. On an OnBackPressedEvent the listener receives the list and the ids of
 * the checked items.
 */
package com.apps.main.ui.select;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.main.R;
import com.apps.main.sdk.singleton.GlobalSingleton;
import com.apps.main.sdk.ui.base.BaseFragment;
import com.apps.main.storage.CheckContainer;
import com.apps.main.storage.RemoteLeague;
import com.apps.main.storage.events.OnBackPressedEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectCheckFragment extends BaseFragment {
    SelectCheckAdapter adapter;
    ListView list;
    /**
     * True only while every item is checked or select-all was just applied; checkSelectAll
     * recomputes it.
     */
    boolean all_selected = false;
    /**
     * True only after the favorites shortcut was applied and before any other control is used.
     */
    boolean favs_selected = false;
    ImageView img_check_all;
    ImageView img_check_favs;
    public String title_txt;
    public ArrayList<? extends CheckContainer> data;
    public SelectListeners listeners;
    public boolean showHeaders = false;
    /**
     * Ids are matched against getId() as decimal strings, ignoring case.
     */
    public long[] favorites;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_select, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initInterface();
        initTitle();
        initCloseBtn();

    }

    private void initCloseBtn() {
        rootView.findViewById(R.id.close).setOnClickListener(v -> {
            getBaseActivity().onBackPressed();
        });
    }

    private void initTitle() {
        if(title_txt != null){
            ((TextView)rootView.findViewById(R.id.title)).setText(title_txt);
        }
    }

    private void initInterface() {
        list = rootView.findViewById(R.id.list);
        adapter = new SelectCheckAdapter(GlobalSingleton.activity, 0, 0, data, showHeaders);
        list.setAdapter(adapter);
        // Tapping a row flips only that item, leaves favorites mode and recomputes the select-all
        // icon.
        list.setOnItemClickListener((parent, view, position, id) -> {
            favs_selected = false;
            all_selected = false;
            img_check_favs.setImageResource(R.drawable.unchecked);
            data.get(position).setChecked(!data.get(position).isChecked());
            checkSelectAll();
            adapter.notifyDataSetChanged();
        });
        // initSelectAll must run first because initFavorites sets img_check_all. Both click
        // handlers write img_check_favs, which is assigned in initFavorites before any click can
        // arrive.
        initSelectAll();
        initFavorites();
    }

    private void initFavorites() {
        img_check_favs = rootView.findViewById(R.id.img_favs);
        View parent = rootView.findViewById(R.id.parent_select_favs);
        // The favorites click handler is attached only when favorites is non-null.
        if(favorites != null){
            ArrayList<Long> all_favorites = new ArrayList<>();
            for(CheckContainer c : data){
                // Only leagues carry a favorite flag; other containers are skipped
                try {
                    RemoteLeague r = (RemoteLeague)c;
                    // A failed cast or a non-numeric league_id throws, and the empty catch skips
                    // that item.
                    if(r.league_favorite == 1)
                        all_favorites.add(Long.parseLong(r.league_id));
                }catch(Exception e){}
            }

            // With an empty favorites array and two flagged leagues, 0 + 2 > 0, so the section is
            // shown.
            if(favorites.length + all_favorites.size() > 0){
                all_selected = false;
                img_check_all.setImageResource(R.drawable.unchecked);
                parent.setVisibility(View.VISIBLE);
                parent.setOnClickListener(v -> {
                    all_selected = false;
                    img_check_all.setImageResource(R.drawable.unchecked);
                    // A second tap clears every item, not just the favorites.
                    if (favs_selected) {
                        favs_selected = false;
                        unselectAll();
                        img_check_favs.setImageResource(R.drawable.unchecked);
                    } else {
                        favs_selected = true;
                        // Everything is cleared first so that only favorite ids end up checked. A
                        // favorite 42 matches an item whose getId() is "42".
                        unselectAll();
                        for(long l: favorites){
                            for(CheckContainer c: data){
                                if(c.getId().equalsIgnoreCase(""+l))
                                    c.setChecked(true);
                            }
                        }
                        for(long l: all_favorites){
                            for(CheckContainer c: data){
                                if(c.getId().equalsIgnoreCase(""+l))
                                    c.setChecked(true);
                            }
                        }
                        // unselectAll already notified the adapter, but the favorites it checks
                        // afterwards need a second refresh.
                        adapter.notifyDataSetChanged();
                        img_check_favs.setImageResource(R.drawable.checked);
                    }
                });

            }
        }
    }

    private void initSelectAll() {
        img_check_all = rootView.findViewById(R.id.img_check_all);
        rootView.findViewById(R.id.parent_select_all_inner).setOnClickListener(v -> {
            img_check_favs.setImageResource(R.drawable.unchecked);
            favs_selected = false;
            // The choice rests on the flag, not on a fresh scan, so after a manual change the flag
            // set by checkSelectAll decides.
            if (all_selected) {
                unselectAll();
                all_selected = false;
                img_check_all.setImageResource(R.drawable.unchecked);
            } else {
                all_selected = true;
                selectAll();
                img_check_all.setImageResource(R.drawable.checked);
            }
        });

        // Sets the initial icon, checked when data arrives with every item already checked.
        checkSelectAll();
    }

    private void selectAll() {
        for (CheckContainer c : data)
            c.setChecked(true);
        adapter.notifyDataSetChanged();
    }

    private void unselectAll() {
        for (CheckContainer c : data)
            c.setChecked(false);
        adapter.notifyDataSetChanged();
    }

    private void checkSelectAll() {
        // Empty data leaves the flag true and the icon checked. Items [checked, unchecked] stop at
        // the second item and give false.
        all_selected = true;
        for (CheckContainer c : data) {
            if (!c.isChecked()) {
                all_selected = c.isChecked();
                break;
            }
        }

        if (all_selected)
            img_check_all.setImageResource(R.drawable.checked);
        else img_check_all.setImageResource(R.drawable.unchecked);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnBackPressedEvent event) {
        // Nothing is reported when no listener was set.
        if (listeners != null) {
            listeners.onSelected(data, generateCheckedList());
        }
    }

    /**
     * The first pass counts the checked items to size the array exactly, and the second fills it
     * in data order. For checked ids "3" and "7" among four items, the result is ["3", "7"].
     */
    private String[] generateCheckedList() {
        int size = 0;
        for (CheckContainer c : data) {
            if (c.isChecked())
                size++;
        }

        String[] final_array = new String[size];
        int cont = 0;
        for (CheckContainer c : data) {
            if (c.isChecked()) {
                final_array[cont] = c.getId();
                cont++;
            }
        }
        return final_array;
    }
}
