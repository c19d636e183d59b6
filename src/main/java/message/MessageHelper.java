/*
 * Ties one MessageCentre per portlet session to the portlet preferences that hold each portlet's
 * box mappings. The centre and a set of already-loaded namespaces both live in application scope,
 * so every portlet in the session shares them. loadPrefs reads numbered preference keys into the
 * centre once per namespace, and savePrefs clears those keys before writing the centre's current
 * mappings back. An instance binds the shared centre to one portletID, so a portlet can read and
 * send by box name alone.
 */
package message;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;

public class MessageHelper implements MessageConstants {

    protected MessageCentre msgCentre = null;
    protected String portletID = "";

    /**
     * Reuses the centre stored under MSG_SESSION_KEY, or creates an empty one and stores it there,
     * so later calls in the same session get the same object.
     */
    public static MessageCentre getMessageCentre(PortletSession session) {
	Object temp = session.getAttribute(MSG_SESSION_KEY, 
					   PortletSession.APPLICATION_SCOPE);
	if ((temp!=null)&&(temp instanceof MessageCentre)) 
	    return (MessageCentre) temp;
	MessageCentreImpl msgCentre = new MessageCentreImpl();
	session.setAttribute(MSG_SESSION_KEY, msgCentre, 
			     PortletSession.APPLICATION_SCOPE);
	return msgCentre;
    }

    /** Returns true if the message centre in the supplied session has
     * already loaded the mappings (using loadPrefs) from the portlet
     * Preferences for the portlet going by the supplied namespace (which
     * is the portlet's portletID_). We need to do this to avoid
     * continually refreshing the same mappings.
     */
    protected static boolean loadedPrefs(PortletSession session, 
					 String namespace) {
	return getLoadedPrefs(session).contains(namespace);
    }

    /** Returns the set of namespaces whose preferences have already
     * been loaded into this session.
     */
    protected static Set getLoadedPrefs(PortletSession session) {
	// Creates and stores an empty set on first use; setLoadedPrefs then changes the returned set
	// in place without storing it again.
	Object temp = 
	    session.getAttribute(MSG_LOADED, PortletSession.APPLICATION_SCOPE);
	if ((temp==null)||(!(temp instanceof Set))) {
	    temp = new TreeSet();
	    session.setAttribute(MSG_LOADED, temp,
				 PortletSession.APPLICATION_SCOPE);
	}
	return (Set)temp;
    }

    /* Sets or removes the namespace/key loadedPrefs is looking for to be
     * set.
     */
    public static void setLoadedPrefs(PortletSession session,
				      String namespace, boolean value) {
	Set loadedPrefs = getLoadedPrefs(session);
	if (value)
	    loadedPrefs.add(namespace);
	else  
	    loadedPrefs.remove(namespace);
    }

