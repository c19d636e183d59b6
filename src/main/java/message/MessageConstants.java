/*
 * Fixed names shared by the message classes: session attribute keys, and the parts that make up
 * the numbered portlet preference keys that store each portlet's input and output mappings.
 */
package message;

public interface MessageConstants {
    
    public static final int INPUT = 0;
    public static final int OUTPUT =1;
    
    public static final String MSG_SESSION_KEY = "message.MessageCentre";
    public static final String MSG_PORTLET_ID = "message.portletID";
    public static final String MSG_LOADED = "message.loadedMappings";
    /**
     * A preference key joins a prefix, a 1-based index and a field, e.g. MsgInput2SourceName or
     * MsgOutput1PublishNamespace3.
     */
    public static final String PREF_IN_PREFIX = "MsgInput";
    public static final String PREF_NAME = "Name";
    public static final String PREF_SOURCENAME = "SourceName";
    public static final String PREF_SOURCENS = "SourceNamespace";
    public static final String PREF_OUT_PREFIX = "MsgOutput";
    public static final String PREF_PUBLISHNAME = "PublishName";
    public static final String PREF_PUBLISHNS = "PublishNamespace";
    
    public static final String NS_LOCAL = "local";

}
