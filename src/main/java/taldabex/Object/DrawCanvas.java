/*
 * Draws a centred, map-like view of stored areas around the user's own position onto an Android
 * Canvas whose origin the caller has already moved to the view centre, since the top-left corner
 * is always addressed as (-m_cx, -m_cy). The caller supplies a canvas, table, heading, zoom and
 * mode flags through the setters, then calls the draw methods. One Paint, Matrix and
 * GeoPointToPixel are shared by every call and are reset or overwritten as each one goes.
 * drawArea(lat, lon) feeds the own position and each record's point into the converter and hands
 * each record to the two-argument drawArea, which picks shapes, icons, labels and transparency
 * from eco mode, aim mode and the record's text columns.
 */
package taldabex.Object;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.preference.PreferenceManager;

import com.google.android.maps.GeoPoint;

import taldabex.Activity.R;
import taldabex.Xml.LiteVariable;

public class DrawCanvas {

    private Canvas m_canvas;
    private Paint m_paint;
    private Matrix m_matrix;
    private Bitmap m_compass;
    private Bitmap m_AreaImage;
    private Bitmap m_MyPosImage;
    private Bitmap mBackgroundImage;
    private Bitmap m_AlermImage;
    /**
     * m_cx and m_cy are half the view size in whole pixels (integer division) and are the offset
     * from the centre origin to the top-left corner; e.g. 480x800 gives 240 and 400.
     */
    private int m_width, m_height, m_cx, m_cy;
    private float m_direction;
    private Table m_table;
    private Context m_Context;
    private GeoPointToPixel m_PointToPixel;
    private TwoPointsInfo m_twoPointsInfo;
    private GeoPoint m_gp1, m_gp2;
    /**
     * Starts true, so until setecomode(false) the view uses a black fill and plain circles instead
     * of the bitmaps.
     */
    private boolean m_ecomode = true;
    private LiteVariable m_lvar;
    /**
     * Offsets used only by drawCompass to keep a rotated compass centred where the unrotated one
     * sits.
     */
    private int m_deltax, m_deltay;
    //モニタ表示
    private boolean m_isAimMode = false;
    /**
     * Compared as text against each record's ID column, and only while m_isAimMode is true.
     */
    private int m_AimId;

    public DrawCanvas(Context _context, int _width, int _height) {
        m_lvar = new LiteVariable(PreferenceManager
                .getDefaultSharedPreferences(_context));
        m_Context = _context;
        Resources res = m_Context.getResources();

        m_paint = new Paint();
        m_matrix = new Matrix();
        m_compass = BitmapFactory.decodeResource(res, R.drawable.vector2);
        m_AreaImage = BitmapFactory.decodeResource(res, R.drawable.area_flag);
        m_MyPosImage = BitmapFactory.decodeResource(res, R.drawable.human3);
        // The background bitmap is looked up at runtime by resource name, using the text read for
        // pre_background (with bg_blue_sky passed alongside), in this app's own package.
        mBackgroundImage = BitmapFactory.decodeResource(_context
                .getResources(), _context.getResources().getIdentifier(
                m_lvar.read("pre_background", "bg_blue_sky"), "drawable",
                _context.getPackageName()));
        m_AlermImage = BitmapFactory.decodeResource(res, R.drawable.alerm);

        m_width = _width;
        m_height = _height;
        m_cx = m_width / 2;
        m_cy = m_height / 2;

        m_PointToPixel = new GeoPointToPixel(_width, _height);
        // Starting reference point in GeoPoint microdegree integers, kept until drawArea(lat, lon)
        // replaces it with the own position.
        m_gp1 = new GeoPoint(35658574, 139745489);
        m_PointToPixel.setgp1(m_gp1);
        m_twoPointsInfo = new TwoPointsInfo();
    }

    /**
     * setter
     */
    public void set_canvas(Canvas _canvas) {
        // Must be set before any draw call; the draw methods use m_canvas directly, and outside
        // the try blocks a null canvas throws NullPointerException.
        m_canvas = _canvas;
    }

    public void set_table(Table _tb) {
        m_table = _tb;
    }

    public void set_direction(float _direction) {
        m_direction = _direction;
    }

    public void set_zoom(int _zoom) {
        if (m_PointToPixel != null)
            m_PointToPixel.setzoom(_zoom);
    }

