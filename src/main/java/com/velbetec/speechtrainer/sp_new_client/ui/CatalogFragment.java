/*
 * Shows one category's units as a list: a category header row comes first, then one row per unit,
 * and each unit is judged locked, shop-only, in need of a download or ready to start. The inner
 * adapter loads the unit list into the fragment's shared units field. The lock, shop and download
 * checks all index into that same list, so the adapter must be created in onCreateView before any
 * of them run. A click on a row goes through onUnitClicked to handleUnitSelected, which either
 * starts the lesson stage or asks the unit provider to download the unit. Download and sync
 * callbacks arrive through the listener methods, which refresh the list on the UI thread.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.event.EventName;
import app.purchase.LmsException;
import app.telemetry.Logger;
import app.util.ext.Predicate;
import app.flow.FlowManager;

import com.velbetec.speechtrainer.R;
import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.progress.ReportListener;
import com.velbetec.speechtrainer.downloadmanager.DownloaderService;
import com.velbetec.speechtrainer.lesson.LessonEvent;
import com.velbetec.speechtrainer.license2.SyncTask;
import com.velbetec.speechtrainer.session.SessionStats;
import com.velbetec.speechtrainer.session.SessionStore;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.CategoryHelper;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.SentenceHtml;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.velbetec.speechtrainer.unitmodel.UnitDeleteDialog;
import com.velbetec.speechtrainer.unitmodel.UnitHolder;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.unitmodel.content.vocab.VocabQuizUnit;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;
import com.velbetec.speechtrainer.user.User;
import com.velbetec.speechtrainer.util.AppUtils;
import com.velbetec.speechtrainer.view.util.TouchClickListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Catalog screen for a single category. It acts as report listener and sync listener so that
 * download and sync events can refresh its rows. The downloader listener is registered in onStart
 * and removed in onStop; the training session listener is added in onActivityCreated and removed
 * in onDestroyView.
 */
public class CatalogFragment extends Fragment implements ReportListener, SyncTask.SyncListener{

    /**
     * Set in onCreateView only when a category argument is present; onStart and onResume look it
     * up in the activity when it is still null.
     */
    private ListView listView;
    /**
     * Created only together with a non-null category in onCreateView; onResume checks it for null,
     * while the listener callbacks use it directly.
     */
    private CatalogAdapter adapter;

    private Category category;
    /**
     * Index of the furthest unit the store reports as reached in this category. It is read in
     * onCreateView and refreshed by updateProgressPosition when the leading run of finished units
     * goes past it; units at or below it pass the position check in isUnitUnlocked.
     */
    private int highestUnlockedIndex;
    /**
     * Assigned by the adapter constructor, not here, and shared by the adapter and the fragment's
     * checks. Indexes into it are zero-based, while adapter positions are one higher because of
     * the header row.
     */
    private List<UnitMetadata> units;
    /**
     * Evaluated once, when the fragment object is built; a subscription account unlocks every unit
     * and has its list trimmed to the completion map count in loadUnits.
     */
    private boolean subscriptionOnly = TrainerApplication.getUnitsService().getAccountType().equals(User.AccountType.SUBSCRIPTION);
    /**
     * Scratch string holding a unit id as text for the analytics calls; it is overwritten before
     * each use.
     */
    private String unitIdText;
    private SessionStore progressManager = TrainerApplication.getContentProvider();
    /**
     * Unit type of the category's first unit; isUnitUnlocked drops the highest-index limit when it
     * equals "Pronounciation".
     */
    private String levelType;

    /**
     * True when the category id is among the user's completed ids, which the shop, unlock and
     * next-unit checks treat as owning the whole category.
     */
    private boolean isCategoryOwned() {
        return TrainerApplication.getUnitsService().getCompletedIds().contains(category.getId());
    }


    /**
     * Decides whether a click must open the shop. For a non-subscription account it is true only
     * when the unit is at or past the free count, highestUnlockedIndex has also reached the free
     * count and the category is not owned. For example, with 3 free units, highestUnlockedIndex 3
     * and the unit at index 4 in an unowned category it gives true; with highestUnlockedIndex 2 it
     * gives false and the click falls to the lock handling. For a subscription, only a guest
     * clicking a unit without content is sent to the shop.
     */
    private boolean isShopRequired(UnitMetadata unit) {

        if (!subscriptionOnly) {
            int position = units.indexOf(unit);

            // A unit that is not in the list is never sent to the shop.
            if (position < 0) {
                return false;
            }

            int actualHighestUnlocked = highestUnlockedIndex;
            if (position >= category.getFreeUnits() && actualHighestUnlocked >= category.getFreeUnits() && !isCategoryOwned()) {
                return true;
            }
        }
        else {
            boolean hasContent = unit.hasContent();
            //Guest can still use downloaded materials
            boolean isGuest = TrainerApplication.getUnitsService().isGuest();
            return isGuest && !hasContent;
        }

        return false;
    }

    /**
     * Puts the arguments in a bundle so they survive fragment re-creation; onCreateView reads the
     * category back from "activity_category".
     */
    public static CatalogFragment newInstance(String catalogType, Category category) {
        CatalogFragment fragment = new CatalogFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("catalog_type", catalogType);
        bundle.putSerializable("activity_category", category);
        fragment.setArguments(bundle);

        return fragment;
    }


