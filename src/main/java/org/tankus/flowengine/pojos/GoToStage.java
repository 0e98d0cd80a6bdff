package org.tankus.flowengine.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

import java.util.List;

/**
 * A transition from a stage to another: started by a click on the view named initializerId, or,
 * when back is set, by going back. A request code starts the stage for a result.
 */
public class GoToStage {

    @Attribute
    private String stageId;

    @Attribute(required = false)
    private boolean back;

    @Attribute(required = false)
    private Integer requestCode;

    @Attribute(required = false)
    private String initializerId;

    @Attribute(name = "showInterstitialAd", required = false)
    private boolean interstitialAd;

    @ElementList(name = "extras", entry = "extra", required = false)
    private List<Extra> extras;

    public String getStageId() {
        return stageId;
    }

    public boolean isBack() {
        return back;
    }

    public Integer getRequestCode() {
        return requestCode;
    }

    public String getInitializerId() {
        return initializerId;
    }

    public boolean showInterstitialAd() {
        return interstitialAd;
    }

    public List<Extra> getExtras() {
        return extras;
    }
}
