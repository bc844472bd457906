/*
 * Shows the user's weather favorites in a list tab and a map tab, and loads weather for them in a
 * background task. The task reads the stored favorites, applies any additions or removals, and
 * publishes the list to both tabs. It then resolves a nearby tour or POI id for each favorite that
 * needs it, fetches weather through the repository and saves the list after each step. Adding,
 * removing and manual refresh cancel the running task before starting a new one. Location updates
 * between onStart and onStop only start a load when none is running and the first local favorite
 * lacks a valid object id.
 */
package de.mirorix.activities;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.view.ActionMode;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.common.util.BaseAsyncTask;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.api.CategoryStore;
import de.mirorix.api.GeoGameRepository;
import de.mirorix.map.MapItemLayer;
import de.mirorix.fragments.FavoritesListFragment;
import de.mirorix.fragments.MapFragment;
import de.mirorix.fragments.MapTabFragment;
import de.mirorix.geocoding.GeocodingTask;
import de.mirorix.tabs.BaseTabActivity;
import de.mirorix.tabs.TabSpec;
import de.mirorix.location.LocationProvider;
import de.mirorix.location.LocationUtils;
import de.mirorix.util.AppLog;
import de.mirorix.objects.NearByResult;
import de.mirorix.objects.TreeType;
import de.mirorix.objects.Weather;
import de.mirorix.objects.WeatherFavorite;
import de.mirorix.views.InputDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class WeatherFavoritesActivity extends BaseTabActivity implements
		FavoritesListFragment.Callbacks, MapFragment.MapCallbacks,
		GeocodingTask.Callbacks, LocationProvider.LocationListener {

	private WeatherLoadTask weatherTask;
	private GeocodingTask geocodingTask;
	/**
	 * Mirrors the last full list published by the task's progress code 1. It is used for the
	 * duplicate check in onAddressFound, for removing old map items and for deciding whether the
	 * map zooms.
	 */
	private List<WeatherFavorite> favorites;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Wetter);

		// Tabs are only added on a fresh start, so they are not added a second time when the
		// activity is recreated.
		if (savedInstanceState == null) {
			setupTabs();
		}
		// The list starts empty and is filled by the first progress update of the load below,
		// which runs with no additions and so publishes the stored favorites.
		favorites = new ArrayList<WeatherFavorite>();
		weatherTask = new WeatherLoadTask(this);
		weatherTask.executeInParallel();
	}

	@Override
	public void onStart() {
		super.onStart();
		// register as location listener
		LocationProvider.getInstance().addListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// unregister as location listener
		LocationProvider.getInstance().removeListener(this);
	}

	@Override
	public void onDestroy() {
		// Only a running task is cancelled; cancel(false) does not interrupt, so the loop stops at
		// its next isCancelled check.
		if (weatherTask.getStatus() == AsyncTask.Status.RUNNING)
			weatherTask.cancel(false);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.add_menu_item:
				InputDialog.create(this,
						new InputDialog.Listener() {
							@Override
							public void onInput(String city) {
								// Cancelling the previous lookup keeps an older search from
								// delivering an address after a newer one was entered.
								if (geocodingTask != null) {
									geocodingTask.cancel(false);
								}
								geocodingTask = new GeocodingTask(
										WeatherFavoritesActivity.this,
										WeatherFavoritesActivity.this);
								geocodingTask.setDialogTitle(R.string.Auswaehlen)
										.geocode(new String[] { city });
							}
						})
						.setTitle(R.string.Wetter_hinzufuegen)
						.setHint(R.string.Eingabe__Ort_Adresse)
						.setPositiveButton(R.string.Suchen)
						.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F)
						.setMinLength(3).show();

				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	@Override
	public ActionMode startSupportActionMode(
			@NonNull ActionMode.Callback callback) {
		ActionMode actionMode = super.startSupportActionMode(callback);
		if (actionMode != null) {
			actionMode.setTitle(R.string.Bearbeiten);
		}
		return actionMode;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_toolbar_tabs;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void setupTabs() {
		TabSpec listTab = new TabSpec(getString(R.string.Favoriten), "list",
				FavoritesListFragment.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("hide_content_panel", true);
		TabSpec mapTab = new TabSpec(getString(R.string.Karte), "map",
				MapTabFragment.class, bundle);
		addTabs(new TabSpec[] { listTab, mapTab });
	}

	@Override
	public void onFavoritesRemoved(Collection<WeatherFavorite> favorites) {
		// A null or empty collection does nothing; otherwise the current load is cancelled and a
		// remove-mode task deletes these favorites from the store and republishes the rest.
		if (favorites != null && favorites.size() > 0) {
			if (weatherTask != null)
				weatherTask.cancel(false);
			weatherTask = new WeatherLoadTask(this, true);
			weatherTask.executeInParallel(favorites
					.toArray(new WeatherFavorite[favorites.size()]));
		}
	}

	@Override
	public void onLoadingChanged(boolean isLoading) {
		if (isLoading)
			showLoadingOverlay();
		else
			hideLoadingOverlay();
	}

	@Override
	public void onContentVisibilityChanged(boolean visible) {
	}

	@Override
	public void onContentHidden() {
	}

	@SuppressWarnings("unchecked")
	private <T> T findFragmentByTag(String tag) {
		return (T) getSupportFragmentManager()
				.findFragmentByTag(tag);
	}

	/**
	 * Reloads the weather if the first local favorite has no valid objectId
	 * yet and no load is running.
	 */
	private void refreshLocalFavorites() {
		// Only the first local favorite is examined; with no local favorite nothing happens, and
		// unlike the other triggers a running task is left alone rather than cancelled.
		for (WeatherFavorite favorite : favorites) {
			if (!favorite.isLocal()) {
				continue;
			}
			if (favorite.hasValidObjectId()) {
				break; // location already up-to-date, abort.
			}

			if (weatherTask == null
					|| weatherTask.getStatus() != AsyncTask.Status.RUNNING) {
				weatherTask = new WeatherLoadTask(this);
				weatherTask.executeInParallel();
			}

			break;
		}
	}

	@Override
	public void onLocationUpdated(Location location) {
		refreshLocalFavorites();
	}

	@Override
	public void onLocationLost(Location lastLocation) {
		refreshLocalFavorites();
	}

	@Override
	public void onRefreshRequested() {
		if (weatherTask != null)
			weatherTask.cancel(false);
		// forceReload makes the task refetch every favorite, even one with valid weather, and
		// passes the flag on to loadWeather.
		weatherTask = new WeatherLoadTask(this).setForceReload(true);
		weatherTask.executeInParallel();
	}

	@Override
	public void onAddressFound(Address address) {
		// The new favorite has no object id and no weather yet; the task resolves both when it
		// processes it.
		WeatherFavorite favorite = new WeatherFavorite(null,
				address.getFeatureName(),
				address.getLatitude(),
				address.getLongitude(), null);

		// The duplicate check uses WeatherFavorite equality against the list last published by the
		// task.
		if (favorites.contains(favorite)) {
			Toast.makeText(this, R.string.Diese_Adresse_wurde_bereits_hinzugefügt_, Toast.LENGTH_LONG)
					.show();
			return;
		}

		if (weatherTask != null)
			weatherTask.cancel(false);

		weatherTask = new WeatherLoadTask(this);
		// The favorite travels as the task's argument; the task appends it to the stored list and
		// only saves it once it has been processed.
		weatherTask.executeInParallel(favorite);
	}

	/**
	 * Task that loads weather for each location and saves it, or removes the
	 * given favorites in remove mode
	 */
	private class WeatherLoadTask extends BaseAsyncTask {
		/**
		 * When true, the task's arguments are removed from the store and no weather is loaded.
		 */
		private boolean removeMode;
		private GeoGameRepository weatherService;
		private CategoryStore favoriteStore;
		private boolean forceReload;

		public WeatherLoadTask(Context context) {
			this(context, false);
		}

		public WeatherLoadTask(Context context, boolean removeMode) {
			this.removeMode = removeMode;
			this.favoriteStore = CategoryStore.getInstance(context);
			this.weatherService = GeoGameRepository.getInstance(context);
			this.forceReload = false;
		}

		@Override
		protected void onPreExecute() {
			// Refresh stays disabled until onLoadFinished re-enables it.
			WeatherFavoritesActivity.this.setToolbarProgress(true);
			FavoritesListFragment listFragment = findFragmentByTag("list");
			if (listFragment != null)
				listFragment.setRefreshEnabled(false);
		}

		public WeatherLoadTask setForceReload(boolean forceReload) {
			this.forceReload = forceReload;
			return this;
		}

		/**
		 * Returns a string resource id to show as a message, or null when there is nothing to
		 * report.
		 */
		protected Integer loadWeatherInBackground(WeatherFavorite... toAdd) {
			Integer result = null;
			if (removeMode) {
				// Remove mode with nothing to remove returns without publishing or saving.
				if (toAdd == null || toAdd.length == 0)
					return null;
				List<WeatherFavorite> favorites = favoriteStore.loadFavorites();
				AppLog.debug(getClass(), "Removing : " + toAdd.length + " weatherfavorites from " + favorites.size());
				for (WeatherFavorite f : toAdd) {
					favorites.remove(f);
				}
				AppLog.debug(getClass(), "New weatherfavorites size is " + favorites.size());
				// The shortened list is published before it is saved, so the tabs update even if
				// saving is slow.
				publishProgress(
						1,
						favorites
								.toArray(new WeatherFavorite[favorites.size()]));
				favoriteStore.saveFavorites(favorites);
				return result; // return null so no message is shown after
								// removing
			}
			// load locations to forecast for from store
			List<WeatherFavorite> favorites = favoriteStore.loadFavorites();
			// Additions go to the end of the stored list and are not persisted until the loop
			// saves.
			if (toAdd != null && toAdd.length > 0) {
				favorites.addAll(Arrays.asList(toAdd));
			}
			publishProgress(
					1,
					favorites.toArray(new WeatherFavorite[favorites
							.size()]));

			// Collects non-local favorites for which no nearby item could be found; they are
			// dropped only after the loop finishes.
			Set<WeatherFavorite> toRemove = new HashSet<>();
			Iterator<WeatherFavorite> iterator = favorites.iterator();
			// The loop ends early once the task is cancelled; favorites already processed stay
			// saved, and toRemove is not applied when the cancel check below returns.
			while (iterator.hasNext() && !isCancelled()) {
				WeatherFavorite favorite = iterator.next();

				// check if weather is already valid
				if (!forceReload && favorite.hasValidWeather()) {
					AppLog.debug(getClass(), "WeatherFavorite "
							+ favorite.getTitle()
							+ " has valid weather");
					continue;
				}
				AppLog.debug(getClass(), "WeatherFavorite " + favorite.getTitle()
						+ " has no valid weather");

				// weather is not valid -> see if we can fetch a new one

				// if favorite is local and we do not have a location, skip it.
				if (favorite.isLocal() && !LocationProvider.getInstance().hasLastKnownLocation()) {
					AppLog.warn(getClass(), "Cant update local weather: lastKnownLocation is null");
					continue;
				}

				if (!favorite.hasValidObjectId()) {
					AppLog.debug(getClass(), "WeatherFavorite "
							+ favorite.getTitle()
							+ " has no valid location/objectId");
					// load nearBy info for the given location
					Location location = favorite.isLocal() ? LocationProvider.getInstance().getLastKnownLocation() : favorite.getLocation();
					NearByResult.NearByItem item;
					try {
						item = findNearbyItem(location);
					} catch (IOException e) {
						e.printStackTrace();
						continue;
					}
					// Only non-local favorites that have never had any object id are dropped;
					// local ones and ones with an old object id are kept and retried on a later
					// load.
					if (item == null && !favorite.hasObjectId() && !favorite.isLocal()) {
						AppLog.debug(getClass(),
								"No nearBy result for WeatherFavorite "
										+ favorite.getTitle());
						toRemove.add(favorite);
						continue;
					}
					if (item != null) {
						AppLog.debug(getClass(), "Using nearBy result "
								+ item.getId() + " with distance "
								+ item.getDistance() + " for "
								+ favorite.getTitle());
						favorite.setObjectId(item.getId());
						favorite.setLocation(location);
					}
				} else {
					// A local favorite with a valid id still takes the current location, so its
					// weather request uses fresh coordinates.
					if (favorite.isLocal())
						favorite.setLocation(LocationProvider.getInstance().getLastKnownLocation());
				}

				// Cancelling here returns without saving this favorite or applying toRemove.
				if (isCancelled())
					return result;

				// if we have valid objectId now, load corresponding weatherData
				if (favorite.hasValidObjectId()) {
					AppLog.debug(getClass(), "WeatherFavorite "
							+ favorite.getTitle()
							+ " has valid location now, loading weather data ...");

					// Only local favorites send coordinates; for others null is passed to
					// toCoordinates and the object id alone identifies the weather.
					Location currentLocation = favorite.isLocal() ? favorite.getLocation() : null;
					Weather weatherData = weatherService.loadWeather(
							favorite.getObjectId(),
							LocationUtils.toCoordinates(
									currentLocation),
							forceReload);
					// On failure the favorite keeps its previous weather and is still saved and
					// published below.
					if (weatherData != null) {
						favorite.setWeather(weatherData);
					} else {
						AppLog.warn(getClass(), "Failed to load weatherData for "
								+ favorite.getTitle()
								+ ", nearBy-objectId is "
								+ favorite.getObjectId());
					}
				}
				// save and report progress after each processed favorite
				publishProgress(
						2,
						favorite);
				// The whole list is saved after every favorite, so progress survives a cancel or
				// crash.
				favoriteStore.saveFavorites(favorites);
			}
			// removeAll returns true only if something was removed; only then is the list saved
			// again, republished and the not-found message returned.
			if (favorites.removeAll(toRemove)) {
				favoriteStore.saveFavorites(favorites);
				publishProgress(
						1,
						favorites
								.toArray(new WeatherFavorite[favorites.size()]));
				result = R.string.Fuer_die_Adresse_konnten_keine_Wetterdaten_gefunden_werden;
			}
			return result;
		}

		/**
		 * Helper method to find the nearest location (poi or tour)
		 * 
		 * @param location
		 * @return the nearby item found or null
		 * @throws IOException
		 */
		private NearByResult.NearByItem findNearbyItem(Location location)
				throws IOException {
			// A null list means the request failed and is raised as IOException, which skips this
			// favorite. For example, a nearest tour at distance 8000 is used as is, while one at
			// 12000 triggers the POI search below.
			List<NearByResult.NearByItem> tourItems = weatherService
					.findNearBy(
									location, 1, 100000, TreeType.TOUR);
			if (tourItems == null)
				throw new IOException("nearBy-Request (tour) failed");

			NearByResult.NearByItem nearestItem = tourItems.isEmpty() ? null
					: tourItems.get(0);

			if (!isCancelled()
					&& (nearestItem == null || nearestItem.getDistance() > 10000)) {
				List<NearByResult.NearByItem> poiItems = weatherService
						.findNearBy(
										location, 1, 100000, TreeType.POI);
				// if the poi request failed and no tour was found, fail this
				// item.
				if (poiItems == null) {
					// A failed POI request only fails the item when no tour was found; otherwise
					// the tour is kept.
					if (nearestItem == null) {
						throw new IOException("nearBy-Request (poi) failed");
					}
				} else if (!poiItems.isEmpty()
						&& (nearestItem == null || nearestItem.getDistance() > poiItems
								.get(0).getDistance())) {
					// The POI replaces the tour only when it is closer; for example, a tour at
					// 12000 and a POI at 3000 yield the POI.
					nearestItem = poiItems.get(0);
				}
			}

			return nearestItem;
		}

		@Override
		protected void onProgressUpdate(Object... params) {
			// params[0] selects the update: 1 carries the full favorite array, 2 a single
			// processed favorite.
			if (params == null || params.length < 2)
				return;
			switch ((int) params[0]) {
			case 1:
				List<WeatherFavorite> favorites = Arrays
						.asList((WeatherFavorite[]) params[1]);
				FavoritesListFragment listFragment = findFragmentByTag("list");
				if (listFragment != null) {
					listFragment.setFavorites(favorites);
				}
				supportInvalidateOptionsMenu();
				// update location dots
				MapFragment mapFragment = findFragmentByTag("map");
				if (mapFragment != null) {
					// Zoom only when a previous list existed and its size changed, so the first
					// load does not zoom. For example, going from 3 to 4 favorites zooms, while a
					// reload of the same 3 does not.
					boolean fitBounds = !WeatherFavoritesActivity.this.favorites
							.isEmpty()
							&& WeatherFavoritesActivity.this.favorites.size() != favorites
							.size();
					MapItemLayer layer = mapFragment.getItemLayer();
					// Old items are removed from the layer before the new list is added; this
					// relies on the activity's list still holding the previous state.
					if (!WeatherFavoritesActivity.this.favorites.isEmpty())
						layer.removeItems(WeatherFavoritesActivity.this.favorites);
					layer.addItems(favorites);
					if (mapFragment.isResumed()) {
						layer.refresh(true);
						if (fitBounds) {
							layer.zoomToItems();
						}
					}
				}
				// The activity's list is replaced only after the map has used it to remove the old
				// items.
				WeatherFavoritesActivity.this.favorites.clear();
				WeatherFavoritesActivity.this.favorites.addAll(favorites);
				break;
			case 2:
				listFragment = findFragmentByTag("list");
				if (listFragment != null && listFragment.isResumed()) {
					listFragment.refreshList();
				}
				supportInvalidateOptionsMenu();
				// update location dots
				mapFragment = findFragmentByTag("map");
				if (mapFragment != null) {
					WeatherFavorite favorite = (WeatherFavorite) params[1];
					MapItemLayer layer = mapFragment.getItemLayer();
					// Adding only when absent keeps a favorite from appearing twice after case 1
					// has already placed it.
					if (!layer.contains(favorite))
						layer.addItem(favorite);
					if (mapFragment.isResumed()) {
						layer.refresh(true);
					}
				}
				break;
			}
		}

		/**
		 * Runs on the main thread after the background work and undoes what onPreExecute set.
		 */
		protected void onLoadFinished(Integer result) {
			WeatherFavoritesActivity.this.setToolbarProgress(false);
			FavoritesListFragment listFragment = findFragmentByTag("list");
			if (listFragment != null)
				listFragment.setRefreshEnabled(true);
			if (result != null)
				showMessage(result);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Copies the Object arguments into a WeatherFavorite array; a call with no arguments
			// gives an empty array, which means no additions.
			return loadWeatherInBackground(Arrays.copyOf(params, params.length, WeatherFavorite[].class));
		}

		@Override
		protected void onPostExecute(Object o) {
			// The background result is either a string resource id or null, so this cast always
			// matches.
			onLoadFinished((Integer) o);
		}
	}
}