    /**
     * 格子線描画
     */
    public void drawGridLine() {
        // reset() first so colour and alpha left by an earlier draw don't carry over; the array
        // holds two segments, a vertical line through x=0 and a horizontal one through y=0.
        m_paint.reset();
        m_paint.setColor(Color.GRAY);
        m_paint.setAlpha(100);
        float[] gridline = new float[]{0, -m_cy, 0, m_height, -m_cx, 0,
                m_width, 0};
        m_canvas.drawLines(gridline, m_paint);
    }

    /**
     * 地図背景 初期背景は青空
     */
    public void drawBackGround() {
        // Eco mode fills the whole clip with black; otherwise the bitmap is drawn unscaled with
        // its top-left at the view's top-left corner.
        if (m_ecomode) {
            m_paint.reset();
            m_paint.setColor(Color.BLACK);
            m_canvas.drawPaint(m_paint);
        } else {
            m_canvas.drawBitmap(mBackgroundImage, -1 * m_cx, -1 * m_cy, null);
        }
    }

    /**
     * 凡例関係
     */
    public void drawRemarks() {

        m_paint.reset();
        m_paint.setAntiAlias(true);
        m_paint.setColor(Color.WHITE);
        m_paint.setShadowLayer(2, 3, 3, Color.BLACK);
        // The text is two points larger than the pre_textsize value; non-numeric text there makes
        // parseInt throw, uncaught.
        m_paint
                .setTextSize(Integer
                        .parseInt(m_lvar.read("pre_textsize", "18")) + 2);
        // The scale bar is three segments: a horizontal line from x=100 to x=200, 30 px below the
        // top edge, plus end ticks spanning 25 to 35 px at each end.
        float[] remark = new float[]{100, 30 + -m_cy, 200, 30 + -m_cy, 100,
                35 + -m_cy, 100, 25 + -m_cy, 200, 35 + -m_cy, 200, 25 + -m_cy,};
        m_canvas.drawLines(remark, m_paint);
        // The baseline sits one text size (size+2) below the bar, e.g. 20 px lower when
        // pre_textsize is 18.
        m_canvas
                .drawText(
                        m_PointToPixel.getremarks(),
                        120,
                        30
                                + -m_cy
                                + Integer.parseInt(m_lvar.read("pre_textsize",
                                "18")) + 2, m_paint);

        /** 縮尺表現の線 */
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setShadowLayer(1, 1, 1, Color.BLACK);
        m_canvas.drawLine(0, -m_cy, 0, m_cy, m_paint);
        m_canvas.drawLine(-m_cx, 0, m_cx, 0, m_paint);

        m_paint.setTextSize(Integer
                .parseInt(m_lvar.read("pre_textsize", "18")) - 1);
        // Rings are 100 px apart while the radius stays under half the height; with m_cy = 400
        // that draws radii 100, 200 and 300.
        int range = 100;
        for (int i = 1; i * range < m_cy; i++) {

            m_paint.setShadowLayer(1, 1, 1, Color.BLACK);
            m_paint.setStrokeWidth(1);
            m_canvas.drawCircle(0, 0, i * range, m_paint);

            m_paint.setStrokeWidth(0);
            m_paint.setShadowLayer(1, 1, 1, Color.BLACK);

            // Each ring's label sits 5 px above the ring's top point and starts 20 px left of the
            // vertical axis.
            m_canvas.drawText(m_PointToPixel.getremarks(i), -20, -i * range - 5,
                    m_paint);
        }
    }

    /**
     * 自分の現在地描画
     */
    public void drawMyPos() {
        if (m_ecomode) {
            m_paint.reset();
            m_paint.setColor(Color.WHITE);
            m_canvas.drawCircle(0, 0, 5, m_paint);
        } else {
            // The image is anchored by its bottom-centre at y = height/10, so its lower edge sits
            // a tenth of its height below the centre and it covers the centre point.
            drawBitmapUc(m_MyPosImage, 0, m_MyPosImage.getHeight() / 10, null);
        }
    }

