/*
 * A SurfaceView that renders a compass-style area display on a background thread. surfaceCreated
 * starts a MainThread, or a new one once the previous thread has terminated. While running, the
 * thread repaints whenever m_redraw is set: it locks the canvas and has DrawCanvas draw the
 * background, grid, remarks, own position, areas and compass. Callers share state through the
 * public fields and through setzoom, which sets m_redraw so the next loop repaints.
 * surfaceDestroyed stops the loop and joins the thread.
 */
package taldabex.Activity;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.os.ConditionVariable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import taldabex.Object.DrawCanvas;
import taldabex.Object.GeoPointToPixel;
import taldabex.Object.Table;

public class CompassView extends SurfaceView implements SurfaceHolder.Callback
{
    private MainThread  m_thread;
    public Table        m_table;
    public Location     m_Location;
    public float        m_direction;
    public int          m_width;
    public int          m_height;
    public boolean      m_isdraw = false;
    public boolean      m_redraw = true;
    public TextView     m_tv_loc;
    public boolean      m_ecomode;
    private int         m_zoom   = 0;
    public boolean      m_isAimMode = false;
    private Context     m_Context;
    public int          m_AimId;
    private ConditionVariable mCondition;
    /**
     * Milliseconds each loop waits on mCondition before checking m_redraw again, so an idle view
     * polls about every 10 ms.
     */
    private int        WAIT_TIME = 10;
    
    public CompassView(Context context, AttributeSet attrs)
    {
        super(context,attrs);
        
        m_Context = context;
        
        // 地図を書くとき必要なコード
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        
    }
    
    @Override 
    protected void onAttachedToWindow() 
    {
        super.onAttachedToWindow(); 
     
    }    
    
    @Override 
    protected void onDetachedFromWindow()
    {
    	super.onDetachedFromWindow();
    }
    
    /**
     * スレッド インスタンス を取得する。
     * 
     * @return  スレッド インスタンス
     */
    public MainThread getThread()
    {
        return m_thread;
    }
    
    public void surfaceCreated(SurfaceHolder holder) 
    {
        
        try{
        	// A thread is created only when none exists or the old one has finished, because a
        	// Thread cannot be started twice; a still-running thread is kept. Any exception here
        	// is swallowed.
        	if(m_thread==null)
        	{
                m_thread = new MainThread(holder, m_Context, new Handler() 
                        {
                        });		
                mCondition = new ConditionVariable(false);
                m_thread.setRunning(true);
                m_redraw = true;
                m_thread.start();
            
        	}
        	else if(m_thread.getState()==Thread.State.TERMINATED)
        	{
                m_thread = new MainThread(holder, m_Context, new Handler() 
                        {
                        });		
                mCondition = new ConditionVariable(false);
                m_thread.setRunning(true);
                m_redraw = true;
                m_thread.start();
        	}
        }catch(Exception e){}
        
       
    }
    
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
    {
                
    }
    
    public void surfaceDestroyed(SurfaceHolder holder){
    	
         boolean retry = true;
         // Clearing mRun ends the loop after its current pass. The join is retried after
         // interrupts, so this call blocks until the thread has exited.
         m_thread.setRunning(false);
         while(retry){
                 try{
                    m_thread.join();
                    retry = false;
                 }catch(InterruptedException e){}
         }
    }
    
    /**
     * 
     * 外部よりズームレベルを設定する
     * 範囲外の値は無視する。
     * @param zoom ズームレベルの指定
     */
	public void setzoom(int zoom) {
		// Accepts only values from 2 to TO_PIC_FACTOR.length - 3; with a 20-entry table that is 2
		// to 17. An out-of-range value is ignored but still requests a redraw.
		if (zoom <= GeoPointToPixel.TO_PIC_FACTOR.length - 3 && zoom >= 2)
			m_zoom = zoom;
		m_redraw = true;
	}
    
    /**
     * ズームレンジの取得
     */
    public int getzoom()
    {
    	return m_zoom;
    }
    
    
    class MainThread extends Thread 
    {
        private SurfaceHolder   mSurfaceHolder;
        private boolean         mRun = false;
        private DrawCanvas      m_areacanvas;
        private Context         m_Context;
        private int             m_cx;
        private int             m_cy;
        
        
        public MainThread(SurfaceHolder surfaceHolder,Context context, Handler handler) 
        {
            try {
                
                mSurfaceHolder = surfaceHolder;
                m_Context      = context;
                       
                // The size is read when the surface is created, so the DrawCanvas keeps it for
                // this thread's life. m_table must already be set, since it is handed over here.
                m_width        = getWidth();
                m_height       = getHeight();
                m_areacanvas   = new DrawCanvas(m_Context,m_width,m_height);
                m_areacanvas.set_table(m_table);
                m_cx           = m_width/2;
                m_cy           = m_height/2;
                
            } catch (Exception e) {}
        }
        
        public void run() 
        {
        	while(mRun)
        	{
                Canvas c =null;	
                // Draws only when m_redraw is set. A null canvas ends run, and the finally block
                // unlocks only a canvas that was actually locked.
                if(m_redraw)    
		                try 
		                {
		                        c = mSurfaceHolder.lockCanvas(null);
	                            if(c!=null)
	                            {
				                	synchronized (mSurfaceHolder)
	                                {
					                   doDraw(c);
	                                }
	                            }
		                        else
		                        	return;
                      
	                } 
	                catch (Exception e) {} 
	                finally 
	                {
		                if (c != null) 
			                mSurfaceHolder.unlockCanvasAndPost(c);
                    }

                // 再描画の合図を待つ
                if(!mCondition.block(WAIT_TIME))
                {
                	continue;
                }
                else
                	return;
        	}
        }
        
        public void setRunning(boolean running) 
        {
                mRun = running;
        }
        
        private void doDraw(Canvas canvas) 
        {
        	// Cleared before drawing, so a redraw requested while this frame is being drawn
        	// survives for the next pass.
        	m_redraw = false;
        	
        	try{
	            //　描画の順番が重要だよー
	            //　移動してから描画をしてないとおかしくなるよー
	
	            //移動
	        	canvas.translate(m_cx, m_cy);
	            m_areacanvas.setecomode(m_ecomode);
                m_areacanvas.setAimMode(m_isAimMode,m_AimId);
                m_areacanvas.set_canvas(canvas);
                // In aim mode the zoom is not passed on, so DrawCanvas keeps whatever zoom it
                // already holds.
                if(!m_isAimMode)
                m_areacanvas.set_zoom(m_zoom);
                m_areacanvas.set_direction(m_direction);
	                
                //描画
                m_areacanvas.drawBackGround();
                m_areacanvas.drawGridLine();
                m_areacanvas.drawRemarks();
                // Own position and areas both need a location, and areas are placed relative to
                // its latitude and longitude. Without one, only the background, grid, remarks and
                // compass are drawn.
                if(m_Location!=null)
                	m_areacanvas.drawMyPos();
                if(m_Location!=null)
                	m_areacanvas.drawArea(m_Location.getLatitude(),m_Location.getLongitude());
                m_areacanvas.drawCompass();
	        	}catch(Exception e){}

        }
    }
}
