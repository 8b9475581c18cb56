/*
 * Draws an animated boot-screen backdrop in layers: drifting radial glows, falling columns of 0/1
 * digits, a repeating sweep band, scanlines, short noise flashes and a vignette. onDraw works out
 * every position from the time elapsed since construction and asks for the next frame while
 * animate is set and system animations are not switched off. The glows, digit columns and vignette
 * only appear after onSizeChanged, which builds their shaders and column offsets from the view
 * size. One fixed-seed random generator supplies the blob layout, the column offsets and the flash
 * timing and noise.
 */
package dev.cloudyday.surfaceforecast;

import kotlin.collections.EmptyList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import rng.XorShiftRandom;

import java.util.ArrayList;
import java.util.List;

public final class BootView extends View
{
    /**
     * Time base for all animation; onDraw converts the nanoTime difference to milliseconds.
     */
    public final long startNanos = System.nanoTime();
    /**
     * Elapsed-millisecond time after which the next flash may be scheduled; it starts at 1800, so
     * no flash can happen in the first 1.8 s.
     */
    public long nextFlashAt;
    /**
     * A flash is drawn while elapsed time is below this value. It stays 0 when disabled, so no
     * flash ever shows in that case.
     */
    public long nextFlashUntil;
    
    /**
     * setAnimate does not invalidate, so setting this back to true has no effect until something
     * else redraws the view.
     */
    public boolean animate = true;
    
    /**
     * Faint translucent black, used for the scanline strips.
     */
    public final Paint bgPaint;
    public final Paint textPaint;
    public final Paint gradientPaint;
    public final Paint dotPaint;
    public final Paint glowPaint;
    public final Paint vignettePaint;
    
    /**
     * Seeded by the constructor; because the state is fixed, every BootView gets the same blobs
     * and the same flash sequence.
     */
    public final XorShiftRandom rnd =
            new XorShiftRandom();
    
    /**
     * Random starting offsets, one per digit column; this stays empty until onSizeChanged, which
     * keeps onDraw from drawing any digits before then.
     */
    public int[] columns = new int[ 0 ];
    
    /**
     * Each entry holds: start x in view widths, y as a fraction of height up to 0.7 times a float,
     * radius as a fraction of width from 0.35, and drift speed in widths per second from 0.02.
     */
    public final ArrayList<float[]> blobs =
            new ArrayList<>( 4 );
    
    /**
     * True when the system animator duration scale is 0, meaning the user has turned animations
     * off; flashes and continuous redraws are then skipped.
     */
    public final boolean disabled;
    
    public BootView(
            Context ctx,
            AttributeSet attrs )
    {
        super( ctx, attrs );
        Intrinsics.checkNotNullParameter( ctx, "ctx" );
        this.bgPaint = new Paint();
        this.bgPaint.setColor( Color.argb( 22, 0, 0, 0 ) );
        this.gradientPaint = new Paint();
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, used here for smooth monospace digits.
        this.textPaint = new Paint( 1 );
        this.textPaint.setTypeface( Typeface.MONOSPACE );
        this.textPaint.setColor( Color.argb( 46, 124, 255, 196 ) );
        this.dotPaint = new Paint();
        this.glowPaint = new Paint( 1 );
        this.vignettePaint = new Paint();
        this.nextFlashAt = 1800L;
        // Fixed seed, then the first outputs are thrown away
        this.rnd.x = 7;
        this.rnd.y = 0;
        this.rnd.z = 0;
        this.rnd.w = 0;
        this.rnd.v = -8;
        this.rnd.addend = 7168;
        for( int i = 0; i < 64; ++i )
        {
            this.rnd.nextInt();
        }
        // The warm-up loop above runs first, so these four blobs always come from the same point
        // in the sequence.
        for( int i = 0; i < 4; ++i )
        {
            this.blobs.add(
                new float[] {
                    this.rnd.nextFloat(),
                    this.rnd.nextFloat() * 0.7F,
                    0.35F + this.rnd.nextFloat() * 0.35F,
                    0.02F + this.rnd.nextFloat() * 0.03F
                }
            );
        }
        
        // An empty list until onSizeChanged, which makes onDraw skip every blob on the frames
        // before that.
        this.blobShaders = EmptyList.INSTANCE;
        
        boolean animationsOff = false;
        try
        {
            // If the key is absent the default of 1.0 is returned, so only an explicit 0 turns
            // animations off.
            animationsOff = Settings.Global.getFloat( ctx.getContentResolver(), "animator_duration_scale", 1.0F ) == 0.0F;
        }
        catch( Exception ignored )
        {
            // An unreadable setting counts as animations being on
        }
        this.disabled = animationsOff;
    }
    
