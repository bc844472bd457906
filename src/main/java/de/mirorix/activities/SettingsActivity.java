/*
 * Builds a settings screen whose sections are shown or hidden by AppConfig feature flags, and
 * whose switches write straight through to AppPreferences. For offline storage, the user picks a
 * directory or a storage location, and the directory button's subtext follows the choice. After
 * each change, startOfflineSync reloads the entry counts in the background and starts an
 * OfflineSyncTask that reports the storage size back through onSizeCalculated. The showDirPicker
 * flag keeps a granted picker request pending across instance-state restores until
 * showDirPickerIfNeeded can show the dialog. When wear is available, a SettingsStore is connected
 * in onCreate and disconnected in onDestroy, and unit changes are sent through it before being
 * stored locally.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.common.settings.SettingsStore;
import com.common.settings.SettingsWriter;
import com.common.units.MeasurementUnitSystem;
import com.common.util.BaseAsyncTask;
import com.common.util.ConnectionManager;
import com.common.util.Tasks;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.application.AppConfig;
import de.mirorix.application.AppPreferences;
import de.mirorix.application.Permissions;
import de.mirorix.base.BaseDialogActivity;
import de.mirorix.bundles.MenuTree;
import de.mirorix.dialogs.AlertDialogBuilder;
import de.mirorix.framework.IntentResults;
import de.mirorix.framework.NetworkUtils;
import de.mirorix.framework.ViewHolder;
import de.mirorix.navigation.NavigationHelper;
import de.mirorix.saveoffline.DirectoryPickerDialog;
import de.mirorix.saveoffline.ExternalStorage;
import de.mirorix.saveoffline.OfflineDirectory;
import de.mirorix.saveoffline.OfflineEntryManager;
import de.mirorix.saveoffline.OfflineStorageHelper;
import de.mirorix.saveoffline.OfflineSyncTask;
import de.mirorix.util.AppLog;
import de.mirorix.utils.FileSizeFormatter;
import de.mirorix.util.OfflineStatusReceiver;
import de.mirorix.views.SelectionButton;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own listener for the sync task's size results and for the directory picker's
 * selection, so both callbacks update the same directory button.
 */
