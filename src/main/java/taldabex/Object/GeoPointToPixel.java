/*
 * Places a target point on an image whose centre is the own point, as pixel offsets with y growing
 * downward (south). Setting either point or the zoom recomputes several values: a flat-earth
 * offset in km (111 km per degree of latitude, 92 per degree of longitude), a compass bearing and
 * a pixel distance. rotate re-derives the offset from that distance and bearing for a turned map.
 * The isOver and isAimZoom checks read the latest offset and distance.
 */
package taldabex.Object;

import com.google.android.maps.GeoPoint;

//
//Java座標から画像座標へ変換する
public class GeoPointToPixel {
	
	/**
	 * Pixels per km at each zoom index. PIC100_KM at the same index is 100 divided by this, so
	 * index 8 gives 50 px per km and 2.0 km per 100 px.
	 */
	public static final double TO_PIC_FACTOR[]=new double[]{ //緯度経度から画像座標に変換する際の係数
		  20000.0
		, 10000.0
		,  5000.0
		,  2000.0
		,  1000.0
		,   500.0
		,   200.0
		,   100.0
		,    50.0
		,    20.0
		,    10.0
		,     5.0
		,     2.0
		,     1.0
		,     0.5
		,     0.2
		,     0.1
		};
	public static double PIC100_KM[]=new double[]{   //100Pixcelあたり、Kmになる　→　zoomレベルに応じてPixcel数當たりの数値が決まる
		 0.005
	    ,0.01
	    ,0.02
	    ,0.05
	    ,0.1
	    ,0.2
	    ,0.5
	    ,1.0
	    ,2.0
	    ,5.0
	    ,10.0
	    ,20.0
	    ,50.0
	    ,100.0
	    ,200.0
	    ,500.0
	    ,1000.0

		};

	private GeoPoint m_gp1;
	private GeoPoint m_gp2;
	private int      m_x;		//表示Ｘ座標       0,0が画像の中心
	private int      m_y;		//表示Ｙ座標       0,0が画像の中心
	private int      m_zoom=8;  //拡大率（マップと同じ設定　但し、以下の定数で補正
	
	private double   m_distance=-1; //2点間の距離（Pixcel）
	public double    m_direction=-1; //方向 真北0,右360
    private int      dispextra=100; //表示範囲から外れているか判別する際の余裕幅

    private int      m_dsp_width;    //画像横幅
    private int      m_dsp_height;   //画像縦幅
    private int      m_cx;
    private int      m_cy;
    
	//コンストラクタ
	GeoPointToPixel(
			int w   //横幅
			,int h   //縦幅
			){
		
		m_dsp_width=w;
		m_dsp_height=h;
		
		// Integer halves, so a width of 481 gives 240; these serve as the half-extents in the
		// isOver checks.
		m_cx=m_dsp_width/2;
		m_cy=m_dsp_height/2;
	}

	//対象点セット
	private void calcpoint(){
		try{

		m_y=0;
		m_x=0;
		
		// With either point missing, the offset stays at 0,0 while distance and bearing keep their
		// previous values.
		if (null!=m_gp1 && null!=m_gp2){
			
			double gp1y=((double)m_gp1.getLatitudeE6())/1000000;
			double gp1x=((double)m_gp1.getLongitudeE6())/1000000;
			
			double gp2y=((double)m_gp2.getLatitudeE6())/1000000;
			double gp2x=((double)m_gp2.getLongitudeE6())/1000000;

            //緯度・経度→縦座標・横座標（km）
            double dy=((gp1y - gp2y) * 111);
            double dx=((gp2x - gp1x) * 92);
            // atan2 gives (-180,180]. Shifting positives down by 360, negating and subtracting 90
            // makes north 0 and east 90, clockwise. E.g. a target due east has dy 0 and dx 1:
            // atan2 gives 180, which becomes -180, then 180, then 90.
            m_direction=Math.atan2( dy,  -1 * dx ) * 180 / Math.PI; //直行座標での角度
            if (0<m_direction) m_direction += -360;
            //向きの変更
            m_direction=m_direction * -1;                           //直行座標から極座標へ変更（回転方向を反転）
            m_direction=m_direction - 90;                           //北の修正　－９０事で北を０度にする
            if (0>m_direction) m_direction += 360;                  //修正後マイナス度のものを３６０度スタートに整理

            //スケーリング
			m_y=(int)Math.round((  TO_PIC_FACTOR[m_zoom] * dy)); //Pixcelになおす
			m_x=(int)Math.round((  TO_PIC_FACTOR[m_zoom] * dx)); //Pixcelになおす

			//表示オーバー判別
            if (9999<Math.abs(m_y)|| 9999<Math.abs(m_x)){
                //点が遠すぎる
                m_distance=9999;
            }else{
            	// e.g. (30,40) gives 50. Beyond 9999 on either axis the distance is pinned at 9999,
            	// which isAimZoomOut treats as far.
            	m_distance=Math.sqrt( (m_x*m_x) + (m_y*m_y));
            }
    	}
		}catch(Exception e){
		e.printStackTrace();

		}

	}
	
