package OLServices.logger;

/* Stand-in for the host application's logger device description. */
public class ODevice
{
  private final String m_strDescription;

  public ODevice(String strDescription)
  {
    m_strDescription = strDescription;
  }

  public String getDescription()
  {
    return m_strDescription;
  }
}
