package OLServices;

/* Stand-in for the host application's logging interval: its length and how many samples it takes. */
public class OIntervalItem
{
  private final int m_iLogIntervalSeconds;
  private final int m_iSamplesToTake;

  public OIntervalItem(int iLogIntervalSeconds, int iSamplesToTake)
  {
    m_iLogIntervalSeconds = iLogIntervalSeconds;
    m_iSamplesToTake      = iSamplesToTake;
  }

  public int getLogIntervalSeconds()
  {
    return m_iLogIntervalSeconds;
  }

  public int getSamplesToTake()
  {
    return m_iSamplesToTake;
  }
}
