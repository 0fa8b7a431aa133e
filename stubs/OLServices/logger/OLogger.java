package OLServices.logger;

import OLServices.ODataSet;
import OLServices.OEvent;
import OLServices.channel.OChannel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;
import java.util.SimpleTimeZone;

/*
 * Stand-in for the host application's logger, with the data set it logged, built from the keys of a
 * logger file (see OIO). Time-zone offsets are given in hours and the launch time in the logger's time.
 */
public class OLogger
{
  private final Properties m_props;
  private final ODataSet m_dataSet = new ODataSet();
  private final int m_iTZOffset;
  private final int m_iRawTZOffset;

  public OLogger(Properties props) throws ParseException
  {
    m_props = props;
    m_iTZOffset = (int) (Double.parseDouble(props.getProperty("tzOffset", "0")) * 3600000);
    m_iRawTZOffset = (int) (Double.parseDouble(props.getProperty("rawTzOffset", props.getProperty("tzOffset", "0"))) * 3600000);

    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Calendar launchTime = Calendar.getInstance(new SimpleTimeZone(m_iTZOffset, "Logger"));
    format.setCalendar(launchTime);
    launchTime.setTime(format.parse(props.getProperty("launchTime", "2000-01-01 00:00:00")));

    int iInterval = Integer.parseInt(props.getProperty("interval", "60"));
    int iChannels = Integer.parseInt(props.getProperty("channels", "0"));
    for (int i = 0; i < iChannels; i++)
      m_dataSet.getChannels().add(new OChannel(props, "channel." + i + ".", launchTime, iInterval));
    int iEvents = Integer.parseInt(props.getProperty("events", "0"));
    for (int i = 0; i < iEvents; i++)
      m_dataSet.getEvents().add(new OEvent(props, "event." + i + ".", launchTime));
  }

  public ODataSet getDataSet()
  {
    return m_dataSet;
  }

  // The logger's offset from GMT in ms, daylight saving included.
  public int getTZOffset()
  {
    return m_iTZOffset;
  }

  // The logger's standard offset from GMT in ms.
  public int getRawTZOffset()
  {
    return m_iRawTZOffset;
  }

  public String getLaunchDescription()
  {
    return m_props.getProperty("launchDescription", "");
  }

  public ODevice getDevice()
  {
    return new ODevice(m_props.getProperty("model", "Logger"));
  }

  public String getVendorName()
  {
    return m_props.getProperty("vendor", "");
  }

  public String getSerialNumber()
  {
    return m_props.getProperty("serialNumber", "");
  }

  public int getMemorySize()
  {
    return Integer.parseInt(m_props.getProperty("memorySize", "0"));
  }

  public String getFirmwareVersionNumber()
  {
    return m_props.getProperty("firmwareVersion", "");
  }

  public int getDeploymentNumber()
  {
    return Integer.parseInt(m_props.getProperty("deploymentNumber", "0"));
  }
}