    /**
     * 羅針盤
     */
    public void drawCompass() {
        if (m_direction != 0) {
            m_matrix.reset();
            // 座標の回転の向き/角度に注意
            m_matrix.postRotate(-m_direction);
            // createBitmap with a rotation matrix returns a bitmap sized to the rotated bounds,
            // larger than the source at angles other than right angles; a zero heading skips this
            // allocation.
            Bitmap compass = Bitmap.createBitmap(m_compass, 0, 0, m_compass
                    .getWidth(), m_compass.getHeight(), m_matrix, true);
            // Shifting back by half the growth keeps the centres aligned; e.g. a 100x100 compass
            // at 45 degrees grows to about 141x141, giving deltas near -20, so it is drawn about
            // 20 px up and left.
            m_deltax = m_compass.getWidth() / 2 - compass.getWidth() / 2;
            m_deltay = m_compass.getHeight() / 2 - compass.getHeight() / 2;
            m_canvas.drawBitmap(compass, m_deltax - m_cx, m_deltay - m_cy, null);
        } else {
            m_canvas.drawBitmap(m_compass, -m_cx, -m_cy, null);
        }
    }

    /**
     * どこ基点か、どこを注視点に捧げるのか。この時点で計算
     *
     * @param mylat = 自分の位置の緯度
     * @param mylon = 自分の位置の経度
     */
    public void drawArea(double mylat, double mylon) {
        if (m_table != null) {
            // Degrees become microdegree ints by truncating the cast, e.g. 35.1234567 gives
            // 35123456. The own point is set once, before the loop, because every record shares
            // the converter.
            m_gp1 = new GeoPoint((int) (mylat * 1E6), (int) (mylon * 1E6));
            m_PointToPixel.setgp1(m_gp1);

            // Nothing is drawn when no table has been set.
            for (Record rec : m_table.get()) {
                //測地点
                m_gp2 = new GeoPoint(Integer.valueOf(rec.get(EdArea.LATITUDE
                        .getNm())).intValue(), Integer.valueOf(
                        rec.get(EdArea.LONGITUDE.getNm())).intValue());
                // The latitude and longitude columns must hold integer text; Integer.valueOf
                // throws NumberFormatException above, outside any try, ending the whole pass.
                m_PointToPixel.setgp2(m_gp2);

                //回転
                if (m_direction != 0) {
                    // Rotation runs per record after setgp2, so this point's pixel position
                    // follows the current heading; a zero heading skips the call.
                    m_PointToPixel.rotate(m_direction);
                }

                //監視チェックより注目エリア表示チェックついてた場合
                if (m_isAimMode && rec.get(EdArea.ID.getNm()).equals(
                        String.valueOf(m_AimId))) {
                    // Both checks run on the aimed record independently, and the changed zoom
                    // stays in the shared converter, so it also affects later records and later
                    // frames.
                    if (m_PointToPixel.isAimZoomIn())
                        m_PointToPixel.setzoom(m_PointToPixel.getzoom() - 1);
                    if (m_PointToPixel.isAimZoomOut())
                        m_PointToPixel.setzoom(m_PointToPixel.getzoom() + 1);
                }
                // The shared converter is passed on, so the overload reads this record's pixel
                // position from it.
                drawArea(m_PointToPixel, rec);
            }
        }
    }

