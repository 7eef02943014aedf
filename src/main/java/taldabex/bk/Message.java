/*
 * Holds one message record tied to a location: title, icon, creation date, integer latitude and
 * longitude, flags kept as strings, a territory radius in metres, a frequency, message text, mail
 * settings and send state. Most fields start with defaults, so a new instance is usable before any
 * setter runs. getBundle and setBundle move every field to and from an Android Bundle under the
 * KEY_ constants, and copy duplicates all fields into a new instance. Equality and hashing depend
 * only on the title, while ordering depends only on the creation date string.
 */
package taldabex.bk;

import android.os.Bundle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Comparable so that sorting a list of messages puts newer creation dates first; see compareTo.
 */
public class Message implements Comparable<Message>{
  /**
   * Display labels for the territory choices; each entry matches the metre value at the same index
   * of I_TERRITRY, so both arrays must keep the same length and order.
   */
  public final static String[] TERRITRY = {"20m","50m","100m","500m","1km","5km","10km"};
  /**
   * Territory radii in metres; index 2 (100) is the default for m_territory.
   */
  public final static int[] I_TERRITRY = {20,50,100,500,1000,5000,10000};
  
  /** id */
  public final static String KEY_ID = "id";
  /** タイトル */ 
  public final static String KEY_TITLE = "title";
  /** アイコン名 */
  public final static String KEY_ICON = "icon";
  /** 作成日 */
  public final static String KEY_DATE = "date";
  /** 緯度 */
  public final static String KEY_LATITUDE = "latitude";
  /** 経度 */
  public final static String KEY_LONGITUDE = "longitude";
  /** 公開範囲 */
  public final static String KEY_VISIBLE= "visible";
  /** アラート */
  public final static String KEY_ALERT = "alert";
  /** タイミング */
  public final static String KEY_TIMING = "timing";
  /** 有効範囲 */
  public final static String KEY_TERRITORY = "territory";
  /** 送信頻度 */
  public final static String KEY_FREQUENCY = "frequency";
  /** メッセージ */
  public final static String KEY_MSG = "msg";
  /** メール送信 */
  public final static String KEY_MAIL = "mail";
  /** 送信メールアドレス */
  public final static String KEY_MAILSEND = "mailsend";
  /** 送信者の名称 */
  public final static String KEY_MAILSENDNAME = "mailsendname";
  /** 送信状態 */
  public final static String KEY_SENDSTATE = "sendstate";
  /** 最終送信日時 */
  public final static String KEY_LASTSENDDATE = "lastsenddate";
  /** 状態 */
  public final static String KEY_STATE = "state";

  /** ID */
  protected int m_id = -1;
  /** タイトル */
  protected String m_title;
  /** アイコン名 */
  protected String m_Icon;
  /** 作成日 */
  protected String m_date;
  /** 緯度 */
  protected int m_Latitude = 0;
  /** 経度 */
  protected int m_Longitude = 0;
  /** 公開範囲 */
  protected String m_visible = "true";
  /** アラート */
  protected String m_alert = "false";
  /** タイミング */
  protected String m_timing = "in";
  /** 有効範囲 */
  protected int m_territory = I_TERRITRY[2];
  /** 送信頻度 */
  protected int m_frequency = 9;
  /** メッセージ */
  protected String m_msg = "";
  /** メール送信 */
  protected String m_mail = "false";
  /** 送信メールアドレス */
  protected String m_mailsend = "";
  /** 送信者の名称 */
  protected String m_mailsendname = "";
  /** 送信状態 */
  protected String m_sendstate;
  /** 最終送信日時 */
  protected String m_lastsenddate;
  /** 状態 */
  protected String m_state;

  /** 日時フォーマット */
  public final static String DATE_PATTERN = "yyyy/MM/dd HH:mm";
  /** 日時フォーマッタ */
  static SimpleDateFormat FORMATTER = new SimpleDateFormat(
    "yyyy-MM-dd HH:mm:ss Z");

  /**
   * id を返却します。
   * 
   * @return id
   */
  public int getId()
  {
    // Stays -1 until setid or setBundle assigns a value, so -1 marks a record that has not been
    // given an id.
    return m_id;
  }

  /**
   * id を設定します。
   * 
   * @param id
   */
  public void setid( int id)
  {
    m_id = id;
  }

  /**
   * タイトルを返却します。
   * 
   * @return title
   */
  public String getTitle()
  {
    return m_title;
  }
  
  /**
   * タイトルを設定します。
   * 
   * @param title
   */
  public void setTitle( String title)
  {
    m_title = title;
  }
  
