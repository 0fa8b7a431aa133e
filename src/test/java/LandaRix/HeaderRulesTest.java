/*
 * Tests the rules behind the YAML header by calling BulkExportUtilities' static methods directly,
 * with no window involved. Loggers and channels are built from key=value lines through Properties,
 * the way the host reads a logger file. The tests cover the ordering of channels and event groups,
 * the check that logging intervals match, and the exact header lines, each ending in \r\n.
 */
package LandaRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import OLServices.OEvent;
import OLServices.OIntervalItem;
import OLServices.channel.OChannel;
import OLServices.logger.OLogger;

// The rules that the YAML header rests on.
public class HeaderRulesTest
{
  // A logger as the host reads it from a logger file's lines.
  static OLogger logger(String... lines) throws Exception
  {
    Properties props = new Properties();
    // Joining with newlines gives one property per line, in the form Properties.load expects.
    props.load(new StringReader(String.join("\n", lines)));
    return new OLogger(props);
  }

  /**
   * Adds a fixed launch day at the given time and channels=1, then returns that one channel.
   */
  static OChannel channel(String strLaunch, String... lines) throws Exception
  {
    List<String> all = new ArrayList<String>(Arrays.asList(lines));
    all.add("launchTime=2026-06-01 " + strLaunch);
    all.add("channels=1");
    return logger(all.toArray(new String[0])).getDataSet().getChannels().get(0);
  }

  @Test
  public void orderChannelsByTimeMovesOnlyEarlierChannelsWithSamples() throws Exception
  {
    // Both channels at 10:00 are expected to keep their input order in the result.
    OChannel at10 = channel("10:00:00", "channel.0.values=1");
    OChannel alsoAt10 = channel("10:00:00", "channel.0.values=2");
    OChannel at9 = channel("09:00:00", "channel.0.values=3");
    // a state channel launched at 8 whose first change comes 3 hours later
    OChannel stateAt11 = channel("08:00:00", "channel.0.type=10", "channel.0.times=10800");
    // A channel with no samples is expected to stay last, even though its launch at 07:00 is the
    // earliest.
    OChannel emptyAt7 = channel("07:00:00");

    // Raw lists, the same kind the utility methods take.
    ArrayList ordered = new ArrayList();
    // The state channel's first sample is 08:00 + 10800 s = 11:00, so it comes after both 10:00
    // channels. The call returns true because the order changed.
    assertTrue(BulkExportUtilities.orderChannelsByTime(new ArrayList(Arrays.asList(at10, alsoAt10, at9, stateAt11, emptyAt7)), ordered));
    assertEquals(Arrays.asList(at9, at10, alsoAt10, stateAt11, emptyAt7), ordered);

    ordered.clear();
    // Input that is already in time order returns false, but still fills the output list.
    assertFalse(BulkExportUtilities.orderChannelsByTime(new ArrayList(Arrays.asList(at9, at10)), ordered));
    assertEquals(Arrays.asList(at9, at10), ordered);
  }

  @Test
  public void eventsGroupByTypeAndGroupsOrderByTheirFirstTime() throws Exception
  {
    // Type 1 has events at 600 s and 0 s, in that order; type 2 has one event at 300 s.
    OLogger logger = logger("launchTime=2026-06-01 08:00:00", "events=3",
                            "event.0.type=1", "event.0.time=600", "event.1.type=2", "event.1.time=300",
                            "event.2.type=1", "event.2.time=0");
    ArrayList events = logger.getDataSet().getEvents();
    ArrayList groups = BulkExportUtilities.groupEventsByType(events);
    // Groups are expected in the order their type first appears, with each group's events kept in
    // list order.
    assertEquals(Arrays.asList(Arrays.asList(events.get(0), events.get(2)), Arrays.asList(events.get(1))), groups);

    ArrayList ordered = new ArrayList();
    assertTrue(BulkExportUtilities.orderEventsByTime(groups, ordered));
    // Groups are compared by their first event: type 2 at 300 s comes before type 1, whose first
    // event is at 600 s even though its second is at 0 s.
    assertEquals(Arrays.asList(groups.get(1), groups.get(0)), ordered);
  }