    /**
     * Click entry point for a unit row. The shop check comes first, so a unit that needs the shop
     * never shows the lock animation even when it is also locked.
     */
    private void onUnitClicked(ViewHolder holder) {
        UnitMetadata unit = holder.unit;
        if (isShopRequired(unit)) {
            FlowManager.getInstance().initiateFlow("shop").start(getActivity());
        } else if (!isUnitUnlocked(unit)) {
            unitIdText = String.valueOf(unit.unitId);
            TrainerApplication.getAnalyticsTracker().trackCatalogEvent(EventName.NavigationClickLockedItem, unitIdText, unit.unitId);
            ((SpUiActivityBase) getActivity()).playSound(R.raw.locked);

            // Swaps the status icon for the lock transition drawable and runs that transition
            // backwards over 2500 ms.
            TransitionDrawable lock = (TransitionDrawable) getActivity().getResources().getDrawable(R.drawable.unit_lock);
            holder.statusView.setImageDrawable(lock);
            lock.reverseTransition(2500);

            AlphaAnimation appear = new AlphaAnimation(0.0f, 1.0f);
            AlphaAnimation disappear = new AlphaAnimation(1.0f, 0.0f);

            // Shows the complete-previous-level hint in red on the download indicator, with alpha
            // animations applied to it.
            holder.downloadIndicator.setText(getActivity().getString(StringResources.complete_prev_level));
            holder.downloadIndicator.setTextColor(getActivity().getResources().getColor(R.color.red));
            holder.downloadIndicator.startAnimation(appear);
            holder.downloadIndicator.startAnimation(disappear);


            appear.setDuration(100);
            appear.setFillAfter(true);

            disappear.setDuration(100);
            disappear.setFillAfter(true);
            disappear.setStartOffset(appear.getStartOffset() + 4800);


        } else {
            // Reached for units that are unlocked and not behind the shop; handleUnitSelected
            // repeats the unlock check itself.
            handleUnitSelected(unit);
        }
    }

