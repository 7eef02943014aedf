/*
 * Decides alarm, release and mail actions for one stored area record by comparing the own location
 * with the record's target point and territory radius. setmsg loads the target, the radius and the
 * timing. SetMyLocation should come first, since the inside/outside flag is recomputed only when
 * setmsg sets the territory. Every decision method reads m_rec and needs setmsg to have run.
 */
package taldabex.Object;

import java.util.Date;

import taldabex.bk.Message;

public class JudgmentAlerm
{
    private Record m_rec;
    private boolean m_inflg=false;

    private TwoPointsInfo m_TwoPointsInfo;
    public JudgmentAlerm()
    {
        m_inflg=false;        //タイミングが「in」の場合に立つ
        m_TwoPointsInfo=new TwoPointsInfo();
    }
    //自分の座標セット
    public void SetMyLocation(double y, double x)
    {
        m_TwoPointsInfo.setgp1(y, x);
    }
    //相手の座標＆テリトリ
    public void setmsg(Record rec)
    {
        m_rec=rec;

        // Coordinates are stored as millionths of a degree, so dividing by 1000000 gives degrees.
        m_TwoPointsInfo.setgp2(
        Double.valueOf(rec.get(EdArea.LATITUDE.getNm())).doubleValue()/1000000
        , Double.valueOf(rec.get(EdArea.LONGITUDE.getNm())).doubleValue()/1000000
        );

        // Must follow setgp2, because setTerritory evaluates inside/outside against the distance
        // just computed.
        m_TwoPointsInfo.setTerritory(Double.valueOf(rec.get(EdArea.TERRITORY.getNm())));

        if (rec.get(EdArea.TIMING.getNm()).equals("in")) m_inflg=true;
        else m_inflg=false;
    }

    public String getisInTerritory()
    {
        return String.valueOf(m_TwoPointsInfo.isInTerritory());
    }

    //指定日時から指定分数以上経過したかどうかの判別
    private boolean isProgressMinute(Date date1, int minute)
    {
        if (null==date1) return false;
        else
        {
            //現在時刻の指定分数前
            Date date2= new Date(System.currentTimeMillis() - minute*1000*60);
             
            if (date2.after(date1)) return true;
            else return false;
        }
    }

    //記録済みの状態と現在のテリトリ内外が一致しないか
    public boolean isupdstate()
    {
        if ( m_rec.get(EdArea.STATE.getNm()).equals(String.valueOf(m_TwoPointsInfo.isInTerritory())))return false;
        return true;
    }

    //アラームを鳴らすかどうかの判定
    public boolean isalerm()
    {
        if (!Boolean.valueOf(m_rec.get(EdArea.ALERT.getNm()))) return false;//アラーム有効じゃない
        if (Boolean.valueOf(m_rec.get(EdArea.SENDSTATE.getNm()))) return false; //送信済み
        // Fires when the stored state matches the timing: inside with timing "in", or outside with
        // any other timing.
        if ( Boolean.valueOf(m_rec.get(EdArea.STATE.getNm())) ==m_inflg) return true;
        return false;
    }

    //メール送信が有効で、MAILSENDが設定されている場合
    public boolean ismail()
    {
        if (! Boolean.valueOf(m_rec.get(EdArea.MAIL.getNm()))) return false;
        if (null!=m_rec.get(EdArea.MAILSEND.getNm()))  return true;
        return false;
    }

    //アラーム解除判定・・・送信済み＆状態がタイミングと異なる＆前回送信から１分超え
    public boolean isrelease()
    {
        if (! Boolean.valueOf(m_rec.get(EdArea.SENDSTATE.getNm()))) return false; //アラーム送信されてないならやる必要無し
        if (Boolean.valueOf(m_rec.get(EdArea.STATE.getNm())) == m_inflg) return false;
        if (!isProgressMinute(Message.string2date(m_rec.get(EdArea.LASTSENDDATE.getNm())), 1)) return false;
        return true;
    }
}
