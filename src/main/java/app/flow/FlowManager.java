/*
 * Drives screen-to-screen navigation from flow definitions parsed out of XML raw resources, where
 * each flow lists stages tied to activity class names and goto transitions triggered by clicks on
 * named views. One shared instance holds the loaded definitions, a property map used to resolve
 * extra values, transition copiers and flow listeners, so loadFlowDefinitions must run before any
 * lookup. Each stage activity calls startFlow, which reads the flow and stage ids carried in its
 * own intent and wires click handlers. A click builds a StageInfo, fills its extras, and StageInfo
 * resolves the target stage, stamps those ids into the next intent, runs copiers, callbacks and
 * listeners, then starts the activity, or hands that start to an interstitial ad as its close
 * action.
 */
package app.flow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import app.ads.interstitial.InterstitialAdProvider;
import app.ads.interstitial.InterstitialAdFactory;
import app.flow.exception.FlowException;
import app.extras.ExtraCopier;
import app.tasks.CloseTask;
import app.tasks.StartActivityTask;
import app.flow.type.ExtraType;
import app.log.tags.AppLogKt;
import app.log.tags.LogTagNames;
import org.simpleframework.xml.core.Persister;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.tankus.flowengine.pojos.Extra;
import org.tankus.flowengine.pojos.Flow;
import org.tankus.flowengine.pojos.FlowDefinitions;
import org.tankus.flowengine.pojos.GoToStage;
import org.tankus.flowengine.pojos.Stage;

public class FlowManager {
  /**
   * When non-null, loadAdAsync creates the ad with this id through createAdWithId; when null it
   * uses the factory's createAd.
   */
  public static String adId;
  /**
   * Created lazily by getInstance; nested classes reach the manager's state only through it.
   */
  private static FlowManager instance;
  /**
   * Copied into every StageInfo and FlowLauncher at construction, so changing it later does not
   * affect objects already built; it also gates ad loading in startFlow and the ad branch of click
   * handlers.
   */
  private boolean interstitialEnabled;
  private InterstitialAdFactory adProviderFactory;
  private InterstitialAdProvider interstitialAd;
  /**
   * One entry per loadFlowDefinitions call; lookups scan every entry in HashSet order, so if two
   * documents share a flow id, which one findFlow returns is not defined.
   */
  private Set<FlowDefinitions> flowDefinitions = new HashSet<>();
  /**
   * Properties merged from every loaded document, a later load overwriting equal keys; putExtras
   * resolves "@@" values against this map.
   */
  private Map<String, String> properties = new HashMap<>();
  /**
   * Run in insertion order on each stage start to copy extras from the current activity's intent
   * to the next one.
   */
  private List<ExtraCopier> transitionListeners = new ArrayList<>();
  /**
   * Package-visible so the nested classes can notify and prune it; iteration order is registration
   * order.
   */
  List<FlowListener> flowListeners = new ArrayList<>();

  private FlowManager() {
  }

  /**
   * Callers reach this only after isAdReady returned true; with no ad the close task is never
   * handed over and nothing is shown.
   */
  private void showAd(CloseTask onClose) {
    AppLogKt.debugTagged(LogTagNames.INTERSTITIAL_AD_TAG,"showAd entered");
    if (interstitialAd == null)
      return;
    interstitialAd.setOnCloseTask(onClose);
    interstitialAd.show();
  }

  /**
   * Copiers run before StageInfo.applyExtras, so any key that both a copier and the StageInfo's
   * buffered extras set ends with the StageInfo's value.
   */
  private void notifyTransition(Intent currentIntent, Intent nextIntent) {
    for (ExtraCopier listener : transitionListeners) {
      listener.copyExtra(currentIntent, nextIntent);
    }
  }

  private List<Flow> getAllFlows() {
    List<Flow> result = new LinkedList<>();
    for (FlowDefinitions flowDefinitions : flowDefinitions) {
      List<Flow> flowList = flowDefinitions.getUnitFlows();
      result.addAll(flowList);
    }

    return result;
  }