    /**
     * Handles when a unit is selected from the Catalog by starting the corresponding activity,
     * or by starting its download when it has no content yet.
     */
    private void handleUnitSelected(UnitMetadata unit) {
        // Re-checks the unlock state so the method does not depend on its caller; a locked unit
        // only plays the locked sound.
        if (isUnitUnlocked(unit)) {
            if (unit.hasContent()) {
                unitIdText = String.valueOf(unit.unitId);

                TrainerApplication.getAnalyticsTracker().trackCatalogEvent(EventName.NavigationClickLesson, unitIdText, unit.unitId);

                // Stores the chosen unit id under the category id as the key. onActivityCreated
                // reads it back to scroll a subscription list to the last selected unit; commit
                // writes synchronously.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                editor.putLong(String.valueOf(category.getId()), unit.unitId);
                editor.commit();

                Logger.info("CatalogFragment", "Selected unit '%s', ID %d, ctg=%s", unit.name, unit.unitId, String.valueOf(category.getId()));

                // When a lesson starts, prefetches the following unit if network use is allowed
                // and isNextUnitAvailable says it is the unit right after the highest one reached.
                // The index indexOf(unit) + 1 is in range because isNextUnitAvailable already
                // compared it with units.size().
                if (TrainerApplication.getAppConfig().isNetworkAllowed(getActivity()) && isNextUnitAvailable(unit)) {
                    UnitMetadata nextUnit = units.get(units.indexOf(unit) + 1);
                    UnitProvider.getInstance().downloadUnitFrom(nextUnit.unitId, category.getId(), TrainerApplication.getAppConfig().getDataFolder());
                }
                // Records a STARTED note for the unit before the lesson stage opens. The stage
                // receives the unit id and category id as extras and is started for result with
                // request code 1.
                TrainerApplication.getContentProvider().setNote(unit, LessonEvent.STARTED.getEventName());
                FlowManager.StageInfo stageInfo = FlowManager.getInstance().createStageInfo();
                stageInfo.putLongExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", unit.unitId);
                stageInfo.putSerializableExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", category.getId());
                stageInfo.startForResult(getActivity(), 1);
            } else if (!UnitProvider.getInstance().isDownloading(unit.unitId)) {

                // The unit has no content and is not already downloading, so this branch logs the
                // connection type, plays the start sound, tracks and starts the download, then
                // invalidates the list so the row redraws in its downloading state. A unit that is
                // already downloading falls through with no action.
                Logger.info("CatalogFragment", "We are over %s",
                        AppUtils.isWifiConnected(getActivity().getApplicationContext())
                        ? "Wifi connection" : "mobile network.");

                Logger.info("CatalogFragment", "User requested to download of unit %s with id %d", unit.name, unit.unitId);
                ((SpUiActivityBase) getActivity()).playSound(R.raw.download_start);
                unitIdText = String.valueOf(unit.unitId);
                TrainerApplication.getAnalyticsTracker().trackCatalogEvent(EventName.DownloadStateStarted, unitIdText, unit.unitId);
                UnitProvider.getInstance().downloadUnitFrom(unit.unitId, category.getId(), TrainerApplication.getAppConfig().getDataFolder());
                listView.invalidateViews();
            }
        } else {
            ((SpUiActivityBase) getActivity()).playSound(R.raw.locked);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onError(final long unitId, final Exception exception) {
        // Ignores errors for units outside this catalog and callbacks that arrive while the
        // fragment has no activity. The rest runs on the UI thread because the toast and the list
        // refresh touch views.
        if (adapter.unitsById.containsKey(unitId) && getActivity() != null) {
            unitIdText = String.valueOf(unitId);
            TrainerApplication.getAnalyticsTracker().trackCatalogEvent(EventName.DownloadStateFailed, unitIdText, unitId);
            Logger.debug("CatalogFragment", "Unit download failed error message was:\n" + exception.getMessage());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listView.invalidateViews();

                    // LMS error code 15 gets its own message; any other exception shows the
                    // general contact-support text.
                    if ((exception instanceof LmsException) && (((LmsException) exception).getErrorCode() == 15)) {
                        Toast.makeText(getActivity(), getString(StringResources.download_error_lms_15_error_code), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), getString(StringResources.general_error_contact_support), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStarted(final long unitId) {
        // Acts only for units in this catalog while the fragment is attached. It tracks a
        // finished-download event, then on the UI thread marks the unit's visible row complete and
        // plays the download-complete sound.
        if (adapter.unitsById.containsKey(unitId) && getActivity() != null) {
            unitIdText = String.valueOf(unitId);
            TrainerApplication.getAnalyticsTracker().trackCatalogEvent(EventName.DownloadStateFinished, unitIdText, unitId);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final UnitMetadata unit = UnitProvider.getInstance().getUnit(unitId);

                    listView.invalidateViews();
                    // Converts the unit's list index into a child index of the ListView, where the
                    // +1 accounts for the category header at adapter position 0. For example,
                    // first visible position 3 with no header views and unit index 4 give child 2,
                    // which displays adapter position 5, that is units[4]. Rows scrolled off
                    // screen and child 0 are skipped.
                    int first = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
                    int index = units.indexOf(unit);
                    int position = index - first + 1;

                    if ((position > 0) && (position < listView.getChildCount())) {
                        ViewHolder holder = (ViewHolder) listView.getChildAt(position).getTag();
                        // Turns the row's progress bar green and full and sets the completed text.
                        // The posted invalidateViews runs on a later pass of the main loop and
                        // rebinds the row through bindUnitRow.
                        holder.downloadProgress.getProgressDrawable().setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);
                        holder.downloadProgress.setProgress(100);
                        holder.downloadProgress.setVisibility(View.VISIBLE);
                        holder.downloadIndicator.setText(StringResources.complete);
                        Handler h = new Handler();
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.invalidateViews();
                            }
                        });
                    }

                    ((SpUiActivityBase)getActivity()).playSound(R.raw.download_complete);
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProgress(long unitId, final int progress) {
        // Refreshes the rows while a download is below 100 percent so bindUnitRow can show the
        // current DownloaderService progress; a value of 100 triggers no refresh here.
        if (adapter.unitsById.containsKey(unitId) && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progress < 100) {
                        listView.invalidateViews();
                    }
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSyncFinished(boolean synced) {
        // Only a successful sync refreshes the list; rebinding reads the unlock state, which
        // depends on the completed ids, again.
        if (synced && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listView.invalidateViews();
                }
            });
        }
    }

    /**
     * Overridable factory. onCreateView casts its result to CatalogAdapter, so an override must
     * still return that type.
     */
    protected BaseAdapter createAdapter() {
        return new CatalogAdapter(category);
    }

    /**
     * Subscription accounts unlock everything. Otherwise a unit must be in the list, must not lie
     * past highestUnlockedIndex unless the first unit's type is "Pronounciation", and must be
     * within the free count or belong to an owned category. For example, with 2 free units and
     * highestUnlockedIndex 5, index 1 is unlocked, index 3 only if the category is owned, and
     * index 6 never unless the Pronounciation rule lifts the limit.
     */
    protected boolean isUnitUnlocked(UnitMetadata unit) {

        if (subscriptionOnly) {
            return true;
        }

        User user = TrainerApplication.getUnitsService();
        int position = units.indexOf(unit);
        if (position < 0) {
            return false;
        }

        int actualHighestUnlocked = highestUnlockedIndex;
        if (position > actualHighestUnlocked && !levelType.equals("Pronounciation")) {
            return false;
        }
        return position < category.getFreeUnits() ||
                user.getCompletedIds().contains(category.getId());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Skipped when the arguments carried no category, since no adapter or list was created
        // then.
        if (this.category != null) {
            TrainerApplication.getTrainingSession().addListener(this);

            // For subscription accounts, scrolls to the first row whose unit has zero stars. With
            // no such unit it scrolls to the row of the unit last saved under this category's id,
            // or to row 1, the first unit, when none was saved. The +1 turns a unit index into an
            // adapter position past the header.
            if (TrainerApplication.getUnitsService().getAccountType().equals(User.AccountType.SUBSCRIPTION)) {
                final ListView listView = this.listView;

                final List<Integer> newUnitsArray = adapter.getNewUnitPositions();
                int newUnitPosition = 1;
                if ((newUnitsArray != null) && (newUnitsArray.size() > 0)) {
                    newUnitPosition = newUnitsArray.get(0);
                } else {
                    String category = String.valueOf(this.category.getId());
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    long currentUnitId = prefs.getLong(category, -1);
                    if (currentUnitId == -1) {
                        newUnitPosition = 1;
                    } else {
                        newUnitPosition = this.category.indexOfUnitId(currentUnitId) + 1;
                    }
                }

                final int position = newUnitPosition;
                // Posted to the list so the scroll runs after the pending layout pass.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.smoothScrollToPosition(position);
                    }
                });
            }

