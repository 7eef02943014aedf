/*
 * Keeps an in-memory list of messages in which the id acts as a unique key, with lookups by id or
 * title done by linear scan.
 */
package taldabex.bk;

import java.util.ArrayList;
import java.util.List;

public class MessageList {
  private List<Message> m_messages;

  public MessageList() {
    m_messages = new ArrayList<Message>();
  }

  /** 同じ id のメッセージがあれば置き換え、なければ追加します。 */
  public void add( Message message) {
    // Replacing removes the old entry and appends the new one, so an updated message moves to the
    // end; the break stops the loop right after the list is changed.
    Boolean add = true;
    for (Message msg : m_messages) {
      if ( message.getId() == msg.getId()) {
        add = false;
        m_messages.remove(msg);
        m_messages.add(message);
        break;
      }
    }
    if (add) {
      m_messages.add(message);
    }
  }

  public Boolean remove( int id) {
    for (Message msg : m_messages) {
      if ( id == msg.getId()) {
        m_messages.remove(msg);
        return true;
      }
    }
    return false;
  }

  public Message get( String title) {
    for (Message m : m_messages) {
      if ( title == null ? m.getTitle() == null : title.equals(m.getTitle())) return m;
    }
    return null;
  }

  public Message get( int id) {
    for (Message m : m_messages) {
      if ( id == m.getId()) return m;
    }
    return null;
  }

  public List<Message> get() {
    // Returns the live internal list, so a caller's changes affect this object directly.
    return m_messages;
  }

  public void set( List<Message> m) {
    m_messages = m;
  }
}
