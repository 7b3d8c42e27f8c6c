/*
 * Draws frames on demand and runs one background loop on a surface view. Once the surface has a
 * size, surfaceChanged records it, calls onSurfaceSized, draws one frame and starts the thread
 * that runs onLoopStart. renderFrame locks the canvas, draws the view and the subclass's frame,
 * then posts it; it is skipped while waitingOnStop is non-zero. Touches go to three overridable
 * hooks. An exception during setup or in the loop opens the loading screen.
 */
package com.garlevan.market.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class GameLoopView extends SurfaceView implements SurfaceHolder.Callback {

    public Thread renderThread;
    /**
     * Any non-zero value makes renderFrame return at once without drawing.
     */
    private int waitingOnStop = 0;
    private Context context;
    private SurfaceHolder surfaceHolder;
    private int screenWidth;
    private int screenHeight;


    public GameLoopView(Context context) {
        super(context);
        initSurface(context);
    }

    public GameLoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurface(context);
    }

    private void initSurface(Context context) {
        this.surfaceHolder = getHolder();
        this.surfaceHolder.addCallback(this);
        setKeepScreenOn(true);

        this.context = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int)event.getX();
        int y = (int)event.getY();

        // Only move, down and up are routed, and other actions such as second-finger events do
        // nothing; true is returned for every event whatever the hooks return.
        switch(action) {
            case MotionEvent.ACTION_MOVE :
                onTouchMove(x, y);
                break;
            case MotionEvent.ACTION_DOWN :
                onTouchDown(x, y);
                break;
            case MotionEvent.ACTION_UP :
                onTouchUp(x,y );
                break;
        }

        return true;
    }

    public boolean onTouchMove(int x, int y) {
        return false;
    }

    public boolean onTouchDown(int x, int y) {
        return false;
    }

    public boolean onTouchUp(int x, int y) {
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
        try {
            this.screenWidth = w;
            this.screenHeight = h;
            onSurfaceSized(w, h);
            renderFrame();

            // The loop thread is started once, on the first size change.
            if (this.renderThread == null) {
                // Checked again under the lock, so two size changes can't start two threads.
                synchronized (this) {
                    if (this.renderThread == null) {
                        renderThread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // The loop runs inside this call, and the thread ends when
                                    // onLoopStart returns.
                                    onLoopStart();
                                } catch (Exception e) {
                                    onFatalError();
                                }
                            }
                        };

                        this.renderThread.start();
                    }
                }
            }
        }
        catch (Exception e) {
            onFatalError();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    public void renderFrame() {
        Canvas canvas = null;

        try {
            if(getWaitingOnStop() != 0) {
                return;
            }

            try {
                // lockCanvas returns null when the surface isn't ready, and the frame is then
                // dropped.
                canvas = this.surfaceHolder.lockCanvas(null);

                if(canvas != null) {
                    // Locking the holder keeps frames drawn from different threads from
                    // overlapping.
                    synchronized (this.surfaceHolder){
                        draw(canvas);
                        onDrawFrame(canvas);
                    }
                }
            }
            finally {
                // Posted in finally, so a failed draw still releases the canvas.
                if(canvas!= null) {
                    this.surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
        catch (Error e) {
            e.printStackTrace();
        }
    }

    public void onFatalError() {
        AppUtils.openLoadingScreen(this.context);
    }

    public int getWaitingOnStop() {
        return this.waitingOnStop;
    }

    public int getScreenH() {
        return screenHeight;
    }

    public int getScreenW() {
        return screenWidth;
    }

    public void setWaitingOnStop(int n) {
        this.waitingOnStop = n;
    }

    public void onLoopStart() {
    }

    public abstract void onSurfaceSized(int width, int height);

    public abstract void onDrawFrame(Canvas canvas);
}