    /**
     * 描画。ここでは線を描いたり、画像を表示する。
     *
     * @param pToPixel
     * @param rec
     */
    public void drawArea(GeoPointToPixel pToPixel, Record rec) {

        // Any exception, such as a missing column, bad text size or unknown icon name, quietly
        // ends drawing for this record only.
        try{

            // Nothing for this record is drawn when the converter reports isOver.
            if (pToPixel.isOver()) {
                return;
            }else{
                if (rec == null) {
                    return;
                }
            }

            Bitmap bitmapArea;
            // The literal text "null" in ICON selects the default flag image; any other name is
            // resolved as a drawable in the package named by R.string.packagename.
            if (rec.get(EdArea.ICON.getNm()).equals("null")) {
                bitmapArea = m_AreaImage;
            }else{
                bitmapArea = BitmapFactory.decodeResource(m_Context.getResources(),
                        m_Context.getResources()
                                .getIdentifier(rec.get(EdArea.ICON.getNm()), "drawable",
                                        m_Context.getResources().getString(
                                                R.string.packagename)));
            }
            float leftx = 0;
            float undery = 0;
            int diff = 5;
            // leftx/undery are the icon's top-left corner when its bottom-centre sits on the
            // point; e.g. point (50,80) with a 32x40 icon gives (34,40). Eco mode uses the point
            // itself.
            if (m_ecomode) {
                leftx = pToPixel.getx();
                undery = (float) pToPixel.gety();
            }else{
                leftx = pToPixel.getx() - bitmapArea.getWidth() / 2;
                undery = (float) (pToPixel.gety() - bitmapArea.getHeight());
            }
            //m_isAimMode=falseと地点表示設定=trueが真、もしくはm_isAimMode=true&&地点IDが選択された地点が真
            if (((!m_isAimMode) && rec.get(EdArea.VISIBLE.getNm()).equals(
                    "true"))
                    || m_isAimMode
                    && rec.get(EdArea.ID.getNm()).equals(
                    String.valueOf(m_AimId)))// 文字と吹き出し
            {
                // Because && binds tighter than ||, this block runs for a visible record outside
                // aim mode, or for the aimed record in aim mode.
                m_paint.reset();
                setinvisible(rec);
                m_paint.setColor(Color.WHITE);
                m_paint
                        .setTextSize(Integer.parseInt(m_lvar.read("pre_textsize",
                                "18")));
                m_paint.setShadowLayer(2, 3, 3, Color.BLACK);

                m_paint.setShadowLayer(0, 0, 0, Color.BLACK);
                if (!m_ecomode) {
                    if (!m_isAimMode) {// 選択されてないとき
                        // The leader line runs from the icon centre up-right to 10 px short of the
                        // icon's right edge, 5 px above its top, then across to 5 px past that
                        // edge; in the example above that is (50,60) to (56,35) to (71,35).
                        m_canvas.drawLine(bitmapArea.getWidth() / 2 + leftx,
                                bitmapArea.getHeight() / 2 + undery,
                                bitmapArea.getWidth() + leftx - 10, +undery
                                        - 5, m_paint);
                        m_canvas.drawLine(bitmapArea.getWidth() + leftx - 10,
                                +undery - 5, bitmapArea.getWidth() + leftx
                                        + diff, +undery - 5, m_paint);
                    }
                }
            }

            // In aim mode a thick yellow line joins the view centre to the aimed point.
            if (m_isAimMode
                    && rec.get(EdArea.ID.getNm()).equals(String.valueOf(m_AimId))) {
                m_paint.reset();
                m_paint.setShadowLayer(2, 1, 1, Color.BLACK);
                m_paint.setStrokeWidth(8);
                m_paint.setColor(Color.YELLOW);
                m_canvas.drawLine(0, 0, pToPixel.getx(), (float) pToPixel.gety(),
                        m_paint);
            }
            m_paint.reset();
            // setinvisible must follow reset(), because reset restores full opacity; it lowers
            // alpha to 70 of 255 for hidden or non-aimed records.
            setinvisible(rec);

            if (m_ecomode) {
                // 注目地点表示のときに、同じ地点が描画されないようにする。
                if (!m_isAimMode
                        || m_isAimMode
                        && rec.get(EdArea.ID.getNm()).equals(
                        String.valueOf(m_AimId))) {
                    // Eco mode draws a green dot for each record, but in aim mode only for the
                    // aimed one.
                    m_paint.setColor(Color.GREEN);
                    m_canvas.drawCircle(pToPixel.getx(), (float) pToPixel.gety(), 7,
                            m_paint);

                }
                // アイコン名に"marker"を含む場合は下端中央基準で描画
            }else if (rec.get(EdArea.ICON.getNm()).indexOf("marker") != -1) {
                // Icon names containing marker are anchored by bottom-centre at the point; all
                // other icons are centred on it.
                drawBitmapUc(bitmapArea, pToPixel.getx(), (float) pToPixel.gety(),
                        m_paint);
            }else{
                drawBitmap(bitmapArea, pToPixel.getx(), (float) pToPixel.gety(),
                        m_paint);
            }
            // Title and distance appear only outside aim mode and only when VISIBLE is exactly
            // "true".
            if ((!m_isAimMode)
                    && rec.get(EdArea.VISIBLE.getNm()).equals("true")) {
                m_paint.reset();
                setinvisible(rec);
                m_paint.setAntiAlias(true);
                m_paint.setColor(Color.WHITE);
                m_paint
                        .setTextSize(Integer.parseInt(m_lvar.read("pre_textsize",
                                "18")));
                m_paint.setShadowLayer(2, 3, 3, Color.BLACK);

                if (!m_ecomode) {
                    // The title baseline is level with the icon's top edge, 5 px right of the
                    // icon; in eco mode it starts 5 px right of the dot.
                    m_canvas.drawText(rec.get(EdArea.TITLE.getNm()), bitmapArea
                            .getWidth()
                            + leftx + diff, undery, m_paint);
                } else {
                    m_canvas.drawText(rec.get(EdArea.TITLE.getNm()), 5 + leftx,
                            undery, m_paint);
                }
                // 距離表示
                m_twoPointsInfo.setgp1(pToPixel.getgp1());
                // The distance text comes from the converter's two points and sits one text size
                // below the title.
                m_twoPointsInfo.setgp2(pToPixel.getgp2());
                if (!m_ecomode) {
                    m_canvas.drawText(m_twoPointsInfo.getstrdistance(), leftx
                            + bitmapArea.getWidth() + diff, +undery
                            + m_paint.getTextSize(), m_paint);
                }else{
                    m_canvas.drawText(m_twoPointsInfo.getstrdistance(), 5
                            + leftx, +undery + m_paint.getTextSize(), m_paint);
                }
            }

            // The alarm image appears only when ALERT is exactly "true" and eco mode is off.
            if (rec.get(EdArea.ALERT.getNm()).equals("true")) {
                if (!m_ecomode) {
                    m_paint.reset();
                    setinvisible(rec);
                    // The anchor is placed two-thirds of the image's width left and two-thirds of
                    // its height up from the point (integer thirds); e.g. a 30x30 image at (50,80)
                    // is anchored at (30,60).
                    drawBitmapUc(m_AlermImage, pToPixel.getx()
                            - m_AlermImage.getWidth() + m_AlermImage.getWidth()
                            / 3, (float) (pToPixel.gety()
                            - m_AlermImage.getHeight() + m_AlermImage
                            .getHeight() / 3), m_paint);
                }
            }
        }catch(Exception e){
            return;
        }
    }