  /**
   * Synchronized so concurrent first calls still create exactly one instance.
   */
  public static synchronized FlowManager getInstance() {
    if (instance == null) {
      instance = new FlowManager();
    }

    return instance;
  }

  /**
   * Resolves a view id by its resource name in the app's package; an empty or null name gives -1,
   * and callers skip the click wiring whenever findViewById then returns null.
   */
  private int getViewId(String idName, Context context) {
    if (!TextUtils.isEmpty(idName)) {
      Resources res = context.getResources();
      String pkg = context.getPackageName();
      return res.getIdentifier(idName, "id", pkg);
    }

    return -1;
  }

  /**
   * Returns the first flow whose id equals flowId exactly, or null for an empty id or no match.
   */
  private Flow findFlow(String flowId) {
    if (TextUtils.isEmpty(flowId)) {
      return null;
    }
    for (FlowDefinitions flow : flowDefinitions) {
      for (Flow innerFlow : flow.getUnitFlows()) {
        if (innerFlow.getId().equals(flowId)) {
          return innerFlow;
        }
      }
    }
    return null;
  }

  private synchronized void putExtras(List<Extra> extras, ExtraSink sink) {
    if (extras != null) {
      for (Extra extra : extras) {
        ExtraType type = extra.getType();
        String value;
        if (extra.getValue().contains("@@")) {
          String propKey = extra.getValue().replace("@@", "");
          value = properties.get(propKey);
        } else {
          value = extra.getValue();
        }

        if (type != null) {
          switch (type) {
            case INT:
              sink.putInt(extra.getKey(), Integer.parseInt(value));
              break;
            case DOUBLE:
              sink.putDouble(extra.getKey(), Double.parseDouble(value));
              break;
            case LONG:
              sink.putLong(extra.getKey(), Long.parseLong(value));
              break;
            case BOOLEAN:
              sink.putBoolean(extra.getKey(), Boolean.parseBoolean(value));
              break;
            case STRING:
              sink.putString(extra.getKey(), value);
              break;
          }
        } else {
          sink.putString(extra.getKey(), value);
        }
      }
    }
  }

  /**
   * True only when an ad object exists and reports itself loaded; each failing case is logged
   * separately.
   */
  private boolean isAdReady() {
		AppLogKt.debugTagged(LogTagNames.INTERSTITIAL_AD_TAG,"isAdReady entered");
    if (interstitialAd == null) {
      AppLogKt.warnTagged(LogTagNames.INTERSTITIAL_AD_TAG,"Ad is NOT initialized");
			return false;
		}

		if (interstitialAd.isLoaded()) {
			AppLogKt.infoMessage("Ad is ready to be shown");
      return true;
		}
			
		else {
			AppLogKt.warnTagged(LogTagNames.INTERSTITIAL_AD_TAG,"Ad is NOT YET loaded");
      return false;
    }
  }