    /**
     * Does nothing if the namespace is already marked loaded; a caller that needs a fresh read
     * must first clear the mark with setLoadedPrefs(..., false).
     */
    public static void loadPrefs(PortletRequest request, String namespace) {		
	System.out.println("Loading prefs...."+namespace);
	PortletSession session = request.getPortletSession(true);
	
	// Bail if the prefs are already loaded
	if (loadedPrefs(session, namespace)) {
	    System.out.println("Got prefs....");
	    return;
	}

	System.out.println("Really loading prefs....");

	PortletPreferences prefs = request.getPreferences();
	Set prefsSet = prefs.getMap().keySet();
	MessageCentre msgCentre = getMessageCentre(session);

	// INITIAL/BLANK SETUP

        int i1 = 1;
        String p = PREF_IN_PREFIX + i1;

	String inputName = null;
	String sourceName = null;
	String sourceNS = null;
        MessageBoxKey sourceKey = null;

	// Indexes are read from 1 upward and the loop stops at the first missing Name key, so a gap
	// (e.g. only MsgInput1 and MsgInput3) leaves the later entries unread.
	while (prefsSet.contains(p + PREF_NAME)) {

	    // INPUT CHANNELS
	    
	    inputName = prefs.getValue(p + PREF_NAME, null);
	    if (inputName!=null) {
		// Missing source fields default to the input's own name in the "local" namespace; e.g.
		// MsgInput1Name=city alone gives the source city in this portlet's namespace, marked local
		// by setLocalNamespace.
		sourceName = prefs.getValue(p + PREF_SOURCENAME, inputName);
		sourceNS = prefs.getValue(p + PREF_SOURCENS, NS_LOCAL);
		sourceKey = new MessageBoxKey(sourceName, sourceNS);
		if (NS_LOCAL.equals(sourceNS))
		    sourceKey.setLocalNamespace(namespace);
	    msgCentre.addInputMapping(namespace, inputName, sourceKey);
	    }

	    i1++;
	    p = PREF_IN_PREFIX + i1;
	}
	
	// OUTPUT CHANNELS
        int i2 = 1;
        p = PREF_OUT_PREFIX + i2;
        String outputName = null;
        MessageBoxKey outKey = null;
	String publishName = null;
	String publishNS = null;
        MessageBoxKey publishKey = null;

	while (prefsSet.contains(p + PREF_NAME)) {
	    
	    // Start by reverting to the initial value
	    outKey = null;
	    
	    outputName = prefs.getValue(p + PREF_NAME, null);
	    
	    if (outputName!=null){
		// Built as a local key in this portlet's namespace, so it equals the key that
		// addOutputMapping(namespace, outputName, ...) builds below.
		outKey = new MessageBoxKey(outputName, namespace, true);
		
		// Clear the old set of publish info
		msgCentre.removeAllOutputMappings(outKey);

		// Now iterate through the publish keys
		int i3 = 1;
		// Publish targets are numbered from 1 within each output and read until the first missing
		// PublishName; the old targets were dropped just above, so a reload replaces them rather
		// than adding to them.
		String publishNameParam = p + PREF_PUBLISHNAME + i3;
		String publishNSParam = p + PREF_PUBLISHNS + i3;
		
		publishName = null;
		publishNS = null;
		publishKey = null;
		
		while (prefsSet.contains(publishNameParam)) {
		    
		    publishKey = null;
		    publishName = prefs.getValue(publishNameParam, null);
		    if (publishName!=null) {
			// A missing namespace becomes empty, and the key is non-local, so getPublicBoxKeys
			// will list it.
			publishNS = prefs.getValue(publishNSParam, "");
			publishKey = new MessageBoxKey(publishName, publishNS);
			msgCentre.addOutputMapping(namespace, outputName, 
						   publishKey);
		    }
		    
		    i3++;
		    publishNameParam = p + PREF_PUBLISHNAME + i3;
		    publishNSParam = p + PREF_PUBLISHNS + i3;

		}
	    }
	    i2++;
	    p = PREF_OUT_PREFIX + i2;

	}
	
	
	// Marked only after both loops finish, so an exception above leaves the namespace unmarked and
	// the next call reads the preferences again.
	setLoadedPrefs(session, namespace, true);
	
	System.out.println("Got prefs....");
	
    }
	
    /**
     * Old keys are cleared and stored first, so entries beyond the new count cannot survive to be
     * read by loadPrefs. A failure in the final store is rethrown as a RuntimeException.
     */
    public static void savePrefs(PortletRequest request, String namespace) {
	
	PortletSession session = request.getPortletSession(true);
        PortletPreferences prefs = request.getPreferences();
	
        clearPrefs(prefs);
	MessageCentre msgCentre = getMessageCentre(session);
	
	// INPUT CHANNELS
	Set inputKeys = msgCentre.getInputKeys(namespace);
        int i1 = 1;
        String p = null;
        Iterator i = inputKeys.iterator();
	while (i.hasNext()) {
	    p = PREF_IN_PREFIX + i1;
            MessageBoxKey key = (MessageBoxKey)i.next();
            MessageBoxKey originalSource = msgCentre.findInputSource(key);
	    
	    try {
                prefs.setValue(p + PREF_NAME, key.getName());
                prefs.setValue(p + PREF_SOURCENAME, originalSource.getName());
                
		// Force local namespace (==current page) to "local"
                String sourceNS = originalSource.getNamespace();
		// A local source is written as "local" rather than as its namespace; loadPrefs turns it
		// back into this portlet's namespace.
		if (originalSource.isLocal())
		    sourceNS = NS_LOCAL;
		prefs.setValue(p + PREF_SOURCENS, sourceNS);
	    } catch (Exception e) {
		System.out.println("Error setting preference; "+e.getMessage());
		e.printStackTrace();
	    }

	    i1++;
	}
	
	// OUTPUT CHANNELS
	Set outputKeys = msgCentre.getOutputKeys(namespace);
        i1 = 1; 
        p = null;
        i = outputKeys.iterator();
	while (i.hasNext()) {
	    
	    p = PREF_OUT_PREFIX + i1;
            MessageBoxKey key = (MessageBoxKey)i.next();

	    try {
                prefs.setValue(p + PREF_NAME, key.getName());
	    } catch (Exception e) {
		System.out.println("Error setting preference; " + e.getMessage());
		e.printStackTrace();
	    }

	    Set targets = msgCentre.findOutputTargets(key);
            int i2 = 1;
            Iterator t = targets.iterator();
	    while (t.hasNext()) {

                String targetPrefName = PREF_PUBLISHNAME + i2;
                String targetPrefNS = PREF_PUBLISHNS + i2;
                
		// Don't save local mappings
                MessageBoxKey targetKey = (MessageBoxKey)t.next();
                // Local targets, such as the box itself when its key is local, are skipped, and i2
                // advances only for written targets, which keeps the numbering contiguous so that
                // loadPrefs reads all of them.
                if ( !targetKey.isLocal()) {
                    try {
                        prefs.setValue(p + targetPrefName, 
				       targetKey.getName());
                        prefs.setValue(p + targetPrefNS, 
				       targetKey.getNamespace());
                    } catch (Exception e) {
			System.out.println("Error setting preference; " 
					   + e.getMessage());
			e.printStackTrace();
		    }
		    i2++;
		}
	    }
	    i1++;
	}
        
        try{
	    prefs.store();
	} catch (Exception e) {
	    System.out.println("Error storing preferences; "+e.getMessage());
	    e.printStackTrace();
	    throw new RuntimeException("Error storing preferences; "+e.getMessage());
	}
    }

