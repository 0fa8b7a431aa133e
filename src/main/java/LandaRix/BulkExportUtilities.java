/*
 * Builds the descriptive header written at the top of flat text exports (CSV or TSV), and supplies
 * shared constants plus a few helpers for logging and preferences. createFileHeader is the main
 * path: it writes data format settings, then one logger entry, then one series entry per enabled
 * channel and per event type. Channels are first sorted by start time through orderChannelsByTime.
 * Events go through groupEventsByType and then orderEventsByTime, so that each event type becomes
 * one series placed by its earliest time. doLoggingIntervalsMatch compares the sampling setup of
 * two channels, and writeToLog and the preference methods are independent utilities.
 */
package LandaRix;

import Appleseed.Appleseed_2;
import Appleseed.LoggerUtilities;
import Appleseed.PreferencesDialog;

import Graphing.ULGHelp;

import OLServices.ODataSet;
import OLServices.OEvent;
import OLServices.OIntervalItem;
import OLServices.channel.OChannel;
import OLServices.logger.OLogger;

import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.prefs.Preferences;

/*
 *
 *  Helper class containing a group of common methods that are re-used throughout the BulkExport project.
 *
 */

public class BulkExportUtilities
{

    /**
     * Column titles and line pieces for exported text; END_OF_LINE and FILE_HEADER_SEPARATOR both
     * end in a carriage return plus line feed, the same ending createFileHeader puts on every
     * header line.
     */
    public final static String TIME_COLUMN_NAME = "Time";
    public final static String NUMBER_COLUMN_NAME = "#";
    public final static String DATE_COLUMN_NAME = "Date";
    public final static String EVENT_VALUE = "Logged";
    public final static String FILE_HEADER_SEPARATOR = "------------\r\n";
    /**
     * Taken from the running platform, so it differs between operating systems.
     */
    public final static String fileSeparator = System.getProperty("file.separator");
    public final static String END_OF_LINE = "\r\n";

    public final static char DEFAULT_DATA_SEPARATOR = ',';
    public final static char LOGGER_HEADER_SEPARATOR = ' ';
    public final static char QUOTES = '"';
    public final static String NULL_STR = "";
    public final static String ARRAY_LISTING = "- ";
    public final static String REF_TAG = "*";
    public final static String DATA_CATEGORY = "Data Format";
    public final static String LOGGER_CATEGORY = "Logger Info";
    public final static String SERIES_CATEGORY = "Series Info";
    /**
     * The empty string between the two chars forces string concatenation; adding two chars
     * directly would give their numeric sum instead of two spaces.
     */
    public final static String SUB_CATEGORY_SPACE = BulkExportUtilities.LOGGER_HEADER_SEPARATOR + "" + BulkExportUtilities.LOGGER_HEADER_SEPARATOR;
    /**
     * Four spaces in all, the indent createFileHeader uses for fields nested under a listed logger
     * or series.
     */
    public final static String INNER_SUB_CATEGORY_SPACE = BulkExportUtilities.SUB_CATEGORY_SPACE + "  ";
    /**
     * Placed between every tag and its value, giving lines such as "  model: value".
     */
    public final static String TAG_VALUE_SPACE = ":" + BulkExportUtilities.LOGGER_HEADER_SEPARATOR;

    // Data Information
    public final static String DATA_DELIMITER_TAG               = "dataDelimiter";
    /**
     * With DATA_DELIMITER_TAG above, these keys name the entries createFileHeader writes under
     * DATA_CATEGORY.
     */
    public final static String GMT_OFFSET                       = "gmtOffset";
    public final static String DST_TAG                          = "daylightSavings";
    public final static String DATE_FORMAT_TAG                  = "dateFormat";
    public final static String TIME_FORMAT_TAG                  = "timeFormat";
    public final static String DATE_TIME_DELIMITER_TAG          = "dateTimeDelimiter";
    public final static String SEPARATOR_TAG                    = "decimalSeparator";