    /**
     * ビットマップを描画
     */
    public void drawBitmapUc(Bitmap _b, float _x, float _y, Paint _p) {
        try{
            float leftx = 0;
            float undery = 0;
            // Halving is integer, so odd widths round down; e.g. width 33 puts the left edge 16 px
            // left of _x. The given point becomes the image's bottom-centre.
            leftx = _x - _b.getWidth() / 2;
            undery = _y - _b.getHeight();
            m_canvas.drawBitmap(_b, leftx, undery, _p);
        }catch(Exception e){
            return;
        }
    }

    /**
     * Like drawBitmapUc, but the point becomes the image's centre; e.g. a 32x40 icon at (50,80) is
     * drawn from (34,60).
     */
    public void drawBitmap(Bitmap _b, float _x, float _y, Paint _p) {
        try{
            float leftx = 0;
            float undery = 0;
            leftx = _x - _b.getWidth() / 2;
            undery = _y - _b.getHeight() / 2;
            m_canvas.drawBitmap(_b, leftx, undery, _p);
        }catch(Exception e){
            return;
        }
    }

    /**
     * 画像及び文字の半透明化
     */
    private void setinvisible(Record rec) {
        // Alpha 70 of 255 applies when VISIBLE is exactly "false", or in aim mode to every record
        // except the aimed one; otherwise the paint keeps its current alpha.
        if (rec.get(EdArea.VISIBLE.getNm()).equals("false")
                || (m_isAimMode && !rec.get(EdArea.ID.getNm()).equals(
                String.valueOf(m_AimId)))) {
            m_paint.setAlpha(70);
        }
    }

    /**
     * 省エネモードの設定
     *
     * @param _eco
     */
    public void setecomode(Boolean _eco) {
        // Unboxing a null Boolean throws NullPointerException here.
        m_ecomode = _eco;
    }

    /**
     * エリアモニタの表示モード
     */
    public void setAimMode(Boolean _b, int _id) {
        // A null _b throws NullPointerException on unboxing; _id is kept even when the mode is
        // off.
        m_isAimMode = _b;
        m_AimId = _id;
    }
}