            // Auto-download runs only when it is enabled in the app config and network use is
            // allowed for this activity.
            if (TrainerApplication.getAppConfig().isUnitsAutoDownloadEnabled() && TrainerApplication.getAppConfig().isNetworkAllowed(getActivity())) {
                startNextDownload();
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.catalog_tab_layout, container, false);
        getArguments().getString("catalog_type");
        // The category is restored from the arguments; without one, only the empty layout is
        // returned.
        this.category = (Category) getArguments().getSerializable("activity_category");

        if (this.category != null) {

            // Must run before createAdapter, because updateProgressPosition in the adapter
            // constructor compares against this index and may update it.
            highestUnlockedIndex = progressManager.getCategoryLevel(category);

            adapter = (CatalogAdapter) createAdapter();

            listView = (ListView) view.findViewById(ViewIds.unit_list);
            listView.setAdapter(adapter);

            // Requires the category to hold at least one unit; the type is taken from the
            // category's own unit list, not from the possibly trimmed adapter list.
            levelType = category.getUnits().get(0).unitType;
       }

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with addListener in onStart so download callbacks stop while the fragment is
        // stopped.
        DownloaderService.removeListener(this);
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onActivityCreated.
        TrainerApplication.getTrainingSession().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Binds the downloader service through the application when it is not running.
        if (!DownloaderService.isServiceRunning()) {
            ((TrainerApplication) getActivity().getApplication()).bindDownloaderService();

        }

        // Clearing the progress cache makes each rebind read the averages from the content
        // provider again, picking up scores earned since the last bind.
        if (adapter != null) {
            adapter.progressByUnit.clear();
        }

        // listView can still be null here when onCreateView had no category; it is then looked up
        // in the activity instead.
        if (listView != null) {
            listView.invalidateViews();
        } else {
            listView = (ListView) getActivity().findViewById(ViewIds.unit_list);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered on every start and removed again in onStop.
        DownloaderService.addListener(this);

        if (listView == null) {
            listView = (ListView) getActivity().findViewById(ViewIds.unit_list);
            listView.setAdapter(adapter);
        }

    }

    /**
     * Walks the units in order and starts at most one download. Locked units and units already
     * downloading are skipped and finished units are passed over. An unfinished unit that already
     * has content ends the search with nothing started, and the first unfinished unit without
     * content is downloaded. For example, with A finished and downloaded, B finished but not
     * downloaded and C unfinished without content, C is downloaded; if B were unfinished with
     * content the loop would stop at B.
     */
    protected void startNextDownload() {
        UnitMetadata nextUnit = null;
        List<UnitMetadata> units = adapter.getUnits();
        // These locals shadow the fields of the same names; adapter.getUnits() returns the list
        // held in the units field.
        SessionStore progressManager = TrainerApplication.getContentProvider();

        for (UnitMetadata unit : units) {
            if (!isUnitUnlocked(unit)) {
                continue;
            }

            // true when the unit is not yet in the finished units
            boolean unitInHistory = !progressManager.getUnits().contains(unit);

            if (unit.hasContent()) {
                // a downloaded unit that is still to be done ends the search without a download
                if (unitInHistory) {
                    break;
                }
            } else {
                if (UnitProvider.getInstance().isDownloading(unit.unitId)) {
                    continue;
                }

                if (unitInHistory) {
                    nextUnit = unit;
                    break;
                }
            }

        }

        if (nextUnit != null) {
            unitIdText = String.valueOf(nextUnit.unitId);
            TrainerApplication.getAnalyticsTracker().trackCatalogEvent(EventName.DownloadStateStarted, unitIdText, nextUnit.unitId);
            UnitProvider.getInstance().downloadUnitFrom(nextUnit.unitId, category.getId(), TrainerApplication.getAppConfig().getDataFolder());
        }
    }

    /**
     * True only when the unit's successor exists, sits exactly one past highestUnlockedIndex, and
     * is free or in an owned category. For example, highestUnlockedIndex 2 and the unit at index 2
     * give successor 3, which qualifies if the free count exceeds 3 or the category is owned. A
     * unit not in the list gives index -1 and successor 0.
     */
    public boolean isNextUnitAvailable(UnitMetadata unit) {
        int position = units.indexOf(unit);
        int nextUnit = position + 1;
        if (nextUnit < units.size()) {
            if (highestUnlockedIndex + 1 == nextUnit && (nextUnit < category.getFreeUnits() || isCategoryOwned())) {
                 return true;
            }
        }

        return false;
    }