    public final boolean getAnimate()
    {
        return this.animate;
    }
    
    public final void setAnimate(boolean animate)
    {
        this.animate = animate;
    }
    
    /**
     * Holds either EmptyList or a List of RadialGradient, one for each blob in the same order.
     */
    public Object blobShaders;
    
    @Override
    public void onDraw(Canvas canvas)
    {
        float w = this.getWidth();
        float h = this.getHeight();
        long uptimeMillis = ( System.nanoTime() - this.startNanos ) / 1000000L;
        
        // Painting the opaque background first clears the previous frame, since every layer after
        // it is translucent.
        canvas.drawColor( Color.rgb( 2, 4, 6 ) );
        
        int index = 0;
        for ( float[] blob : this.blobs )
        {
            // The x formula below works in widths, and the double modulo also keeps leftward
            // movement positive. Example at t=1000 with speed 0.03 and start 0.5: 0.53, then minus
            // 0.2, gives 0.33w. For an odd blob giving -0.1: (-0.1 % 1.4 + 1.4) % 1.4 = 1.3, minus
            // 0.2 gives 1.1w. The result runs from -0.2 to 1.2 widths, so a blob leaves the view
            // completely before it wraps.
            float t = uptimeMillis;
            // Blobs drift sideways in alternating directions and wrap around
            float x = ( ( ( t / 1000.0F * blob[3] * ( index % 2 == 0 ? 1 : -1 ) + blob[0] ) % 1.4F + 1.4F ) % 1.4F - 0.2F ) * w;
            // Vertical bob of ±12 px with a period of about 10 s; adding the index gives each blob
            // a different phase.
            float y = (float) Math.sin( t / 1600.0F + index ) * 12.0F + blob[1] * h;
            float radius = blob[2] * w;
            // The circle is drawn at the origin after translate because each gradient is built
            // centred on (0,0).
            if ( index < ( (List) this.blobShaders ).size() )
            {
                this.glowPaint.setShader( (Shader) ( (List) this.blobShaders ).get( index ) );
                canvas.save();
                canvas.translate( x, y );
                canvas.drawCircle( 0.0F, 0.0F, radius, this.glowPaint );
                canvas.restore();
            }
            ++index;
        }
        
        // n is 1 when no column offsets exist yet, so the digit pass only runs after
        // onSizeChanged.
        int n = this.columns.length == 0 ? 1 : 0;
        if ( n == 0 ) {
            int columnCount = this.columns.length;
            float columnWidth = w / columnCount;
            for ( int j = 0; j < columnCount; ++j )
            {
                // The speed cycles over five tiers by column: for j%5 = 4 it is 0.05 + 0.048 =
                // 0.098 px per ms. The random offset spreads out the starting heights.
                float y = uptimeMillis * (0.05f + j % 5 * 0.012f) + this.columns[j];
                // The wrap runs over h+200 and is then shifted by -100, so a digit enters 100 px
                // above the top and leaves 100 px below the bottom.
                float digitY = y % (h + 200.0f) - 100.0f;
                char c;
                // The digit flips every 300 ms, and adding j makes neighbouring columns show
                // opposite digits.
                if ((uptimeMillis / 300L + j) % 2L == 0L) {
                    c = '0';
                }
                else {
                    c = '1';
                }
                canvas.drawText(String.valueOf( c ), j * columnWidth + columnWidth / 3.0f, digitY, this.textPaint);
            }
        }
        
        long sweepTime = uptimeMillis % 4200L;
        // With a 4200 ms cycle, sweepY moves from -150 to h+150. For example, at 2100 ms it is
        // (h+300)/2 - 150 = h/2.
        float sweepY = (sweepTime / 4200.0f * (h + 300.0f) - 150.0f);
        // The shader is built once on first draw; it fades from transparent at the top of the 120
        // px band to green at its bottom edge.
        if ( this.gradientPaint.getShader() == null ) {
            this.gradientPaint.setShader(new LinearGradient(0.0f, -120.0f, 0.0f, 0.0f, 0, Color.argb(40, 124, 255, 196), Shader.TileMode.CLAMP));
        }
        canvas.save();
        canvas.translate(0.0f, sweepY);
        canvas.drawRect(0.0f, -120.0f, w, 0.0f, gradientPaint);
        canvas.restore();
        
        final float dimens = this.getResources().getDisplayMetrics().density;
        float lineY = 0.0f;
        while (lineY < h) {
            // Each period is 3 dp and each strip is 1 dp tall; for example, at density 2 that
            // gives a 2 px strip every 6 px.
            final float nextLineY = lineY + dimens * 3.0f;
            canvas.drawRect(0.0f, lineY, w, lineY + dimens * 3.0f / 3.0f, this.bgPaint);
            lineY = nextLineY;
        }
        
        // Once the due time passes, this schedules a flash of 90 ms plus a random extra drawn with
        // bound 110, then sets the next due time 3500 ms plus a random extra with bound 4500
        // later.
        if ( !disabled && uptimeMillis > this.nextFlashAt )
        {
            this.nextFlashUntil = uptimeMillis + ( 90L + rnd.nextLong( 110L ) );
            this.nextFlashAt = uptimeMillis + ( 3500L + rnd.nextLong( 4500L ) );
        }
        
        if ( uptimeMillis < this.nextFlashUntil )
        {
            // Draws 260 grey specks of 6×3 px with random brightness; new random values are drawn
            // on every frame, so the noise changes from frame to frame.
            for ( int j = 0; j < 260; ++j )
            {
                final int grey = rnd.nextInt( 256 );
                this.dotPaint.setColor(Color.argb(70, grey, grey, grey));
                float speckX = w * rnd.nextFloat();
                float speckY = h * rnd.nextFloat();
                canvas.drawRect(speckX, speckY, speckX + 6f, speckY + 3f, this.dotPaint);
            }
            this.dotPaint.setColor(Color.argb(28, 255, 255, 255));
            // Adds one faint white band 6 dp tall at a random height.
            final float flashY = h * rnd.nextFloat();
            canvas.drawRect(0.0f, flashY, w, flashY + dimens * 6.0f, this.dotPaint);
        }
        
        // The vignette is drawn last so that it darkens the edges of every layer below it.
        canvas.drawRect(0.0f, 0.0f, w, h, this.vignettePaint);
        
        // Each frame asks for the next one, so clearing animate or having animations disabled
        // stops the loop after this frame.
        if ( this.animate && !disabled ) {
            postInvalidateOnAnimation();
        }
    }
    
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        float f = this.getResources().getDisplayMetrics().density;
        this.textPaint.setTextSize( f * 11.0f );
        