  /**
   * アイコン名を返却します。
   * 
   * @return icon name
   */
  public String getIcon()
  {
    return m_Icon;
  }
  
  /**
   * アイコン名を設定します。
   * 
   * @param Icon icon name
   */
  public void setIcon( String Icon)
  {
    m_Icon = Icon;
  }
  
  /**
   * 緯度を返却します。
   * 
   * @return m_Latitude
   */
  public int getLatitude()
  {
    return m_Latitude;
  }
  
  /**
   * 緯度を設定します。
   * 
   * @param Latitude
   */
  public void setLatitude(int Latitude)
  {
    m_Latitude = Latitude;
  }
  
  /**
   * 経度を返却します。
   * 
   * @return m_Longitude
   */
  public int getLongitude()
  {
    return m_Longitude;
  }
  
  /**
   * 経度を設定します。
   * 
   * @param Longitude
   */
  public void setLongitude( int Longitude)
  {
    m_Longitude = Longitude;
  }
  
  /**
   * 日時を返却します。
   * 
   * @return date
   */
  public String getDate()
  {
    return m_date;
  }
  
  /**
   * 日時を設定します。
   * 
   * @param date
   */
  public void setDate(String date)
  {
    m_date = date;
  }
  
  /**
   * visibleを返却します。
   * 
   * @return m_visible
   */
  public String getvisible()
  {
    return m_visible;
  }
  
  /**
   * visibleを設定します。
   * 
   * @param visible
   */
  public void setvisible(String visible)
  {
    m_visible = visible;
  }
  
  /**
   * alertを返却します。
   * 
   * @return m_alert
   */
  public String getalert()
  {
    return m_alert;
  }
  
  /**
   * alertを設定します。
   * 
   * @param alert
   */
  public void setalert(String alert)
  {
    m_alert = alert;
  }
  
  /**
   * timingを返却します。
   * 
   * @return m_timing
   */
  public String gettiming()
  {
    return m_timing;
  }
  
  /**
   * timingを設定します。
   * 
   * @param timing
   */
  public void settiming(String timing)
  {
    m_timing = timing;
  }
  
  /**
   * 有効範囲を返却します。
   * 
   * @return m_territory
   */
  public int getterritory()
  {
    return m_territory;
  }
  public String getterritoryStr()
  {
    // Values under 1000 print in metres, others in whole kilometres by integer division: 500 gives
    // "500m", 5000 gives "5km", and 1500 gives "1km" because the remainder is discarded.
    return (m_territory<1000) ? m_territory+"m" : (m_territory/1000) + "km";
  }
  
  /**
   * 有効範囲を設定します。
   * 
   * @param territory
   */
  public void setterritory(int territory)
  {
    // Takes metres, matching the I_TERRITRY values; getterritoryStr formats whatever is stored
    // here.
    m_territory = territory;
  }
  
  /**
   * 送信頻度を返却します。
   * 
   * @return m_frequency
   */
  public int getfrequency()
  {
    return m_frequency;
  }
  
  /**
   * 送信頻度を設定します。
   * 
   * @param frequency
   */
  public void setfrequency(int frequency)
  {
    m_frequency = frequency;
  }
  
  /**
   * メッセージを返却します。
   * 
   * @return m_msg
   */
  public String getmsg()
  {
    return m_msg;
  }
  
  /**
   * メッセージを設定します。
   * 
   * @param msg
   */
  public void setmsg(String msg)
  {
    m_msg = msg;
  }

  /**
   * メール送信を返却します。
   * 
   * @return m_mail
   */
  public String getmail()
  {
    return m_mail;
  }
  
  /**
   * メール送信を設定します。
   * 
   * @param mail
   */
  public void setmail(String mail)
  {
    m_mail = mail;
  }
  
  /**
   * 送信メールアドレスを返却します。
   * 
   * @return m_mailsend
   */
  public String getmailsend()
  {
    return m_mailsend;
  }
  
  /**
   * 送信メールアドレスを設定します。
   * 
   * @param mailsend
   */
  public void setmailsend(String mailsend)
  {
    m_mailsend = mailsend;
  }
  
  /**
   * 送信者の名称を返却します。
   * 
   * @return m_mailsendname
   */
  public String getmailsendname()
  {
    return m_mailsendname;
  }
  
  /**
   * 送信者の名称を設定します。
   * 
   * @param mailsendname
   */
  public void setmailsendname(String mailsendname)
  {
    m_mailsendname = mailsendname;
  }
  
