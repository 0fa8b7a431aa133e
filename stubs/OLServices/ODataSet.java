package OLServices;

import OLServices.channel.OChannel;

import java.util.ArrayList;

/* Stand-in for the host application's data set: a logger file's channels and events. */
public class ODataSet
{
  private final ArrayList<OChannel> m_channels = new ArrayList<OChannel>();
  private final ArrayList<OEvent> m_events     = new ArrayList<OEvent>();

  public ArrayList<OChannel> getChannels()
  {
    return m_channels;
  }

  public ArrayList<OEvent> getEvents()
  {
    return m_events;
  }
}