    /**
     * Resets the numbered keys present in the current preferences, stopping each run at its first
     * gap, then stores. Each input and output name reset has its own try, so one failure does not
     * skip the rest.
     */
    protected static void clearPrefs(PortletPreferences prefs) {
	if (prefs == null) return;

	Set prefsSet = prefs.getMap().keySet();

	// INPUT CHANNELS
        int i = 1;
        String p = PREF_IN_PREFIX + i;
	while (prefsSet.contains(p + PREF_NAME)) {

	    try {
		prefs.reset(p + PREF_NAME);
	    } catch (Exception e) { }
	    
	    try {
		prefs.reset(p + PREF_SOURCENAME);
	    } catch (Exception e) { }
	    
	    try {
		prefs.reset(p + PREF_SOURCENS);
	    } catch (Exception e) { }
	    
	    i++;
	    p = PREF_IN_PREFIX + i;
	}
	
	// OUTPUT CHANNELS
        i = 1;
        p = PREF_OUT_PREFIX + i;
	while (prefsSet.contains(p + PREF_NAME)) {

	    try {
		prefs.reset(p + PREF_NAME);
	    } catch (Exception e) { }
	    
	    int i2 = 1;
            String targetPrefName = PREF_PUBLISHNAME + i2;
            String targetPrefNS = PREF_PUBLISHNS + i2;
	    while (prefsSet.contains(p + targetPrefName)) {
		try {
		    prefs.reset(p + targetPrefName);
		    prefs.reset(p + targetPrefNS);
		} catch (Exception e) { 
		    e.printStackTrace();
		}
                
		i2++;
		targetPrefName = PREF_PUBLISHNAME + i2;
		targetPrefNS = PREF_PUBLISHNS + i2;
	    }
	    
            i++;
            p = PREF_OUT_PREFIX + i;
	}
        
	// Store the changes
        try{
	    prefs.store();
	} catch (Exception e) {
	    System.out.println("Error storing preferences; "+e.getMessage());
	    e.printStackTrace();
	}
    }

    public MessageHelper(PortletSession session, String portletID) {
	this.portletID = portletID;
	msgCentre = getMessageCentre(session);
    }
    
    /**
     * The centre maps the key in this portlet's namespace to its source box, so this returns what
     * that source box last received.
     */
    public Object get(String key) {
	return msgCentre.get(portletID, key);
    }
    
    public String getAsString(String key) {
	if (msgCentre.get(portletID, key)!=null) {
	    return msgCentre.get(portletID, key).toString();
	} else return "";
    }
    
    /**
     * Writes to every output target of this portlet's box, including the box itself; a null value
     * removes the message from all of them.
     */
    public void send(String key, Object value) {
	msgCentre.send(portletID, key, value);
    }
    
    /**
     * On the first call, when no ID is stored, assigns a random decimal string, so later calls in
     * the session return the same ID.
     */
    public static String getPortletID(PortletSession session) {
	if ((session==null) 
	    ||(session.getAttribute(MSG_PORTLET_ID)==null)    
	    || (session.getAttribute(MSG_PORTLET_ID).toString().equals(""))) {
	    double d = Math.random()/Math.random();
	    session.setAttribute(MSG_PORTLET_ID, "" + d);
	}
	
	return session.getAttribute(MSG_PORTLET_ID).toString();
    }
    
}
