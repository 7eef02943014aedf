/*
 * Computes the straight-line distance between an own point and a target point given in degrees,
 * plus an atan2 direction, recomputing both whenever either point is set. setTerritory compares
 * that distance, converted to metres, with a radius and stores the inside flag, which
 * JudgmentAlerm reads through isInTerritory. getstrdistance formats the distance with a unit
 * suited to its size.
 */
package taldabex.Object;

import com.google.android.maps.GeoPoint;

import java.math.BigDecimal;
import java.math.RoundingMode;

//
//単位は全部ｋｍ。地球の補正までは行わず、以下の簡易計算式で求める
public class TwoPointsInfo
    {
        //コンストラクタ
        //<パラメータ＞
        //GeoPointｅ６　現在地の緯度経度
        //GeoPointｅ６　相手地の緯度経度
        public TwoPointsInfo()
        {

        }
        TwoPointsInfo(
            GeoPoint gp1, GeoPoint gp2
            )
        {
            m_gp1y = ((double)gp1.getLatitudeE6()) / 1000000;
            m_gp1x = ((double)gp1.getLongitudeE6()) / 1000000;

            m_gp2y = ((double)gp2.getLatitudeE6()) / 1000000;
            m_gp2x = ((double)gp2.getLongitudeE6()) / 1000000;

            //２点間距離
            calcdistance();
        }
        private void calcdistance()
        {
            // A point at exactly 0,0 counts as unset: the distance becomes -1 and the direction
            // keeps its previous value.
            if ((m_gp1y == 0 && m_gp1x == 0) || (m_gp2y == 0 && m_gp2x == 0)) this.m_distance = -1;
            else
            {
                // E.g. points 0.01 degrees apart in both latitude and longitude give dy 1.11, dx
                // 0.92 and a distance of about 1.44 km.
                double dy = ((m_gp1y - m_gp2y) * 111);
                double dx = ((m_gp1x - m_gp2x) * 92);
                m_distance = Math.sqrt(dx * dx + dy * dy);
                // Angle in degrees from -180 to 180, not converted into a compass bearing.
                m_direction = Math.atan2(dy, -dx) * 180 / Math.PI;
            }
        }
        private void checkInTerritory(){
            // Distance is in km and territory in metres, so 0.3 km against 500 gives 300 <= 500,
            // which is inside. An unset distance of -1 gives -1000, which counts as inside for any
            // non-negative radius.
            if (m_distance * 1000<=m_territory) this.m_isTerritory=true;
            else this.m_isTerritory = false;
        }

        //自分座標
        public void setgp1(double y, double x)
        {
            this.m_gp1y = y;
            this.m_gp1x = x;
            calcdistance();
        }
        public void setgp1(GeoPoint gp)
        {
            this.m_gp1y = ((double)gp.getLatitudeE6()) / 1000000;
            this.m_gp1x = ((double)gp.getLongitudeE6()) / 1000000;
            calcdistance();
        }
        //相手座標
        public void setgp2(double y, double x)
        {
            this.m_gp2y = y;
            this.m_gp2x = x;
            calcdistance();
        }
        public void setgp2(GeoPoint gp)
        {
            this.m_gp2y = ((double)gp.getLatitudeE6()) / 1000000;
            this.m_gp2x = ((double)gp.getLongitudeE6()) / 1000000;
            calcdistance();
        }

        /**
         * The inside flag is refreshed only here, so set the points before calling this.
         */
        public void setTerritory(double territory){
            m_territory = territory;
            checkInTerritory();
                            }

        //２点間の距離の取得
        public double getdistance()
        {
            return this.m_distance;
        }

        //２点間の距離の取得（文字列
        public String getstrdistance()
        {
            String ret;
            // E.g. 0.4567 gives "457m", 3.14159 gives "3.14km", 42.36 gives "42.4km" and 123.4
            // gives "123km".
            if (this.m_distance < 1)
            {
                BigDecimal bigdecimal = new BigDecimal(this.m_distance * 1000);

                ret = String.valueOf(bigdecimal.setScale(0, RoundingMode.HALF_UP)) + "m";
            }
            else if (this.m_distance < 10)
            {
                BigDecimal bigdecimal = new BigDecimal(this.m_distance);
                ret = String.valueOf(bigdecimal.setScale(2, RoundingMode.HALF_UP)) + "km";
            }
            else if (this.m_distance < 100)
            {
                BigDecimal bigdecimal = new BigDecimal(this.m_distance);
                ret = String.valueOf(bigdecimal.setScale(1, RoundingMode.HALF_UP)) + "km";
            }
            else
            {
                ret = String.valueOf(Math.round(this.m_distance)) + "km";
            }
            return ret;
        }

        public double getdirection()
        {
            return this.m_direction;
        }

        public boolean isInTerritory(){
        	return this.m_isTerritory;
        }

        private double m_distance = -1;
        private double m_direction = -1;
        private double m_territory = -1;
        private boolean m_isTerritory=false;
        private double m_gp1x = 0; //自分地点　経度
        private double m_gp2x = 0; //相手地点　経度
        private double m_gp1y = 0; //自分地点　緯度
        private double m_gp2y = 0; //相手地点　緯度
    }