public class SettingsActivity extends BaseDialogActivity implements OfflineSyncTask.OfflineSyncListener,
        DirectoryPickerDialog.DirectoryPickerListener {
    /**
     * Request code passed to showConfirmDialog and matched in onDialogResult, which separates the
     * save-map-area confirmation from dialogs that fall through to the superclass.
     */
    private static final int DIALOG_REQUEST_SAVE_MAP_AREA = 245;

    /**
     * Set once storage permission is granted and cleared the moment the picker is shown; it is
     * saved and restored with the instance state, so a pending picker survives recreation.
     */
    private boolean showDirPicker;

    /**
     * Holds the one current size calculation; startOfflineSync cancels it before starting a new
     * one, and onStop cancels it when the screen is no longer visible.
     */
    private OfflineSyncTask offlineSyncTask;
    /**
     * Created only when offline mode is available, together with externalStorage, so the directory
     * listeners only run when these are set.
     */
    private OfflineDirectory offlineDirectory;
    private SelectionButton directoryButton;
    private SelectionButton mapEntriesButton;
    private SelectionButton ooiEntriesButton;
    private SelectionButton measurementUnitButton;
    private ExternalStorage externalStorage;
    /**
     * Registered in onCreate only in offline mode and unregistered in onDestroy only when
     * non-null.
     */
    private OfflineStatusReceiver offlineReceiver;
    /**
     * Non-null only when wear is available; its connection state decides whether a unit change
     * goes through SettingsWriter or is stored directly.
     */
    private SettingsStore settingsStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewHolder view = setContentLayout(R.layout.activity_settings);

        // Runs only on a fresh start, not after recreation, so the access check isn't repeated
        // after rotation; the callback starts a sync once access is confirmed.
        if (savedInstanceState == null && AppPreferences.offlineStorage().usesExternalStorage()) {
            OfflineStorageHelper.checkStorageAccess(this, new Tasks.Callback() {
                @Override
                public void execute() {
                    startOfflineSync();
                }
            });
        }

        setActivityTitle(NavigationHelper.getTitleOrDefault(this, R.string.Einstellungen));

        Switch switchSyncOnMobileNetwork = (Switch) view.findView(R.id.settings_sync_on_mobile_network);
        if (AppConfig.isSyncEnabled()) {
            // Each switch gets its stored value before its listener is attached, so this initial
            // setChecked writes nothing back.
            switchSyncOnMobileNetwork.setChecked(AppPreferences.sync().isSyncOnMobileNetwork());

            switchSyncOnMobileNetwork.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppPreferences.sync().setSyncOnMobileNetwork(isChecked);
                }
            });
        } else {
            switchSyncOnMobileNetwork.setVisibility(View.GONE);
        }

        Switch offlineModeSwitch = (Switch) view.findView(R.id.settings_offline_mode_switch);
        if (AppConfig.getInstance().isOfflineAvailable()) {
            // The switch means offline mode, so it shows the inverse of the stored online flag,
            // and checking it stores online mode as false.
            offlineModeSwitch.setChecked(!AppPreferences.mapSettings().isOnlineMode());
            offlineModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppPreferences.mapSettings().setOnlineMode(!isChecked);
                }
            });

            externalStorage = new ExternalStorage(this);
            offlineDirectory = new OfflineDirectory(this);
            directoryButton = (SelectionButton) view.findView(R.id.settings_offline_directory_btn);
            directoryButton.setSubText(offlineDirectory.getDisplayName());
            directoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tree is taken from whichever storage backend is active at click time, so
                    // a backend switch made after onCreate is still respected.
                    AlertDialogBuilder builder = AlertDialogBuilder.create().setTitle(R.string.Verzeichnis_waehlen).setListMode(true)
                            .setMenuTree(AppPreferences.offlineStorage().usesExternalStorage() ? externalStorage.getDirectoryTree() : offlineDirectory.getDirectoryTree());
                    showListDialog(builder.setCancelable(true), new IntentResults.ResultListener() {
                        @Override
                        public boolean onResult(int requestCode, IntentResults.ResultCode result, Intent data) {
                            if (result == IntentResults.ResultCode.ITEM_SELECTED) {
                                MenuTree item = IntentResults.getSelectedItem(data);
                                // Both branches follow the same path: the storage-location item
                                // opens the location chooser, a successful select updates the
                                // subtext and resyncs, and a failed select falls back to asking
                                // for storage permission and then showing the picker.
                                if (AppPreferences.offlineStorage().usesExternalStorage()) {
                                    // id -2 opens the choice of the storage location
                                    if (item.getId() == OfflineStorageHelper.ID_STORAGE_LOCATION) {
                                        chooseStorageLocation();
                                    } else if (externalStorage.select(item)) {
                                        directoryButton.setSubText(externalStorage.getDisplayName());
                                        startOfflineSync();
                                    } else {
                                        requestStorageAccess();
                                    }
                                } else {
                                    if (item.getId() == OfflineStorageHelper.ID_STORAGE_LOCATION) {
                                        chooseStorageLocation();
                                    } else if (offlineDirectory.select(item)) {
                                        directoryButton.setSubText(offlineDirectory.getDisplayName());
                                        startOfflineSync();
                                    } else {
                                        requestStorageAccess();
                                    }
                                }
                            }
                            // Returning true marks every result as handled, including cancel.
                            return true;
                        }
                    });
                }
            });

            mapEntriesButton = (SelectionButton) view.findView(R.id.settings_offline_entries_map_btn);
            mapEntriesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In external-storage mode the button is disabled, and a click only rechecks
                    // access and resyncs instead of opening the entries.
                    if (AppPreferences.offlineStorage().usesExternalStorage()) {
                        OfflineStorageHelper.checkStorageAccess(SettingsActivity.this, new Tasks.Callback() {
                            @Override
                            public void execute() {
                                startOfflineSync();
                            }
                        });
                    } else if (v.getTag() != null) {
                        // The tag is the count written by setButtonCount; it stays null until
                        // loadEntryCounts first finishes, so earlier clicks do nothing.
                        final int count = (Integer) v.getTag();
                        if (count == 0) {
                            // With no saved map entries the user is offered to save an area; a
                            // positive answer is handled in onDialogResult, which opens
                            // GMapActivity.
                            showConfirmDialog(DIALOG_REQUEST_SAVE_MAP_AREA, R.string.Kartenbereich_speichern,
                                    R.string.Jetzt_einen_Kartenbereich_offline_speichern_, R.string.Ja, R.string.Nein, false);
                        } else {
                            Intent intent = new Intent(SettingsActivity.this, OfflineEntriesActivity.class);
                            // The "type" value matches the "map" key of the count map, so the
                            // entries list shows the same kind as this button's count.
                            intent.putExtra("type", "map");
                            startActivity(intent);
                        }
                    }
                }
            });
            // Disabled in external-storage mode, where loadEntryCounts loads nothing and the tag
            // is never set.
            mapEntriesButton.setEnabled(!AppPreferences.offlineStorage().usesExternalStorage());

            ooiEntriesButton = (SelectionButton) view.findView(R.id.settings_offline_entries_ooi_btn);
            ooiEntriesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppPreferences.offlineStorage().usesExternalStorage()) {
                        OfflineStorageHelper.checkStorageAccess(SettingsActivity.this, new Tasks.Callback() {
                            @Override
                            public void execute() {
                                startOfflineSync();
                            }
                        });
                    } else if (v.getTag() != null) {
                        final int count = (Integer) v.getTag();
                        if (count == 0) {
                            // With no saved points of interest there is nothing to list, so only a
                            // hint message is shown.
                            showMessage(R.string.Inhalte_koennen_ueber_den_Menuepunkt__Mehr__der_Detailansichten_);
                        } else {
                            Intent intent = new Intent(SettingsActivity.this, OfflineEntriesActivity.class);
                            intent.putExtra("type", "ooi");
                            startActivity(intent);
                        }
                    }
                }
            });
            ooiEntriesButton.setEnabled(!AppPreferences.offlineStorage().usesExternalStorage());

            offlineReceiver = new OfflineStatusReceiver() {
                @Override
                public void onOfflineEntryChanged(String type) {
                    // Any change to offline entries triggers a full resync, which also reloads
                    // both entry counts.
                    startOfflineSync();
                }
            };
            registerReceiver(offlineReceiver, offlineReceiver.getIntentFilter());
        } else {
            view.findView(R.id.settings_offline_layout).setVisibility(View.GONE);
            offlineModeSwitch.setVisibility(View.GONE);
        }

        // The separator is hidden only when both switches above it are hidden.
        if (offlineModeSwitch.getVisibility() == View.GONE && switchSyncOnMobileNetwork.getVisibility() == View.GONE) {
            view.findView(R.id.settings_mobile_network_separator).setVisibility(View.GONE);
        }

        // The section is hidden only when neither feature is enabled; otherwise each of its
        // switches is shown or hidden on its own flag.
        if (!AppConfig.isAdditionalMapContentEnabled() && !AppConfig.isMyMapEnabled()) {
            view.findView(R.id.settings_map_content_layout).setVisibility(View.GONE);
        } else {
            Switch switchShowAdditionalContent = (Switch) view.findView(R.id.settings_map_content_show_additional_switch);
            if (AppConfig.isAdditionalMapContentEnabled()) {
                switchShowAdditionalContent.setChecked(AppPreferences.mapSettings().isShowAdditionalContent());
                switchShowAdditionalContent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        AppPreferences.mapSettings().setShowAdditionalContent(isChecked);
                    }
                });
            } else {
                switchShowAdditionalContent.setVisibility(View.GONE);
            }

            Switch switchShowMyMap = (Switch) view.findView(R.id.settings_map_content_show_my_map_switch);
            if (AppConfig.isMyMapEnabled()) {
                switchShowMyMap.setChecked(AppPreferences.mapSettings().isShowMyMap());
                switchShowMyMap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        AppPreferences.mapSettings().setShowMyMap(isChecked);
                    }
                });
            } else {
                switchShowMyMap.setVisibility(View.GONE);
            }
        }

        // The navigation section needs navigation enabled and at least one of TTS or wear; each
        // switch inside is then shown only for its own feature.
        if (AppConfig.isNavigationEnabled() && (AppConfig.isTtsAvailable() || AppConfig.isWearAvailable())) {
            Switch ttsSwitch = (Switch) view.findView(R.id.settings_navigation_tts_switch);
            if (AppConfig.isTtsAvailable()) {
                ttsSwitch.setChecked(AppPreferences.navigation().isTtsEnabled());
                ttsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        AppPreferences.navigation().setTtsEnabled(isChecked);
                    }
                });
            } else {
                ttsSwitch.setVisibility(View.GONE);
            }

            Switch vibrateSwitch = (Switch) view.findView(R.id.settings_navigation_vibrate_wear_switch);
            if (AppConfig.isWearAvailable()) {
                vibrateSwitch.setChecked(AppPreferences.navigation().isVibrateWearEnabled());
                vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        AppPreferences.navigation().setVibrateWearEnabled(isChecked);
                    }
                });
            } else {
                vibrateSwitch.setVisibility(View.GONE);
            }
        } else {
            view.findView(R.id.settings_navigation_layout).setVisibility(View.GONE);
        }

        // The pictures section is kept when any one of these five flags is enabled.
        if (!AppConfig.isPhotoFeatureEnabled() && !AppConfig.isCameraEnabled() && !AppConfig.isSyncEnabled()
                && !AppConfig.isGalleryEnabled() && !AppConfig.isImageUploadEnabled()) {
            view.findView(R.id.settings_pictures_layout).setVisibility(View.GONE);
        } else {
            final Switch saveToGallerySwitch = (Switch) view.findView(R.id.settings_pictures_save_to_gallery_switch);
            saveToGallerySwitch.setChecked(AppPreferences.pictures().isSaveToGallery());
            saveToGallerySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!NetworkUtils.isAvailable(SettingsActivity.this)) {
                            AppPreferences.pictures().setSaveToGallery(false);
                            saveToGallerySwitch.setChecked(false);
                        }

                        // Enabling is stored as true only from the permission callback, so a
                        // refused permission never leaves the preference on.
                        requestPermission(Permissions.PermissionType.EXTERNAL_STORAGE, new Permissions.PermissionCallback() {
                            @Override
                            public void onPermissionGranted() {
                                AppPreferences.pictures().setSaveToGallery(true);
                                saveToGallerySwitch.setChecked(true);
                            }
                        });
                    } else {
                        // Disabling takes effect at once and needs no permission.
                        AppPreferences.pictures().setSaveToGallery(false);
                    }
                }
            });
        }

        measurementUnitButton = (SelectionButton) view.findView(R.id.settings_i18n_measurement_unit);
        measurementUnitButton.setSubText(getString(AppPreferences.units().getMeasurementUnitSystem().getNameResId()));
        measurementUnitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMeasurementUnitDialog();
            }
        });

        if (AppConfig.isWearAvailable()) {
            settingsStore = new SettingsStore(this);
            // Connected here and disconnected in onDestroy; its state is checked again when a
            // measurement unit is chosen.
            settingsStore.connect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (AppConfig.getInstance().isOfflineAvailable()) {
            // Resyncs each time the screen returns, so size and counts reflect changes made
            // elsewhere, then shows any picker request still pending.
            startOfflineSync();
        }
        showDirPickerIfNeeded();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (offlineSyncTask != null) {
            // Cancelled on stop; onResume starts a new one.
            offlineSyncTask.cancel();
        }
    }

    @Override
    public void onDestroy() {
        // Guarded because the receiver is registered only in offline mode.
        if (offlineReceiver != null) {
            unregisterReceiver(offlineReceiver);
        }

        if (settingsStore != null) {
            settingsStore.disconnect();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // This key must match the one read in onRestoreInstanceState.
        outState.putBoolean("showDirPicker", showDirPicker);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            showDirPicker = savedInstanceState.getBoolean("showDirPicker", false);
        }
    }

    @Override
    public void onDirectorySelected(String offlineDir) {
        // In external mode the picked path is stored as the directory path and shown as it is;
        // otherwise it goes to offlineDirectory as an ID_PICKED item, and that directory's display
        // name is shown.
        if (AppPreferences.offlineStorage().usesExternalStorage()) {
            AppPreferences.offlineStorage().setDirectoryPath(offlineDir);
            directoryButton.setSubText(offlineDir);
        } else {
            offlineDirectory.select(new MenuTree(offlineDir, OfflineStorageHelper.ID_PICKED));
            directoryButton.setSubText(offlineDirectory.getDisplayName());
        }
        startOfflineSync();
    }

    /**
     * Refreshes both the entry counts and the directory size; the old task is cancelled first so
     * only the newest result reaches onSizeCalculated.
     */
    private void startOfflineSync() {
        loadEntryCounts();

        if (offlineSyncTask != null) {
            offlineSyncTask.cancel();
        }

        File offlineStorage = AppPreferences.offlineStorage().usesExternalStorage()
                ? OfflineStorageHelper.getInstance().getStorageDirectory() : offlineDirectory.getDirectory();

        // With no directory no task runs, and onSizeCalculated(0) clears the size text at once.
        if (offlineStorage != null) {
            offlineSyncTask = new OfflineSyncTask(this, offlineStorage);
            offlineSyncTask.start();
        } else {
            onSizeCalculated(0L);
        }
    }

    @Override
    public boolean onDialogResult(int requestCode, IntentResults.ResultCode result, Intent data) {
        boolean handled;
        switch (requestCode) {
            // Only a positive answer opens the map; any other result is still reported as handled.
            case DIALOG_REQUEST_SAVE_MAP_AREA:
                if (result == IntentResults.ResultCode.POSITIVE) {
                    Intent intent = new Intent(this, GMapActivity.class);
                    startActivity(intent);
                }
                handled = true;
                break;
            default:
                handled = super.onDialogResult(requestCode, result, data);
                break;
        }
        return handled;
    }

    /**
     * The two branches use different limits: external mode applies a null root without asking when
     * there are zero or one locations, while internal mode applies directly only with exactly one
     * and shows the list otherwise, even when it is empty.
     */
    private void chooseStorageLocation() {
        if (AppPreferences.offlineStorage().usesExternalStorage()) {
            final List<String> locations = externalStorage.getStorageLocations();
            if (locations.size() <= 1) {
                applyStoragePath(null);
            } else {
                AlertDialogBuilder builder = AlertDialogBuilder.create().setTitle(R.string.Externer_Speicher)
                        .setListMode(true).setItems(locations);
                showListDialog(builder.setCancelable(true), new IntentResults.ResultListener() {
                    @Override
                    public boolean onResult(int requestCode, IntentResults.ResultCode result, Intent data) {
                        if (result == IntentResults.ResultCode.ITEM_SELECTED) {
                            int selectedIndex = IntentResults.getSelectedIndex(data);
                            // The index points into the same list the dialog was built from, so it
                            // picks the matching path.
                            applyStoragePath(locations.get(selectedIndex));
                        }
                        return true;
                    }
                });
            }
        } else {
            final List<String> locations = offlineDirectory.getStorageLocations();
            if (locations.size() == 1) {
                applyStoragePath(locations.get(0));
            } else {
                AlertDialogBuilder builder = AlertDialogBuilder.create().setTitle(R.string.Externer_Speicher)
                        .setListMode(true).setItems(locations);
                showListDialog(builder.setCancelable(true), new IntentResults.ResultListener() {
                    @Override
                    public boolean onResult(int requestCode, IntentResults.ResultCode result, Intent data) {
                        if (result == IntentResults.ResultCode.ITEM_SELECTED) {
                            int selectedIndex = IntentResults.getSelectedIndex(data);
                            applyStoragePath(locations.get(selectedIndex));
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * In external mode marks storage as external and selected and stores the root, which can be
     * null from chooseStorageLocation; otherwise stores the root and selects it in
     * offlineDirectory as a storage-location item. Both branches end with a resync.
     */
    private void applyStoragePath(String path) {
        if (AppPreferences.offlineStorage().usesExternalStorage()) {
            AppPreferences.offlineStorage().setInternalStorage(false);
            AppPreferences.offlineStorage().setStorageSelected(true);
            AppPreferences.offlineStorage().setStorageRoot(path);
            directoryButton.setSubText(externalStorage.getDisplayName());
        } else {
            AppPreferences.offlineStorage().setStorageRoot(path);
            MenuTree treeItem = new MenuTree(path, OfflineStorageHelper.ID_STORAGE_LOCATION);
            offlineDirectory.select(treeItem);
            directoryButton.setSubText(offlineDirectory.getDisplayName());
        }
        startOfflineSync();
    }

    private void requestStorageAccess() {
        requestPermission(Permissions.PermissionType.EXTERNAL_STORAGE, new Permissions.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                // The flag goes through showDirPickerIfNeeded rather than opening the picker here,
                // so a grant that arrives while dialogs can't be shown is retried in onResume.
                showDirPicker = true;
                showDirPickerIfNeeded();
            }
        });
    }

    private void showDirPickerIfNeeded() {
        // The flag is cleared before showing, so one request opens the picker only once.
        if (showDirPicker && canShowDialogs()) {
            showDirPicker = false;

            DirectoryPickerDialog picker;
            // The picker opens at the stored directory path when there is one, otherwise at its
            // default.
            if (AppPreferences.offlineStorage().hasDirectoryPath()) {
                picker = DirectoryPickerDialog.newInstance(AppPreferences.offlineStorage().getDirectoryPath());
            } else {
                picker = new DirectoryPickerDialog();
            }
            picker.setListener(this);
            picker.show(getSupportFragmentManager(), null);
        }
    }

    private void loadEntryCounts() {
        // Counts exist only for internal storage; in external mode nothing is loaded and the
        // buttons keep their previous tag and text.
        if (!AppPreferences.offlineStorage().usesExternalStorage()) {
            new BaseAsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    return loadCounts((Void[]) params);
                }

                @Override
                protected void onPostExecute(Object result) {
                    applyEntryCounts((Map) result);
                }

                protected Map<String, Integer> loadCounts(Void... args) {
                    // The manager is opened and closed inside the background call, so no database
                    // handle outlives the query.
                    OfflineEntryManager offlineEntryManager = new OfflineEntryManager(SettingsActivity.this);
                    offlineEntryManager.open();
                    final Map<String, Integer> result = offlineEntryManager.getEntryCounts();
                    offlineEntryManager.close();
                    return result;
                }

                protected void applyEntryCounts(Map<String, Integer> result) {
                    AppLog.debug(getClass(), "RESULT == null ? " + (result == null));

                    // A null map or a missing key counts as 0; for example {"map":3} gives map 3
                    // and ooi 0.
                    final int mapCount = result != null && result.containsKey("map")
                            ? result.get("map") : 0;
                    setButtonCount(mapEntriesButton, mapCount);

                    final int ooiCount = result != null && result.containsKey("ooi")
                            ? result.get("ooi") : 0;
                    setButtonCount(ooiEntriesButton, ooiCount);
                }
            }.start(new Void[0]);
        }
    }

    /**
     * Stores the count as the tag the click listeners read, then picks the text: 0 gives the
     * no-entries string, 1 gives "1 " plus the singular word, 5 gives "5 " plus the plural.
     */
    private void setButtonCount(SelectionButton button, int count) {
        AppLog.debug(getClass(), "apply button count " + count);
        button.setTag(count);
        if (count == 0) {
            button.setSubText(getString(R.string.Noch_keine_Eintraege));
        } else if (count == 1) {
            button.setSubText(count + " " + getString(R.string.Eintrag));
        } else {
            button.setSubText(count + " " + getString(R.string.Eintraege));
        }
    }

    @Override
    public void onSizeCalculated(long size) {
        // The limit is 512 * 1000 = 512000 bytes; 600000 shows a formatted size, while 0 from a
        // missing directory shows empty text.
        if (size > 512 * 1000) {
            directoryButton.setValueText(FileSizeFormatter.format(size));
        } else {
            directoryButton.setValueText("");
        }
    }

    @Override
    public boolean isAlive() {
        // Answers the sync listener's liveness query with the activity's own state.
        return isActivityAlive();
    }

    /**
     * Builds a checkable list in which each child's id is its index in units, with the current
     * unit checked. Without a store, or with an uninitialized one, the choice is saved locally at
     * once; otherwise it is sent first and saved only when the send reports success.
     */
    private void showMeasurementUnitDialog() {
        final MeasurementUnitSystem currentUnit = AppPreferences.units().getMeasurementUnitSystem();
        final List<MeasurementUnitSystem> units = MeasurementUnitSystem.getAll();
        final MenuTree tree = new MenuTree(null, -2);

        for (int i = 0; i < units.size(); i++) {
            final MeasurementUnitSystem unit = units.get(i);
            final MenuTree child = new MenuTree(getString(unit.getNameResId()), i);
            child.setCheckable(true);
            child.setChecked(unit.equals(currentUnit));
            tree.addChild(child);
        }

        showListDialog(AlertDialogBuilder.create().setTitle(R.string.distance_units).setNegativeButton(R.string.Abbrechen).setMenuTree(tree).setCancelable(true),
                new IntentResults.ResultListener() {
                    @Override
                    public boolean onResult(int requestCode, IntentResults.ResultCode result, Intent data) {
                        if (result == IntentResults.ResultCode.ITEM_SELECTED) {
                            final int selected = IntentResults.getSelectedIndex(data);
                            final MeasurementUnitSystem newUnit = units.get(selected);

                            if (settingsStore == null || settingsStore.getState() == ConnectionManager.ConnectionState.UNINITIALIZED) {
                                AppPreferences.units().setMeasurementUnitSystem(newUnit);
                                measurementUnitButton.setSubText(getString(newUnit.getNameResId()));
                            } else {
                                showProgress(R.string._Wird_gespeichert____, false);
                                SettingsWriter settings = new SettingsWriter(settingsStore, "/user_setting");
                                // The unit is sent by its enum name under the key
                                // "measurement_unit_system" on the "/user_setting" path.
                                settings.getDataMap().putString("measurement_unit_system", newUnit.name());
                                settings.send(new Tasks.ResultCallback<Boolean>() {
                                    @Override
                                    public void onResult(Boolean result) {
                                        // A null or false result leaves the preference and subtext
                                        // unchanged, and the progress is hidden in every case.
                                        if (result != null && result) {
                                            AppPreferences.units().setMeasurementUnitSystem(newUnit);
                                            measurementUnitButton.setSubText(getString(newUnit.getNameResId()));
                                        }
                                        hideProgress();
                                    }
                                });
                            }
                        }
                        return true;
                    }
                });
    }
}
