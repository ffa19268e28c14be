/*
 * Shows one day's games, either grouped by league in an expandable list or as one flat list,
 * depending on the saved sort option. After the view is inflated, onActivityCreated wires up the
 * date label, the list, the search bar, the calendar, the bottom menu buttons and the VIP and
 * purchase icons. The public fields games, leagues and date are never assigned here; only
 * all_games gets an empty default. The grouped adapter and the search code share the same league
 * and game objects: search flips their hidden flags, then tells the adapter to redraw. EventBus
 * events toggle the top header and rebuild the list, and a new date from the picker is posted as
 * an event before the fragment tagged F_GAMES is cleared.
 */
package com.apps.main.ui;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.main.R;
import com.apps.main.sdk.backup.SharedPrefsHandler;
import com.apps.main.sdk.backup.UserSettings;
import com.apps.main.sdk.helpers.AppUtils;
import com.apps.main.sdk.singleton.GlobalSingleton;
import com.apps.main.sdk.ui.base.BaseFragment;
import com.apps.main.storage.RemoteGame;
import com.apps.main.storage.ShortLeague;
import com.apps.main.storage.events.AppSettingsChangeEvent;
import com.apps.main.storage.events.GamesDateChagedEvent;
import com.apps.main.storage.events.LeagueRefreshEvent;
import com.apps.main.storage.events.onHideTopIconsEvent;
import com.apps.main.storage.events.onShowTopIconsEvent;
import com.apps.main.ui.account.content.VIPContentFragment;
import com.apps.main.ui.account.purchasing.BuyOptionsFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainGamesFragment extends BaseFragment {
    ExpandableListView listView;
    ListView listView_all;


    /**
     * Maps a league id to that league's games. perform_search and clear_search look up
     * games.get(league.id) for every league, so each league in leagues needs a key here; otherwise
     * get returns null.
     */
    public LinkedHashMap<Long, ArrayList<RemoteGame>> games;
    public ArrayList<RemoteGame> all_games;
    public ArrayList<ShortLeague> leagues;
    /**
     * Expected in yyyy-MM-dd form. showDatePicker splits it on '-' into year, month and day, and
     * initListExpandable converts it from that pattern to dd.MM.yyyy.
     */
    public String date;
    View header;
    ImageView search;
    EditText edt_search;
    View parent_search;
    /**
     * Holds the Handler that posted the latest delayed search, so a following keystroke can cancel
     * it.
     */
    Handler current_handler;
    /**
     * Time in milliseconds of the previous text change. It is compared against the 400 ms debounce
     * window.
     */
    long last_keystroke = 0;

    GamesExpandableAdapter adapter;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_games, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Defaulted so that initListAll always passes a non-null list to GamesAdapter, even when
        // nothing was set.
        if (all_games == null) {
            all_games = new ArrayList<>();
        }

        initInterface();
        initBottomMenu(0);
        initPurchaseOptions();
    }

    private void initPurchaseOptions() {
        rootView.findViewById(R.id.img_vip).setOnClickListener(v -> addFragmentWithTag(new VIPContentFragment(),
                "vip_content", getBaseActivity()));
        rootView.findViewById(R.id.img_ads).setOnClickListener(v -> addFragmentWithTag(new BuyOptionsFragment(true,
                false), "vip_buy_options", getBaseActivity()));
    }

    /**
     * Looks up the header once and caches it, so the hide and show handlers work whichever runs
     * first.
     */
    private void checkHeader() {
        if (header == null) {
            header = rootView.findViewById(R.id.header);
        }
    }

    /**
     * INVISIBLE keeps the header's space in the layout. btn_1 turns grey here and white again in
     * showTopIconsMenu.
     */
    public void hideTopIconsMenu() {
        checkHeader();
        header.setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.btn_1).setBackgroundColor(Color.parseColor("#f5f5f5"));
    }

    public void showTopIconsMenu() {
        checkHeader();
        header.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btn_1).setBackgroundColor(Color.parseColor("#ffffff"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(onHideTopIconsEvent event) {
        hideTopIconsMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(onShowTopIconsEvent event) {
        showTopIconsMenu();
    }

    /**
     * btn_1 only shows the top icons. Every other button hides them and then adds a fragment on
     * top under its tag. pos picks which button gets the white selected background; only 0, 1 and
     * 2 are handled, and this class always passes 0.
     */
    private void initBottomMenu(int pos) {
        rootView.findViewById(R.id.btn_1).setOnClickListener(v -> {
            EventBus.getDefault().post(new onShowTopIconsEvent());
        });

        rootView.findViewById(R.id.btn_2).setOnClickListener(v -> {
            EventBus.getDefault().post(new onHideTopIconsEvent());
            addFragmentWithTag(new AppLeaguesFragment(), "F_LEAGUES", getBaseActivity());
        });

        rootView.findViewById(R.id.btn_3).setOnClickListener(v -> {
            EventBus.getDefault().post(new onHideTopIconsEvent());
            AppSettingsFragment f = new AppSettingsFragment();
            f.displayFilters = true;
            f.displayBottomBar = true;
            addFragmentWithTag(f, "F_SETTINGS", getBaseActivity());
        });

        // When the flag equals 1, the bet generator button is removed from the layout (GONE) and
        // never gets a listener.
        if (GlobalSingleton.should_hide_betgen == 1) {
            rootView.findViewById(R.id.btn_betgen).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.btn_betgen).setOnClickListener(v -> {
                EventBus.getDefault().post(new onHideTopIconsEvent());
                addFragmentWithTag(new BetGeneratorFragment(), "F_BET_GEN", getBaseActivity());
            });
        }

        if (pos == 0) {
            rootView.findViewById(R.id.btn_1).setBackgroundColor(Color.parseColor("#ffffff"));
        } else if (pos == 1) {
            rootView.findViewById(R.id.btn_2).setBackgroundColor(Color.parseColor("#ffffff"));
        } else if (pos == 2) {
            rootView.findViewById(R.id.btn_3).setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    private void initInterface() {
        initDate();
        initList();
        initSearch();
        initCalendar();
    }

    private void initDate() {
        TextView date_txt = rootView.findViewById(R.id.date);
        date_txt.setText(date);
    }

    private void initCalendar() {
        rootView.findViewById(R.id.calendar).setOnClickListener(v -> showDatePicker());
    }

    /**
     * Adds more_ts milliseconds to the current time and formats the result as yyyy-MM-dd in the
     * default time zone; 0 gives today's date.
     */
    private String getTodayFormatted(long more_ts) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(System.currentTimeMillis() + more_ts));
    }

    private void showDatePicker() {
        // With no date set, the picker opens on today's date, and that value is also kept in date.
        if (date == null) {
            date = getTodayFormatted(0);
        }
        String[] parts = date.split("-");
        int year = Integer.parseInt(parts[0]);
        // The month in the string is 1-based, while DatePickerDialog uses 0-based months. That is
        // why month - 1 is passed in and monthOfYear + 1 is used on the way back; for example,
        // "03" opens the picker at month index 2.
        int month = Integer.parseInt(parts[1]);
        int day = Integer.parseInt(parts[2]);
        DatePickerDialog dp = new DatePickerDialog(getActivity(), (view, year1, monthOfYear, dayOfMonth) -> {
            String new_date = AppUtils.formatDate(year1, monthOfYear + 1, dayOfMonth, "-");
            // Picking the date already shown does nothing. Any other date is posted as an event,
            // and the fragment tagged F_GAMES is removed.
            if (date.equalsIgnoreCase(new_date)) {
                return;
            }
            EventBus.getDefault().post(new GamesDateChagedEvent(new_date));
            clearFragmentByTag("F_GAMES");
        }, year, month - 1, day);

        // Limits the choice to now ± 3 days: 86400 × 1000 × 3 = 259,200,000 ms on each side,
        // computed in long.
        dp.getDatePicker().setMinDate(System.currentTimeMillis() - ((86400L * 1000L * 3L)));
        dp.getDatePicker().setMaxDate(System.currentTimeMillis() + ((86400L * 1000L * 3L)));
        dp.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppSettingsChangeEvent event) {
        showToast("refreshGames");

        // Replaces the saving listeners with empty ones, so expanding or collapsing groups no
        // longer writes settings until initListExpandable installs fresh listeners.
        listView.setOnGroupExpandListener(groupPosition -> { });
        listView.setOnGroupCollapseListener(groupPosition -> { });

        initList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LeagueRefreshEvent event) {
        showToast("refreshLeagues");

        listView.setOnGroupExpandListener(groupPosition -> { });
        listView.setOnGroupCollapseListener(groupPosition -> { });

        initList();
    }

    /**
     * SORT_LEAGUE_NAMES selects the grouped list; any other sort option selects the flat list.
     * Exactly one list is visible afterwards, and perform_search uses listView_all's visibility to
     * tell which mode is active.
     */
    private void initList() {
        listView = rootView.findViewById(R.id.list);
        listView_all = rootView.findViewById(R.id.list_all);

        if (SharedPrefsHandler.getUserSettings(GlobalSingleton.activity).sort_option == UserSettings.SORT_LEAGUE_NAMES) {
            listView.setVisibility(View.VISIBLE);
            listView_all.setVisibility(View.GONE);
            initListExpandable();
        } else {
            listView.setVisibility(View.GONE);
            listView_all.setVisibility(View.VISIBLE);
            initListAll();
        }
    }

    private void initListAll() {

        // A new adapter is built over all_games on every call, so a rebuild picks up the current
        // contents of that list.
        GamesAdapter adapter = new GamesAdapter(getActivity(), 0, all_games);
        listView_all.setAdapter(adapter);

        // go_up is one shared view that each init method rebinds to the list it shows. It stays
        // hidden until the first visible row index passes 15, so it appears from index 16.
        final View go_up = rootView.findViewById(R.id.go_up);
        go_up.setOnClickListener(view -> listView_all.smoothScrollToPosition(0));
        go_up.setVisibility(View.GONE);

        listView_all.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Any change in scroll state hides the keyboard while the search bar is open.
                if (parent_search != null && parent_search.getVisibility() == View.VISIBLE) {
                    if (edt_search != null) {
                        hideKeyboard(edt_search, getActivity());
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem > 15) {
                    go_up.setVisibility(View.VISIBLE);
                } else {
                    go_up.setVisibility(View.GONE);
                }
            }
        });
        listView_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int pos, final long id) {
                GameDetailsFragment f = new GameDetailsFragment();
                // pos indexes all_games directly, and the id is passed on as a string.
                f.match_id = "" + all_games.get(pos).match_id;
                addFragmentWithTag(f, "F_GAME_DETAILS", getBaseActivity());
            }
        });
    }

    private void initListExpandable() {
        // Tapping a game opens its details by match id, in the same way as in the flat list.
        adapter = new GamesExpandableAdapter(getActivity(), leagues, games, game -> {
            GameDetailsFragment f = new GameDetailsFragment();
            f.match_id = "" + game.match_id;
            addFragmentWithTag(f, "F_GAME_DETAILS", getBaseActivity());
        });
        adapter.setDateStr(AppUtils.formatDate(date, "yyyy-MM-dd", "dd.MM.yyyy"));
        listView.setAdapter(adapter);
        adapter.parentList = listView;
        adapter.resortItems(true);

        // The settings object is loaded once and captured by both listeners. Each expand or
        // collapse updates it, sets the league's collapsed flag and saves the whole settings as
        // JSON, so group state survives list rebuilds.
        UserSettings settings = SharedPrefsHandler.getUserSettings(getActivity());
        listView.setOnGroupExpandListener(groupPosition -> {
            ShortLeague league = adapter.getLeagueByGroupIdx(groupPosition);
            settings.expandLeague(league.id);
            league.collapsed = false;
            SharedPrefsHandler.saveUserSettings(settings.toJSON(), getActivity());
        });
        listView.setOnGroupCollapseListener(groupPosition -> {
            ShortLeague league = adapter.getLeagueByGroupIdx(groupPosition);
            settings.collapseLeague(league.id);
            league.collapsed = true;
            SharedPrefsHandler.saveUserSettings(settings.toJSON(), getActivity());
        });

        final View go_up = rootView.findViewById(R.id.go_up);
        go_up.setOnClickListener(view -> listView.smoothScrollToPosition(0));
        go_up.setVisibility(View.GONE);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (parent_search != null && parent_search.getVisibility() == View.VISIBLE) {
                    if (edt_search != null) {
                        hideKeyboard(edt_search, getActivity());
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem > 15) {
                    go_up.setVisibility(View.VISIBLE);
                } else {
                    go_up.setVisibility(View.GONE);
                }
            }
        });
    }

    private LinkedHashMap<Long, ArrayList<RemoteGame>> sortGames(LinkedHashMap<Long, ArrayList<RemoteGame>> games) {
        final LinkedHashMap<Long, ArrayList<RemoteGame>> t_res = new LinkedHashMap<>();

        final ArrayList<RemoteGame> t_list = new ArrayList<>();
        final ArrayList<RemoteGame> t_ik = new ArrayList<>();

        for (Map.Entry<Long, ArrayList<RemoteGame>> entry : games.entrySet()) {
            final Long league_id = entry.getKey();
            final ArrayList<RemoteGame> list_games = entry.getValue();
        }

        return t_res;
    }

    @SuppressWarnings("all")
    private void initSearch() {
        search = rootView.findViewById(R.id.search);
        parent_search = rootView.findViewById(R.id.search_parent);
        edt_search = rootView.findViewById(R.id.search_edt);

        search.setOnClickListener(v -> switchSearchState());

        // Must be focusable in touch mode, or requestFocus in switchSearchState would not give the
        // field focus.
        edt_search.setFocusableInTouchMode(true);
        edt_search.setFocusable(true);
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Debounce: drop the pending search if keys come within 400 ms
                if (System.currentTimeMillis() - last_keystroke < 400) {
                    if (current_handler != null) {
                        current_handler.removeCallbacksAndMessages(null);
                    }
                }

                last_keystroke = System.currentTimeMillis();

                // Every change schedules its own search 400 ms later. A pending one is removed
                // only when the change comes within 400 ms of the previous one; for example,
                // typing "a" and then "b" 100 ms later drops the search for "a" and runs one for
                // "ab".
                current_handler = new Handler();
                current_handler.postDelayed(() -> perform_search(s.toString()), 400);
            }

            @Override
            public void afterTextChanged(final Editable s) {}
        });
    }

    private void perform_search(String query) {
        // Nothing happens before leagues is set.
        if (leagues == null) {
            return;
        }

        // Filtering applies only to the grouped list; in flat mode the query is ignored. Queries
        // shorter than 2 characters reset every filter.
        if (listView_all.getVisibility() != View.VISIBLE) {
            if (query.length() < 2) {
                clear_search();
                return;
            }

            // When the league name or country contains the query (ignoring case), the league and
            // all its games are shown. Otherwise the league is hidden unless one of its games has
            // a home or away team name containing the query; only those matching games are shown,
            // and they keep the league visible.
            for (final ShortLeague league : leagues) {
                if (league.name.toLowerCase().contains(query.toLowerCase()) || league.country.toLowerCase().contains(query.toLowerCase())) {
                    league.hidden = false;
                    for (final RemoteGame game : games.get(league.id)) {
                        game.hidden = false;
                    }
                } else {
                    league.hidden = true;
                    for (final RemoteGame game : games.get(league.id)) {
                        game.hidden = true;

                        if (game.match_hometeam_name.toLowerCase().contains(query.toLowerCase()) || game.match_awayteam_name.toLowerCase().contains(query.toLowerCase())) {
                            game.hidden = false;
                            league.hidden = false;
                        }
                    }
                }
            }

            refreshGamesList();
        }
    }

    /**
     * Resets every league and game to visible, undoing any earlier filtering.
     */
    private void clear_search() {
        for (final ShortLeague league : leagues) {
            league.hidden = false;
            for (final RemoteGame game : games.get(league.id)) {
                game.hidden = false;
            }
        }

        refreshGamesList();
    }

    /**
     * Notifies the grouped adapter. It is reached only in grouped mode, after initListExpandable
     * has created the adapter.
     */
    private void refreshGamesList() {
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("all")
    private void switchSearchState() {
        // Closing the bar clears the text, which fires the text watcher. In grouped mode, with
        // leagues set, that runs a delayed search with an empty query, and its length below 2
        // clears all filters.
        if (parent_search.getVisibility() == View.GONE) {
            parent_search.setVisibility(View.VISIBLE);
            edt_search.append("");
            search.setImageResource(R.drawable.close_1);
            edt_search.requestFocus();
            showKeyboard(edt_search, getActivity());
        } else {
            parent_search.setVisibility(View.GONE);
            edt_search.setText("");
            search.setImageResource(R.drawable.search);
            edt_search.clearFocus();
            hideKeyboard(edt_search, getActivity());
        }
    }
}