    // Logger Information
    public final static String LAUNCH_DESC_TAG                  = "launchDescription";
    /**
     * Keys for the single logger entry that createFileHeader writes under LOGGER_CATEGORY.
     */
    public final static String MODEL_TAG                        = "model";
    public final static String VENDOR_TAG                       = "vendor";
    public final static String SN_TAG                           = "serialNumber";
    public final static String MEM_SIZE_TAG                     = "memorySize";
    public final static String FW_VER_TAG                       = "firmwareVersion";
    public final static String FW_VER_RAW_TAG                   = "firmwareVersionRaw";
    public final static String DEP_NUM_TAG                      = "deploymentNumber";

    // Series (Channel) Information
    public final static String SERIES_NAME_TAG                  = "name";
    /**
     * Keys for each series entry under SERIES_CATEGORY; only some are written for event and state
     * series.
     */
    public final static String SERIES_TYPE_TAG                  = "type";
    public final static String SERIES_UNITNAME_TAG              = "unitName";
    public final static String SERIES_OMCLASSNAME_TAG           = "OMClassName";
    public final static String SERIES_OMPARTNUMBER_TAG          = "OMPartNumber";
    public final static String SERIES_OMUNITINDEX_TAG           = "OMUnitIndex";
    public final static String SERIES_OMCHANTYPE_TAG            = "OMChannelType";
    public final static String SERIES_OMVALPATT_TAG             = "OMValuePattern";
    public final static String SERIES_LABEL_TAG                 = "label";
    public final static String SERIES_LOGGER_TAG                = "logger";