  /**
   * 送信状態を返却します。
   * 
   * @return m_sendstate
   */
  public String getsendstate()
  {
    return m_sendstate;
  }

  /**
   * 送信状態を設定します。
   * 
   * @param sendstate
   */
  public void setsendstate(String sendstate)
  {
    m_sendstate = sendstate;
  }

  /**
   * 最終送信日時を返却します。
   * 
   * @return m_lastsenddate
   */
  public String getlastsenddate()
  {
    return m_lastsenddate;
  }
  
  /**
   * 最終送信日時を設定します。
   * 
   * @param lastsenddate
   */
  public void setlastsenddate( String lastsenddate)
  {
    m_lastsenddate = lastsenddate;
  }

  /**
   * 状態を返却します。
   * 
   * @return m_state
   */
  public String getstate()
  {
    return m_state;
  }
  
  /**
   * 状態を設定します。
   * 
   * @param state
   */
  public void setstate( String state)
  {
    m_state = state;
  }
  
  /** 現在日時を取得します。 */
  public String getnow() {
      // 現在日時の取得
      Date now = new Date();
      // A new formatter per call with DATE_PATTERN, so the result has the shape that string2date
      // parses and that compareTo orders as text.
      SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
      String now_date = sdf.format(now);
      return now_date;
  }

  /** 文字列を日時に変換します。変換できない場合は null を返却します。 */
  public static Date string2date(String date) {
    // Only strings in DATE_PATTERN parse here; text in FORMATTER's pattern, which uses dashes and
    // seconds, does not match.
    SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
    Date ret = null;
    try {
      // A ParseException is swallowed and ret stays null, so callers must check the result for
      // null instead of catching an exception.
      ret = sdf.parse(date);
    } catch (ParseException e) {
    }
    return ret;
  }

  
  public Message copy()
  {
    // Copies every field one by one into a fresh instance; a field added to the class must also be
    // added here, or the copy keeps that field's default.
    Message rec = new Message();
    rec.m_id = m_id;
    rec.m_title = m_title;
    rec.m_Icon = m_Icon;
    rec.m_Latitude = m_Latitude;
    rec.m_Longitude = m_Longitude;
    rec.m_date = m_date;
    rec.m_visible = m_visible;
    rec.m_alert = m_alert;
    rec.m_timing = m_timing;
    rec.m_territory = m_territory;
    rec.m_frequency = m_frequency;
    rec.m_msg = m_msg;
    rec.m_mail = m_mail;
    rec.m_mailsend = m_mailsend;
    rec.m_mailsendname = m_mailsendname;
    rec.m_sendstate = m_sendstate;
    rec.m_lastsenddate = m_lastsenddate;
    rec.m_state = m_state;
    return rec;
  }
  
  @Override
  public String toString() {
    final String ENTER = "\n";
    StringBuilder sb = new StringBuilder();
    // Writes one labelled value per field in field order, mostly separated by newlines; the output
    // is for reading or logging and is not parsed back anywhere in this class.
    sb.append("id: "); 
    sb.append(m_id);
    sb.append("Title: ");
    sb.append(m_title);
    sb.append(ENTER);
    sb.append("Icon: ");
    sb.append(m_Icon);
    sb.append("Latitude: ");
    sb.append(m_Latitude);
    sb.append(ENTER);
    sb.append("Longitude: ");
    sb.append(m_Longitude);
    sb.append(ENTER);
    sb.append("Date: ");
    sb.append(m_date);
    sb.append(ENTER);
    sb.append("visible: ");
    sb.append(m_visible);
    sb.append(ENTER);
    sb.append("alert: ");
    sb.append(m_alert);
    sb.append(ENTER);
    sb.append("timing: ");
    sb.append(m_timing);
    sb.append(ENTER);
    sb.append("territory: ");
    sb.append(m_territory);
    sb.append(ENTER);
    sb.append("frequency: ");
    sb.append(m_frequency);
    sb.append(ENTER);
    sb.append("msg: ");
    sb.append(m_msg);
    sb.append(ENTER);
    sb.append("mail: ");
    sb.append(m_mail);
    sb.append(ENTER);
    sb.append("mailsend: ");
    sb.append(m_mailsend);
    sb.append(ENTER);
    sb.append("mailsendname: ");
    sb.append(m_mailsendname);
    sb.append(ENTER);
    sb.append("sendstate: ");
    sb.append(m_sendstate);
    sb.append(ENTER);
    sb.append("lastsenddate: ");
    sb.append(m_lastsenddate);
    sb.append(ENTER);
    sb.append("state: ");
    sb.append(m_state);
    sb.append(ENTER);
    
    return sb.toString();
  }
  
