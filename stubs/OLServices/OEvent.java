package OLServices;

import java.util.Calendar;
import java.util.Properties;

/* Stand-in for the host application's internal logger event, read from a logger file's "event.N." keys (see OIO). */
public class OEvent
{
  private final byte m_type;
  private final Calendar m_timeStamp;
  private final String m_strDescription;

  public OEvent(Properties props, String strPrefix, Calendar launchTime)
  {
    m_type = Byte.parseByte(props.getProperty(strPrefix + "type", "0"));
    m_strDescription = props.getProperty(strPrefix + "description", "Event");
    m_timeStamp = (Calendar) launchTime.clone();
    m_timeStamp.add(Calendar.SECOND, Integer.parseInt(props.getProperty(strPrefix + "time", "0")));
  }

  public byte getEventType()
  {
    return m_type;
  }

  public Calendar getTimeStamp()
  {
    return m_timeStamp;
  }

  public String getDescription()
  {
    return m_strDescription;
  }
}