        float columnSpacing = 18.0F * f;
        float slotWidth = (float) w;
        // Columns are 18 dp apart. For example, 1080 px at density 3 gives 54 px per column, so 20
        // columns; at least one column is always kept.
        int columnCount = (int) ( slotWidth / columnSpacing );
        if ( columnCount < 1 )
        {
            columnCount = 1;
        }
        
        int[] arr = new int[ columnCount ];
        int arrIter = 0;
        int arrIterInc;
        
        while ( arrIter < columnCount )
        {
            arrIterInc = arrIter + 1;
            // The bound is raised to 1 so that a zero or negative height never reaches nextInt.
            int bound = h;
            if ( bound < 1 )
            {
                bound = 1;
            }
            
            arr[ arrIter ] = rnd.nextInt( bound );
            arrIter = arrIterInc;
        }
        
        this.columns = arr;
        
        List shaders = (List) new ArrayList(
            ((List) this.blobs).size());
        arrIter = 0;
        arrIterInc = 0;
        for ( Object blob : this.blobs )
        {
            ++arrIterInc;
            // Throws if the index counter has wrapped around to a negative value.
            if ( arrIter < 0 )
            {
                throw new ArithmeticException( "Index overflow has happened." );
            }
            
            float[] arg = (float[]) blob;
            // Blob colours alternate, with even blobs green and odd blobs blue; each gradient
            // fades out to fully transparent at its radius.
            final int a = arrIter % 2 == 0 ?
                Color.argb( 70, 90, 255, 180 ) :
                Color.argb( 60, 90, 170, 255 );
            // The width is clamped to at least 1 so the radius passed to RadialGradient stays
            // positive.
            float radius = w < 1 ? 1 : w;
            radius = radius * arg[2];
            shaders.add( new RadialGradient( 0.0f, 0.0f, radius, a, 0, Shader.TileMode.CLAMP ));
            arrIter = arrIterInc;
        }
        this.blobShaders = shaders;
        // With a zero-sized view the vignette shader is left as it was.
        if ( w <= 0 || h <= 0 ) {
            return;
        }
        
        final Paint vignettePaint = this.vignettePaint;
        // The radius is 0.75 of the longer side; the gradient goes from transparent at the centre
        // to black at alpha 200 at that radius.
        final float n = Math.max( w, h) * 0.75f;
        final int color = Color.argb(200, 0, 0, 0);
        final Shader.TileMode clamp = Shader.TileMode.CLAMP;
        vignettePaint.setShader(new RadialGradient(w / 2.0f, h / 2.0f, n, 0, color, clamp));
    }
}