  /**
   * For each flow in any loaded document, if this activity has a view named by the flow's
   * initializer id, clicking it launches that flow from its initial stage.
   */
  private void attachInitiatorClickListeners(final Activity activity, final StageCallback callback) {
    for (final Flow flow : getAllFlows()) {
      int viewId = getViewId(flow.getInitializerId(), activity);
      View view = activity.findViewById(viewId);

      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Assumes the view's context is the Activity itself; a wrapped context would fail this
            // cast.
            Activity activity = (Activity) v.getContext();
            FlowLauncher launcher = getInstance().initiateFlow(flow.getId());
            launcher.setInitializerId(flow.getInitializerId());
            launcher.start(activity);
          }
        });
      }
    }
  }

  public void setInterstitialEnabled(boolean interstitialEnabled) {
    this.interstitialEnabled = interstitialEnabled;
  }

  public StageInfo createStageInfo() {
    return createStageInfo("");
  }

  public StageInfo createStageInfo(String stageId) {
    return createStageInfo(stageId, "");
  }

  /**
   * Empty ids are resolved at start time: an empty flowId uses the flow id in the current
   * activity's intent, and an empty stageId uses the current stage's next stage; finishAfterStart
   * is always false here.
   */
  public StageInfo createStageInfo(String stageId, String flowId) {
    StageInfo info = new StageInfo(flowId, stageId, false, interstitialEnabled);
    info.attachAdProviderFactory(adProviderFactory);
    return info;
  }

  /**
   * Only the first goto marked as back is followed; with an unknown flow or stage, or no back
   * goto, the activity is simply finished.
   */
  public synchronized void goBack(final Activity activity) {
    Intent intent = activity.getIntent();
    String flowId = intent.getStringExtra("org.tankus.flowengine.FLOW_ID");
    String stageId = intent.getStringExtra("org.tankus.flowengine.STAGE_ID");
    Flow flow = findFlow(flowId);

    Stage stage;
    if (flow == null)
      activity.finish();
    else {
      stage = flow.getStage(stageId);
      if (stage == null)
        activity.finish();
      else {
        for (GoToStage goTo : stage.getGotoStages()) {
          if (goTo.isBack()) {
            FlowManager.StageInfo info = FlowManager.getInstance().createStageInfo(goTo.getStageId());
            // setFlags replaces the REORDER_TO_FRONT flag added by the StageInfo constructor, so
            // both bits are listed here.
            info.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            info.putBooleanExtra("org.tankus.flowengine.KEY_PENDING_TRANSITION_SHOULD_EXIT", true);
            // The goto's extras are buffered after the exit flag, so a goto boolean extra with the
            // same key overrides it.
            putExtras(goTo.getExtras(), info);
            if (goTo.getRequestCode() != null) {
              info.startForResult(activity, goTo.getRequestCode());
            } else {
              info.start(activity);
            }
            return;
          }
        }
        activity.finish();
      }
    }
  }

  /**
   * Runs the same lookup as goBack without side effects, so callers can tell whether goBack would
   * navigate or only finish.
   */
  public synchronized boolean hasBackTransition(Intent intent) {
    String flowId = intent.getStringExtra("org.tankus.flowengine.FLOW_ID");
    String stageId = intent.getStringExtra("org.tankus.flowengine.STAGE_ID");
    Flow flow = findFlow(flowId);

    Stage stage;
    if (flow == null)
      return false;
    else {
      stage = flow.getStage(stageId);
      if (stage == null)
        return false;
      else {
        for (GoToStage goTo : stage.getGotoStages()) {
          if (goTo.isBack()) {
            return true;
          }
        }
        return false;
      }
    }
  }

  public FlowLauncher initiateFlow(String flowId) {
    return initiateFlow(flowId, false);
  }

  /**
   * flowId must name a loaded flow; otherwise the FlowLauncher constructor dereferences a null
   * flow. The initial stage's configured extras are buffered before returning, so extras the
   * caller adds afterwards override equal keys.
   */
  public FlowLauncher initiateFlow(String flowId, boolean finishAfterStart) {
    AppLogKt.infoTagged("WORKFLOW_ENGINE", "initiateFlow: " + flowId);
    FlowLauncher launcher = new FlowLauncher(flowId, finishAfterStart, interstitialEnabled);
    List<Extra> extras = launcher.getInitialStage().getExtras();
    putExtras(extras, launcher);
    launcher.attachAdProviderFactory(adProviderFactory);
    return launcher;
  }

  /**
   * Replaces any previously created ad; without a factory nothing is created and the old ad stays
   * in place.
   */
  public void loadAdAsync(Activity activity) {
		AppLogKt.debugTagged(LogTagNames.INTERSTITIAL_AD_TAG,"entered loadAdAsync");
    if (adProviderFactory == null) {
      AppLogKt.warnTagged(LogTagNames.INTERSTITIAL_AD_TAG,"adProviderFactory is null when new Ad is requested");
      return;
    }
    if (adId == null)
    {
      AppLogKt.debugTagged(LogTagNames.INTERSTITIAL_AD_TAG,"AD_ID == null");
      interstitialAd = adProviderFactory.createAd(activity);
    }
    else{
      AppLogKt.infoTagged(LogTagNames.INTERSTITIAL_AD_TAG, String.format("Will use this ad id: %s", adId));
      interstitialAd = adProviderFactory.createAdWithId(activity, adId);
    }
    interstitialAd.loadAd(null);
  }

  public void attachInitiatorClickListeners(Activity activity) {
    attachInitiatorClickListeners(activity, null);
  }

  /**
   * Parses the raw XML resource into FlowDefinitions; the stream is closed by try-with-resources.
   * Any failure, from a missing resource to a parse error, is logged and rethrown as
   * FlowException, and the instance is returned for chaining.
   */
  public FlowManager loadFlowDefinitions(Context context, int resId) {
    try {
      AppLogKt.infoTagged("WORKFLOW_ENGINE", "Reading the flow definitions xml");
      Persister serializer = new Persister();
      FlowDefinitions flowDefs;
      try (InputStream in = context.getResources().openRawResource(resId)) {
        flowDefs = serializer.read(FlowDefinitions.class, in);
      }
      flowDefinitions.add(flowDefs);
      Map<String, String> props = flowDefs.getProperties();
      if (props != null) {
        properties.putAll(props);
      }
    } catch (Exception e) {
      AppLogKt.errorTagged("WORKFLOW_ENGINE", e.getMessage());
      throw new FlowException("Problem initializing flows", e);
    }
    return this;
  }

  /**
   * Duplicates are not filtered, so one listener added twice is notified twice.
   */
  public void addListener(FlowListener listener) {
    flowListeners.add(listener);
  }

  public void removeListener(FlowListener listener) {
    flowListeners.remove(listener);
  }

  public FlowManager addTransitionListener(ExtraCopier listener) {
    transitionListeners.add(listener);
    return this;
  }

  public void startFlow(Activity activity) {
    startFlow(activity, null);
  }

  /**
   * Must run after the activity's views exist, since it looks them up by id. If the intent lacks a
   * known flow or stage it returns after the optional ad load. When two gotos name the same view,
   * the later one's click listener replaces the earlier.
   */
  public synchronized void startFlow(final Activity activity, final StageCallback callback) {
    // Each screen loads the interstitial that a stage change from it may show.
    if (interstitialEnabled) {
      loadAdAsync(activity);
    }
    String flowId = activity.getIntent().getStringExtra("org.tankus.flowengine.FLOW_ID");
    String stageId = activity.getIntent().getStringExtra("org.tankus.flowengine.STAGE_ID");
    Flow flow = findFlow(flowId);
    Stage stage;
    if (flow == null) {
      return;
    }

    stage = flow.getStage(stageId);
    if (stage == null) {
      return;
    }

    for (final GoToStage goTo : stage.getGotoStages()) {
      if (!TextUtils.isEmpty(goTo.getInitializerId())) {
        int viewId = getViewId(goTo.getInitializerId(), activity);
        View view = activity.findViewById(viewId);
        if (view != null) {
          view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Activity activity = (Activity) v.getContext();
              // A fresh StageInfo per click keeps extras from accumulating across repeated clicks.
              FlowManager.StageInfo info = FlowManager.getInstance().createStageInfo(goTo.getStageId());
              info.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
              info.setInitializerId(goTo.getInitializerId());
              putExtras(goTo.getExtras(), info);
              if (goTo.isBack()) {
                // Buffered after the goto's extras, so this flag wins over a goto extra with the
                // same key.
                info.putBooleanExtra("org.tankus.flowengine.KEY_PENDING_TRANSITION_SHOULD_EXIT", true);
              }
              // Both the goto's own setting and the global switch are needed; StageInfo still
              // falls back to a plain start when its ad snapshot is off or no ad is loaded.
              if (goTo.showInterstitialAd() && interstitialEnabled) {
                if (goTo.getRequestCode() != null) {
                  info.startWithInterstitial(activity, goTo.getRequestCode(), callback);
                } else {
                  info.startWithInterstitial(activity, callback);
                }
              } else {
                if (goTo.getRequestCode() != null) {
                  info.startWithOptions(activity, goTo.getRequestCode(), callback);
                } else {
                  info.startWithCallback(activity, callback);
                }
              }
            }
          });
        }
      }
    }
  }

  public void setAdProviderFactory(InterstitialAdFactory adProviderFactory) {
    this.adProviderFactory = adProviderFactory;
  }

  /**
   * Invoked after the next intent has its component, copied extras and buffered extras, but before
   * the activity is started or the ad shown, so implementations can still add to nextStageIntent.
   */
  public interface StageCallback {
    void onStageLoaded(String flowId,
                       String stageId,
                       String initializer,
                       Intent currentStageIntent,
                       Intent nextStageIntent);
  }

  /**
   * Lets putExtras write typed values into either a FlowLauncher or a StageInfo.
   */
  interface ExtraSink {
    ExtraSink putBoolean(String key, boolean value);
    ExtraSink putString(String key, String value);
    ExtraSink putDouble(String key, double value);
    ExtraSink putInt(String key, int value);
    ExtraSink putLong(String key, long value);
  }

  /**
   * Starts a flow at its initial stage through a StageInfo fixed to that flow and stage id; each
   * put forwards to it, and every start method notifies flow listeners before delegating.
   */
  public static class FlowLauncher implements ExtraSink {
    private Flow flow;
    private Stage initialStage;
    private StageInfo stageInfo;

    FlowLauncher(String flowId, boolean finishAfterStart, boolean adsEnabled) {
      flow = getInstance().findFlow(flowId);
      initialStage = flow.getInitialStage();
      stageInfo = new StageInfo(flowId, initialStage.getId(), finishAfterStart, adsEnabled);
    }

    private Stage getInitialStage() {
      return initialStage;
    }

    private void attachAdProviderFactory(InterstitialAdFactory adProviderFactory) {

    }

    /**
     * Only active listeners are called; none are removed here, so a non-persistent listener also
     * receives the first stage's onStageEntered before StageInfo removes it.
     */
    private void notifyFlowStarted() {
      for (FlowListener listener : getInstance().flowListeners) {
        if (listener.isActive()) {
          listener.onFlowStarted(flow.getId(),
                  initialStage.getId(),
                  flow.getInitializerId());
        }
      }
    }

    @Override
    public ExtraSink putBoolean(String key, boolean value) {
      putBooleanExtra(key, value);
      return this;
    }

    @Override
    public ExtraSink putString(String key, String value) {
      putStringExtra(key, value);
      return this;
    }

    @Override
    public ExtraSink putDouble(String key, double value) {
      putDoubleExtra(key, value);
      return this;
    }

    @Override
    public ExtraSink putInt(String key, int value) {
      putIntExtra(key, value);
      return this;
    }

    @Override
    public ExtraSink putLong(String key, long value) {
      putLongExtra(key, value);
      return this;
    }

    public FlowLauncher putDoubleExtra(String key, double value) {
      stageInfo.putDoubleExtra(key, value);
      return this;
    }

    public FlowLauncher putIntExtra(String key, int value) {
      stageInfo.putIntExtra(key, value);
      return this;
    }

    public FlowLauncher putLongExtra(String key, long value) {
      stageInfo.putLongExtra(key, value);
      return this;
    }

    public FlowLauncher putSerializableExtra(String key, Serializable object) {
      stageInfo.putSerializableExtra(key, object);
      return this;
    }

    public FlowLauncher putStringExtra(String key, String value) {
      stageInfo.putStringExtra(key, value);
      return this;
    }

    public FlowLauncher putBooleanExtra(String key, boolean value) {
      stageInfo.putBooleanExtra(key, value);
      return this;
    }

    public FlowLauncher setInitializerId(String initializerId) {
      stageInfo.setInitializerId(initializerId);
      return this;
    }

    public void start(Activity activity) {
      AppLogKt.infoTagged("WORKFLOW_ENGINE", "Starting activity");
      notifyFlowStarted();
      stageInfo.start(activity);
    }

    public void startForResult(Activity activity, int requestCode) {
      notifyFlowStarted();
      stageInfo.startForResult(activity, requestCode);
    }

    /**
     * Starts for result with requestCode and passes the callback on to startWithOptions.
     */
    public void startWithCallback(Activity activity, int requestCode, StageCallback callback) {
      notifyFlowStarted();
      stageInfo.startWithOptions(activity, requestCode, callback);
    }
  }

  /**
   * Builds one stage transition: typed extras are buffered in maps and copied into the intent only
   * at start, while Parcelable and Serializable values go straight into the intent.
   */
  public static class StageInfo implements ExtraSink {
    private boolean finishAfterStart;
    private Intent intent;
    private Class<?> activityClass;
    private String stageId;
    private String flowId;
    private String initializerId;
    private boolean adsEnabled = true;
    private Map<String, String> stringExtras;
    private Map<String, Integer> intExtras;
    private Map<String, Double> doubleExtras;
    private Map<String, Long> longExtras;
    private Map<String, Boolean> booleanExtras;
    private Map<String, boolean[]> booleanArrayExtras;

    /**
     * Null ids become empty strings so the isEmpty checks at start time pick the fallback
     * resolution.
     */
    StageInfo(String flowId, String stageId, boolean finishAfterStart, boolean adsEnabled) {
      this.flowId = flowId == null ? "" : flowId;
      this.stageId = stageId == null ? "" : stageId;
      this.intent = new Intent();
      this.intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      this.activityClass = null;
      this.finishAfterStart = finishAfterStart;
      this.adsEnabled = adsEnabled;
      initExtraMaps();
    }

    private void attachAdProviderFactory(InterstitialAdFactory adProviderFactory) {
    }

    /**
     * Resolves the target like startWithOptions, except an unmatched activity class leaves stageId
     * unchanged. The task built from the final intent is handed to the ad as its close action, and
     * listeners are notified right after the show call rather than when the next activity starts.
     */
    private void startAfterInterstitial(Activity activity,
                                        Integer requestCode,
                                        FlowManager.StageCallback stageCallback,
                                        FlowManager flowManager) {
			AppLogKt.debugTagged(LogTagNames.INTERSTITIAL_AD_TAG,"startAfterInterstitial entered");
      String flowIdToUse;
      if (!TextUtils.isEmpty(flowId)) {
        flowIdToUse = flowId;
      } else {
        flowIdToUse = activity.getIntent().getStringExtra("org.tankus.flowengine.FLOW_ID");
      }
      Flow flow = flowManager.findFlow(flowIdToUse);
      if (activityClass != null) {
        for (Stage stage : flow.getStages()) {
          if (stage.getActivity().getClassName().equals(activityClass.getName())) {
            stageId = stage.getId();
            break;
          }
        }
      } else if (TextUtils.isEmpty(stageId)) {
        String curStageId = activity.getIntent().getStringExtra("org.tankus.flowengine.STAGE_ID");
        Stage currentStage = flow.getStage(curStageId);
        stageId = currentStage.getNextStageId();
      }

      Stage stage = flow.getStage(stageId);
      AppLogKt.debugTagged("WORKFLOW_ENGINE", String.format("About to load stage with id %s", stage.getId()));
      setComponent(activity, flow, stage);
      flowManager.notifyTransition(activity.getIntent(), intent);
      applyExtras();
      StartActivityTask task = new StartActivityTask(activity, intent, requestCode, finishAfterStart);
      if (stageCallback != null) {
        stageCallback.onStageLoaded(flowIdToUse,
                stage.getId(),
                initializerId,
                activity.getIntent(),
                intent);
      }
      flowManager.showAd(task);
      notifyFlowListeners();
    }

    private synchronized void startWithInterstitial(final Activity curActivity,
                                                    final StageCallback stageCallback) {
      startWithInterstitial(curActivity, null, stageCallback);
    }

    /**
     * When this StageInfo's ad snapshot is off or no ad is loaded, it falls back to
     * startWithOptions so the transition still happens.
     */
    private synchronized void startWithInterstitial(final Activity curActivity,
                                                    final Integer requestCode,
                                                    final StageCallback stageCallback) {
      AppLogKt.infoTagged("WORKFLOW_ENGINE", "entered");
      if (!adsEnabled) {
        AppLogKt.infoTagged("WORKFLOW_ENGINE", "skipping interstitial Ad following Ad configuration");
        skipInterstitialAndStart(curActivity, requestCode, stageCallback);
        return;
      }
      FlowManager manager = FlowManager.getInstance();
      if (!manager.isAdReady()) {
        AppLogKt.warnTagged("WORKFLOW_ENGINE", "skipping interstitial Ad since it's not ready");
        skipInterstitialAndStart(curActivity, requestCode, stageCallback);
        return;
      }
      startAfterInterstitial(curActivity, requestCode, stageCallback, manager);
    }

    private void skipInterstitialAndStart(Activity curActivity, Integer requestCode, StageCallback stageCallback) {
      startWithOptions(curActivity, requestCode, stageCallback);
    }

    /**
     * Removals are collected and applied after the loop, since removing from the list while
     * iterating it would throw ConcurrentModificationException. Non-persistent listeners are
     * removed even when inactive and not notified.
     */
    private synchronized void notifyFlowListeners() {
      List<FlowListener> listenersToRemove = new ArrayList<>();
      for (FlowListener listener : getInstance().flowListeners) {
        if (listener.isActive()) {
          listener.onStageEntered(stageId, initializerId);
        }
        if (!listener.isPersistent()) {
          listenersToRemove.add(listener);
        }
      }
      // Remove non-persistent listeners
      getInstance().flowListeners.removeAll(listenersToRemove);
    }

    /**
     * Each buffered value is removed then written, replacing whatever copiers left under that key;
     * types are applied in this order, so a key present in two maps ends with the later type, such
     * as boolean over string.
     */
    private void applyExtras() {
      for (String key : stringExtras.keySet()) {
        intent.removeExtra(key);
        intent.putExtra(key, stringExtras.get(key));
      }
      for (String key : intExtras.keySet()) {
        intent.removeExtra(key);
        intent.putExtra(key, intExtras.get(key));
      }
      for (String key : doubleExtras.keySet()) {
        intent.removeExtra(key);
        intent.putExtra(key, doubleExtras.get(key));
      }
      for (String key : longExtras.keySet()) {
        intent.removeExtra(key);
        intent.putExtra(key, longExtras.get(key));
      }
      for (String key : booleanExtras.keySet()) {
        intent.removeExtra(key);
        intent.putExtra(key, booleanExtras.get(key));
      }
      for (String key : booleanArrayExtras.keySet()) {
        intent.removeExtra(key);
        intent.putExtra(key, booleanArrayExtras.get(key));
      }
    }

    private void initExtraMaps() {
      this.stringExtras = new HashMap<>();
      this.intExtras = new HashMap<>();
      this.doubleExtras = new HashMap<>();
      this.longExtras = new HashMap<>();
      this.booleanExtras = new HashMap<>();
      this.booleanArrayExtras = new HashMap<>();
    }

    /**
     * Stamps the target's stage and flow ids so the next activity's startFlow and goBack can find
     * their place, and targets the stage's activity class in this app's package.
     */
    private void setComponent(final Context context, Flow flow, final Stage stage) {
      intent.putExtra("org.tankus.flowengine.STAGE_ID", stage.getId());
      intent.putExtra("org.tankus.flowengine.FLOW_ID", flow.getId());
      intent.setClassName(context, stage.getActivity().getClassName());
    }

    public synchronized void startWithInterstitialForResult(final Activity curActivity,
                                                            final int requestCode) {
      startWithInterstitial(curActivity, requestCode, null);
    }

    public FlowManager.StageInfo putBooleanExtra(String key, boolean value) {
      booleanExtras.put(key, value);
      return this;
    }

    @Override
    public ExtraSink putBoolean(String key, boolean value) {
      putBooleanExtra(key, value);
      return this;
    }

    @Override
    public ExtraSink putString(String key, String value) {
      putStringExtra(key, value);
      return this;
    }

    @Override
    public ExtraSink putDouble(String key, double value) {
      putDoubleExtra(key, value);
      return this;
    }

    @Override
    public ExtraSink putInt(String key, int value) {
      putIntExtra(key, value);
      return this;
    }

    @Override
    public ExtraSink putLong(String key, long value) {
      putLongExtra(key, value);
      return this;
    }

    public FlowManager.StageInfo putDoubleExtra(String key, double value) {
      doubleExtras.put(key, value);
      return this;
    }

    public FlowManager.StageInfo putIntExtra(String key, int value) {
      intExtras.put(key, value);
      return this;
    }

    public FlowManager.StageInfo putLongExtra(String key, long value) {
      longExtras.put(key, value);
      return this;
    }

    /**
     * Written straight into the intent, so unlike buffered extras it is not re-applied after
     * transition copiers run.
     */
    public FlowManager.StageInfo putParcelableExtra(String key, Parcelable value) {
      intent.putExtra(key, value);
      return this;
    }

    public FlowManager.StageInfo putSerializableExtra(String key, Serializable object) {
      intent.putExtra(key, object);
      return this;
    }

    public FlowManager.StageInfo putStringExtra(String key, String value) {
      stringExtras.put(key, value);
      return this;
    }

    public FlowManager.StageInfo putBooleanArrayExtra(String key, boolean[] values) {
      booleanArrayExtras.put(key, values);
      return this;
    }

    /**
     * Replaces every flag, including the REORDER_TO_FRONT added by the constructor.
     */
    public FlowManager.StageInfo setFlags(int flags) {
      intent.setFlags(flags);
      return this;
    }

    public StageInfo setInitializerId(String initializerId) {
      this.initializerId = initializerId;
      return this;
    }

    public synchronized void start(final Activity curActivity) {
      startWithOptions(curActivity, null, null);
    }

    public synchronized void startForResult(final Activity curActivity, int requestCode) {
      startWithOptions(curActivity, requestCode, null);
    }

    /**
     * Example: a StageInfo from createStageInfo() has empty ids; with current intent flow
     * "checkout" and stage "cart" whose next stage is "pay", it starts "pay" in "checkout". An
     * unknown current stage makes currentStage null and this throws. With finishAfterStart, the
     * current activity is finished right after the start call.
     */
    public synchronized void startWithOptions(final Activity curActivity,
                                              final Integer requestCode,
                                              StageCallback callback) {
      AppLogKt.infoTagged("WORKFLOW_ENGINE", "Starting activity - StageInfo start() ");
      String flowIdToUse;
      if (!TextUtils.isEmpty(flowId)) {
        flowIdToUse = flowId;
      } else {
        flowIdToUse = curActivity.getIntent().getStringExtra("org.tankus.flowengine.FLOW_ID");
      }
      FlowManager manager = FlowManager.getInstance();
      Flow flow = manager.findFlow(flowIdToUse);
      // Target stage: matched by activity class, else the explicit id, else the current stage's successor
      String targetStageId = null;
      if (activityClass != null) {
        for (Stage stage : flow.getStages()) {
          if (stage.getActivity().getClassName().equals(activityClass.getName())) {
            targetStageId = stage.getId();
            break;
          }
        }
      } else if (TextUtils.isEmpty(stageId)) {
        String curStageId = curActivity.getIntent().getStringExtra("org.tankus.flowengine.STAGE_ID");
        Stage currentStage = flow.getStage(curStageId);
        targetStageId = currentStage.getNextStageId();
      } else {
        targetStageId = stageId;
      }

      // Stored back so notifyFlowListeners reports the resolved stage, not an empty one.
      stageId = targetStageId;
      Stage stage = flow.getStage(targetStageId);
      setComponent(curActivity, flow, stage);
      manager.notifyTransition(curActivity.getIntent(), intent);
      applyExtras();
      if (callback != null) {
        callback.onStageLoaded(flowIdToUse,
                stage.getId(),
                initializerId,
                curActivity.getIntent(),
                intent);
      }
      notifyFlowListeners();

      if (requestCode != null) {
        curActivity.startActivityForResult(intent, requestCode);
        if (finishAfterStart) curActivity.finish();
      } else {
        curActivity.startActivity(intent);
        if (finishAfterStart) curActivity.finish();
      }
    }

    public synchronized void startWithCallback(final Activity curActivity,
                                               final StageCallback callback) {
      startWithOptions(curActivity, null, callback);
    }
  }
}