  @Test
  public void loggingIntervalsMatchOnlyForValueChannelsAlike() throws Exception
  {
    // The launch times differ by an hour, and these channels still match.
    OChannel value = channel("08:00:00", "channel.0.values=1,2", "channel.0.sensorData=abc");
    assertTrue(BulkExportUtilities.doLoggingIntervalsMatch(value, channel("09:00:00", "channel.0.values=3,4", "channel.0.sensorData=xyz")));
    // A channel with no sensorData is also expected to match.
    assertTrue(BulkExportUtilities.doLoggingIntervalsMatch(value, channel("09:00:00", "channel.0.values=3,4")));

    // Types 9 and 10 with the same values do not match.
    assertFalse(BulkExportUtilities.doLoggingIntervalsMatch(channel("08:00:00", "channel.0.type=9", "channel.0.values=1,2"),
                                                            channel("08:00:00", "channel.0.type=10", "channel.0.values=1,2")));
    // Sensor data "abcd" must not match "abc", while "xyz" did.
    assertFalse(BulkExportUtilities.doLoggingIntervalsMatch(value, channel("08:00:00", "channel.0.values=1,2", "channel.0.sensorData=abcd")));
    // A logger-level interval=30 changes the logging interval, so these channels must not match.
    assertFalse(BulkExportUtilities.doLoggingIntervalsMatch(value, channel("08:00:00", "channel.0.values=1,2", "interval=30")));
    // Three samples against two do not match.
    assertFalse(BulkExportUtilities.doLoggingIntervalsMatch(value, channel("08:00:00", "channel.0.values=1,2,3")));
    OChannel twoIntervals = channel("08:00:00", "channel.0.values=1,2");
    // A second interval item added to one channel alone is enough to make the match fail.
    twoIntervals.getIntervals().add(new OIntervalItem(60, 2));
    assertFalse(BulkExportUtilities.doLoggingIntervalsMatch(value, twoIntervals));
  }

  @Test
  public void fileHeaderDescribesEachSeriesAndTheWholeHourOffset() throws Exception
  {
    // Offsets of -2.5 and -3.5 hours; channel 3 is disabled, and the events are at 600 s and 0 s.
    OLogger logger = logger("tzOffset=-2.5", "rawTzOffset=-3.5", "launchTime=2026-06-01 08:00:00", "channels=4",
                            "channel.0.name=Temp", "channel.0.unit=C", "channel.0.values=1", "channel.0.className=a.b.Temperature",
                            "channel.0.partNumber=P-1", "channel.0.label=inside", "channel.0.pattern=0.0",
                            "channel.1.name=Door", "channel.1.type=10", "channel.1.times=60", "channel.1.high=Open", "channel.1.low=Shut",
                            "channel.2.name=Button", "channel.2.type=9", "channel.2.times=30", "channel.2.pattern=0",
                            "channel.3.name=Off", "channel.3.enabled=false", "channel.3.values=1",
                            "events=2", "event.0.type=1", "event.0.time=600", "event.0.description=Stopped",
                            "event.1.type=2", "event.1.time=0", "event.1.description=Started");
    // The arguments are the data separator ';', the time pattern, the date pattern, and the
    // date-time delimiter ' ', as the two assertions below show.
    List<String> header = Arrays.asList(BulkExportUtilities.createFileHeader(logger, logger.getDataSet(), ';', "HH:mm", "dd.MM.yy", ' '));

    assertEquals("  dateTimeDelimiter: \" \"\r\n", header.get(1));
    assertEquals("  dataDelimiter: \";\"\r\n", header.get(3));
    // Only a whole-hour "-3" is expected from these half-hour offsets.
    assertEquals("  gmtOffset: \"-3\"\r\n", header.get(6));
    assertEquals("  daylightSavings: true\r\n", header.get(7));
    int iSeries = header.indexOf("Series Info: \r\n");
    // Series are expected in time order. Temp samples at 0 s, Button at 30 s and Door at 60 s, so
    // Button comes before Door even though Door is listed first. The disabled channel is left out.
    // The events follow, Started at 0 s before Stopped at 600 s. Each series refers back to the
    // logger through the alias *1, and the last line is the separator.
    assertEquals(Arrays.asList("  - name: \"Temp\"\r\n", "    type: value\r\n", "    unitName: \"C\"\r\n",
                               "    OMClassName: Temperature\r\n", "    OMPartNumber: P-1\r\n", "    OMUnitIndex: 0\r\n",
                               "    OMChannelType: 1\r\n", "    OMValuePattern: \"0.0\"\r\n", "    label: \"inside\"\r\n", "    logger: *1\r\n",
                               "  - name: \"Button\"\r\n", "    type: event\r\n", "    unitName: \"\"\r\n", "    OMValuePattern: \"0\"\r\n",
                               "    logger: *1\r\n",
                               "  - name: \"Door\"\r\n", "    type: state\r\n", "    unitName: \r\n", "      - \"Open\"\r\n",
                               "      - \"Shut\"\r\n", "    logger: *1\r\n",
                               "  - name: \"Started\"\r\n", "    type: internalEvent\r\n", "    logger: *1\r\n",
                               "  - name: \"Stopped\"\r\n", "    type: internalEvent\r\n", "    logger: *1\r\n",
                               "------------\r\n"),
                 header.subList(iSeries + 1, header.size()));
  }
}
