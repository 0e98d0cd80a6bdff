/*
 * Shows one unit's menu: a preview image, the unit name, a quiz button and up to nine step tiles,
 * and starts each step's flow when its tile is tapped. At creation it reads the unit from the
 * intent, registers as a download listener, and shows a license-expired dialog whenever the units
 * service reports a guest. On resume it reloads the download flags: a downloaded unit gets its
 * menu at once, while a missing or downloading unit gets a grayscale thumbnail that
 * progressRunnable recolours as progress arrives. When the download completes and the animation
 * reaches 100, the runnable reloads the unit and runs startUnitMenu and onMenuReady in that order.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.unit_menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import app.analytics.event.EventName;
import app.telemetry.Logger;
import app.ui.dialog.ActionDialog;
import app.flow.FlowManager;

import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.speechtrainer.R;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.downloadmanager.DownloaderService;
import com.velbetec.speechtrainer.progress.ReportListener;
import com.velbetec.speechtrainer.dialog.MediaSource;
import com.velbetec.speechtrainer.session.Session;
import com.velbetec.speechtrainer.session.SessionStore;
import com.velbetec.speechtrainer.scores.sqlite.SqliteScoresRepository;
import com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase;
import com.velbetec.speechtrainer.sp_new_client.ui.UnitMenuItemBinder;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.BitmapUtils;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomButton;
import com.velbetec.speechtrainer.unit.SubtitleParser;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.velbetec.speechtrainer.common.ExtraKeys;
import com.velbetec.speechtrainer.unitmodel.UnitHolder;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.unitmodel.content.vocab.VocabQuizUnit;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;
import com.velbetec.speechtrainer.util.AppUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.Locale;

public class SpUnitMenuMaterialUiActivity extends SpUiActivityBase implements ReportListener
{
	/**
	 * Passes its configuration to dialog stages as a parcelable extra, and supplies the split
	 * index between dialog tiles and the double-answer tile.
	 */
	private UnitFlowConfig flowConfig = new UnitFlowConfig(nextRequestCode());

	private ImageView previewImage;
	private TextView unitNameText;
	/**
	 * Full-colour copy of the thumbnail, filled by the Picasso target or the grayscale transform;
	 * the final progress step shows it as the image.
	 */
	private Bitmap originalBitmap = null;
	/**
	 * Grayscale version returned by the Picasso transform; each progress tick paints the revealed
	 * part of the colour copy onto it.
	 */
	private Bitmap grayscaleBitmap;
    private CustomButton quizInfoButton;
    private TableLayout unitTiles;
	private TextView downloadProgressText;

    /**
     * Enabled state of each of the nine tiles, recorded by updateTiles so click listeners can tell
     * locked taps from real ones.
     */
    private boolean[] tileEnabled;
    private UnitMenuItemBinder tileController;
	/**
	 * Highest visible tile index: tiles 0 through this value are shown, and the quiz button
	 * displays this value plus one.
	 */
	private int visibleTileCount;
    /**
     * Star count of the unit, clamped to visibleTileCount for vocab quiz units; tiles up to this
     * value plus one are unlocked.
     */
    private int unlockedIndex;
    private long currentUnitId;
	private UnitHolder unitState;
    private Target previewTarget;
	private boolean needsDownload;
	private boolean downloaded;
	private UnitMetadata unitMetadata;
	private Category category;

	private  boolean downloading;

	/**
	 * Sets a tile's background drawable level from its score, rounded up and capped at 4; for
	 * example a score of 2.3 gives level 3 and 5.0 gives level 4. Locked tiles keep their level.
	 */
	private void applyTileLevel(int tileIndex, View tile) {
		if (tile.isEnabled() && tileIndex <= unlockedIndex + 1) {
			int contentLevel = Math.min(4, (int) Math.ceil(
					TrainerApplication.getContentProvider().getUnitScore(unitState.metadata, tileIndex)));
			tile.getBackground().setLevel(contentLevel);
		}
	}

	/**
	 * When the flow leaves the "quizIntro" stage, the next stage's intent gets the quiz icon text
	 * as its title.
	 */
	private FlowManager.StageCallback intentCallback = new FlowManager.StageCallback() {

		@Override
		public void onStageLoaded(String flow, String old_stage, String new_stage, Intent oldIntent, Intent newIntent) {
			if ("quizIntro".equals(old_stage))
				newIntent.putExtra("com.velbetec.speechtrainer.sp.KEY_TITLE", getText(R.string.icon_quiz));
		}
	};

	/**
	 * Every button dismisses the dialog and finishes this activity, and touching outside the
	 * dialog does not cancel it. Renew shows the billing provider's buy message if that provider
	 * is a dummy; otherwise it logs a purchase click and starts the "shop" flow.
	 */
	private void showLicenseExpiredDialog() {
		ActionDialog actionDialog = ActionDialog.getInstance(this);
		actionDialog.setDialogTitle(getString(R.string.license_expired_status));
		actionDialog.setMessage(getString(R.string.license_expired));


			actionDialog.setPositiveText(getString(R.string.renew));
			actionDialog.setPositiveButton(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ActionDialog.getInstance(SpUnitMenuMaterialUiActivity.this).dismiss();
					finish();
					final BillingServiceProvider billingProvider = BillingServiceProvider.get(TrainerApplication.getDataStore().getBillingServiceId(getApplicationContext()));
					if (billingProvider != null && billingProvider.isDummy())
						billingProvider.showBuyMessage(SpUnitMenuMaterialUiActivity.this);
					else {
						TrainerApplication.getAnalyticsTracker().trackPurchaseEvent(EventName.PurchaseActionClickSmallShop, null, null);
						FlowManager.getInstance().initiateFlow("shop").start(SpUnitMenuMaterialUiActivity.this);
					}


				}
			});


		actionDialog.setNegativeText(getString(R.string.cancel));
		actionDialog.setNegativeButton(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ActionDialog.getInstance(SpUnitMenuMaterialUiActivity.this).dismiss();
				finish();
			}
		});

		actionDialog.setNeutralText(getString(R.string.talk_to_us));
		actionDialog.setNeutralButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionDialog.getInstance(SpUnitMenuMaterialUiActivity.this).dismiss();
				AppUtils.sendSupportEmail(null, SpUnitMenuMaterialUiActivity.this);
				finish();

			}
		});

		actionDialog.setCanceledOnTouchOutside(false);

		actionDialog.show();
	}

	/**
	 * Asks the unit provider to download the unit's strings with the current session token and no
	 * callback.
	 */
	private void recordUnitVisit() {
		final UnitProvider unitProvider = UnitProvider.getInstance();
		unitProvider.downloadStrings(unitMetadata.unitId, TrainerApplication.getTrainingSession().getToken(), null);
	}

	/**
	 * Runs from onCreate after bindViews, since it needs quizInfoButton for the tile controller
	 * and previewImage for the image tag. Missing intent ids fall back to -1.
	 */
	protected void initUnitData() {
		final Intent intent = getIntent();
		final long unitId = intent.getLongExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", -1);
		final long categoryId = intent.getLongExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", -1);
		unitMetadata = UnitProvider.getInstance().getUnit(unitId);
		tileController = new UnitMenuItemBinder(unitMetadata, quizInfoButton);
		category = UnitProvider.getInstance().getCategory(categoryId);
		downloaded = unitMetadata.hasContent();
		downloading = DownloaderService.isDownloading(unitMetadata.unitId);
		// A unit needs a download only if it has no content and no download is running for it.
		needsDownload = !downloaded && !downloading;
		Logger.error("SP_ST SpUnitMenuMaterialUiActivity", "Class flags - downloaded: %s, in download process - %s, need to be downloaded - %s",
				String.valueOf(downloaded), String.valueOf(downloading), String.valueOf(needsDownload));

		// A non-guest with no content gets the visit request, a banner ad and a thumbnail fetch. A
		// non-guest with content returns at once. Any guest falls through to the license-expired
		// dialog.
		if (!downloaded)
		{
			if (!TrainerApplication.getUnitsService().isGuest())
			{
				recordUnitVisit();
				loadBannerAd(R.id.bottomBannerViewX);
				// Stores the loaded thumbnail in originalBitmap, or null on failure, so
				// progressRunnable can use it for the colour reveal.
				previewTarget = new Target()
				{

					@Override
					public void onPrepareLoad(Drawable arg0)
					{
						Logger.error("SP_ST SpUnitMenuMaterialUiActivity", "onPrepareLoad called");
					}

					@Override
					public void onBitmapFailed(Exception arg0, Drawable arg1)
					{
						Logger.error("SP_ST SpUnitMenuMaterialUiActivity", "onBitmapFailed called, Calling download unit");
						originalBitmap = null;
					}

					@Override
					public void onBitmapLoaded(Bitmap bmp, Picasso.LoadedFrom arg1)
					{
						Logger.error("SP_ST SpUnitMenuMaterialUiActivity", "onBitmapLoaded called, Calling download unit");
						originalBitmap = bmp;
					}
				};
				Picasso.get().load(unitMetadata.thumbnailUrl).into(previewTarget);
				// Picasso keeps targets only weakly, so the view tag holds a strong reference
				// until the load completes.
				previewImage.setTag(previewTarget);
				return;
			}
		}
		else if (!TrainerApplication.getUnitsService().isGuest())
		{
			return;
		}

		showLicenseExpiredDialog();
	}


	/**
	 * Looks up tiles by the tags "0" to "8". For example, with unlockedIndex 2 and
	 * visibleTileCount 5, tiles 0 to 5 are shown and tiles 0 to 3 are enabled. Tile 0 never gets a
	 * score level.
	 */
	protected void updateTiles() {
		tileEnabled = new boolean[9];
        for (int i = 0; i < 9; i++) {
			final Button tile = (Button) unitTiles.findViewWithTag(String.valueOf(i));
			tile.setVisibility(i <= visibleTileCount ? View.VISIBLE : View.GONE);
            final boolean enabled = i <= unlockedIndex + 1;
            tile.setEnabled(enabled);
            tileEnabled[i] = enabled;
			if (i > 0) {
                applyTileLevel(i, tile);
            }
            setTileClickListener(i, tile);
		}
	}

	protected void bindViews() {
		previewImage = (ImageView) findViewById(R.id.unit_preview_image);
		unitNameText = (TextView) findViewById(R.id.unit_name);
		quizInfoButton = (CustomButton) findViewById(R.id.quiz_info);
		unitTiles = (TableLayout) findViewById(R.id.unit_tiles);
		downloadProgressText = (TextView) findViewById(R.id.unit_download_progress_text);
	}

	/**
	 * Called when the unit's content is present, both from onResume and from the final progress
	 * step. startUnitMenu must have set unitState, unlockedIndex and visibleTileCount before this
	 * runs.
	 */
	protected void onMenuReady() {
        // Stops any queued progress tick, because progressRunnable does nothing while polling is
        // false.
        polling = false;
        findViewById(R.id.bottomBannerViewX).setVisibility(View.GONE);
		updateTiles();

		// Saves this unit as the last one opened in its category, keyed by the category id.
		AppUtils.saveLong(getApplicationContext(), category.getId().toString(), unitMetadata.unitId);

		View targetTile = null;
		Session.currentSession = null;
		quizInfoButton.setText(String.valueOf(visibleTileCount + 1));
		tileController.refresh();

		final UnitHolder unitHolder = unitState;
		UnitMetadata target = unitHolder.metadata;

		boolean ok = true;
		// For this holder type, the unit's media file must exist on disk: the video URI for
		// multi-track media, the audio URI otherwise. A missing file or unit starts the "catalog"
		// pending action and skips the next-tile hint.
		if (unitHolder instanceof UnitHolder.UnitProvider) {
			SubtitleParser unit = ((UnitHolder.UnitProvider) unitHolder).getUnit();
			if (unit != null) {
				MediaSource mediaSource = unit.media;
				Uri uri = mediaSource.multiTrack ? mediaSource.videoUri : mediaSource.audioUri;
				if (!new File(uri.getPath()).exists()) {
					startPendingAction("catalog");
					ok = false;
				}
			} else {
				startPendingAction("catalog");
				ok = false;
			}

		}

		if (ok) {
			SessionStore contentProvider = TrainerApplication.getContentProvider();
			// A completed unit with no entry points the hint at the quiz button. An unfinished
			// unit points at the tile after its star count; for example, 2 stars picks the tile
			// tagged "3".
			if (contentProvider.isCompleted(target)) {
				if (contentProvider.getEntry(target) == null)
					targetTile = findViewById(R.id.quiz_info);
			} else {
				final int stars = contentProvider.getStars(target.unitId);
				targetTile = unitTiles.findViewWithTag(String.valueOf(stars + 1));
			}

			if (targetTile != null && flowConfig.isNextExerciseItemAnimationEnabled()) {
				targetTile.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_horizontal));
			}
		}

		// Removes the one-shot DOUBLE_DIALOG flag so it is not seen again on a later pass.
		boolean doubleDialog = getIntent().getBooleanExtra("DOUBLE_DIALOG", false);
		if (doubleDialog) {
			getIntent().removeExtra("DOUBLE_DIALOG");
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.unit_menu_layout;
	}

	/**
	 * onStart runs this before onResume, so these fields are ready when onResume calls
	 * onMenuReady. A null unitState is first looked up by currentUnitId.
	 */
	protected void startUnitMenu() {
		Logger.info("SP_ST SpUnitMenuMaterialUiActivity", "Starting unit menu");

		SessionStore sessionStore = TrainerApplication.getContentProvider();

		if (unitState == null) {
			unitState = UnitProvider.getInstance().getLoadedUnit(currentUnitId);
		}

		if (unitState != null) {
            UnitMetadata target = unitState.metadata;
            unitIdText = String.valueOf(target.unitId);
            unlockedIndex = sessionStore.getStars(target.unitId);

            // Vocab quiz units cap the unlocked index at their step count. For example, 5 stars
            // with 3 steps gives unlockedIndex 3.
            if (unitState instanceof VocabQuizUnit) {
                visibleTileCount = SqliteScoresRepository.getStepCount((VocabQuizUnit) unitState);
                if (visibleTileCount < unlockedIndex)
                    unlockedIndex = visibleTileCount;
            }
        }
	}

	/**
	 * Animation state: targetProgress is the highest reported percent, displayProgress rises by
	 * one per tick of pollDelay milliseconds toward it, and finished makes the completion step run
	 * only once.
	 */
	private boolean polling = false;
	private int targetProgress = 0;
	private int displayProgress = 0;
	private Handler handler = new Handler();
	private int pollDelay = 300;
	private boolean finished = false;
    private String unitIdText;
    protected void setTileClickListener(final int tileIndex, View tile) {
	    // Step tiles require unitState to be a VocabQuizUnit; the preview tile works for any unit.
	    final VocabQuizUnit vocabUnit = unitState instanceof VocabQuizUnit ? (VocabQuizUnit) unitState : null;
        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a locked tile only records a navigation event.
                if (!tileEnabled[tileIndex]) {
                    TrainerApplication.getAnalyticsTracker().trackLearnEvent(EventName.NavigationClickLockedSpeakItem, unitIdText, unitState.metadata.unitId);
                    return;
                }

                // Step count for the "n/total" title; it is 0 when the unit is not a vocab quiz.
                final int stepCount = vocabUnit != null ? SqliteScoresRepository.getStepCount(vocabUnit) : 0;

                FlowManager.StageInfo stageInfo;
                String title = null;
                int actionString;
                if (tileIndex == 0) {
                    // Then it must be the 'Listen' tile
                    stageInfo = FlowManager.getInstance().createStageInfo("unitPreview");
                    EventName actionName = EventName.ListeningActionListen;
                    title = getText(R.string.icon_listen).toString();
                    stageInfo.putStringExtra("com.velbetec.speechtrainer.sp.KEY_TITLE", title);

                    TrainerApplication.getAnalyticsTracker().trackLearnEvent(actionName, unitIdText, unitState.metadata.unitId);
                } else if (tileIndex < flowConfig.doubleAnswerIndex()) {
                    stageInfo = FlowManager.getInstance().createStageInfo("unitDialog");
                    stageInfo.putParcelableExtra("com.velbetec.speechtrainer.sp_new_client.ui.unit_menu.UnitFlowConfig", flowConfig);
                    stageInfo.putIntExtra(ExtraKeys.branch, tileIndex);
                    actionString = R.string.icon_dialog;
                    title = String.format("%s %d/%d", getText(actionString), tileIndex, stepCount);
                    stageInfo.putStringExtra("com.velbetec.speechtrainer.sp.KEY_TITLE", title);
                    TrainerApplication.getAnalyticsTracker().trackLearnEvent(EventName.SpeakingActionSpeak, unitIdText, vocabUnit.metadata.unitId);
                } else if (tileIndex == flowConfig.doubleAnswerIndex()) {
                    stageInfo = FlowManager.getInstance().createStageInfo("doubleAnswerIntro");
                    stageInfo.putIntExtra(ExtraKeys.branch, tileIndex);
                    actionString = R.string.icon_dialog;
					title = String.format("%s %d/%d", getText(actionString), tileIndex, stepCount);
					stageInfo.putStringExtra("com.velbetec.speechtrainer.sp.KEY_TITLE", title);

                    TrainerApplication.getAnalyticsTracker().trackLearnEvent(EventName.SpeakingActionSpeak, unitIdText, vocabUnit.metadata.unitId);
                } else {
                    return;
                }

                // Every stage starts for result with request code 1; when ads are allowed, an
                // interstitial runs first.
                if(TrainerApplication.getDataStore().areAdsAllowed())
                    stageInfo.startWithInterstitialForResult(SpUnitMenuMaterialUiActivity.this, 1);
                else
                    stageInfo.startForResult(SpUnitMenuMaterialUiActivity.this, 1);
            }
        });
	}

	/**
	 * Builds a name from the category's display name and the unit's one-based position in it; for
	 * example, index 0 gives "<name> 1 Level Menu".
	 */
	@Override
	protected String getScreenName() {
		String name = category.getDisplayName();
		int level = category.indexOfUnit(unitMetadata);

        return String.format(Locale.US,"%s %d Level Menu", name, level + 1);
	}

	/**
	 * One animation tick on the UI handler. Each tick shows one more percent and reposts itself,
	 * so display lagging 30 points behind target takes about 9 seconds at 300 ms per tick. After
	 * the download completes, target is set to 100, and the tick that reaches 100 swaps in the
	 * colour image and builds the menu.
	 */
	Runnable progressRunnable = new Runnable() {
        @Override
    	public void run() {
	    		if (polling) {
	    		try {
		    			if (displayProgress < targetProgress) {
		    				displayProgress++;
		    				downloading = true;
		        			previewImage.setImageBitmap(null);
		        			downloadProgressText.setText(String.valueOf(displayProgress) + "%");
		        			if (originalBitmap != null && !originalBitmap.isRecycled()) {
		        				// Each tick reveals a display-progress share of a fresh copy of
		        				// the colour bitmap over the grayscale bitmap, recycles the
		        				// previously shown bitmap, and then recycles the copy.
		        				Bitmap displayBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);

		        	    	    Drawable oldDrawable = previewImage.getDrawable();
		        	    	    if (oldDrawable != null && oldDrawable instanceof BitmapDrawable) {
		        	    	        Bitmap oldBitmap = ((BitmapDrawable) oldDrawable).getBitmap();
		        	    	        if (oldBitmap != null && !oldBitmap.isRecycled()) {
		        	    	            oldBitmap.recycle();
		        	    	        }
		        	    	    }
		        				if (displayBitmap != null && !displayBitmap.isRecycled()) {
		                    		Bitmap transformed = grayscaleBitmap;
		                    		BitmapUtils.revealProgress(displayBitmap, transformed, displayProgress);
		                    		previewImage.setImageBitmap(transformed);
		                    		displayBitmap.recycle();
		        				}
		        			}
		        			handler.postDelayed(progressRunnable, pollDelay);
		    			} else if (targetProgress < 100 && downloaded) {
		    				targetProgress = 100;
		    				handler.postDelayed(progressRunnable, pollDelay);
		    			} else if (downloaded && !finished && displayProgress == 100) {
		    				finished = true;
		    				runOnUiThread(new Runnable() {
				    				@Override
				    				public void run() {
				    					previewImage.setImageBitmap(originalBitmap);
				    					unitTiles.setVisibility(View.VISIBLE);
				    					tileController.updateVisibility();
				    					downloadProgressText.setVisibility(View.GONE);
				    					loadUnitFromIntent();
				    					startUnitMenu();
				    					onMenuReady();
				    				}
		    				});
			    			if (progressThread != null) {
			    				try {
			    					progressThread.join();
			    					progressThread.interrupt();
			    				} catch (InterruptedException e) {
			    					Logger.debug("SP_ST SpUnitMenuMaterialUiActivity", "Thread for download progress failed to stop");
			    				} catch (Exception e) {
			    					Logger.debug("SP_ST SpUnitMenuMaterialUiActivity", "Thread for download progress failed to stop");
								}
							}
		    				handler.removeCallbacks(progressRunnable);
		    			} else {
		    				pollDelay = 300;
	    					handler.postDelayed(progressRunnable, pollDelay);
		    			}
	    			} catch (Exception e) {
	    				String string = AppUtils.getStackTraceString(e);
	    				Logger.error("SP_ST SpUnitMenuMaterialUiActivity", "An exception with message %s and stack trace %s", e.getMessage(), string);
	    				// After an exception the tick is retried unless completion has already
	    				// run.
	    				if (!finished)
	    					handler.postDelayed(progressRunnable, pollDelay);
					}
	    		}
    	}
	};
	private Thread progressThread;
	/**
	 * Set when onPause removes the download listener, so onResume adds it back only if it was
	 * removed.
	 */
	private boolean listenerPaused = false;

    @Override
	protected int getRequestCode() {
		return flowConfig.stayOnUnitMenuScreenFlag();
	}

	@Override
	public void onBackClicked(View view) {
		// Uses the loaded unit's name when there is one, otherwise the metadata name from the
		// intent.
		TrainerApplication.getAnalyticsTracker().trackLearnEvent(EventName.NavigationClickBackLesson, unitState != null ? unitState.metadata.name : unitMetadata.name, null);

		super.onBackClicked(view);
	}

	@Override
	protected String getLogTag() {
		return "SP_ST SpUnitMenuMaterialUiActivity";
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setResultListener(intentCallback);

		super.onCreate(savedInstanceState);
		UnitHolder holder = getUnit();
		unitState = holder;
		currentUnitId = holder != null ? holder.metadata.unitId : getUnitId();

		// With no connection, no download listener is registered and a no-connection dialog is
		// shown instead.
		if (AppUtils.hasInternetConnection(getApplicationContext()))
			DownloaderService.addListener(this);
		 else
			AppUtils.showNoConnectionDialog(this);
		bindViews();
		initUnitData();

	}

	@Override
	protected void onPause() {
		super.onPause();
		polling = false;
		if(TrainerApplication.getDownloaderService()!=null)
		{
			DownloaderService.removeListener(this);
			listenerPaused = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listenerPaused) {
			DownloaderService.addListener(this);
			listenerPaused = false;
		}


		// Flags are recomputed on every resume because a download may have started or finished
		// while paused.
		downloaded = unitMetadata.hasContent();
		downloading = DownloaderService.isDownloading(unitMetadata.unitId);
		needsDownload = !downloaded && !downloading;

		unitNameText.setText(unitMetadata.name);
		previewImage.setImageBitmap(null);

		// A missing or downloading unit shows the grayscale thumbnail and enables polling for the
		// reveal animation.
		if (needsDownload) {
			polling = true;

			RequestCreator req = Picasso.get().load(unitMetadata.thumbnailUrl);
			req.transform(new Transformation() {
				@Override
				public Bitmap transform(Bitmap source) {
					// Keeps a colour copy before the conversion. Picasso requires a transform that
					// returns a new bitmap to recycle the source.
					SpUnitMenuMaterialUiActivity.this.originalBitmap = source.copy(source.getConfig(), true);
					grayscaleBitmap = BitmapUtils.toGrayscale(source);
					if (grayscaleBitmap != source)
						source.recycle();
					return grayscaleBitmap;
				}

				@Override
				public String key() {
					// Cache key for the grayscale result, so it is cached apart from the plain
					// thumbnail.
					return "BlackAndWhite";
				}
			});

			req.placeholder(R.drawable.unit_missing_image);
			req.into(previewImage);


		} else if (downloaded) {
			RequestCreator req = Picasso.get().load(unitMetadata.thumbnailUrl);
			req.placeholder(R.drawable.unit_missing_image);
			req.into(previewImage);
			downloadProgressText.setVisibility(View.GONE);
			// Content is already present, so the menu is built at once and no progress is shown.
			onMenuReady();

		} else if (downloading) {
			polling = true;
			final long unitId = currentUnitId;
			// The animation resumes from the service's current progress instead of from zero.
			displayProgress = DownloaderService.getProgress(unitId);
			// Clearing the cached image forces the transform to run again, which refills
			// originalBitmap and grayscaleBitmap.
			Picasso.get().invalidate(unitMetadata.thumbnailUrl);
			final RequestCreator req = Picasso.get().load(unitMetadata.thumbnailUrl);
			req.transform(new Transformation() {
				@Override
				public Bitmap transform(Bitmap source) {
					SpUnitMenuMaterialUiActivity.this.originalBitmap = source.copy(source.getConfig(), true);
					grayscaleBitmap = BitmapUtils.toGrayscale(source);
					if (grayscaleBitmap != source)
						source.recycle();
					return grayscaleBitmap;
				}

				@Override
				public String key() {
					return "BlackAndWhite";
				}
			});

			req.placeholder(R.drawable.unit_missing_image);
			req.into(previewImage);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Without content, tiles and the quiz button stay hidden until the final progress step
		// shows the tiles.
		if (downloaded) {
			startUnitMenu();
		} else {
			unitTiles.setVisibility(View.INVISIBLE);
			quizInfoButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onError(long unitId, Exception e) {
		downloaded = false;
		downloading = false;
		needsDownload = true;

        final ActionDialog dialog = ActionDialog.getInstance(this);
        dialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowManager.getInstance().goBack((Activity) v.getContext());
            }
        });
        dialog.setTitle(R.string.unit_download_error_message);

        try {
        	dialog.show();
    	} catch(Exception ex) {
    		FlowManager.getInstance().goBack(this);
    	}
	}

	@Override
	public void onStarted(long unitId) {
		downloaded = true;
		downloading = false;
		needsDownload = false;
	}

	@Override
	public void onProgress(long unitId, int progress) {
		if (this.targetProgress < progress) {
			this.targetProgress = progress;
		}
		if (progressThread == null)
			progressThread= new Thread(progressRunnable);
		// start() is never called, so isAlive() is false here. The tick runs on the UI handler,
		// and a tick still queued is replaced, so one chain runs however often progress comes.
		if (!progressThread.isAlive()) {
			handler.removeCallbacks(progressRunnable);
			handler.post(progressRunnable);
		}
	}


}
