/*
 * Unit menu screen that, each time it starts, finds the loading circle and its container. It waits
 * for the circle's first layout, records its bounds, and paints a full blue ring onto a mutable
 * copy of the circle drawable. It builds its analytics screen name from the category and the
 * unit's position. It logs a learn event before default back handling. Its request code comes from
 * a flow config built once per instance.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.unit_menu;

import com.velbetec.speechtrainer.R;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.analytics.event.EventName;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase;

import java.util.Locale;

public class SpUnitMenuMaterialBUUiActivity extends SpUiActivityBase {
    private UnitFlowConfig unitFlowConfig;

    private ImageView    loadingCircleImage;
    private FrameLayout  downloadProgressContainer;

    /**
     * Filled in by the layout listener; all stay 0 until the circle's first layout pass.
     */
    int viewWidth;
    int viewHeight;
    int viewLeft;
    int viewRight;
    int viewTop;
    int viewBottom;

    public SpUnitMenuMaterialBUUiActivity() {
        super();
        // Takes the next shared request code at construction, so each instance keeps its own code
        // for its lifetime.
        unitFlowConfig = new UnitFlowConfig( SpUiActivityBase.nextRequestCode() );
    }

    
    // draw a blue progress arc over the loading circle, starting at 12 o'clock
    private void drawProgressArc( ImageView viewAddedTo, int newProgress ) {

        BitmapFactory.Options myOptions = new BitmapFactory.Options();
        myOptions.inScaled = true;
        myOptions.inPurgeable = true;
        myOptions.inInputShareable = true;
        // Mutability is required because a Canvas cannot wrap an immutable bitmap.
        myOptions.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading_circle, myOptions);

        Canvas canvas = new Canvas( bitmap );

        Paint circlePaint = new Paint();
        circlePaint.setColor( Color.BLUE );
        circlePaint.setStrokeWidth( 50 );
        circlePaint.setStyle( Paint.Style.FILL );

        RectF oval = new RectF();
        // This replaces the FILL style set above, so the arc is drawn as a 50-pixel-wide outline
        // rather than a filled shape.
        circlePaint.setStyle( Paint.Style.STROKE );

        oval.set( 0, 0, bitmap.getWidth(), bitmap.getHeight() );
        // Sweep uses integer math: progress 100 gives 360 degrees and 33 gives 11880 / 100 = 118.
        // Passing false leaves out the lines to the centre.
        canvas.drawArc( oval, 270, ( newProgress * 360 ) / 100, false, circlePaint);
        viewAddedTo.setImageBitmap( bitmap );
        downloadProgressContainer.invalidate();
    }

    private void initProgressViews() {
        loadingCircleImage       = ( ImageView ) findViewById( ViewIds.loading_circle_image );
        downloadProgressContainer = ( FrameLayout ) findViewById( ViewIds.download_progress_container );

        // the view's bounds are only known once it has been laid out
        loadingCircleImage.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // now we can retrieve the width and height
                viewHeight = loadingCircleImage.getHeight();
                viewWidth  = loadingCircleImage.getWidth();
                viewLeft   = loadingCircleImage.getLeft();
                viewTop    = loadingCircleImage.getTop();
                viewRight  = loadingCircleImage.getRight();
                viewBottom = loadingCircleImage.getBottom();
                // Removing the listener makes it one-shot; otherwise every later layout pass would
                // decode and redraw the bitmap again.
                loadingCircleImage.getViewTreeObserver().removeGlobalOnLayoutListener( this );
                // Always passes 100, so the ring is drawn complete.
                drawProgressArc( loadingCircleImage, 100 );
            }
        });
    }

    @Override
    protected String getScreenName() {
        final String categoryName = getCategory().getDisplayName();
        // Adds one to the unit's index, so index 2 yields "<category> 3 Level Menu". Locale.US
        // keeps the digits ASCII.
        final int unitLevel = getCategory().indexOfUnit( getUnit().metadata ) + 1;
        return String.format( Locale.US, "%s %d Level Menu", categoryName, unitLevel );
    }
    
    @Override protected int  getLayoutId() { return R.layout.unit_menu_material_layout; }
    @Override protected String         getLogTag() { return "SP_ST SpUnitMenuMaterialBUUiActivity"; }
    @Override protected int                  getRequestCode() { return unitFlowConfig.stayOnUnitMenuScreenFlag(); }

    @Override
    public void onBackClicked( View v ) {
        // Sent before delegating, so the event is recorded even if the base handler closes the
        // screen.
        TrainerApplication.getAnalyticsTracker().trackLearnEvent(
                EventName.NavigationClickBackLesson,
                getUnit().metadata.name,
                null );
        super.onBackClicked( v );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so each restart looks the views up again and registers a fresh
        // one-shot listener.
        initProgressViews();
    }
}
