/*
 * Keeps messages keyed by date: add replaces any entry with the same date, while remove and
 * getdate find an entry by date. The list is null until set is called, and get returns that same
 * list object.
 */
package taldabex.Object;

import java.util.List;

public class AreaStateMessageList {
	private List<AreaStateMessage> m_messages;

	public void add(AreaStateMessage message){
		Boolean isadd = true;
		for (AreaStateMessage msg: m_messages) {
			if (message.getDate().equals(msg.getDate())) {
				isadd =false;
				// Replacing moves the entry to the end of the list; the break is needed because
				// continuing the loop after removing would throw ConcurrentModificationException.
				m_messages.remove(msg);
				m_messages.add(message);
				break;
			}
		}
		if (isadd == true) {
			m_messages.add(message);
		}
	}

	public Boolean remove(String dt){
		for (AreaStateMessage msg: m_messages) {
			if (dt.equals(msg.getDate())) {
				m_messages.remove(msg);
				return true;
			}
		}
		return false;
	}

	public AreaStateMessage getdate(String date) {
		for (AreaStateMessage msg: m_messages) {
			// Unlike add and remove, this also matches a null date against a message whose date is
			// null.
			if (date == msg.getDate() || (date != null && date.equals(msg.getDate()))) {
				return msg;
			}
		}
		return null;
	}

	public List<AreaStateMessage> get() {
		return m_messages;
	}

	public void set(List<AreaStateMessage> messages) {
		m_messages = messages;
	}
}
