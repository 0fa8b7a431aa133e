package OLServices;

import OLServices.logger.OLogger;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/*
 * Stand-in for the host application's logger file reader. A logger file here is java.util.Properties
 * text in UTF-8; its keys are listed in the README. A file it can't read or parse throws.
 */
public class OIO
{
  private final OnsetSystem m_OSystem;

  public OIO(OnsetSystem system)
  {
    m_OSystem = system;
  }

  // bShowErrors: the host would show read errors in a dialog; this stand-in only throws them.
  public OLogger read(String strPath, boolean bShowErrors) throws Exception
  {
    Properties props = new Properties();
    try (Reader reader = Files.newBufferedReader(Paths.get(strPath), StandardCharsets.UTF_8))
    {
      props.load(reader);
    }
    m_OSystem.writeLoggingMessage("OIO.read - " + strPath);
    return new OLogger(props);
  }
}