        /**
         * Adapter with the category header at position 0 and units at positions 1 to n. It caches
         * progress and star values per unit id and keeps the unit id map that the fragment's
         * listener callbacks check.
         */
        private class CatalogAdapter extends BaseAdapter {
        private Category category;
        /**
         * Average score per unit id, filled lazily by bindUnitRow and cleared in onResume.
         */
        private Map<Long, Float> progressByUnit;
        /**
         * Star level per unit id, filled lazily by bindUnitRow and kept for the life of this
         * adapter.
         */
        private Map<Long, Integer> starsByUnit;
        /**
         * Concurrent map; the listener callbacks read it before they post their work to the UI
         * thread.
         */
        private Map<Long, UnitMetadata> unitsById;
        /**
         * One-based adapter positions of units with zero stars, filled only for subscription
         * accounts. bindUnitRow shows the new banner for these positions, and onActivityCreated
         * scrolls to the first of them.
         */
        private List<Integer> newUnitPositions;

        private CategoryHelper categoryHelper;

        private CatalogAdapter(Category category) {
            this.category = category;
            this.categoryHelper = new CategoryHelper();
            this.progressByUnit = new HashMap<Long, Float>();
            this.starsByUnit = new HashMap<Long, Integer>();
            // Assigns the fragment's units field, which the fragment's own checks then use.
            units = loadUnits(subscriptionOnly);
            unitsById = new ConcurrentHashMap<Long, UnitMetadata>();
            newUnitPositions = new ArrayList<Integer>();

            for (UnitMetadata unit : units) {
                unitsById.put(unit.unitId, unit);
            }

            // A unit with zero stars counts as new; i + 1 converts the list index to an adapter
            // position.
            if (subscriptionOnly) {
                for (int i = 0; i < units.size(); i ++) {
                    UnitMetadata unit = units.get(i);
                    int stars = progressManager.getStars(unit.unitId);
                    if (stars == 0) {
                        newUnitPositions.add(i + 1);
                    }
                }
            }
            // Runs last because it scans the units list loaded above.
            updateProgressPosition();
        }

        /**
         * Called once per inflated row. Both listeners read the ViewHolder tag at click time, so a
         * recycled row acts on whatever unit it shows then. The predicate tests for a ViewHolder
         * tag; the first listener opens the delete confirmation and the second goes to
         * onUnitClicked.
         */
        private void setupClickListeners(final View view) {
            TouchClickListener.binder.bindListeners(view, new Predicate<View>() {
                @Override
                public boolean test(View theView) {
                    return theView.getTag() instanceof ViewHolder;
                }
            }, 3, new View.OnClickListener(){
                @Override
                public void onClick(View theView) {
                    ViewHolder holder = (ViewHolder)theView.getTag();
                    UnitMetadata selectedUnit = holder.unit;
                    new UnitDeleteDialog().showDeleteConfirmation(selectedUnit, CatalogFragment.this.getActivity(), onDownloadFinishedListener);
                }
            }, new View.OnClickListener(){
                @Override
                public void onClick(View theView) {
                    onUnitClicked((ViewHolder) theView.getTag());
                }
            });
        }

        /**
         * Passed to the delete dialog. A true first argument refreshes the list through
         * notifyDataSetChanged, and false leaves it unchanged.
         */
        private Function2<? super Boolean, ? super Exception, Unit> onDownloadFinishedListener = new Function2<Boolean, Exception, Unit>() {
            @Override
            public Unit invoke(Boolean p1, Exception p2) {
                if (!p1) {
                    return null;
                }
                notifyDataSetChanged();
                return null;
            }

        };


        private List<UnitMetadata> getUnits() {
            return units;
        }

        private List<Integer> getNewUnitPositions() {
            return newUnitPositions;
        }

        /**
         * Maps an adapter position to a unit, so position 1 is units[0]. Position 0 would index
         * -1, so callers handle the header first.
         */
        private UnitMetadata getUnitAt(int position) {
            return units.get(position - 1);
        }

