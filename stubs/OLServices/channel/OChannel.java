package OLServices.channel;

import OLServices.OIntervalItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Properties;

/*
 * Stand-in for the host application's channel (one logged series), read from a logger file's
 * "channel.N." keys (see OIO). Type 9 is an event channel, 10 a state channel, others hold values.
 * Times are given in seconds from the launch; a channel without them logs at the launch interval,
 * and one without values logs 1 at each time.
 */
public class OChannel
{
  public static final String DEGREES_C = "\u00b0C";
  public static final String DEGREES_F = "\u00b0F";

  private final Properties m_props;
  private final String m_strPrefix;
  private final Calendar m_firstSampleTime;
  private final String[] m_unitOptions;
  private final int m_iType;
  private final boolean m_bEnabled;
  private int m_iUnitIndex = 0;
  private double[] m_times;
  private double[] m_values;
  private final ArrayList<OIntervalItem> m_intervals = new ArrayList<OIntervalItem>();

  public OChannel(Properties props, String strPrefix, Calendar launchTime, int iIntervalSeconds)
  {
    m_props = props;
    m_strPrefix = strPrefix;
    m_firstSampleTime = launchTime;
    String strUnit = get("unit", "");
    String strUSUnit = get("usUnit", strUnit);
    m_unitOptions = strUnit.equals(strUSUnit) ? new String[]{strUnit} : new String[]{strUnit, strUSUnit};
    m_iType = Integer.parseInt(get("type", "1"));
    m_bEnabled = Boolean.parseBoolean(get("enabled", "true"));

    m_values = numbers(get("values", ""));
    m_times = numbers(get("times", ""));
    if (m_times.length == 0)
    {
      m_times = new double[m_values.length];
      for (int i = 0; i < m_times.length; i++)
        m_times[i] = i * iIntervalSeconds;
    }
    if (m_values.length == 0)
    {
      m_values = new double[m_times.length];
      Arrays.fill(m_values, 1);
    }
    for (int i = 0; i < m_times.length; i++)
      m_times[i] *= 1000;
    m_intervals.add(new OIntervalItem(iIntervalSeconds, m_values.length));
  }

  private String get(String strKey, String strDefault)
  {
    return m_props.getProperty(m_strPrefix + strKey, strDefault);
  }

  private static double[] numbers(String strList)
  {
    return strList.trim().isEmpty() ? new double[0] : Arrays.stream(strList.split(",")).mapToDouble(s -> Double.parseDouble(s.trim())).toArray();
  }

  public boolean isEnabled()
  {
    return m_bEnabled;
  }

  public String getShortDescription()
  {
    return get("name", "Channel");
  }

  public int getChannelTypeIdentifier()
  {
    return m_iType;
  }

  public Calendar getFirstSampleTime()
  {
    return m_firstSampleTime;
  }

  // Offsets in ms from the first sample time.
  public double[] getTimeArray()
  {
    return m_times;
  }

  public double[] getValues()
  {
    return m_values;
  }

  public int getSampleCount()
  {
    return m_values.length;
  }

  public String getSensorData()
  {
    return get("sensorData", null);
  }

  public ArrayList<OIntervalItem> getIntervals()
  {
    return m_intervals;
  }

  public String[] getUnitOptions()
  {
    return m_unitOptions;
  }

  public int getUnitIndex()
  {
    return m_iUnitIndex;
  }

  // The US unit is the last of the unit options.
  public int getPrefUSUnitIndex()
  {
    return m_unitOptions.length - 1;
  }

  // Converts the values from degrees C to degrees F when asked to; other channels keep their values and unit.
  public OChannel convertToUnits(int iUnitIndex)
  {
    if (m_unitOptions[m_iUnitIndex].equals(DEGREES_C) && m_unitOptions[iUnitIndex].equals(DEGREES_F))
    {
      for (int i = 0; i < m_values.length; i++)
        m_values[i] = m_values[i] * 9 / 5 + 32;
      m_iUnitIndex = iUnitIndex;
    }
    return this;
  }

  public String getChannelHighDescription()
  {
    return get("high", "High");
  }

  public String getChannelLowDescription()
  {
    return get("low", "Low");
  }

  public String getMeasurementClassname()
  {
    return get("className", "Measurement");
  }

  public String getPartNumber()
  {
    return get("partNumber", null);
  }

  public String getValuePattern()
  {
    return get("pattern", "0.00");
  }

  public String getLabel()
  {
    return get("label", null);
  }
}
