/*
 * Shows weather favorites through an ArrayAdapter that wraps the fragment's own favorites list.
 * That list is refilled in place by setFavorites and never replaced. A pull to refresh and a
 * deletion are both only reported to the host through Callbacks; the list changes only when
 * setFavorites is called again. A long press starts a contextual action mode, which switches the
 * list to multiple choice. Pressing "Löschen" gathers the ticked rows and reports them. Ending the
 * mode, by deleting or by closing it, clears the ticks and turns choice mode off.
 */
package de.mirorix.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.format.WeatherFormatter2;
import de.mirorix.objects.Weather;
import de.mirorix.objects.WeatherFavorite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The weather favorites as a list: picture, title and weather of each. Pulling down asks for a
 * refresh; a long press starts editing, where the favorites ticked are removed with "Löschen".
 * The host activity implements {@link Callbacks}.
 */
public class FavoritesListFragment extends BaseFragment {

    /**
     * Must be implemented by the hosting activity, because both callbacks are reached by casting
     * getActivity.
     */
    public interface Callbacks {
        /**
         * The favorites the user removed.
         */
        void onFavoritesRemoved(Collection<WeatherFavorite> favorites);

        void onRefreshRequested();
    }

    /**
     * The adapter wraps this same instance, so it is cleared and refilled rather than reassigned,
     * and the adapter always sees the current items.
     */
    private final List<WeatherFavorite> favorites = new ArrayList<WeatherFavorite>();
    private FavoritesAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Kept so that a value set before the view exists is applied in onCreateView.
     */
    private boolean refreshEnabled = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        refreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_favorites_list, container, false);
        refreshLayout.setEnabled(refreshEnabled);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((Callbacks) getActivity()).onRefreshRequested();
            }
        });
        listView = (ListView) refreshLayout.findViewById(R.id.list);
        adapter = new FavoritesAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // While already editing, a long press only consumes the event. Otherwise
                // startEditing switches the list to multiple choice at once, through
                // onCreateActionMode, so the row ticked next stays ticked. Returning true keeps a
                // normal click from following the long press.
                if (listView.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE) {
                    startEditing();
                    listView.setItemChecked(position, true);
                }
                return true;
            }
        });
        return refreshLayout;
    }

    public void setFavorites(List<WeatherFavorite> favorites) {
        this.favorites.clear();
        // Copies the caller's items, so later changes to the caller's list do not show until
        // setFavorites is called again.
        this.favorites.addAll(favorites);
        refreshList();
    }

    public void refreshList() {
        // Before onCreateView there is no adapter. The data is still kept and appears once the
        // adapter is created.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Whether pulling down may ask for a refresh; enabling it ends the refresh shown.
     */
    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
            if (enabled) {
                // Disabling leaves any running spinner as it is.
                refreshLayout.setRefreshing(false);
            }
        }
    }

    private void startEditing() {
        ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                menu.add(R.string.Loeschen).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false means the menu built in onCreateActionMode is left unchanged.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                List<WeatherFavorite> removed = new ArrayList<WeatherFavorite>();
                // Row positions match list indices because the adapter shows favorites in order.
                // Example: ticked rows 0 and 2 report the first and third favorite.
                for (int i = 0; i < favorites.size(); i++) {
                    if (listView.isItemChecked(i)) {
                        removed.add(favorites.get(i));
                    }
                }
                ((Callbacks) getActivity()).onFavoritesRemoved(removed);
                // Finishing the mode runs onDestroyActionMode, which ends editing.
                mode.finish();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Also runs when the user closes the mode without deleting, so ticks never carry
                // over into the next edit.
                listView.clearChoices();
                listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                refreshList();
            }
        });
    }

    private class FavoritesAdapter extends ArrayAdapter<WeatherFavorite> {
        FavoritesAdapter() {
            // Passes the shared list itself, so notifyDataSetChanged shows changes made to
            // favorites.
            super(getActivity(), R.layout.list_item_weather_favorite, favorites);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row view is reused and only its contents are set again.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_weather_favorite, parent, false);
            }
            // A favorite without weather, or whose weather has no image, gets the no_weather icon.
            Weather weather = getItem(position).getWeather();
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(
                    weather != null && weather.hasImage() ? weather.getImageId() : R.drawable.no_weather);
            ((TextView) view.findViewById(R.id.title)).setText(getItem(position).getTitle());
            ((TextView) view.findViewById(R.id.weather)).setText(WeatherFormatter2.create(getContext()).formatWeather(weather));
            return view;
        }
    }
}
