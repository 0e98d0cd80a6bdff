/*
 * Feeds a list view with the units of one category, one row per unit, showing a numbered name, a
 * strip image and, outside limited mode, stars, a progress meter, a lock icon or a free badge. The
 * constructors pick which units appear and how many count as unlocked. isLocked turns a row
 * position into locked or open, for both drawing and clicks. Row views are recycled through
 * UnitViewHolder, whose click handlers lead to a lesson, the shop or a delete dialog. Star levels
 * are cached per unit for the adapter's lifetime, and a successful delete redraws the list.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.scores.sqlite.SqliteScoresRepository;
import com.velbetec.speechtrainer.view.util.TouchClickListener;
import com.velbetec.speechtrainer.sp_base.entities.UnitAccessManager;
import com.velbetec.speechtrainer.sp_base.entities.ShopEntities.UnitStatus;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomProgressMeter;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.storage.KeyValueStore;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.velbetec.speechtrainer.unitmodel.UnitDeleteDialog;
import com.velbetec.speechtrainer.unitmodel.UnitHolder;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.unitmodel.content.vocab.VocabQuizUnit;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;
import com.velbetec.speechtrainer.util.AppUtils;
import app.analytics.AnalyticsTracker;
import app.analytics.event.EventName;
import app.util.ext.Predicate;
import app.flow.FlowManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.util.HashMap;
import java.util.List;

public class UnitListAdapter extends BaseAdapter {

    /**
     * Source id sent with every catalog analytics event tracked by this adapter.
     */
    private static final Long CLICK_SOURCE_ID = 1L;
    /**
     * Units shown in the list. In the first constructor this can be a subList view backed by the
     * category's list, so positions count from the start of the shown slice.
     */
    private List<UnitMetadata> units;
    /**
     * Star level from 0 to 3 per unit id, filled lazily in updateBadges and never cleared, so each
     * unit's stars are computed once per adapter.
     */
    private HashMap<Long, Integer> starLevels;
    private Activity activity;
    private Category category;
    private boolean limited;
    /**
     * True when the category's first unit is a pronunciation unit; progress meters are then never
     * shown.
     */
    private boolean firstUnitFree;
    /**
     * Rows at positions below this count are open unless showAll overrides it. The first
     * constructor leaves it at 0 unless limited is set.
     */
    private int unlockedCount;
    /**
     * When true, every row counts as unlocked and free badges are hidden.
     */
    private boolean showAll;


    /**
     * Passed to the delete dialog. On success it redraws all rows; on failure it leaves the list
     * as it is.
     */
    private Function2<? super Boolean, ? super Exception, Unit> downloadCallback =
            new Function2<Boolean, Exception, Unit>() {
                @Override
                public Unit invoke(Boolean success, Exception exc) {

                    if (!success) return null;

                    notifyDataSetChanged();

                    return null;

                }
            };


    /**
     * Cuts the category into the shown slice using freeCount, the number of free units capped at
     * the category size; for example, 5 free units in a 3-unit category give freeCount 3.
     */
    public UnitListAdapter(Category category, Activity activity, boolean limited, boolean limitPurchase) {
        this.showAll = false;
        this.unlockedCount = 0;


        this.category = category;
        this.activity = activity;
        this.starLevels = new HashMap<Long, Integer>();

        List<UnitMetadata> allUnits = category.getUnits();
        // get(0) needs the category to hold at least one unit; on an empty list it throws
        // IndexOutOfBoundsException.
        firstUnitFree = allUnits.get(0).isPronunciation();

        this.limited = limited;
        int freeCount;
        if (category.getFreeUnits() > allUnits.size())
            freeCount = allUnits.size();
        else
            freeCount = category.getFreeUnits();

        // Limited mode shows only the units after the free ones and records freeCount as unlocked;
        // with 8 units and 3 free, the rows show units 4 to 8.
        if (limited) {
            units = allUnits.subList(freeCount, category.getUnits().size());
            this.unlockedCount = freeCount;
        } else {
            // limitPurchase shows every unit with showAll set, so no row is locked.
            if (limitPurchase) {
                this.showAll = true;
                units = category.getUnits();
            } else {
                // Otherwise only the free units are shown.
                units = category.getUnits().subList(0, freeCount);
            }
        }
    }


    /**
     * Always shows every unit. unlockedCount is the capped free count, and showAllUnits decides
     * whether that limit applies. limitPurchase is not read here.
     */
    public UnitListAdapter(Category category, Activity activity, boolean limited, boolean limitPurchase, boolean showAllUnits) {
        this.showAll = false;
        this.unlockedCount = 0;

        this.category = category;
        this.activity = activity;
        this.starLevels = new HashMap<Long, Integer>();

        List<UnitMetadata> allUnits = category.getUnits();
        firstUnitFree = allUnits.get(0).isPronunciation();

        this.limited = limited;
        if (category.getFreeUnits() > allUnits.size())
            this.unlockedCount = allUnits.size();
        else
            this.unlockedCount = category.getFreeUnits();

        this.showAll = showAllUnits;

        units = category.getUnits();
    }

    /**
     * A row is locked when showAll is off and its position reaches unlockedCount; with
     * unlockedCount 3, positions 0 to 2 are open and 3 onward are locked.
     */
    private boolean isLocked(int position) {
        return !showAll && position >= unlockedCount;
    }

    /**
     * Picks the action from the unit's status and lock state. The cases fall through, so a locked
     * accessible unit ends up in the locked branch under DOWNLOADABLE.
     */
    private void onUnitClicked(UnitMetadata unit, int position) {

        KeyValueStore preferences = TrainerApplication.getPreferenceStore();
        AnalyticsTracker analyticsTracker = TrainerApplication.getAnalyticsTracker();

        // The status is resolved against the shown list, not the whole category.
        UnitStatus status = UnitAccessManager.getStatusForUnit(unit, units);
        String unitId = String.valueOf(unit.unitId);
        boolean locked = isLocked(position);

        switch (status) {
            case IN_DOWNLOAD_PROGRESS:
                // fall through

            case ACCESSIBLE:
                // An unlocked accessible or in-progress unit opens at once.
                if (!locked) {
                    analyticsTracker.trackCatalogEvent(
                            EventName.ClickLesson, unit.name, CLICK_SOURCE_ID);
                    openLesson(unit);
                    return;
                }
                // fall through

            case DOWNLOADABLE:
                if (!locked) {
                    // When the preference stored under the unit id is true, the category id key is
                    // set to true and a first-click event is tracked before the lesson opens.
                    if (preferences.getBooleanForKeyOrDefault(unitId, false)) {
                        preferences.putBooleanForKey(category.getId().toString(), true);
                        analyticsTracker.trackCatalogEvent(EventName.ClickLesson_first, unit.name, CLICK_SOURCE_ID);
                    }
                    openLesson(unit);
                    return;
                }


                // Only locked units of the three handled statuses reach this point; the click is
                // tracked and the shop flow starts instead.
                analyticsTracker.trackCatalogEvent(
                        EventName.ClickLockedItem, unit.name, CLICK_SOURCE_ID);
                openShop();
                break;

            // Any other status ignores the click.
            default:
                break;
        }
    }

    private void openShop() {
        FlowManager fm = FlowManager.getInstance();
        fm.initiateFlow("shop").start(activity);
    }

    /**
     * Starts the lesson stage for a result with request code 1, passing the unit id and the
     * category id as extras.
     */
    private void openLesson(UnitMetadata unit) {

        FlowManager fm = FlowManager.getInstance();
        FlowManager.StageInfo stageInfo = fm.createStageInfo();
        stageInfo.putLongExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", unit.unitId);
        stageInfo.putSerializableExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", category.getId());
        stageInfo.startForResult(activity, 1);
    }

    @Override
    public int getCount() {
        return units.size();
    }

    @Override
    public UnitMetadata getItem(int position) {
        return units.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).unitId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row carries its holder as its tag, set in the holder's constructor, so this
        // cast works only for views made here.
        UnitViewHolder holder = convertView == null
                ? new UnitViewHolder(parent)
                : (UnitViewHolder) convertView.getTag();

        holder.bind(position);
        return holder.root;
    }

    /**
     * Owns one row's child views and remembers the unit and position last bound. The click
     * handlers read these at click time, so a recycled row acts on what it currently shows.
     */
    private class UnitViewHolder {

        private final View root;
        private final ImageView stripImage;
        private final CustomTextView nameView;
        private final ImageView freeBadge;
        private final ImageView lockIcon;
        private final CustomProgressMeter progressMeter;
        private final ImageView starsIcon;

        private UnitMetadata unit;
        private int position;
        /**
         * Row height from the first layout pass; -1 means it has not been measured yet.
         */
        private int fixedHeight = -1;

        private UnitViewHolder(ViewGroup parent) {
            this.root = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.unit_item_layout, parent, false);
            this.nameView = (CustomTextView) root.findViewById(ViewIds.unit_name);
            this.stripImage = (ImageView) root.findViewById(ViewIds.strip_image);
            this.lockIcon = (ImageView) root.findViewById(ViewIds.unit_lock_icon);
            this.freeBadge = (ImageView) root.findViewById(ViewIds.free_badge);
            this.progressMeter = (CustomProgressMeter) root.findViewById(ViewIds.progress);
            this.starsIcon = (ImageView) root.findViewById(ViewIds.unit_stars);

            setupClickHandlers();
            root.setTag(this);
        }

        private void bind(int position) {
            UnitMetadata unit = getItem(position);
            // A null item leaves the row with its previous content.
            if (unit == null) {
                return;
            }

            this.position = position;
            this.unit = unit;
            String unitName = unit.name;

            // Positions start at zero, so position 0 with the name "Basics" displays as
            // "1.Basics".
            nameView.setText(String.format("%d.%s", position + 1, unitName));

            // Limited mode skips the badge update entirely and only hides the stars; the other
            // badges keep their current visibility.
            if (!limited) {
                updateBadges();
            } else {
                starsIcon.setVisibility(View.GONE);
            }

            loadStripImage();

            // Called on every bind, so a reused row is pinned back to its first measured height.
            fixItemHeight();
        }

        private void updateBadges() {
            // Badges are reset to INVISIBLE first because the holder is reused across units.
            lockIcon.setVisibility(View.INVISIBLE);
            progressMeter.setVisibility(View.INVISIBLE);
            freeBadge.setVisibility(View.INVISIBLE);
            starsIcon.setVisibility(View.INVISIBLE);

            boolean isPlayed = TrainerApplication.getContentProvider().getListenedUnitIds().contains(unit.unitId);
            boolean hasContent = unit.hasContent();
            boolean locked = isLocked(position);

            // This local UnitHolder shadows the metadata field, and this.unit below is the
            // metadata. If it is null or not a VocabQuizUnit, the instanceof checks fail and the
            // default counts apply.
            UnitHolder unit = UnitProvider.getInstance().getLoadedUnit(this.unit.unitId);
            if (isPlayed && !locked) {
                Integer stars = starLevels.get(this.unit.unitId);
                if (stars == null) {

                    // total is the denominator passed to getProgress: 32 without content, 10 with
                    // content, or the vocab quiz step count plus one.
                    int total = 32;
                    if (hasContent) {

                        total = 9 + 1;
                        if (unit instanceof VocabQuizUnit) {
                            total = SqliteScoresRepository.getStepCount((VocabQuizUnit) unit);
                            total++;

                        }

                    }

                    // Progress is rounded up and clamped to 0..3; for example, 2.1 gives 3, and
                    // 4.2 gives 5, which is clamped to 3.
                    stars = (int) Math.ceil(TrainerApplication.getContentProvider().getProgress(this.unit.unitId, total));
                    if (stars < 0) {
                        stars = 0;
                    }
                    if (stars > 3) {
                        stars = 3;
                    }

                    // Cached so later binds skip the progress lookup.
                    starLevels.put(this.unit.unitId, stars);
                }

                // The level of the stars drawable selects how many stars show.
                starsIcon.getDrawable().setLevel(stars);
                starsIcon.setVisibility(View.VISIBLE);

            } else {

                if (hasContent) {

                    // Rows that are unplayed or locked and have content get a meter, with 9 bars
                    // and no progress by default.
                    int bars = 9;
                    int progress = 0;
                    if (unit instanceof VocabQuizUnit) {
                        bars = SqliteScoresRepository.getStepCount((VocabQuizUnit) unit);
                        int vocabTmp = TrainerApplication.getContentProvider()
                                .getStars(this.unit.unitId);

                        // For a vocab quiz, progress is the stored star count capped at the step
                        // count, and bars is the step count plus one; with 6 steps and 8 stars,
                        // the meter shows progress 6 of 7 bars.
                        progress = SqliteScoresRepository.getStepCount((VocabQuizUnit) unit);
                        if (progress < vocabTmp)
                            vocabTmp = progress;
                        progress = vocabTmp;
                        bars++;
                    }

                    // The meter appears only on unlocked rows, and only when the first unit is not
                    // a pronunciation unit.
                    if (!locked && (!firstUnitFree)) {
                        progressMeter.setBars(bars);
                        progressMeter.setProgress(progress);
                        progressMeter.setVisibility(View.VISIBLE);
                    }
                }

                if (locked) {
                    lockIcon.setVisibility(View.VISIBLE);
                }

            }

            // Every unlocked row shows the free badge unless showAll is on.
            if (!locked && (!showAll)) {
                freeBadge.setVisibility(View.VISIBLE);
            }


        }

        // Keeps the row at the height measured on its first layout.
        private void fixItemHeight() {
            ViewTreeObserver vto = root.getViewTreeObserver();
            // A dead observer cannot take listeners, so the row keeps its current height.
            if (!vto.isAlive()) {
                return;
            }
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself, so each bind reacts to one layout pass only.
                    AppUtils.removeLayoutListener(root, this);

                    // The first pass records the height. Later passes, after rebinding, reset the
                    // layout params to that height, so content of a different length does not
                    // resize the row.
                    if (fixedHeight == -1) {
                        fixedHeight = root.getHeight();
                    } else {

                        ViewGroup.LayoutParams lp = root.getLayoutParams();
                        if (lp.height != fixedHeight) {
                            lp.height = fixedHeight;
                            root.setLayoutParams(lp);
                        }
                    }
                }
            });
        }

        /**
         * Wires the row root through TouchClickListener's binder. The predicate accepts views
         * tagged with a UnitViewHolder, the first listener opens the delete confirmation, and the
         * second routes to onUnitClicked.
         */
        private void setupClickHandlers() {
            TouchClickListener.binder.bindListeners(root,
                    new Predicate<View>() {
                        @Override
                        public boolean test(View widget) {
                            return widget.getTag() instanceof UnitViewHolder;
                        }
                    },

                    3,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // When the delete succeeds, downloadCallback redraws the list.
                            new UnitDeleteDialog().showDeleteConfirmation(unit, activity, downloadCallback);

                        }
                    },

                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the holder's fields as they are at click time, not at creation.
                            onUnitClicked(unit, position);
                        }
                    });
        }

        private void loadStripImage() {
            // stripImageUrl must be non-null. A blank URL skips loading; the row shows the
            // placeholder instead.
            String stripImageUrl = unit.stripImageUrl.trim();
            if (stripImageUrl.isEmpty()) {
                // Cancelling stops a pending load from an earlier bind of this reused ImageView
                // from replacing the placeholder.
                Picasso.get().cancelRequest(stripImage);
                stripImage.setImageResource(R.drawable.catalog_placeholder);
                return;
            }

            // The placeholder shows until Picasso delivers the image.
            RequestCreator requestCreator = Picasso.get().load(stripImageUrl);
            requestCreator.placeholder(R.drawable.catalog_placeholder);
            requestCreator.into(stripImage);

        }
    }
}