  @Override
  public int hashCode() {
      // Hashes only m_title to stay consistent with equals, so messages with the same title share
      // a hash whatever their id; a null title gives 31 * 1 + 0 = 31.
      final int prime = 31;
      int result = 1;
      result = prime * result
      + ((m_title == null)
      ? 0 : m_title.hashCode());
      return result;
  }

  @Override
  public boolean equals( Object obj) {
      if ( this == obj ) {
          return true;
      }
      if ( obj == null ) {
          return false;
      }
      // Requires the exact same runtime class, so an instance of a subclass never equals a plain
      // Message, even with the same title.
      if ( getClass() != obj.getClass() ) {
          return false;
      }
      final Message other = (Message)obj;
      // Equality is by title alone: ids, dates and coordinates are ignored, and two null titles
      // count as equal.
      if ( m_title == null ) {
          if ( other.m_title != null ) {
              return false;
          }
      } else if ( !m_title.equals( other.m_title ) ) {
          return false;
      }
      return true;
  }

  /** 作成日の新しい順に並ぶよう比較します。 */
  @Override
  public int compareTo(Message another) {
    // Compares the other date to this one, reversing the natural order so a newer date sorts
    // first; DATE_PATTERN strings are zero-padded and fixed-width, so their text order matches
    // time order. A null argument counts as smaller, but both m_date values must be non-null.
    return (another == null) ? 1 : another.m_date.compareTo(this.m_date);
  }

  public Bundle getBundle()
  {
    // Each field goes under its KEY_ constant, ints as ints and flags as strings; setBundle reads
    // the same keys with the same types, so the two methods must change together.
    Bundle bundle = new Bundle();
    bundle.putInt(Message.KEY_ID, getId());
    bundle.putString(Message.KEY_TITLE, getTitle());
    bundle.putString(Message.KEY_ICON, getIcon());
    bundle.putString(Message.KEY_DATE, getDate());
    bundle.putInt(Message.KEY_LATITUDE, getLatitude());
    bundle.putInt(Message.KEY_LONGITUDE, getLongitude());
    bundle.putString(Message.KEY_VISIBLE, getvisible());
    bundle.putString(Message.KEY_ALERT, getalert());
    bundle.putString(Message.KEY_TIMING, gettiming());
    bundle.putInt(Message.KEY_TERRITORY, getterritory());
    bundle.putInt(Message.KEY_FREQUENCY, getfrequency());
    bundle.putString(Message.KEY_MSG, getmsg());
    bundle.putString(Message.KEY_MAIL, getmail());
    bundle.putString(Message.KEY_MAILSEND, getmailsend());
    bundle.putString(Message.KEY_MAILSENDNAME, getmailsendname());
    bundle.putString(Message.KEY_SENDSTATE, getsendstate());
    bundle.putString(Message.KEY_LASTSENDDATE, getlastsenddate());
    bundle.putString(Message.KEY_STATE, getstate());
    return bundle;
  }

  public void setBundle(Bundle bundle)
  {
    // Bundle.getInt returns 0 for a missing key, so a bundle without an id sets id 0 instead of
    // keeping -1; missing string keys likewise become null instead of keeping the field defaults.
    setid(bundle.getInt(Message.KEY_ID));
    setTitle(bundle.getString(Message.KEY_TITLE));
    setIcon(bundle.getString(Message.KEY_ICON));
    setDate(bundle.getString(Message.KEY_DATE));
    setLatitude(bundle.getInt(Message.KEY_LATITUDE));
    setLongitude(bundle.getInt(Message.KEY_LONGITUDE));
    setvisible(bundle.getString(Message.KEY_VISIBLE));
    setalert(bundle.getString(Message.KEY_ALERT));
    settiming(bundle.getString(Message.KEY_TIMING));
    // A bundle lacking this key yields 0 metres, which getterritoryStr shows as "0m".
    setterritory(bundle.getInt(Message.KEY_TERRITORY));
    setfrequency(bundle.getInt(Message.KEY_FREQUENCY));
    setmsg(bundle.getString(Message.KEY_MSG));
    setmail(bundle.getString(Message.KEY_MAIL));
    setmailsend(bundle.getString(Message.KEY_MAILSEND));
    setmailsendname(bundle.getString(Message.KEY_MAILSENDNAME));
    setsendstate(bundle.getString(Message.KEY_SENDSTATE));
    setlastsenddate(bundle.getString(Message.KEY_LASTSENDDATE));
    setstate(bundle.getString(Message.KEY_STATE));
  }
  
}