    // Series Types
    public final static String VALUE_SERIES                     = "value";
    /**
     * Values of the type field: channels with identifier 9 become event, 10 become state, and all
     * others value; grouped data set events become internalEvent.
     */
    public final static String STATE_SERIES                     = "state";
    public final static String EVENT_SERIES                     = "event";
    public final static String INTERNAL_EVENT_SERIES            = "internalEvent";

/*************************************************************************************************************************
 *
 *  method: Organize the ArrayList of OChannel in case the loggers have disparate times within a range of dates
 *  logic:  Go through channelsList and order each OChannel based on time. Add each OChannel into orderedChannelsList.
 *
 ***************************************************************************************************************************/

public static boolean orderChannelsByTime(ArrayList channelsList, ArrayList orderedChannelsList) {

    // Performs an insertion sort: each channel is placed before the first already placed channel
    // with a later start, or else appended; equal start times keep their input order. The inner
    // loop visits the i entries added so far, which matches the list's contents only when
    // orderedChannelsList starts empty. Example: start times 300, 100, 200 give [300], then [100,
    // 300], then 200 fails against 100 and goes before 300, giving [100, 200, 300], and the method
    // returns true.
    System.out.println("Ordering channels by time...");

    // Becomes true only when a channel is inserted ahead of one already placed, so input that is
    // already in time order returns false.
    boolean bChange = false;

    // Go through channelsList and organize based on time. Go through orderedChannelsList and add chan accordingly.
    for (int i = 0; i < channelsList.size(); i++)
    {
        OChannel thisChan = (OChannel)channelsList.get(i);

        // We need an ordered list of the channels that is sorted by time (FirstSampleTime).
        double thisFST = thisChan.getFirstSampleTime().getTimeInMillis();
        // For identifier 9 and 10 channels the first entry of the time array is added to the first
        // sample time; with an empty time array the first sample time is used alone.
        if (((thisChan.getChannelTypeIdentifier() == 9) || (thisChan.getChannelTypeIdentifier() == 10)) && (thisChan.getTimeArray().length > 0)) {
            thisFST += thisChan.getTimeArray()[0];
        }

        // Go through the previously added channels in the orderedChannelsList and place the chan before the previous
        if (i != 0) {
            boolean chanAdded = false;
            for (int j = 0; j < i; j++) {
                OChannel previouslyAddedChan = (OChannel)orderedChannelsList.get(j);
                double prevFST = previouslyAddedChan.getFirstSampleTime().getTimeInMillis();
                if ((previouslyAddedChan.getChannelTypeIdentifier() == 9) || (previouslyAddedChan.getChannelTypeIdentifier() == 10)) {
                    if (previouslyAddedChan.getTimeArray().length > 0) {
                        prevFST += previouslyAddedChan.getTimeArray()[0];
                    }
                }
                // A channel with no samples never passes this test, so it always ends up appended
                // after the channels placed before it.
                if ((thisFST < prevFST) && (thisChan.getSampleCount() > 0)) {
                    orderedChannelsList.add(j, thisChan);
                    bChange = true;
                    chanAdded = true;
                    break;
                }
            }
            // Put chan at the end of the list if it is not earlier than any of the previous channels in the list.
            if (!chanAdded) {
                orderedChannelsList.add(thisChan);
            }
        }
        else { // first element -- we add chan to the first chan position
            orderedChannelsList.add(0, thisChan);
        }
    }
    return bChange;
}

/*************************************************************************************************************************
 *
 *  method: Organize the ArrayList for events in case the loggers have disparate times within a range of dates
 *          If the events from different loggers were loaded in the same set, we need to
 *          organize the events based on the time that they were logged.
 *
 ***************************************************************************************************************************/

public static boolean orderEventsByTime(ArrayList groupedEventsList, ArrayList orderedEventsList) {

// Uses the same insertion scheme as orderChannelsByTime, but each element is a group of events
// keyed by the timestamp of its first event. Every group must hold at least one event, which
// groupEventsByType guarantees, and orderedEventsList must start empty.
boolean bChange = false;

    for (int i = 0; i < groupedEventsList.size(); i++)
    {
        ArrayList thisEvt = (ArrayList)groupedEventsList.get(i);

        // We need an ordered list of the events that is sorted by time.
        double thisFST = ULGHelp.DateTimeToDoubleMillis(((OEvent)thisEvt.get(0)).getTimeStamp(), null);

        // Go through the previously added events and place the event before the previous
        if (i != 0) {
            boolean evtAdded = false;
            for (int j = 0; j < i; j++) {
                ArrayList previouslyAddedEvt = (ArrayList)orderedEventsList.get(j);
                double prevFST = ULGHelp.DateTimeToDoubleMillis(((OEvent)previouslyAddedEvt.get(0)).getTimeStamp(), null);

                // Strict comparison keeps groups with equal first times in their input order.
                if (thisFST < prevFST) {
                    orderedEventsList.add(j, thisEvt);
                    evtAdded = true;
                    bChange = true;
                    break;
                }
            }
            // Put event at the end of the list if it is not earlier than any of the previous events in the list.
            if (!evtAdded) {
                orderedEventsList.add(thisEvt);
            }
        }
        else { // first element -- we add event to the first event position
            orderedEventsList.add(0, thisEvt);
        }
    }
    return bChange;
}

/*************************************************************************************************************************
 *
 *  method: Group like events together in case the loggers have the same event type but are from different loggers
 *          If the events from different loggers were loaded in the same set, we need to
 *          to check for like events. If they exist, group them together.
 *
 ***************************************************************************************************************************/

public static ArrayList groupEventsByType(ArrayList eventsList) {

// Groups are created in the order their types first appear, and events keep their input order
// within a group. Example: types A, B, A give [[A1, A2], [B1]]. An empty input gives an empty
// list.
ArrayList groupedEventsList = new ArrayList<ArrayList>();

    // First, gather all events grouped by type.
    for (int i = 0; i < eventsList.size(); i++)
    {
        OEvent oevt = (OEvent)eventsList.get(i);
        byte type = oevt.getEventType();
        boolean bAdded = false;

        for (int j = 0; j < groupedEventsList.size(); j++) {

            ArrayList list = (ArrayList)groupedEventsList.get(j);
            // Every list added here already holds one event, so the null and empty guard never
            // skips a group built by this method.
            if ((list != null) && (list.size() > 0)) {
                // Take the first oevt in the list and check its type.
                OEvent oevtTemp = (OEvent)list.get(0);
                if (oevtTemp.getEventType() == type) {
                    list.add(oevt);
                    bAdded = true;
                    break;
                }
            }
        }

        if (!bAdded) {
            ArrayList newList = new ArrayList();
            newList.add(oevt);
            groupedEventsList.add(newList);
        }
    }
    return groupedEventsList;
}

/*************************************************************************************************************************
 *
 *  method: If both channels are value channels, determine if they have matching intervals
 *
 ***************************************************************************************************************************/

public static boolean doLoggingIntervalsMatch(OChannel chan1, OChannel chan2) {

    // Event (9) and state (10) channels never count as matching, even with each other.
    if ((chan1.getChannelTypeIdentifier() == 9) || (chan1.getChannelTypeIdentifier() == 10) ||
        (chan2.getChannelTypeIdentifier() == 9) || (chan2.getChannelTypeIdentifier() == 10))
        return false;

    // Sensor data lengths are compared only when both channels have sensor data; if either is null
    // this check is skipped.
    if ((chan1.getSensorData() != null) && (chan2.getSensorData() != null)) {
        if (chan1.getSensorData().length() != chan2.getSensorData().length()) {
            return false;
        }
    }

    ArrayList intervals1 = chan1.getIntervals();
    ArrayList intervals2 = chan2.getIntervals();

    // Intervals are compared pair by pair in list order, on both log interval seconds and samples
    // to take. Two channels with no intervals match as long as the checks above pass.
    if (intervals1.size() != intervals2.size()){
        return false;
    }

    for (int i = 0; i < intervals1.size(); i++) {
        OIntervalItem oii1 = (OIntervalItem)intervals1.get(i);
        OIntervalItem oii2 = (OIntervalItem)intervals2.get(i);

        if (oii1.getLogIntervalSeconds() != oii2.getLogIntervalSeconds()) {
            return false;
        }

        if (oii1.getSamplesToTake() != oii2.getSamplesToTake()) {
            return false;
        }
    }

    return true;
}

/*************************************************************************************************************************
 *
 *  method: Create a file header that will describe the units of the data in a flat text file format (CSV or TSV)
 *
 ***************************************************************************************************************************/

public static String[] createFileHeader(OLogger logger, ODataSet dataSet, char cDataDelimit, String strTime,
                                        String strDate, char cDateTimeDelimit){

    // Returns one string per header line, each ending in carriage return and line feed, with
    // FILE_HEADER_SEPARATOR as the last element.
    System.out.println("Generating file header...");
    // The logger entry is tagged "&1" and every series refers back to it with REF_TAG plus "1",
    // giving "*1".
    String arrLabel = "&";

    ArrayList<String> strHeaders = new ArrayList<String>();

    // Create data format information
    strHeaders.add(BulkExportUtilities.DATA_CATEGORY + BulkExportUtilities.TAG_VALUE_SPACE + "\r\n");
    strHeaders.add(BulkExportUtilities.SUB_CATEGORY_SPACE + BulkExportUtilities.DATE_TIME_DELIMITER_TAG +
                   BulkExportUtilities.TAG_VALUE_SPACE + QUOTES + cDateTimeDelimit + QUOTES + "\r\n");
    // The decimal separator comes from the default locale's number format, so the same data can
    // produce a different header on a machine with another locale.
    DecimalFormat format = (DecimalFormat)DecimalFormat.getInstance();
    char decimalSep = format.getDecimalFormatSymbols().getDecimalSeparator();
    strHeaders.add(BulkExportUtilities.SUB_CATEGORY_SPACE + BulkExportUtilities.SEPARATOR_TAG + BulkExportUtilities.TAG_VALUE_SPACE +
                   QUOTES + decimalSep + QUOTES + "\r\n");
    strHeaders.add(BulkExportUtilities.SUB_CATEGORY_SPACE + BulkExportUtilities.DATA_DELIMITER_TAG + BulkExportUtilities.TAG_VALUE_SPACE +
                   QUOTES + cDataDelimit + QUOTES + "\r\n");
    strHeaders.add(BulkExportUtilities.SUB_CATEGORY_SPACE + BulkExportUtilities.DATE_FORMAT_TAG + BulkExportUtilities.TAG_VALUE_SPACE +
                   strDate + "\r\n");
    strHeaders.add(BulkExportUtilities.SUB_CATEGORY_SPACE + BulkExportUtilities.TIME_FORMAT_TAG + BulkExportUtilities.TAG_VALUE_SPACE +
                   strTime + "\r\n");

    // Offsets are divided by 1000 and 3600, converting milliseconds to hours, and the int cast
    // truncates toward zero. Example: offset -14400000 and raw offset -18000000 give -4 and -5, so
    // DST is true and gmtOffset is "-5". A half-hour zone such as 19800000 is written as 5.
    int iOffset = (int) (logger.getTZOffset()/1000.0/3600.0);
    int iRawOffset = (int) (logger.getRawTZOffset()/1000.0/3600.0);
    boolean bDST = false;
    if (iOffset != iRawOffset)
        bDST = true;

    strHeaders.add(BulkExportUtilities.SUB_CATEGORY_SPACE + BulkExportUtilities.GMT_OFFSET + BulkExportUtilities.TAG_VALUE_SPACE +
                   QUOTES + "" + iRawOffset + QUOTES + "\r\n");
    strHeaders.add(BulkExportUtilities.SUB_CATEGORY_SPACE + BulkExportUtilities.DST_TAG + BulkExportUtilities.TAG_VALUE_SPACE +
                   bDST + "\r\n");

    // An empty line separates the data format category from the logger category.
    strHeaders.add("\r\n"); // Separate each logger category and data

    strHeaders.add(BulkExportUtilities.LOGGER_CATEGORY + BulkExportUtilities.TAG_VALUE_SPACE + "\r\n");

    // Only one logger entry is written, for the logger passed in, even when the data set holds
    // channels from several loggers.
    strHeaders.add(SUB_CATEGORY_SPACE + ARRAY_LISTING + arrLabel + "1" + "\r\n");

    strHeaders.add(BulkExportUtilities.INNER_SUB_CATEGORY_SPACE + BulkExportUtilities.LAUNCH_DESC_TAG
            + BulkExportUtilities.TAG_VALUE_SPACE + QUOTES + logger.getLaunchDescription() + QUOTES + "\r\n");
    strHeaders.add(BulkExportUtilities.INNER_SUB_CATEGORY_SPACE + BulkExportUtilities.MODEL_TAG
            + BulkExportUtilities.TAG_VALUE_SPACE + logger.getDevice().getDescription() + "\r\n");
    strHeaders.add(BulkExportUtilities.INNER_SUB_CATEGORY_SPACE + BulkExportUtilities.VENDOR_TAG
            + BulkExportUtilities.TAG_VALUE_SPACE + logger.getVendorName() + "\r\n");
    strHeaders.add(BulkExportUtilities.INNER_SUB_CATEGORY_SPACE + BulkExportUtilities.SN_TAG + BulkExportUtilities.TAG_VALUE_SPACE
            + logger.getSerialNumber() + "\r\n");
    strHeaders.add(BulkExportUtilities.INNER_SUB_CATEGORY_SPACE + BulkExportUtilities.MEM_SIZE_TAG + BulkExportUtilities.TAG_VALUE_SPACE
            + logger.getMemorySize() + "\r\n");
    strHeaders.add(BulkExportUtilities.INNER_SUB_CATEGORY_SPACE + BulkExportUtilities.FW_VER_TAG + BulkExportUtilities.TAG_VALUE_SPACE
            + LoggerUtilities.displayFirmwareAndHardwareVersion(logger) + "\r\n");
    strHeaders.add(BulkExportUtilities.INNER_SUB_CATEGORY_SPACE + BulkExportUtilities.FW_VER_RAW_TAG + BulkExportUtilities.TAG_VALUE_SPACE
            + logger.getFirmwareVersionNumber() + "\r\n");
    strHeaders.add(BulkExportUtilities.INNER_SUB_CATEGORY_SPACE + BulkExportUtilities.DEP_NUM_TAG + BulkExportUtilities.TAG_VALUE_SPACE
            + logger.getDeploymentNumber() + "\r\n");

    // Create series information
        strHeaders.add(BulkExportUtilities.SERIES_CATEGORY + BulkExportUtilities.TAG_VALUE_SPACE + "\r\n");

    // The return value is ignored; only the sorted list is used, so series appear in start time
    // order, not in the data set's order.
    ArrayList orderedChannelsList = new ArrayList();
    orderChannelsByTime(dataSet.getChannels(), orderedChannelsList);

    for (int i = 0; i < orderedChannelsList.size(); i++){
        OChannel chan = (OChannel)orderedChannelsList.get(i);

        // Create structured information for each series
        if (chan.isEnabled())
        {
            int id = chan.getChannelTypeIdentifier();
            strHeaders.add(SUB_CATEGORY_SPACE + ARRAY_LISTING + BulkExportUtilities.SERIES_NAME_TAG + BulkExportUtilities.TAG_VALUE_SPACE +
                           QUOTES + chan.getShortDescription() + QUOTES + "\r\n");

            String strType = VALUE_SERIES;
            if (id == 9)
                strType = EVENT_SERIES;
            else if (id == 10)
                strType = STATE_SERIES;
            strHeaders.add(INNER_SUB_CATEGORY_SPACE + BulkExportUtilities.SERIES_TYPE_TAG +
                    BulkExportUtilities.TAG_VALUE_SPACE + strType + "\r\n");

            // The unit name is looked up for every enabled channel, including state channels that
            // do not write it, so the unit index must be a valid position in the unit options.
            String strUnitName = chan.getUnitOptions()[chan.getUnitIndex()];
            // State channels list their high and low descriptions as a nested list in place of a
            // single unit name.
            if (id == 10) {
                strHeaders.add(INNER_SUB_CATEGORY_SPACE + BulkExportUtilities.SERIES_UNITNAME_TAG + BulkExportUtilities.TAG_VALUE_SPACE + "\r\n");
                strHeaders.add(INNER_SUB_CATEGORY_SPACE + SUB_CATEGORY_SPACE + ARRAY_LISTING + QUOTES +
                               chan.getChannelHighDescription() + QUOTES + "\r\n");
                strHeaders.add(INNER_SUB_CATEGORY_SPACE + SUB_CATEGORY_SPACE + ARRAY_LISTING + QUOTES +
                               chan.getChannelLowDescription() + QUOTES + "\r\n");
            }
            else {
                strHeaders.add(INNER_SUB_CATEGORY_SPACE + BulkExportUtilities.SERIES_UNITNAME_TAG + BulkExportUtilities.TAG_VALUE_SPACE +
                               QUOTES + strUnitName + QUOTES + "\r\n");
            }

            // Class name, part number, unit index and channel type are written only for value
            // series.
            if ((id != 9) && (id != 10)){

                String strClassName = chan.getMeasurementClassname();
                // Keeps only the text after the last dot, so "a.b.Temperature" becomes
                // "Temperature"; with no dot, lastIndexOf returns -1 and the whole name is kept.
                strClassName = strClassName.substring(strClassName.lastIndexOf('.') + 1, strClassName.length());
                System.out.println("Text file header series OM: " + strClassName);

                strHeaders.add(INNER_SUB_CATEGORY_SPACE + BulkExportUtilities.SERIES_OMCLASSNAME_TAG +
                        BulkExportUtilities.TAG_VALUE_SPACE + strClassName + "\r\n");
                // The part number line is skipped when the part number is null or equals NULL_STR.
                if ((chan.getPartNumber() != null) && !chan.getPartNumber().equals(BulkExportUtilities.NULL_STR))
                       strHeaders.add(INNER_SUB_CATEGORY_SPACE + BulkExportUtilities.SERIES_OMPARTNUMBER_TAG +
                               BulkExportUtilities.TAG_VALUE_SPACE + chan.getPartNumber() + "\r\n");
                strHeaders.add(INNER_SUB_CATEGORY_SPACE + BulkExportUtilities.SERIES_OMUNITINDEX_TAG +
                        BulkExportUtilities.TAG_VALUE_SPACE + chan.getUnitIndex() + "\r\n");

                strHeaders.add(INNER_SUB_CATEGORY_SPACE + BulkExportUtilities.SERIES_OMCHANTYPE_TAG +
                        BulkExportUtilities.TAG_VALUE_SPACE + chan.getChannelTypeIdentifier() + "\r\n");
            }

            // The value pattern is written for value and event series but never for state series.
            if (id != 10)
                strHeaders.add(INNER_SUB_CATEGORY_SPACE + BulkExportUtilities.SERIES_OMVALPATT_TAG + BulkExportUtilities.TAG_VALUE_SPACE +
                               QUOTES + chan.getValuePattern() + QUOTES + "\r\n");

            // The label line follows the same rule as the part number: omitted when null or equal
            // to NULL_STR.
            if ((chan.getLabel() != null) && !chan.getLabel().equals(BulkExportUtilities.NULL_STR))
                strHeaders.add(INNER_SUB_CATEGORY_SPACE + BulkExportUtilities.SERIES_LABEL_TAG + BulkExportUtilities.TAG_VALUE_SPACE +
                                   QUOTES + chan.getLabel() + QUOTES + "\r\n");

            strHeaders.add(INNER_SUB_CATEGORY_SPACE + BulkExportUtilities.SERIES_LOGGER_TAG + BulkExportUtilities.TAG_VALUE_SPACE + REF_TAG + "1" + "\r\n");
        }
    }

    // Sort events based on their time
    ArrayList eventsList = dataSet.getEvents();
    // Each event type becomes one series. A series is named by the description of its group's
    // first event, and groups are placed by that event's timestamp.
    ArrayList groupedEventsList = BulkExportUtilities.groupEventsByType(eventsList);
    // Event series are written in the order of their groups' first times.
    ArrayList orderedEvents = new ArrayList(groupedEventsList.size());
    BulkExportUtilities.orderEventsByTime(groupedEventsList, orderedEvents);

    for (int i = 0; i < orderedEvents.size(); i++) {

        ArrayList groupOfEvents = (ArrayList)orderedEvents.get(i);
        // Only the first event of each group is used here; the rest of the group affects nothing
        // in the header.
        OEvent event = (OEvent)groupOfEvents.get(0);

        strHeaders.add(SUB_CATEGORY_SPACE + ARRAY_LISTING + BulkExportUtilities.SERIES_NAME_TAG + BulkExportUtilities.TAG_VALUE_SPACE +
                       QUOTES + event.getDescription() + QUOTES + "\r\n");

        String strType = INTERNAL_EVENT_SERIES;
        strHeaders.add(INNER_SUB_CATEGORY_SPACE + BulkExportUtilities.SERIES_TYPE_TAG + BulkExportUtilities.TAG_VALUE_SPACE + strType + "\r\n");

        strHeaders.add(INNER_SUB_CATEGORY_SPACE + BulkExportUtilities.SERIES_LOGGER_TAG + BulkExportUtilities.TAG_VALUE_SPACE + REF_TAG + "1" + "\r\n");
    }

    // Marks the end of the header so the data rows can follow.
    strHeaders.add(BulkExportUtilities.FILE_HEADER_SEPARATOR);

    // Copies the list into an array of the same size and order.
    String[] strHeader = new String[strHeaders.size()];
    for (int i = 0; i < strHeader.length; i++)
        strHeader[i] = strHeaders.get(i);

    return strHeader;
}

/*************************************************************************************************************************
 *
 *  method: Write a message to the given log file stream. Failures are reported through the system logging message.
 *
 ***************************************************************************************************************************/

protected static void writeToLog(FileOutputStream fos, String strLogMessage) {

        // A null stream makes the call do nothing. The message is encoded with the platform
        // default charset and flushed immediately, so each message reaches the file before the
        // call returns.
        if (fos != null)
        try {
            fos.write(strLogMessage.getBytes());
            fos.flush();
        }
        catch (Exception ex) {
            // The exception itself is dropped: only a fixed text goes to the system logging
            // message, and callers never see the failure.
            LandaRix_2.m_aFrame.m_OSystem.writeLoggingMessage("LandaRix.writeToLog - failure on writing a log message");
        }
    }

/*************************************************************************************************************************
 *
 *  method: Read the user's unit preference (US units or not) from the application's preferences node.
 *
 ***************************************************************************************************************************/

public static boolean getUnitsPreference() {
    // Returns true when the "us_units" key has never been stored under the general preferences
    // node.
    return getPreferencesNode(PreferencesDialog.GENERAL).getBoolean("us_units", true);
}

/**
 * Resolves strNode as a path below the user preference node for the package of Appleseed_2,
 * creating the node if it does not exist yet.
 */
public static Preferences getPreferencesNode(String strNode)
{
    // Every caller shares this same root, so values stored through one name here are visible to
    // any other code using the same node path.
    return Preferences.userNodeForPackage(Appleseed_2.class).node(strNode);


}


}
