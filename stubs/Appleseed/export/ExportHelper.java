package Appleseed.export;

import Appleseed.AppleseedFrame;

import OLServices.ODataSet;
import OLServices.channel.OChannel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/*
 * Stand-in for the host application's export of a data set: a table with a title row (#, Date Time,
 * a column per channel with its unit) and a row per sample time, written as csv or txt text or as
 * an xls workbook, as the General preferences say.
 */
public class ExportHelper
{
  public void exportDataSet(ODataSet dataSet, AppleseedFrame frame, Preferences general, String strPathWithoutExtension,
                            List<OChannel> channels, String[] strHeader)
  {
    char cSeparator = (char) general.getInt("export_separator", 0x2C);
    boolean bXls = general.getInt("export_file_type", 0) == 1;
    String strPath = strPathWithoutExtension + "." + (bXls ? "xls" : (cSeparator == ',') ? "csv" : "txt");
    SimpleDateFormat dateFormat = new SimpleDateFormat(general.get("date_pattern", "MM/dd/yy") + " " + general.get("time_pattern", "HH:mm:ss"));
    dateFormat.setTimeZone(channels.isEmpty() ? TimeZone.getDefault() : channels.get(0).getFirstSampleTime().getTimeZone());

    String[] strTitles = new String[channels.size() + 2];
    strTitles[0] = "#";
    strTitles[1] = "Date Time";
    // Each sample time is a row; a channel without a sample at that time leaves its cell empty.
    TreeMap<Long, Double[]> rows = new TreeMap<Long, Double[]>();
    for (int iChan = 0; iChan < channels.size(); iChan++)
    {
      OChannel chan = channels.get(iChan);
      strTitles[iChan + 2] = chan.getShortDescription() + " (" + chan.getUnitOptions()[chan.getUnitIndex()] + ")";
      for (int i = 0; i < chan.getSampleCount(); i++)
      {
        long lTime = chan.getFirstSampleTime().getTimeInMillis() + (long) chan.getTimeArray()[i];
        rows.computeIfAbsent(lTime, t -> new Double[channels.size()])[iChan] = chan.getValues()[i];
      }
    }

    try
    {
      if (bXls)
        writeWorkbook(strPath, strTitles, rows, dateFormat);
      else
        writeText(strPath, strHeader, cSeparator, strTitles, rows, dateFormat, channels);
      frame.m_OSystem.writeLoggingMessage("ExportHelper - exported " + strPath);
    }
    catch (IOException e)
    {
      frame.m_OSystem.writeLoggingMessage(Level.SEVERE, "ExportHelper - export to " + strPath + " failed: " + e.getMessage());
    }
  }

  // The header's lines come first, then the title row and the rows, values in each channel's pattern.
  private void writeText(String strPath, String[] strHeader, char cSeparator, String[] strTitles, TreeMap<Long, Double[]> rows,
                         SimpleDateFormat dateFormat, List<OChannel> channels) throws IOException
  {
    try (Writer writer = new OutputStreamWriter(new FileOutputStream(strPath), StandardCharsets.UTF_8))
    {
      if (strHeader != null)
        for (String strLine : strHeader)
          writer.write(strLine);
      writer.write(String.join(String.valueOf(cSeparator), strTitles) + "\r\n");
      int iRow = 1;
      for (Map.Entry<Long, Double[]> row : rows.entrySet())
      {
        StringBuilder line = new StringBuilder().append(iRow++).append(cSeparator).append(dateFormat.format(row.getKey()));
        for (int iChan = 0; iChan < channels.size(); iChan++)
        {
          line.append(cSeparator);
          if (row.getValue()[iChan] != null)
            line.append(new DecimalFormat(channels.get(iChan).getValuePattern()).format(row.getValue()[iChan]));
        }
        writer.write(line + "\r\n");
      }
    }
  }

  private void writeWorkbook(String strPath, String[] strTitles, TreeMap<Long, Double[]> rows, SimpleDateFormat dateFormat) throws IOException
  {
    try (HSSFWorkbook workbook = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(strPath))
    {
      Sheet sheet = workbook.createSheet("Data");
      Row title = sheet.createRow(0);
      for (int i = 0; i < strTitles.length; i++)
        title.createCell(i).setCellValue(strTitles[i]);
      for (Map.Entry<Long, Double[]> row : rows.entrySet())
      {
        Row sheetRow = sheet.createRow(sheet.getLastRowNum() + 1);
        sheetRow.createCell(0).setCellValue(sheetRow.getRowNum());
        sheetRow.createCell(1).setCellValue(dateFormat.format(row.getKey()));
        for (int iChan = 0; iChan < row.getValue().length; iChan++)
          if (row.getValue()[iChan] != null)
            sheetRow.createCell(iChan + 2).setCellValue(row.getValue()[iChan]);
      }
      workbook.write(out);
    }
  }
}
