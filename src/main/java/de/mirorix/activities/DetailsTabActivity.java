/*
 * Shows one tour, point or other object in tabs such as map, details, profile, offline, lifts and
 * images, and runs the audio, video, geo game and location features that hang off it. onCreate
 * gets the object from a data URI or from the serialized "ooi" extra, builds the tabs on first
 * creation, registers an offline-status receiver and starts a DetailLoadTask. That task loads the
 * object in the background from the local store, the cache or the web, following an update policy,
 * and fills in the related data. Its UI-thread listener writes the shared detail field that menus,
 * media and tabs read, so most features work only after the first load. Services bound here are
 * unbound again in onStop or onDestroy.
 */
package de.mirorix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.common.config.CacheSettings;
import com.common.util.BaseAsyncTask;
import com.common.util.Tasks;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.api.DetailStore;
import de.mirorix.api.GeoGameRepository;
import de.mirorix.api.OfflineRepository;
import de.mirorix.application.AppConfig;
import de.mirorix.application.AppPreferences;
import de.mirorix.application.Permissions;
import de.mirorix.bundles.MenuTree;
import de.mirorix.callbacks.MediaHost;
import de.mirorix.dialogs.AlertDialogBuilder;
import de.mirorix.fragments.DetailsFragment;
import de.mirorix.fragments.ImagesFragment;
import de.mirorix.fragments.MapFragment;
import de.mirorix.fragments.MapTabFragment;
import de.mirorix.fragments.TabFragment;
import de.mirorix.framework.DataListener;
import de.mirorix.framework.IntentResults;
import de.mirorix.framework.LoadingTask;
import de.mirorix.framework.NetworkUtils;
import de.mirorix.framework.Navigator;
import de.mirorix.framework.TaskListener;
import de.mirorix.location.AudioStationAlert;
import de.mirorix.location.LocalService;
import de.mirorix.location.LocalServiceConnection;
import de.mirorix.location.LocationProvider;
import de.mirorix.maps.DetailMapRequest;
import de.mirorix.maps.QrContent;
import de.mirorix.media.MediaConnection;
import de.mirorix.media.MediaPlayerService;
import de.mirorix.navigation.NavigationHelper;
import de.mirorix.objects.AvalancheReport;
import de.mirorix.community.Comment;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GeoGame;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.Pois;
import de.mirorix.objects.Region;
import de.mirorix.objects.RegionDescription;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.qrcode.QRCodeScannerActivity;
import de.mirorix.saveoffline.LoadingListener;
import de.mirorix.saveoffline.MediaFile;
import de.mirorix.saveoffline.OfflineDownloadTask;
import de.mirorix.saveoffline.OfflineSaver;
import de.mirorix.share.ShareSupport;
import de.mirorix.tabs.BaseTabActivity;
import de.mirorix.tabs.TabSpec;
import de.mirorix.tools.GameNavigator;
import de.mirorix.tools.GeoGameListener;
import de.mirorix.tools.GeoGameServiceConnection;
import de.mirorix.tools.GeoGamingService;
import de.mirorix.tracing.AspectX;
import de.mirorix.tracing.Tracer;
import de.mirorix.util.AppLog;
import de.mirorix.util.MenuHelper;
import de.mirorix.util.NetworkChecker;
import de.mirorix.util.OfflineStatusReceiver;
import de.mirorix.util.OrientationUtils;
import de.mirorix.util.StringUtils;
import de.mirorix.views.MediaPlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DetailsTabActivity extends BaseTabActivity implements MapFragment.MapCallbacks, MediaHost, BaseTabActivity.TabListener, LoadingListener, ShareSupport.ShareHost
{

	/**
	 * Most recent load task. startLoading replaces it without cancelling the old one, so callers
	 * that must stop a running load cancel it first.
	 */
	private DetailLoadTask loadTask;
	/**
	 * Null until the load listener's onData assigns it. Every reload overwrites it, and menu,
	 * media and tab code read it from then on.
	 */
	private DetailedTourOrPoi detail;
	private GeoGameRepository api;
	/**
	 * The object being shown. onTourIdChanged replaces it when a tour gets a new id.
	 */
	private Ooi ooi;
	/**
	 * Created once by initMediaPlayer and kept across reloads. onResume binds it again after
	 * onStop unbinds it, and it stays null when the object has no media.
	 */
	private MediaConnection mediaConnection;
	private MediaPlayerView mediaPlayerView;
	private OfflineStatusReceiver offlineStatusReceiver;
	private String title;
	private GeoGameServiceConnection gameConnection;
	/**
	 * Download started from the media prompt, held here so onDestroy can cancel it.
	 */
	private OfflineDownloadTask offlineTask;
	/**
	 * Binding to the location service that raises audio-station alerts. A later load replaces it,
	 * and onDestroy releases it.
	 */
	private LocalServiceConnection locationConnection;
	/**
	 * Receives the result of request ShareSupport.REQUEST_SHARE in onActivityResult.
	 */
	private ShareSupport.ShareResultHandler shareListener;

	/**
	 * Assigned only in the async callback of onPrepareOptionsMenu. Until that runs, selecting the
	 * more menu item does nothing.
	 */
	private MenuItem moreMenuItem;

	/**
	 * How a cached detail is treated. With NONE the cached copy is used and refreshed in the
	 * background when online. MODERATE and STRICT fetch again when the copy is older than their
	 * maximum age. FORCE skips the cache and always fetches.
	 */
	public enum UpdatePolicy
	{
		NONE,
		MODERATE,
		STRICT,
		FORCE
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		api = GeoGameRepository.getInstance(this);

		// For a URI the host names the object type and the first path segment gives the id, so a
		// path "/123" gives id "123". A URI with no path segments gives an empty id.
		if (getIntent().getData() != null)
		{
			final Uri data = getIntent().getData();
			final List<String> segments = data.getPathSegments();

			ooi = new Ooi(segments.size() > 0 ? segments.get(0) : "", OoiType.getByName(data.getHost()));
			LocationProvider.init();

		}

		else
		{

			// Only this branch resolves a title. URI starts show the loaded detail's title later,
			// set in onData.
			title = NavigationHelper.resolveTitle(this);
			ooi = (Ooi) getIntent().getSerializableExtra("ooi");
		}

		// Tabs and the tab listener are set up only when there is no saved state.
		if (savedInstanceState == null)
		{
			setupTabs();
		}

		if (title != null)
		{
			setTitleText(title);
		}

		// Forces portrait and passes a 5000 ms delay to OrientationUtils.restoreAfterDelay.
		if (getIntent().getBooleanExtra("orientation_portrait", false))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			OrientationUtils.restoreAfterDelay(this, 5000L);
		}

		// set receiver for status updates
		offlineStatusReceiver = new OfflineStatusReceiver()
		{
			// Reloads only when the changed id is the shown object and the loaded detail isn't yet
			// marked as saved offline. The running task is cancelled without interrupting its
			// thread.
			@Override
			public void onOfflineStatusChanged(String id)
			{
				if (ooi == null)
				{
					return;
				}

				if (ooi.getId() != null && ooi.getId().equals(id))
				{
					if (detail != null && !detail.isSavedOffline())
					{
						if (loadTask != null)
						{
							loadTask.cancel(false);
						}
						startLoading();
					}
				}
			}

			// Switches to the new id as a tour and writes it back into the intent's "ooi" extra. A
			// recreated activity reads that extra in onCreate, so it does not come back with the
			// old id.
			@Override
			public void onTourIdChanged(String oldId, String newId)
			{
				if (ooi == null)
				{
					return;
				}

				if (ooi.getId() != null && ooi.getId().equals(oldId))
				{
					ooi = new Ooi(newId, OoiType.TOUR);
					getIntent().putExtra("ooi", ooi);

					if (loadTask != null)
					{
						loadTask.cancel(false);
					}
					startLoading();
				}
			}
		};
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(offlineStatusReceiver, offlineStatusReceiver.createFilter());

		startLoading();
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.details_tabactivity;
	}

	private void startLoading()
	{
		// Each load uses a new task, because an AsyncTask-style task can run only once.
		loadTask = new DetailLoadTask();
		loadTask.execute(ooi);
	}

	/**
	 * Builds tab specs in the order given by a string array, chosen by whether the object is a
	 * tour. Keys that TabType.fromKey doesn't know are skipped, and LIFTS is added only for ski
	 * resorts. Every tab is tagged with its type name, which later lookups such as getMapFragment
	 * rely on.
	 */
	private void setupTabs()
	{
		Resources resources = getResources();

		String[] order;

		if (ooi.isTour())
		{
			// Tour
			order = resources.getStringArray(R.array.tab_order_details_tour);
		}
		else
		{
			// Poi / other objects
			order = resources.getStringArray(R.array.tab_order_details_poi);
		}

		List<TabSpec> specs = new ArrayList<TabSpec>();

		// generate tabs
		if (order != null && order.length > 0)
		{
			for (String key : order)
			{
				TabFragment.TabType type = TabFragment.TabType.fromKey(key);
				if (type != null)
				{
					Bundle args = new Bundle();

					switch (type)
					{
						case MAP:
							// The QR content and game id go to the map tab as arguments, and its
							// own map panel is hidden.
							if (getIntent().hasExtra("qrCodeContent"))
							{
								args.putString("qrCodeContent", getIntent().getStringExtra("qrCodeContent"));
							}
							args.putString("game_id", getIntent().getStringExtra("game_id"));
							args.putBoolean("hide_my_map_panel", true);

							specs.add(new TabSpec(getString(R.string.Karte), type.name(), MapTabFragment.class, args));
							break;
						case DETAILS:
							args.putString("IDetailsFragment-tabtype", type.name());

							specs.add(new TabSpec(getString(R.string.Details), type.name(), DetailsFragment.class, args));
							break;
						case ELEVATIONPROFILE:
							args.putString("IDetailsFragment-tabtype", type.name());

							specs.add(new TabSpec(getString(R.string.Profil), type.name(), DetailsFragment.class, args));
							break;
						case OFFLINE:
							args.putString("IDetailsFragment-tabtype", type.name());

							specs.add(new TabSpec(getString(R.string.Offline), type.name(), DetailsFragment.class, args));
							break;

						case LIFTS:
							if (ooi.is(OoiType.SKIRESORT))
							{
								args.putString("IDetailsFragment-tabtype", type.name());

								specs.add(new TabSpec(getString(R.string.Lifte_Pisten), type.name(), DetailsFragment.class, args));
							}
							break;

						case IMAGES:
							specs.add(new TabSpec(getString(R.string.Bilder), type.name(), ImagesFragment.class));
							break;

						default:
							break;
					}
				}
			}
		}

		// select Tab
		String startTab = null;
		// A forced single tab takes precedence over a start tab and also hides the tab bar.
		if (getIntent().getStringExtra("forcedSingleTabKey") != null)
		{
			startTab = getIntent().getStringExtra("forcedSingleTabKey");
			setTabsVisible(false);
		}
		else if (getIntent().getStringExtra("startTabKey") != null)
		{
			startTab = getIntent().getStringExtra("startTabKey");
		}

		// A key that is not a tab tag is translated through TabType.fromKey to the enum name the
		// tabs are tagged with. A key it can't resolve is passed on unchanged.
		if (startTab != null && !hasTab(startTab))
		{
			TabFragment.TabType type = TabFragment.TabType.fromKey(startTab);
			if (type != null)
			{
				startTab = type.name();
			}
		}

		// add tabs
		addTabs(startTab, specs.toArray(new TabSpec[specs.size()]));

		registerTabListener(this);
	}

	/**
	 * Uses the same precedence as setupTabs: the forced key locks the tabs, the start key just
	 * selects, and otherwise the first tab is shown. It runs again after empty tabs are hidden and
	 * when a geo game becomes ready.
	 */
	public void selectStartTab()
	{
		if (getIntent().getStringExtra("forcedSingleTabKey") != null)
		{
			selectTab(getIntent().getStringExtra("forcedSingleTabKey"), true);
		}
		else if (getIntent().getStringExtra("startTabKey") != null)
		{
			selectTab(getIntent().getStringExtra("startTabKey"), false);
		}
		else
		{
			selectTabByIndex(0);
		}
	}

	/**
	 * Tries the key as a tab tag, then as a key mapped to a type name. If neither names an
	 * existing tab, nothing changes.
	 */
	private void selectTab(String key, boolean disableChangeTab)
	{
		if (!hasTab(key))
		{
			TabFragment.TabType type = TabFragment.TabType.fromKey(key);
			if (type != null)
			{
				key = type.name();
			}
		}

		if (hasTab(key))
		{
			showTab(key);

			if (disableChangeTab)
			{
				setTabsVisible(false);
			}
		}

	}

	/**
	 * Runs on the load task's background thread. An explicit "updatePolicy" extra wins, and an
	 * unknown name falls back to NONE. Without the extra, ski resorts get STRICT. Being offline
	 * overrides everything, so an extra of "FORCE" while offline still yields NONE.
	 */
	private UpdatePolicy resolveUpdatePolicy()
	{
		// ski resorts use the strict update policy by default
		UpdatePolicy updatePolicy = UpdatePolicy.NONE;

		if (getIntent().hasExtra("updatePolicy"))
		{
			try
			{
				updatePolicy = UpdatePolicy.valueOf(getIntent().getStringExtra("updatePolicy"));
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
				updatePolicy = UpdatePolicy.NONE;
			}
		}
		else if (ooi.is(OoiType.SKIRESORT))
		{
			updatePolicy = UpdatePolicy.STRICT;
		}

		if (!NetworkChecker.isOnline())
		{
			updatePolicy = UpdatePolicy.NONE;
		}

		return updatePolicy;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Rebinds the media connection that onStop unbound. It does nothing until initMediaPlayer
		// has created the connection.
		if (AppConfig.isAudioEnabled())
		{
			if (mediaConnection != null)
			{
				bindService(new Intent(this, MediaPlayerService.class), mediaConnection, Context.BIND_AUTO_CREATE);
			}
		}

		if (getIntent().getBooleanExtra("saveOffline", false))
		{
			// save once, not again on every resume
			getIntent().putExtra("saveOffline", false);
			OfflineSaver.startSave(DetailsTabActivity.this, false);
		}
	}


	@Override
	protected void onStart()
	{
		super.onStart();

		// Runs every time the activity becomes visible, and each bind made here is matched by
		// unbindGameService in onStop.
		if (getIntent().hasExtra("show_contest"))
		{
			// stop running geo game service
			stopService(new Intent(this, GeoGamingService.class));

			// Removed so that a restart does not show the contest prompt again.
			getIntent().removeExtra("show_contest");

			GameNavigator.finishGameIfUnsolved(this, getIntent().getStringExtra("game_id"));
		}
		else if (getIntent().hasExtra("game_id"))
		{
			// start game
			if (NetworkUtils.isOnline(this))
			{
				startGeoGame();
			}
			else
			{
				// Offline, the geo game service is stopped instead of bound.
				stopService(new Intent(this, GeoGamingService.class));
			}
		}
	}

	@Override
	protected void onPause()
	{
		// Dismisses the loading message before the activity pauses.
		dismissLoading();
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		if (AppConfig.isAudioEnabled())
		{
			if (mediaConnection != null)
			{
				// mediaConnection exists only after a detail was loaded, so detail is set here.
				// The notification gets the title and this intent before the binding is released.
				mediaConnection.updateNotification(detail.getTitle(), getIntent());
				unbindService(mediaConnection);
			}
		}

		if (gameConnection != null)
		{
			gameConnection.unbindGameService();
		}

	}

	@Override
	public void onBackPressed()
	{
		// Pauses audio on leaving, so the service that onDestroy stops only when nothing is
		// playing is stopped.
		if (AppConfig.isAudioEnabled())
		{
			if (mediaConnection != null && mediaConnection.isPlaying())
			{
				mediaConnection.pause();
			}
		}

		super.onBackPressed();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (loadTask != null)
		{
			// The load task is interrupted, while the download is only flagged as cancelled.
			loadTask.cancel(true);
			loadTask = null;
		}

		if (offlineTask != null)
		{
			offlineTask.cancel(false);
			offlineTask = null;
		}

		if (AppConfig.isAudioEnabled())
		{
			// A service that is still playing keeps running after this screen closes.
			if (mediaConnection != null && !mediaConnection.isPlaying())
			{
				stopService(new Intent(this, MediaPlayerService.class));
			}
		}

		if (locationConnection != null && locationConnection.isBound())
		{
			unbindService(locationConnection);
		}

		unregisterReceiver(offlineStatusReceiver);
	}

	/**
	 * Menus are inflated only once a detail exists. onData calls supportInvalidateOptionsMenu,
	 * which runs this again after loading.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		AppLog.debug(getClass(), "ONCREATEOPTIONSMENU");

		if (detail != null)
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.more_menu, menu);
			inflater.inflate(R.menu.detailstabactivity_menu, menu);
			// a geo game that was never started is started from its details
			menu.findItem(R.id.menu_start_game).setVisible(detail.getGeoGameId() != null
				&& !AppPreferences.getGameState(detail.getGeoGameId()).isStarted());

			AppLog.debug(getClass(), "CurrentObjectData != null ");
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		// Menu population runs in a background task and this method returns at once. The more-menu
		// entry is shown or hidden only when the callback fires, which is also when moreMenuItem
		// is first assigned.
		Tasks.runAsyncResult(new Tasks.BackgroundWork<Void>()
			{
				@Override
				public Void compute(BaseAsyncTask<Void, Void, Void> task)
				{
					MenuHelper.populate(DetailsTabActivity.this, detail, menu);
					return null;
				}
			}, new Tasks.ResultCallback<Void>()
			{
				@Override
				public void onResult(Void result)
				{
					moreMenuItem = menu.findItem(R.id.details_submenu_mehr);

					if (moreMenuItem != null && moreMenuItem.hasSubMenu())
					{
						SubMenu moreSubmenu = moreMenuItem.getSubMenu();
						MenuItem selectMainMenu = menu.findItem(R.id.more_menu_item);
						// The top-level more item stays visible only when the populated submenu
						// has at least one visible entry.
						selectMainMenu.setVisible(moreSubmenu.hasVisibleItems());
					}

					AppLog.debug(getClass(), "ONPREPAREOPTIONSMENU, MenuSize: " + menu.size());
				}
			});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean processed = super.onOptionsItemSelected(item);

		if (!processed)
		{
			// The submenu is handed over as a MenuTree to GroupedMenuActivity. The choice comes
			// back as request 33 in onActivityResult.
			if (item.getItemId() == R.id.more_menu_item && moreMenuItem != null)
			{
				Intent menuIntent = new Intent(this, GroupedMenuActivity.class);
				menuIntent.putExtra("menu_tree", new MenuTree(moreMenuItem));
				startActivityForResult(menuIntent, 33);
				processed = true;
			}
			else if (item.getItemId() == R.id.menu_start_game)
			{
				GameNavigator.checkLocationAndOpenGame(this, detail.getGeoGameId());
				processed = true;
			}
		}

		return processed;
	}

	@Override
	public void setShareListener(ShareSupport.ShareResultHandler listener)
	{
		shareListener = listener;
	}

	/**
	 * Routes results by request code. 432 and 434 reload after a successful result, and 433 is the
	 * code that open uses to start another details screen. 5320 reports a sent mail for the game,
	 * and 33 returns the grouped-menu choice.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == ShareSupport.REQUEST_SHARE)
		{
			if (shareListener != null)
			{
				shareListener.handleResult(resultCode, data);
			}
		}
		else if (requestCode == 432
			|| requestCode == 434)
		{
			if (Navigator.isSuccess(resultCode))
			{
				AppLog.info(getClass(), "forced refreshing data after new condition or comment was created");
				startLoading();
			}
		}
		else if (requestCode == 433)
		{
			if (Navigator.isRefreshRequested(resultCode, data))
			{
				AppLog.info(getClass(), "forced refreshing data after details view closed");
				// FORCE is written into the intent, so this load and every later one in this
				// activity skip the cache.
				getIntent().putExtra("updatePolicy", UpdatePolicy.FORCE.name());
				startLoading();
			}
		}
		else if (requestCode == 5320)
		{
			if (Navigator.isSuccess(resultCode))
			{
				AppLog.info(getClass(), "send mail succeeded");
				GameNavigator.showEmailSentMessage(this, getIntent().getStringExtra("game_id"));
			}
		}
		else if (requestCode == 33)
		{
			if (Navigator.isSuccessWithData(resultCode, data))
			{
				final MenuTree menu = data.getParcelableExtra("menu_tree");

				// If no detail is loaded yet, the selection is held back. It runs from callback2,
				// which onData calls after detail has been assigned.
				if (detail != null)
				{
					MenuHelper.handleSelection(DetailsTabActivity.this, detail, menu);
				}
				else
				{
					// not yet loaded, load with own task
					if (loadTask == null)
					{
						loadTask = new DetailLoadTask();
						loadTask.execute(ooi);
					}
					loadTask.setCallback(new DataListener<DetailedTourOrPoi>()
						{
							@Override
							public void onData(DetailedTourOrPoi result)
							{
								if (isUsable())
								{
									MenuHelper.handleSelection(DetailsTabActivity.this, result, menu);
								}
							}

							@Override
							public void onEmpty()
							{
                                // not handled
							}
						});
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onResult(int requestCode, IntentResults.ResultCode resultCode, Intent data)
	{
		boolean processed = false;

		switch (requestCode)
		{
			// 201 is the save-offline prompt shown by offerSaveOffline. It counts as handled
			// whatever the answer was.
			case 201:
				if (resultCode == IntentResults.ResultCode.POSITIVE)
				{
					OfflineSaver.startSave(DetailsTabActivity.this, false);
				}

				processed = true;
				break;

			default:
				processed = super.onResult(requestCode, resultCode, data);
		}

		return processed;
	}

	/**
	 * pos indexes detail.getComments(). The array keeps gallery order, so it lines up entry for
	 * entry with getCommentImageDescriptions.
	 */
	@Override
	public String[] getCommentImageIds(int pos)
	{
		Comment c = detail.getComments().get(pos);

		String[] imageIds = new String[c.getGalleryImages().size()];

		for (int i = 0; i < c.getGalleryImages().size(); i++)
		{
			imageIds[i] = c.getGalleryImages().get(i).getId();
		}
		return imageIds;
	}

	@Override
	public String[] getCommentImageDescriptions(int pos)
	{
		Comment c = detail.getComments().get(pos);

		String[] descriptions = new String[c.getGalleryImages().size()];

		for (int i = 0; i < c.getGalleryImages().size(); i++)
		{
			descriptions[i] = c.getGalleryImages().get(i).getDescription();
		}
		return descriptions;
	}

	/**
	 * A geo game id from the intent takes precedence, so the game is downloaded rather than the
	 * shown object. It returns null when there is neither a game id nor an object.
	 */
	@Override
	public Ooi[] getOoisToDownload()
	{
		Ooi[] ooiList = null;

		String gameId = getIntent().getStringExtra("game_id");
		if (gameId != null)
		{
			AppLog.debug(getClass(), "ooi to download is geo game " + gameId);
			ooiList = new Ooi[] { new Ooi(gameId, OoiType.GEOGAME) };
		}
		else if (ooi != null)
		{
			ooiList = new Ooi[] { ooi };
		}
		return ooiList;
	}

	@Override
	public boolean allowsOfflineDownload()
	{
		return true;
	}

	/**
	 * Does nothing once a source is set. Otherwise it uses the downloaded file if it exists, or
	 * else asks to download it. When that download finishes, this runs again and sets the source
	 * then.
	 */
	private void prepareMediaFile()
	{
		if (AppConfig.isAudioEnabled() && mediaConnection != null && !mediaConnection.isSourceSet())
		{
			MediaFile mediaFile = new MediaFile(getMediaUrl());

			File offlineFile = mediaFile.resolveFile(this);
			if (offlineFile != null && offlineFile.exists())
			{
				Uri offlineUri = Uri.fromFile(offlineFile);
				mediaConnection.setSource(offlineUri);
			}
			else
			{
				offerOfflineDownload(mediaFile);
			}
		}
	}

	/**
	 * A press with no source set only prepares, which means setting a local file or asking to
	 * download. Playback starts on the next press.
	 */
	private void playMedia()
	{
		if (!mediaConnection.isSourceSet())
		{
			prepareMediaFile();
		}
		else
		{
			mediaConnection.play();
		}
	}

	private void pauseMedia()
	{
		mediaConnection.pause();
	}

	/**
	 * The play button is wired for both media kinds, but seeking and the progress bar only for
	 * audio. Video is played through VideoViewActivity instead.
	 */
	private void initMediaPlayer()
	{
		mediaPlayerView = (MediaPlayerView) findViewById(R.id.detailsMediaPlayer);
		mediaPlayerView.setVisibility(View.VISIBLE);

		mediaPlayerView.setOnPlayButtonClickedListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onPlayButtonClicked();
			}
		});

		// audio comment
		if (detail.getAudio() != null)
		{
			mediaPlayerView.setOnFwdButtonClickedListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Skips forward 15000 ms, which is 15 seconds, and the backward button uses
					// -15000 ms.
					seekMedia(15000);
				}
			});
			mediaPlayerView.setOnBwdButtonClickedListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					seekMedia(-15000);

				}
			});

			mediaPlayerView.setOnProgressChangedListener(new MediaPlayerView.ProgressListener()
			{
				@Override
				public void onProgressChanged(int progress, boolean isUserChange)
				{
					// Only drags by the user are forwarded as seeks, not progress updates from
					// playback.
					if (isUserChange)
					{
						if (mediaConnection != null)
						{
							mediaConnection.seekTo(progress);
						}
					}
				}
			});

			// a reload keeps the bound connection rather than binding another one
			if (mediaConnection == null)
			{
				mediaConnection = new MediaConnection(mediaPlayerView);
			}
			Intent intent = new Intent(this, MediaPlayerService.class);
			// The service is started as well as bound, so it outlives the binding. onDestroy stops
			// it only when it is not playing.
			startService(intent);
			bindService(intent, mediaConnection, Context.BIND_AUTO_CREATE);

			prepareMediaFile();
		}
	}

	/**
	 * Audio toggles between play and pause. Video plays only from a downloaded file, so when the
	 * file is missing the user is asked to download it first.
	 */
	private void onPlayButtonClicked()
	{
		if (detail.getAudio() != null)
		{
			// audio comment
			if (mediaConnection != null)
			{
				if (mediaConnection.isPlaying())
				{
					pauseMedia();
				}
				else
				{
					playMedia();
				}
			}
		}
		else
		{
			// video comment
			MediaFile mediaFile = new MediaFile(getMediaUrl());

			File offlineFile = mediaFile.resolveFile(this);
			if (offlineFile != null && offlineFile.exists())
			{
				Intent intent = new Intent(this, VideoViewActivity.class);
				intent.putExtra("VIDEO_URI", offlineFile.getAbsolutePath());
				startActivity(intent);
			}
			else
			{
				offerOfflineDownload(mediaFile);
			}
		}
	}

	private void seekMedia(int offset)
	{
		if (mediaConnection != null)
		{
			mediaConnection.skip(offset);
		}
	}

	/**
	 * The prompt text depends on whether the object has audio. On a positive answer a new download
	 * is kept in offlineTask, and its finish calls prepareMediaFile to set the now-local file as
	 * the source.
	 */
	private void offerOfflineDownload(final MediaFile mediaFile)
	{
		int msgId;

		if (detail.getAudio() != null)
		{
			// audio comment
			msgId = R.string.Der_Audiokommentar_ist_aktuell_nicht_auf_Ihrem_Geraet_verfuegbar__Soll_dieser_jetzt_geladen_werden_;
		}
		else
		{
			// video comment
			msgId = R.string.Der_Videokommentar_ist_aktuell_nicht_auf_Ihrem_Geraet_verfuegbar__Soll_dieser_jetzt_geladen_werden_;
		}

		showDialog(
			AlertDialogBuilder.create().title(R.string.Hinweis).message(msgId)
				.positive(R.string.Herunterladen).negative(R.string.Abbrechen),
			new IntentResults.ResultListener()
			{
				@Override
				public boolean onResult(int requestCode, IntentResults.ResultCode resultCode, final Intent data)
				{
					if (resultCode == IntentResults.ResultCode.POSITIVE)
					{
						offlineTask = new OfflineDownloadTask(DetailsTabActivity.this, false);
						offlineTask.setListener(new OfflineDownloadTask.DownloadListener()
						{
							@Override
							public void onFinished()
							{
								prepareMediaFile();
							}
						});
						offlineTask.download(new MediaFile[] { mediaFile });
					}

					return true;
				}
			});
	}

	/**
	 * Audio takes precedence when an object has both audio and video.
	 */
	private String getMediaUrl()
	{
		return detail.getAudio() != null ? detail.getAudio() : detail.getVideo();
	}

	/**
	 * The "start_game" extra tells the connection whether to start the game or just attach to it.
	 * The listener calls back onto this screen for readiness, updates, the contest screen and
	 * closing.
	 */
	private void startGeoGame()
	{
		final String gameId = getIntent().getStringExtra("game_id");
		if (gameId != null)
		{
			gameConnection = new GeoGameServiceConnection(this, gameId, getIntent().hasExtra("start_game"),
				new GeoGameListener()
				{
					@Override
					public void onGameReady()
					{
						// The start tab is selected only once the game is ready, and the current
						// tab gets the game-bearing detail.
						selectStartTab();
						updateCurrentFragment();
					}

					@Override
					public void onOpenContest()
					{
						GameNavigator.openContestScreen(DetailsTabActivity.this, gameId);
					}

					@Override
					public void onGameUpdated()
					{
						updateCurrentFragment();
						showNextStationHint();
					}

					@Override
					public void onGameClosed()
					{
						// A closed game releases its binding before the screen finishes.
						if (gameConnection != null)
						{
							gameConnection.unbindGameService();
						}
						finish();
					}
				});
			bindService(new Intent(this, GeoGamingService.class), gameConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Pushes the current detail to the visible tab. The detail may still be null if no load has
	 * delivered yet.
	 */
	private void updateCurrentFragment()
	{
		TabFragment fragment = (TabFragment) getCurrentFragment();
		if (fragment != null)
		{
			fragment.setDetail(detail);
		}
	}

	/**
	 * Looked up by the MAP type name used as the tab tag. It is null when the tab order has no map
	 * tab.
	 */
	private MapFragment getMapFragment()
	{
		return (MapFragment) findFragment(TabFragment.TabType.MAP.name());
	}

	private void showNextStationHint()
	{
		showHint(0, R.string.Die_naechste_Station_ist_in_der_Karte_markiert_,
			R.string.Los_gehts_);
	}

	/**
	 * Offers saving only once per intent and only when the object isn't saved yet. The answer
	 * arrives as request 201 in onResult.
	 */
	private void offerSaveOffline()
	{
		if (!detail.isSavedOffline() && getIntent().getBooleanExtra("save_offline", false))
		{
			// do not offer again
			getIntent().putExtra("save_offline", false);

			showDialog(201, R.string.Offline_speichern, R.string.Save_Offline_Hint,
				R.string.Offline_speichern, R.string.Spaeter, false);
		}
	}

	@Override
	public void onLoadingChanged(boolean loadingState)
	{
		if (loadingState)
		{
			showProgress();
		}
		else
		{
			hideProgress();
		}
	}

	@Override
	public void setOverlayVisible(boolean visibility) {
    }

	@Override
	public void onSettled() {
    }

	/**
	 * Get bound detail
	 * 
	 * @return detailed data
	 */
	public DetailedTourOrPoi getDetail()
	{
		return detail;
	}

	/**
	 * The media player bar is shown only on the details tab.
	 */
	@Override
	public void onTabChanged(String key)
	{
		if (mediaPlayerView != null)
		{
			mediaPlayerView.setVisibility(key.equals(TabFragment.TabType.DETAILS.name()) ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Loads the detail on a background thread, then enriches it with conditions, regions, related
	 * tours, weather, avalanche, game and stage data. Results are delivered through
	 * createLoadListener.
	 */
	private class DetailLoadTask extends LoadingTask<Ooi, DetailedTourOrPoi>
	{
		/**
		 * Optional extra listener, called from onData and onEmpty before their own handling.
		 */
		private DataListener<DetailedTourOrPoi> callback2;
		/**
		 * The game id is captured when the task is created, so a later change to the intent does
		 * not affect a running load.
		 */
		private String gameId;

		public DetailLoadTask()
		{
			gameId = getIntent().getStringExtra("game_id");
			withCallback(createLoadListener());
		}

		public void setCallback(DataListener<DetailedTourOrPoi> callback)
		{
			this.callback2 = callback;
		}

		@Override
		protected DetailedTourOrPoi doInBackground(Ooi... params)
		{
			DetailedTourOrPoi detailedTour = null;
			boolean fetchedFromWeb = false;

			// The set of saved-offline ids is read before loading, and later decides
			// isSavedOffline for the result.
			Set<String> savedOffline = api.getOfflineIds();
			final Ooi ooi = params[0];

			// Planned and recorded tracks come from DetailStore first, then from the offline
			// database. They are never fetched from the web.
			if (ooi.is(OoiType.PLANNED) || ooi.is(OoiType.TRACK))
			{
				detailedTour = DetailStore.load(ooi);

				if (detailedTour == null && ooi.hasLocalId())
				{
					// only load from database if has local id
					detailedTour = OfflineRepository.getInstance(DetailsTabActivity.this).findById(ooi.getId());
				}
			}
			else
			{
				// load detail from the cache
				UpdatePolicy updatePolicy = resolveUpdatePolicy();

				if (updatePolicy == UpdatePolicy.FORCE)
				{
					detailedTour = null;
				}
				else
				{
					detailedTour = api.getCached(ooi.getId());
				}

				switch (updatePolicy)
				{
					case FORCE:
						// will always refresh immediately
						AppLog.info(getClass(), "Cache version out of date. Update policy is " + updatePolicy.name());

						// If the web fetch fails, detailedTour stays null and fetchedFromWeb stays
						// false. The fallback below then tries the web a second time.
						DetailedTourOrPoi loadedData = fetchFromWeb(ooi);
						if (loadedData != null)
						{
							fetchedFromWeb = true;
							detailedTour = loadedData;
						}
						break;

					case STRICT:
						// Age is now minus extraction time. Example: extracted at 400000 ms and
						// now 1000000 ms gives an age of 600000 ms, which is refetched if it
						// exceeds the strict max age. If the fetch fails, the stale cached copy is
						// kept and fetchedFromWeb stays false, so the code below tries again.
						if (detailedTour == null || (System.currentTimeMillis() - detailedTour.getExtractionTime()) > CacheSettings
							.getInstance().getStrictMaxAge(1.0))
						{
							// cached data expired for strict exipry check - must refresh
							AppLog.info(getClass(), "Cache version out of date. Update policy is " + updatePolicy.name());

							loadedData = fetchFromWeb(ooi);
							if (loadedData != null)
							{
								fetchedFromWeb = true;
								detailedTour = loadedData;
							}
							else
							{
                                // force another try
								fetchedFromWeb = false;
							}
						}
						break;

					case MODERATE:
						// On a failed refetch the stale copy is kept. Because the device is
						// online, the fallback below then starts a background refresh.
						if (detailedTour == null || (System.currentTimeMillis() - detailedTour.getExtractionTime()) > CacheSettings
							.getInstance().getModerateMaxAge(1.0))
						{
							// cache data expired for moderate expiry check - refresh as soon as possible
							AppLog.info(getClass(), "Cache version out of date. Update policy is " + updatePolicy.name());

							loadedData = fetchFromWeb(ooi);
							if (loadedData != null)
							{
								fetchedFromWeb = true;
								detailedTour = loadedData;
							}
						}
						break;

					default:
						break;
				}

				// fetchedFromWeb is true only when fresh web data arrived in this run. If nothing was
				// cached, the web is queried in this call. If a cached copy exists and the device
				// is online, the cached copy is returned now and refreshed on a separate thread.
				// That thread only stores its result through fetchFromWeb and does not deliver it
				// to this screen.
				if (!fetchedFromWeb)
				{
					if (detailedTour == null)
					{
						detailedTour = fetchFromWeb(ooi);
						if (detailedTour != null)
						{
							AppLog.debug(getClass(), "PopulateTourTemplateTask: received detailData from web");
						}
					}
					else if (NetworkChecker.isOnline())
					{
						// load data from cache at first, then aggressively call update
						AppLog.debug(getClass(),
							"PopulateTourTemplateTask: received detailData from InternalStorage, updateThread started.");
						Tasks.runInThread(new Runnable()
							{
								@Override
								public void run()
								{
									fetchFromWeb(ooi);
								}
							});
					}
				}
			}

			// The enrichment steps run here on the background thread, and several of them query
			// the repository. loadGeoGame must run before the offline check, because it sets the
			// game id that the check looks for.
			if (detailedTour != null)
			{
				// resolve additional data once we have loaded the details
				resolveConditions(detailedTour);
				resolveProtectedAreas(detailedTour);
				resolveRelatedObjects(detailedTour);
				resolveTourRecommendations(detailedTour);
				resolveTransitTours(detailedTour);
				resolveAccessTours(detailedTour);
				loadWeather(detailedTour);
				loadAvalancheReport(detailedTour);
				loadGeoGame(detailedTour);
				resolveStageTours(detailedTour);

				if (detailedTour.getGeoGameId() != null)
				{
					// check for game id for offline check
					detailedTour.setSavedOffline(savedOffline.contains(detailedTour.getGeoGameId()));
				}
				else
				{
					// check for object id for offline check
					detailedTour.setSavedOffline(savedOffline.contains(detailedTour.getId()));
				}
			}

			// notify fragments about detailed data
			Set<String> tabKeys = getTabTags();
			AppLog.debug(getClass(), "Trying to invoke onNewDetailedDataAsync for " + tabKeys.size() + " fragments.");
			for (String key : tabKeys)
			{
				Fragment fr = findFragment(key);
				if (fr instanceof TabFragment)
				{
					AppLog.debug(getClass(), "onNewDetailedDataAsync called for Fragment with tag " + key);
					((TabFragment) fr).onDetailedDataLoaded(detailedTour);
				}
				else
				{
					AppLog.debug(getClass(), "onNewDetailedDataAsync NOT called for Fragment with tag " + key);
				}
			}

			// Objects shown as part of a geo game are not added to the recent list.
			if (detailedTour != null && detailedTour.getGeoGameId() == null)
			{
				AppPreferences.getInstance().addRecentId(detailedTour.getId());
			}

			return detailedTour;
		}

		/**
		 * Listener that runs on the UI thread. onStart and onFinish show and dismiss the loading
		 * message, onEmpty reports failure, and onData applies the result to the screen in order.
		 */
		private TaskListener<DetailedTourOrPoi> createLoadListener()
		{
			return new TaskListener<DetailedTourOrPoi>()
			{
				@Override
				public void onData(DetailedTourOrPoi result)
				{
					// Assigned first, because the callbacks and steps below all read the field.
					detail = result;

					if (callback2 != null)
					{
						callback2.onData(result);
					}

					// Multimedia POIs are gathered off the UI thread. A non-empty result starts
					// the audio-station location alerts, which are skipped for geo games.
					if ((AppConfig.isAudioEnabled() || AppConfig.isVideoEnabled()) && gameId == null)
					{
						// only for non geo-games
						Tasks.runAsyncResult(new Tasks.BackgroundWork<Set<TourOrPoi>>()
							{
								@Override
								public Set<TourOrPoi> compute(BaseAsyncTask<Void, Void, Set<TourOrPoi>> task)
								{
									AppLog.debug(getClass(), "Getting multimedia POIs");
									return collectMultimediaPois(detail);
								}
							}, new Tasks.ResultCallback<Set<TourOrPoi>>()
							{
								@Override
								public void onResult(Set<TourOrPoi> result)
								{
									startLocationService(result);
								}
							});
					}

					String tabKey = getCurrentTabKey();
					// The title is replaced unless the current tab key equals the app name string.
					if (StringUtils.isEmpty(tabKey) || !tabKey.equals(getString(R.string.app_name)))
					{
						setTitleText(detail.getTitle());
					}

					// Tabs are hidden only while resumed. A load that finishes in the background
					// leaves empty tabs visible.
					if (isActivityResumed())
					{
						hideEmptyTabs();
					}
					else
					{
						AppLog.debug(getClass(), "activity is not resumed");
					}

					// initialise audio / video players
					if ((AppConfig.isAudioEnabled() && detail.getAudio() != null)
						|| (AppConfig.isVideoEnabled() && detail.getVideo() != null))
					{
						initMediaPlayer();
					}

					// update menu state
					supportInvalidateOptionsMenu();

					// Normally the detail is shown on the map. When the screen came from a scanned
					// QR code, the scan is tracked and the detail is put on the map only if the QR
					// content does not match a map.
					if (!getIntent().hasExtra("qrCodeContent"))
					{
						MapFragment mapFragment = getMapFragment();
						if (mapFragment != null) {
							mapFragment.showDetail(new DetailMapRequest(detail));
						}
					}
					else
					{
						// special case: opened from a scanned QR code
						Tracer.getInstance()
							.track(detail.isTour() ? AspectX.QRCODE_TOUR : AspectX.QRCODE_POI, detail);

						QrContent qrCode = new QrContent(getIntent().getStringExtra("qrCodeContent"));
						if (!qrCode.matchesMap())
						{
							MapFragment mapFragment = getMapFragment();
							if (mapFragment != null) {
								mapFragment.showDetail(new DetailMapRequest(detail));
							}
						}
					}

					updateCurrentFragment();
					offerSaveOffline();

					Tracer.getInstance().track(AspectX.DETAIL, detail);
				}


				@Override
				public void onEmpty()
				{
					if (callback2 != null)
					{
						callback2.onEmpty();
					}
					// A QR start that finds no data goes back to the scanner with the same content
					// and closes this screen. If that throws, the connection error is shown
					// instead.
					if (getIntent().hasExtra("qrCodeContent"))
					{
						try
						{
							QRCodeScannerActivity.start(DetailsTabActivity.this,
								getIntent().getStringExtra("qrCodeContent"));
							finish();
						}
						catch (Exception e)
						{
							e.printStackTrace();
							showErrorDialog(R.string.Verbindungsfehler,
								R.string.Die_Daten_konnten_nicht_geladen_werden__bitte_ueberpruefen_Sie_Ihre_Internetverbindung_);

							Tracer.getInstance().track(AspectX.QRCODE_FAILED);
						}
					}
					else
					{
						showErrorDialog(R.string.Verbindungsfehler,
							R.string.Die_Daten_konnten_nicht_geladen_werden__bitte_ueberpruefen_Sie_Ihre_Internetverbindung_);
					}
				}

				@Override
				public void onStart()
				{
					showLoadingMessage(R.string._Wird_geladen_____);
				}

				@Override
				public void onFinish()
				{
					dismissLoading();
				}
			};
		}

		/**
		 * Collects the IMAGES key when there are no gallery images and the ELEVATIONPROFILE key
		 * when there is no profile. These go to hideTabs, and then the start tab is reselected.
		 * Nothing happens when both are present.
		 */
		private void hideEmptyTabs()
		{
			// Hiding a tab can remove the selected one, which is why the start tab is selected
			// again.
			List<String> tabsToHide = new ArrayList<String>();

			if (!detail.hasGalleryImages())
			{
				tabsToHide.add(TabFragment.TabType.IMAGES.name());
			}
			if (detail.getElevationProfile() == null)
			{
				tabsToHide.add(TabFragment.TabType.ELEVATIONPROFILE.name());
			}

			if (!tabsToHide.isEmpty())
			{
				hideTabs(tabsToHide.toArray(new String[tabsToHide.size()]));
				selectStartTab();
			}
		}

		/**
		 * Ski resorts and other objects come from different repository calls, and only the first
		 * element of the returned set is used. A successful result is stored through api.store, so
		 * later cache reads see it. It returns null when nothing comes back.
		 */
		private DetailedTourOrPoi fetchFromWeb(final Ooi ooi)
		{
			Set<DetailedTourOrPoi> fetchedData;
			DetailedTourOrPoi updatedDetailedTour = null;

			if (ooi.is(OoiType.SKIRESORT))
			{
				fetchedData = api.getSkiResorts(ooi.getId());
			}
			else
			{
				fetchedData = api.getTours(ooi.getId());
			}

			if (fetchedData != null && fetchedData.size() > 0)
			{
				updatedDetailedTour = fetchedData.iterator().next();
			}

			if (updatedDetailedTour != null)
			{
				AppLog.debug(getClass(), "PopulateTourTemplateTask: received detailData from web");
				api.store(updatedDetailedTour);
			}

			return updatedDetailedTour;
		}

		/**
		 * Looks up every POI of the detail and keeps those with audio or video. It returns null
		 * when there is no detail or no POI list, and an empty set when none has media.
		 */
		private Set<TourOrPoi> collectMultimediaPois(DetailedTourOrPoi detail)
		{
			Set<TourOrPoi> multimediaPois = null;

			if (detail != null)
			{
				Pois pois = detail.getPois();
				if (pois != null)
				{
					ArrayList<String> poiIds = new ArrayList<String>(pois.getPoiIds());
					Set<DetailedTourOrPoi> detailedTourOrPois = api.getDetailedTours(poiIds, true);

					multimediaPois = new HashSet<TourOrPoi>();
					if (detailedTourOrPois != null)
					{
						for (DetailedTourOrPoi poi : detailedTourOrPois)
						{
							if (poi.getAudio() != null || poi.getVideo() != null)
							{
								multimediaPois.add(poi);
							}
						}
					}
				}
			}

			return multimediaPois;
		}

		/**
		 * An empty or null set asks for nothing. A denied permission shows a toast, and a granted
		 * one binds the location service with an alert for these POIs.
		 */
		private void startLocationService(final Set<TourOrPoi> pois)
		{
			if (pois != null && pois.size() > 0)
			{
				requestPermission(Permissions.PermissionType.LOCATION, new Permissions.PermissionListener()
					{
						@Override
						public void onResult(Permissions.PermissionResult result)
						{
							if (result.isGranted())
							{
								AudioStationAlert alert = new AudioStationAlert(pois);
								alert.setIcon(R.drawable.ic_notify_reached_audio_station);

								// the alert of an earlier load is replaced, its binding released
								if (locationConnection != null && locationConnection.isBound())
								{
									unbindService(locationConnection);
								}
								locationConnection = new LocalServiceConnection(DetailsTabActivity.this, alert);
								Intent intent = new Intent(DetailsTabActivity.this, LocalService.class);

								bindService(intent, locationConnection, Context.BIND_AUTO_CREATE);
							}
							else
							{
								Tasks.showToast(DetailsTabActivity.this, R.string.Interaktive_Mitteilungen_deaktiviert_);
							}
						}
					});
			}
		}


		/**
		 * Runs only when the detail has regions, replacing its protected areas with the filtered
		 * descriptions.
		 */
		private void resolveProtectedAreas(DetailedTourOrPoi detail)
		{
			if (detail != null)
			{
				if (detail.hasRegions())
				{
					List<Region> regions = detail.getRegions();
					detail.setProtectedAreas(filterProtectedRegions(regions));
				}
			}
		}

		/**
		 * The condition ids are swapped for their detailed objects, kept in the original id order.
		 */
		private void resolveConditions(DetailedTourOrPoi detailedTour)
		{
			if (detailedTour != null)
			{
				if (detailedTour.hasConditionIds())
				{
					detailedTour.setConditions(sortTours(detailedTour.getConditionIds()));
				}
			}
		}

		private void resolveRelatedObjects(DetailedTourOrPoi detailedTour)
		{
			if (detailedTour != null)
			{
				if (detailedTour.getRelatedObjects() != null && detailedTour.getRelatedObjects().size() > 0)
				{
					detailedTour.setRelatedObjects(sortTours(detailedTour.getRelatedObjects()));
				}
			}
		}

		private void resolveTourRecommendations(DetailedTourOrPoi detailedTour)
		{
			if (detailedTour != null)
			{
				if (detailedTour.getTourRecommendations() != null && detailedTour.getTourRecommendations().size() > 0)
				{
					detailedTour.setTourRecommendations(sortTours(detailedTour.getTourRecommendations()));
				}
			}
		}

		private void resolveTransitTours(DetailedTourOrPoi detailedTour)
		{
			if (detailedTour != null && detailedTour.getMountainHut() != null)
			{
				if (detailedTour.getMountainHut().getTransitTours() != null
					&& detailedTour.getMountainHut().getTransitTours().size() > 0)
				{
					detailedTour.getMountainHut().setTransitTours(sortTours(detailedTour.getMountainHut().getTransitTours()));
				}
			}
		}

		private void resolveAccessTours(DetailedTourOrPoi detailedTour)
		{
			if (detailedTour != null && detailedTour.getMountainHut() != null)
			{
				if (detailedTour.getMountainHut().getAccessTours() != null
					&& detailedTour.getMountainHut().getAccessTours().size() > 0)
				{
					detailedTour.getMountainHut().setAccessTours(sortTours(detailedTour.getMountainHut().getAccessTours()));
				}
			}
		}

		/**
		 * Weather is fetched only for objects that have no local id.
		 */
		private void loadWeather(DetailedTourOrPoi detail)
		{
			if (AppConfig.isWeatherEnabled() && detail != null)
			{
				if (!detail.hasLocalId())
				{
					// only for objects without a local id
					detail.setWeather(GeoGameRepository.getInstance(DetailsTabActivity.this).getWeather(detail));
				}
			}
		}

		private void loadAvalancheReport(DetailedTourOrPoi detail)
		{
			if (AppConfig.isAvalancheEnabled() && detail != null)
			{
				if (detail.getAvalancheRegions() != null)
				{
					// The field holds comma-separated region ids, so "12,34" gives the ids "12"
					// and "34". A null result from the repository leaves the report unset.
					String[] regionIds = detail.getAvalancheRegions().split(",");
					if (regionIds.length > 0)
					{
						List<AvalancheReport.AvalancheRegion> avalancheRegions = GeoGameRepository.getInstance(
							DetailsTabActivity.this).getAvalancheRegions(true, regionIds);

						if (avalancheRegions != null)
						{
							detail.setAvalancheReport(avalancheRegions);
						}
					}
				}
			}
		}

		/**
		 * Only runs when the feature is on and the screen was opened for a game. It is called only
		 * with a non-null detail.
		 */
		private void loadGeoGame(DetailedTourOrPoi detail)
		{
			if (AppConfig.isGeoGameEnabled() && gameId != null)
			{
				GeoGame gameData = GeoGameRepository.getInstance(DetailsTabActivity.this).getGeoGame(gameId);
				if (gameData != null)
				{
					detail.setGeoGameId(gameId);
					detail.setGeoGame(gameData);
				}
			}
		}

		private void resolveStageTours(DetailedTourOrPoi detailedTour)
		{
			if (detailedTour != null)
			{
				if (detailedTour.isStageTour() && detailedTour.getStageTours() != null
					&& detailedTour.getStageTours().size() > 0)
				{
					AppLog.trace(getClass(), "ADDITIONAL: STAGETOUR ");

					detailedTour.setStageTours(sortTours(detailedTour.getStageTours()));

					AppLog.trace(getClass(), "ADDITIONAL: STAGETOUR END ");
				}
				else if (detailedTour.isStageTourPart() && detailedTour.getParentId() != null)
				{
					// stage part: resolve the parent tour as the only entry
					List<TourOrPoi> tourOrPois = new ArrayList<TourOrPoi>();
					TourOrPoi parentTourOrPoi = new TourOrPoi();
					parentTourOrPoi.setId(detailedTour.getParentId());
					tourOrPois.add(parentTourOrPoi);
					detailedTour.setStageTours(sortTours(tourOrPois));
				}
			}
		}

		/**
		 * Replaces each entry with its detailed version while keeping the source order. For
		 * example, ids [b, a] give positions b=0 and a=1, so the result is b then a whatever order
		 * the repository returns. With duplicate ids the last position wins. A null repository
		 * result gives an empty list, and callers store that in place of the original list.
		 */
		private ArrayList<TourOrPoi> sortTours(List<TourOrPoi> source)
		{
			// create detail-id mapping
			final Map<String, Integer> positions = new HashMap<String, Integer>();
			for (int i = 0; i < source.size(); i++)
			{
				positions.put(source.get(i).getId(), i);
			}

			Set<DetailedTourOrPoi> updatedDetails = api.getDetailedTours(positions.keySet(), false);
			ArrayList<TourOrPoi> sortedTours = new ArrayList<TourOrPoi>();
			if (updatedDetails != null)
			{
				sortedTours.addAll(updatedDetails);
				Collections.sort(sortedTours, new Comparator<TourOrPoi>()
					{
						@Override
						public int compare(TourOrPoi lhs, TourOrPoi rhs)
						{
							return positions.get(lhs.getId()).compareTo(positions.get(rhs.getId()));
						}
					});
			}

			return sortedTours;
		}

		/**
		 * get descriptions of all protected regions
		 * 
		 * @param regions
		 *            all associated regions
		 * @return protected regions as descriptions
		 */
		private ArrayList<RegionDescription> filterProtectedRegions(List<Region> regions)
		{
			// Filtering happens twice, first on the region flag to choose which descriptions to
			// fetch, then on the description flag itself. A null repository result becomes an
			// empty list.
			List<String> regionIds = new ArrayList<String>();
			for (Region region : regions)
			{
				if (region.isProtectedArea())
				{
					regionIds.add(region.getId());
				}
			}
			ArrayList<RegionDescription> allRegions = GeoGameRepository.getInstance(DetailsTabActivity.this)
				.getRegionDescriptions(regionIds);
			if (allRegions != null)
			{
				Iterator<RegionDescription> iter = allRegions.iterator();
				while (iter.hasNext())
				{
					RegionDescription desc = iter.next();
					if (!desc.isProtectedArea())
					{
						iter.remove();
					}
				}
			}
			else
			{
				allRegions = new ArrayList<RegionDescription>();
			}

			return allRegions;
		}

	}

	/**
	 * The title goes into the intent for NavigationHelper.resolveTitle to read in onCreate.
	 * Request code 433 lets the opening details screen reload with FORCE when this one asks for a
	 * refresh.
	 */
	public static void open(Activity activity, TourOrPoi tourOrPoi)
	{
		Intent intent = new Intent(activity, DetailsTabActivity.class);
		NavigationHelper.attachTitle(intent, tourOrPoi.getTitle());

		intent.putExtra("ooi", tourOrPoi);

		AppLog.debug(DetailsTabActivity.class, "opening details for object of type " + tourOrPoi.getType().getName());

		activity.startActivityForResult(intent, 433);
	}

}