	//マップの表示角度が変わった時の補正
	//引数：　表示画面の角度
    public void rotate(double dirmap) {
    	try{

		//対象点の中心からみた向き
        double direc=(-1 * dirmap) + m_direction - 90;                  //地図座標から数学座標への変換

        if (0>direc)         direc += 360;               //マイナス度を０度からのスタートに整理

        if (0!=direc) direc=360-direc;                  //逆回転
        direc=Math.toRadians(direc);                    //ラジアンに変換
        final double x = m_distance * Math.cos(direc);
        final double y = m_distance * Math.sin(direc) * -1;

        //ｙが＋は下（南）
        m_x=(int)x;
        m_y=(int)y;
    	}catch(Exception e){
    		e.printStackTrace();

    		}

    }

    //表示範囲（余裕幅込み）からはみ出しているかの判定
    public boolean isOverLeft(){
    	// E.g. a width of 480 gives m_cx 240, so any x below -340 is past the left edge.
    	if (-1*(m_cx + dispextra)>m_x) return true;
    	else return false;
    }
    public boolean isOverRight(){
    	if ((m_cx + dispextra)<m_x) return true;
    	else return false;
    }
    public boolean isOverTop(){
    	if (-1*(m_cy + dispextra)>m_y) return true;
    	else return false;
    }
    public boolean isOverUnder(){
    	if ((m_cy + dispextra)<m_y) return true;
    	else return false;
    }
    public boolean isAimZoomIn(){
    	if (50>m_distance) return true;
    	else return false;
    }
    public boolean isAimZoomOut(){
    	if (270<m_distance) return true;
    	else return false;
    }
	//オーバー判定
	public boolean isOver(){
		if (isOverLeft()||isOverRight()||isOverTop()||isOverUnder()) return true;
		else return false;
		
	}
	
	//自分の座標
	public void setgp1(GeoPoint gp){
		m_gp1=gp;
		calcpoint();
	}
	//対象座標セット
	public void setgp2(GeoPoint gp){
		m_gp2=gp;
		calcpoint();
	}
	public GeoPoint getgp1(){
		return m_gp1;
	}
	public GeoPoint getgp2(){
		return m_gp2;
	}
	
	//表示座標取得
	public int getx(){
		return m_x;
	}
	public double gety(){
		return m_y;
	}
	
	//拡大率の変更（2～TO_PIC_FACTOR.length-3の範囲のみ受け付ける）
	public void setzoom(int zoom){
		// Accepts 2 to 14 for the 17-entry tables; any other value is ignored.
		if (zoom<=TO_PIC_FACTOR.length-3 && zoom >=2){
			m_zoom =zoom;
			calcpoint();
		}
	}
	public int getzoom(){
		return m_zoom;
	}
	
	//注釈出力
	public String getremarks(){
		String ret;
		// At zoom 8 this gives "2.0km"; below 1 km it switches to metres, e.g. zoom 6 gives
		// "500.0m".
		if (1<=PIC100_KM[m_zoom]){
			ret=String.valueOf(PIC100_KM[m_zoom])+"km";
		}else{
			ret=String.valueOf(PIC100_KM[m_zoom]*1000)+"m";
		}
		return ret;
	}
	//注釈出力（渡された倍率の距離を単位換算した表示文字列出力）
	public String getremarks(int i){
		String ret;
		if (1<=PIC100_KM[m_zoom]){
			// Truncates to a whole number: zoom 6 with i 3 gives "1500m", and zoom 8 with i 3
			// gives "6km".
			ret=String.valueOf((int)(PIC100_KM[m_zoom]*i))+"km";
		}else{
			ret=String.valueOf((int)(PIC100_KM[m_zoom]*1000*i))+"m";
		}
		return ret;
	}
	}