        /**
         * For subscriptions, trims the list to the count stored for this category in the
         * completion map. For example, 10 units with a count of 4 keep the first 4, a count of 12
         * keeps all 10, and no entry leaves the list unchanged. The trimmed list is a subList view
         * of a copy, not of the provider's list.
         */
        private List<UnitMetadata> loadUnits(boolean subscriptionOnly) {

            List<UnitMetadata> units = UnitProvider.getInstance().getUnitsForCategory(category);

            if (subscriptionOnly) {

                Long numberOfUnits = (Long) TrainerApplication.getUnitsService().getCompletionMap().get(category.getId());
                List<UnitMetadata> subscribeUnits = new ArrayList<UnitMetadata>(units);
                if (numberOfUnits != null) {
                    if (numberOfUnits.intValue() <= subscribeUnits.size()) {
                        units = subscribeUnits.subList(0, numberOfUnits.intValue());
                    } else {
                        units = subscribeUnits;
                    }
                }

            }

            return units;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean areAllItemsEnabled() {
            // Together with isEnabled, makes the header row non-clickable while the unit rows stay
            // enabled.
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getCount() {
            // Adds one slot for the header row, so 5 units give a count of 6.
            return getUnits() == null ? 0 : getUnits().size() + 1;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getItem(int position) {
            return position == 0 ? category : getUnitAt(position);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public long getItemId(int position) {
            return position == 0 ? category.getId() : getUnitAt(position).unitId;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getItemViewType(int position) {
            // The header is type 0 and unit rows type 1. With getViewTypeCount returning 2, the
            // list only hands back a recycled view of the same layout, which keeps the ViewHolder
            // cast valid.
            return position == 0 ? 0 : 1;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();

            // The header is rebound on every call, including when a recycled header view is passed
            // in.
            if (position == 0) {
                if (v == null) {
                    v = layoutInflater.inflate(R.layout.catalog_category_item_layout, parent, false);
                }

                bindCategoryHeader(v);
            } else {
                ViewHolder holder;
                // View lookups and click listeners are set up once per inflated row; recycled rows
                // reuse the holder stored in the tag.
                if (v == null) {
                    v = layoutInflater.inflate(R.layout.catalog_level_item_layout, parent, false);
                    holder = new ViewHolder();

                    holder.starsView = (ImageView) v.findViewById(ViewIds.unit_stars);
                    holder.nameView = (TextView) v.findViewById(ViewIds.unit_name);
                    holder.progressView = (ImageView) v.findViewById(ViewIds.unit_progress);
                    holder.statusView = (ImageView) v.findViewById(ViewIds.unit_status);
                    holder.downloadIndicator = (TextView) v.findViewById(ViewIds.unit_download_indicator);
                    holder.imageView = (ImageView) v.findViewById(ViewIds.unit_image);
                    holder.sideBanner = (ImageView) v.findViewById(ViewIds.unit_side_banner);
                    holder.coverageView = (TextView) v.findViewById(ViewIds.unit_coverage_percentage);
                    holder.downloadProgress = (ProgressBar) v.findViewById(ViewIds.unit_download_progress_bar);
                    holder.starsFrame = (FrameLayout) v.findViewById(ViewIds.stars_frame_layout);
                    holder.generalStatus = (RelativeLayout) v.findViewById(ViewIds.unit_general_status);
                    holder.teaserView = (TextView) v.findViewById(ViewIds.unit_teaser);
                    setupClickListeners(v);

                    v.setTag(holder);
                } else {
                    holder = (ViewHolder) v.getTag();
                }

                bindUnitRow(holder, position);
                // Set after binding; the click handlers read the unit from here, while bindUnitRow
                // looks it up from the position itself.
                holder.unit = getUnitAt(position);
            }

            return v;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isEnabled(int position) {
            return position > 0;
        }

        /**
         * Counts the unbroken run of finished units from the start of the list. If that run goes
         * past highestUnlockedIndex, the last unit of the run is marked completed and the level is
         * read again. For example, units A, B and C with A and B finished give 2; with
         * highestUnlockedIndex 1, getUnitAt(2) is B at index 1, so B is marked and the index is
         * refreshed from the store.
         */
        protected void updateProgressPosition() {
            List<UnitMetadata> finishedUnits = progressManager.getUnits();

            // count of leading units that are already finished
            int progressPosition = 0;
            while (progressPosition < units.size() && finishedUnits.contains(units.get(progressPosition))) {
                progressPosition++;
            }

            if (progressPosition > highestUnlockedIndex) {
                progressManager.markCompleted(category, getUnitAt(progressPosition));
                highestUnlockedIndex = progressManager.getCategoryLevel(category);
            }
        }

        protected void bindCategoryHeader(View v) {

            TextView titleTextView = (TextView) v.findViewById(ViewIds.category_name);

            TextView descriptionTextView = (TextView) v.findViewById(ViewIds.category_description);
            TextView additionalInfoTextView = (TextView) v.findViewById(ViewIds.category_additional_info);
            final TextView catalogCaption = (TextView) v.findViewById(ViewIds.category_coverage);
            final ViewGroup difficultyScale = (ViewGroup) v.findViewById(ViewIds.category_difficulty_scale);
            final ImageView difficultyGaugeArrow = (ImageView) v.findViewById(ViewIds.category_difficulty_gauge_arrow);
            final View bottomLine = v.findViewById(ViewIds.bottom_line);
            final ImageView catalogImage = (ImageView) v.findViewById(ViewIds.category_image);
            ImageButton buyButton = (ImageButton) v.findViewById(ViewIds.buy_button);
            View coverageBack = v.findViewById(ViewIds.category_coverage_background);


            // Loads the category image asynchronously and shows the open-book placeholder until it
            // arrives.
            RequestCreator creator = Picasso.get().load(category.getImageURL());
            creator.placeholder(R.drawable.shop_ic_openbook);
            creator.into(catalogImage);

            // Accepts colors with or without a leading #, so "3A7BD5" becomes "#3A7BD5". An empty
            // or null value leaves 0, which is a fully transparent color.
            String color = category.getHexCategoryColor();
            int catalogColor = 0;
            if (!TextUtils.isEmpty(color)) {
                if (!color.startsWith("#")) {
                    color = "#" + color;
                }
                catalogColor = Color.parseColor(color);
            }

            titleTextView.setText(category.getDisplayName());
            descriptionTextView.setText(category.getDescription());
            bottomLine.setBackgroundColor(catalogColor);
            titleTextView.setTextColor(catalogColor);

            categoryHelper.countItems(category);
            TrainerApplication.getContentProvider().getCategoryCount(category);
            categoryHelper.findBestMatch(category, getActivity().getApplicationContext());

            coverageBack.setVisibility(View.VISIBLE);
            buyButton.setVisibility(View.INVISIBLE);

            // The category score is truncated to an int and used both as the caption background's
            // drawable level and as the percent text.
            int coverage = (int) TrainerApplication.getUnitDataSource().getScoreById(category.getId());

            catalogCaption.getBackground().setLevel(coverage);
            catalogCaption.setText(coverage + "%");

            final int minLevel = category.getStartLevel();
            final int maxLevel = category.getEndLevel();

            // Doubling and then halving gives startLevel + endLevel; levels 2 to 4 give 12 / 2 =
            // 6, which becomes the gauge arrow's drawable level.
            int roundLevel = (maxLevel + minLevel) *2;
            int result = roundLevel /2;

            difficultyGaugeArrow.getDrawable().setLevel(result);

            // Cleared first because header views are reused. It then adds one level image per
            // difficulty level from start to end inclusive, so levels 2 to 4 add three views with
            // levels 2, 3 and 4.
            difficultyScale.removeAllViews();
            for (int i = minLevel; i <= maxLevel; i++) {
                ImageView newView = (ImageView) View.inflate(getActivity(), R.layout.catalog_category_difficulty_level, null);
                difficultyScale.addView(newView);
                newView.getDrawable().setLevel(i);
            }

        }

        /**
         * Sets a row's views by the unit's state: locked, downloaded, downloading, not downloaded
         * with recorded scores, or not downloaded without them. Visibility is set explicitly in
         * the branches because row views are recycled and may still carry another unit's state.
         */
        protected void bindUnitRow(ViewHolder holder, int position) {
            UnitMetadata unit = getUnits().get(position - 1);
            final float unitProgress;

            // Star values are cached per unit id for the lifetime of this adapter and progress
            // values until the fragment resumes, so rebinding a row does not query the store again.
            if (progressByUnit.containsKey(unit.unitId)) {
                unitProgress = progressByUnit.get(unit.unitId);
            } else {
                unitProgress = (float) TrainerApplication.getContentProvider().getAverage(unit.unitId);
                progressByUnit.put(unit.unitId, unitProgress);
            }

            holder.coverageView.setVisibility(View.GONE);

            // Subscription rows show the new banner at positions listed in newUnitPositions. Other
            // accounts show the free banner for units whose index in the provider's full category
            // list is below the free count.
            if (subscriptionOnly) {
                try {
                    if (newUnitPositions.contains(position)) {
                        holder.sideBanner.setVisibility(View.VISIBLE);
                        holder.sideBanner.setImageResource(R.drawable.catalog_ic_new);
                    } else {
                        holder.sideBanner.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }
            else {
                int unitPosition = UnitProvider.getInstance().getUnitsForCategory(category).indexOf(unit);
                if (unitPosition < category.getFreeUnits()) {
                    holder.sideBanner.setVisibility(View.VISIBLE);
                    holder.sideBanner.setImageResource(R.drawable.catalogue_ic_free);
                } else {
                    holder.sideBanner.setVisibility(View.INVISIBLE);
                }
            }


            holder.nameView.setText(unit.name);
            holder.downloadIndicator.setVisibility(View.INVISIBLE);
            holder.starsView.setVisibility(View.VISIBLE);

            RequestCreator unitImageCreator = Picasso.get().load(unit.thumbnailUrl);
            unitImageCreator.placeholder(R.drawable.unit_missing_image);
            unitImageCreator.into(holder.imageView);

            if (isUnitUnlocked(unit)) {
                UnitHolder fullUnit = UnitProvider.getInstance().getLoadedUnit(unit.unitId);
                List<SessionStats> stats = progressManager.getScores(unit);

                if (unit.hasContent()) {
                    holder.statusView.setVisibility(View.INVISIBLE);
                    holder.downloadProgress.setVisibility(View.INVISIBLE);


                    if (fullUnit instanceof VocabQuizUnit) {
                        // Progress is kept on a 0 to 100 scale, and dividing by 10 gives the 0 to
                        // 10 bar level. For example, 73.5 gives 7.35, so bar level 7 and coverage
                        // text "73%".
                        float progressDivided = unitProgress / 10;
                        holder.progressView.getDrawable().setLevel((int) progressDivided);

                        holder.starsView.setVisibility(View.VISIBLE);
                        holder.starsView.setImageResource(R.drawable.dashboard_ic_stars);

                        Integer percentage = starsByUnit.get(unit.unitId);
                        if (percentage == null) {
                            // The star level of a quiz unit is computed once per unit and cached
                            // in starsByUnit.
                            percentage = SentenceHtml.getRoundedDuration((VocabQuizUnit) fullUnit);
                            starsByUnit.put(unit.unitId, percentage);
                        }

                        holder.starsView.getDrawable().setLevel(percentage);
                        holder.coverageView.setVisibility(View.VISIBLE);
                        int coverage = (int) (progressDivided * 10);
                        holder.coverageView.setText(String.format("%d%%", coverage));
                    } else {
                        holder.starsView.setVisibility(View.INVISIBLE);
                    }

                    holder.downloadIndicator.setVisibility(View.INVISIBLE);

                    holder.statusView.setImageResource(R.drawable.catalogue_ic_arrow);
                } else {
                    if (UnitProvider.getInstance().isDownloading(unit.unitId)) {
                        // While a download runs, the coverage text is set but stays hidden, and
                        // the stars and status icon are removed from the layout.
                        float progressDivided = unitProgress / 10;
                        holder.coverageView.setVisibility(View.INVISIBLE);
                        int coverage = (int) (progressDivided * 10);
                        holder.coverageView.setText(String.format("%d%%", coverage));
                        holder.statusView.setVisibility(View.GONE);

                        if (DownloaderService.isDownloading(unit.unitId)) {
                            // Clamped to 1 to 100 so the bar and the "N% downloading" text never
                            // show 0 or exceed 100; a reported 0 becomes 1 and 130 becomes 100.
                            // When DownloaderService has no active download for the unit, only the
                            // downloading text is shown.
                            int progress = Math.max(1, DownloaderService.getProgress(unit.unitId));
                            if (progress > 100) {
                                progress = 100;
                            }
                            holder.downloadIndicator.setVisibility(View.VISIBLE);
                            holder.downloadIndicator.setText(String.format("%d%% %s", progress, getString(StringResources.downloading)));
                            holder.downloadProgress.setVisibility(View.VISIBLE);
                            holder.downloadProgress.setProgress(progress);
                        } else {
                            holder.downloadIndicator.setVisibility(View.VISIBLE);
                            holder.downloadIndicator.setText(getString(StringResources.downloading));
                        }
                        holder.starsView.setVisibility(View.GONE);
                    } else {
                        // Covers units that are not downloaded but have scores and no loaded unit.
                        // SpeakV3 units still show cached stars and a progress bar, which is
                        // forced to the full level 10 when the store holds an entry for the unit.
                        if ((fullUnit == null) && stats.size() > 0) {
                            holder.downloadProgress.setVisibility(View.INVISIBLE);
                            if (unit.unitType.equals("SpeakV3")) {
                                holder.starsView.setVisibility(View.VISIBLE);
                                holder.starsView.setImageResource(R.drawable.dashboard_ic_stars);

                                Integer levelPercentage = starsByUnit.get(unit.unitId);
                                if (levelPercentage == null) {
                                    levelPercentage = SentenceHtml.averageScore(unit);
                                    starsByUnit.put(unit.unitId, levelPercentage);
                                }
                                holder.starsView.getDrawable().setLevel(levelPercentage);

                                int progressValue = (int) (unitProgress / 10);
                                if (progressManager.getEntry(unit) != null) {
                                    progressValue = 10;
                                }
                                holder.progressView.getDrawable().setLevel(progressValue);
                            } else {
                                holder.starsView.setVisibility(View.INVISIBLE);
                            }

                            holder.downloadIndicator.setVisibility(View.INVISIBLE);
                            holder.statusView.setVisibility(View.VISIBLE);

                            if (!isUnitUnlocked(unit)) {
                                holder.statusView.setImageResource(R.drawable.catalogue_ic_locked_unit);
                            } else {
                                holder.statusView.setImageResource(R.drawable.catalogue_ic_arrow);
                            }
                        } else {
                            // Not downloaded and either without scores or with a loaded unit held:
                            // the row gets empty progress, hidden stars and the arrow status icon.
                            holder.progressView.getDrawable().setLevel(0);
                            holder.starsView.setVisibility(View.INVISIBLE);
                            holder.statusView.setVisibility(View.VISIBLE);
                            holder.statusView.setImageResource(R.drawable.catalogue_ic_arrow);
                            holder.downloadProgress.setVisibility(View.INVISIBLE);
                        }

                    }

                }
            } else {
                // Locked rows get progress drawable level 100, and only the lock status icon stays
                // visible.
                holder.progressView.getDrawable().setLevel(100);
                holder.downloadIndicator.setVisibility(View.INVISIBLE);
                holder.downloadProgress.setVisibility(View.INVISIBLE);
                holder.starsView.setVisibility(View.INVISIBLE);
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setImageResource(R.drawable.catalogue_ic_locked_unit);
            }
        }

    }

    /**
     * Caches a unit row's child views so that rebinding skips findViewById; getView sets the unit
     * field for the click handlers.
     */
    private static class ViewHolder {
        ImageView starsView;
        TextView nameView;
        ImageView progressView;
        ImageView statusView;
        TextView downloadIndicator;
        ImageView imageView;
        ImageView sideBanner;
        TextView coverageView;
        ProgressBar downloadProgress;
        FrameLayout starsFrame;
        RelativeLayout generalStatus;
        TextView teaserView;

        UnitMetadata unit;
    }
}
