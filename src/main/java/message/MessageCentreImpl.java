package message;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** 
 * The actual message box/mapping store that keeps a knowledge of, at
 * first, source/target mappings, and then, later, the current message
 * stored at each mapped box.
 */
public class MessageCentreImpl implements MessageCentre {
    
    // Maps input box keys (a messageBoxKey for each channel) to their
    // source box keys (a messageBoxKey)
    protected Map inputKeyMap = null;
    // Maps from outgoing box keys (a messageBoxKey for each channel) 
    // to target box keys (Set of messageBoxKeys)
    protected Map outputKeyMap = null;
    // Maps incoming keys to objects (HashMap of messageBoxKey to Object)
    protected Map msgBoxes = null;
    
    public MessageCentreImpl() {
	// Input boxes map to exactly one source each, so a plain key-to-key map is enough.
	inputKeyMap = new HashMap();
	outputKeyMap = new HashMap();
	msgBoxes = new HashMap();
    }

    // ===== INPUT MAPPINGS =====
    // All these operations act on the inputKeyMap hashmap, mapping
    // each input key to a single source key. This stores remote sources
    // against channel inputs.
    
    /** Add a mapping from a source, for use in an incoming box. A mapping
     * from Namespace/Name outward will now read from the source box.
     */
    public void addInputMapping(String localNamespace, String localName, 
				MessageBoxKey source) {
	addInputMapping(makeLocalKey(localNamespace, localName), source);
    }
    
    /** Add a mapping from a source, for use in an incoming box. A mapping
     * from the targetBox entry to the sourceBox entry will be made.
     */
    public void addInputMapping(MessageBoxKey targetBox, 
				MessageBoxKey sourceBox) {
	inputKeyMap.put(targetBox, sourceBox);
    }
    
    /** Remove an input mapping. We can do this by accepting the key
     * we want, and associating it with itself.
     */
    public void removeInputMapping(String localNamespace, String localName) {
	MessageBoxKey key = makeLocalKey(localNamespace, localName);
	// A key mapped to itself reads its own box, which has the same effect as having no mapping at
	// all.
	inputKeyMap.put(key, key);
    }
    
    // ===== OUTPUT MAPPINGS =====
    // All these operations act on the outputKeyMap hashmap, mapping
    // single (out) keys to a Set(in) keys

    /** Add a target, to which the values in the supplied box 
     * should be mapped. This is not intended to replace existing
     * targets, so is added, not set. To replace the targets,
     * use removeAllOutputMappings with the key in question, then add 
     * the set of targets.
     */
    public void addOutputMapping(String localNamespace, String localName, 
				 MessageBoxKey target) {
	addOutputMapping(makeLocalKey(localNamespace, localName), target);
    }
    
    /** Add a target, to which the values in the supplied box 
     * should be mapped. This is not intended to replace existing
     * targets, so is added, not set.
     */
    public void addOutputMapping(MessageBoxKey sourceBox, 
				 MessageBoxKey targetBox) {
	// findOutputTargets creates the set if it is missing and returns the stored set itself, so
	// this add changes the mapping directly.
	findOutputTargets(sourceBox).add(targetBox);
    }
    
    /** Remove all the target mappings associated with the key in question
     */
    public void removeAllOutputMappings(MessageBoxKey Key) {
	// An empty set replaces the old one; the next findOutputTargets adds the key back into its own
	// set.
	outputKeyMap.put(Key, new HashSet());
    }
    
    // ===== FIND AND READ ROUTINES =====

    /** Find all the boxes a box's message is to be mapped to (mapped to
     * _from_ this box).
     */
    public Set findOutputTargets(String localNamespace, 
				 String localName) {
	return findOutputTargets(makeLocalKey(localNamespace, localName));
    }
    
    /** Find all the boxes a box's message is to be mapped to (mapped to
     * _from_ this box). The box itself is always one of its targets.
     */
    public Set findOutputTargets(MessageBoxKey boxKey) {
	Set retVal = null;
	// A non-Set value under this key is replaced by a new empty set.
	if (outputKeyMap.containsKey(boxKey) 
	    && (outputKeyMap.get(boxKey) instanceof Set))
	    retVal = (Set)outputKeyMap.get(boxKey);
	else {
	    retVal = new HashSet();
	    outputKeyMap.put(boxKey, retVal);
	}
	// Every box receives its own sends, so a get on the sender's own key sees the value it sent.
	if (!retVal.contains(boxKey)) retVal.add(boxKey);
	return retVal;
    }
    
    /** Get an object currently stored in the supplied input box 
     */
    public Object get(String localNamespace, String localName) {
	// Reads whatever box the input is mapped to; an unmapped input reads its own local box.
	return get(findInputSource(localNamespace, localName));
    }
    
    /** Send a single message to a given messageBox's outputs 
     * (mapped outputs are determined first)
     */
    public void send(String containerNamespace, 
		     String containerName, Object value) {
	send(findOutputTargets(containerNamespace, containerName), value);
    }
    
    /** Find the name of the box out of which messages will be placed in
     * this input box.
     */
    public MessageBoxKey findInputSource(String targetNamespace, 
					 String targetName) {
	return findInputSource(makeLocalKey(targetNamespace, targetName));
    }
    
    /** Find the name of the box out of which messages will be placed in
     * this input box.
     */
    public MessageBoxKey findInputSource(MessageBoxKey targetBox) {
	MessageBoxKey retVal = null;
	// An unmapped target is treated as its own source.
	if (inputKeyMap.containsKey(targetBox))
	    retVal = (MessageBoxKey)inputKeyMap.get(targetBox);
	else
	    retVal = targetBox;
	return retVal;
    }
    
    /** Get an object currently stored in the supplied input box 
     */
    public Object get(MessageBoxKey targetBox) {
	if (!msgBoxes.containsKey(targetBox)) return null;
	else return msgBoxes.get(targetBox);
    }
    
    /** Send a set of outputs to a supplied set of boxes.
     * Normally this is used to transfer messages to outward boxes.
     * A null value clears the boxes.
     */
    public void send(Set targets, Object value) {
	if (targets == null) return;
	Iterator i = targets.iterator();
	while (i.hasNext()) {
	    MessageBoxKey target = (MessageBoxKey)i.next();
	    // A null value removes the box, so a later get returns null.
	    if (value != null)
		msgBoxes.put(target, value);
	    else {
		msgBoxes.remove(target);
	    }
	}
    }

    // Internal routine to make a local key
    private MessageBoxKey makeLocalKey(String localNamespace, String localName) {
	// Note the argument order: the constructor takes the name first and the namespace second.
	return new MessageBoxKey(localName, localNamespace, true);
    }
    
    // ===== MISC =====
    
    public Set getInputKeys(String nameSpace) {
	return getKeysWithNamespace(inputKeyMap.keySet(), nameSpace);
    }
    
    public Set getOutputKeys(String nameSpace) {
	return getKeysWithNamespace(outputKeyMap.keySet(), nameSpace);
    }

    /** Returns the set of box keys that are "public"; i.e. not dependent
     * on the namespace (these are keys that are in the mappings that
     * are the actual known arrangement of global boxes)
     */
    public Set getPublicBoxKeys() {
	// A TreeSet sorts by MessageBoxKey.compareTo and drops keys whose text is the same.
	Set s = new TreeSet();
	Iterator i = outputKeyMap.values().iterator();
	while (i.hasNext()) s.addAll((Collection)i.next());
	s.addAll(inputKeyMap.values());
	Set retVal = new TreeSet();
	i = s.iterator();
	while (i.hasNext()) {
	    Object o = i.next();
	    if ((o instanceof MessageBoxKey) && !((MessageBoxKey)o).isLocal())
		retVal.add(o);
	}
	return retVal;
    }
    
    protected Set getKeysWithNamespace(Collection source, String nameSpace) {
	// Null is treated as the empty namespace, which is also what null becomes inside
	// MessageBoxKey.
	if (nameSpace == null) nameSpace = "";
	Set retSet = new TreeSet();
	Iterator i = source.iterator();
	while (i.hasNext()) {
	    Object o = i.next();
	    if (o instanceof MessageBoxKey){
		if (((MessageBoxKey)o).getNamespace().equals(nameSpace))
		    retSet.add(o);
	    }
	}
	return retSet;
    }
    
    public Map getBoxes() {
	// Returns the live map, not a copy, so any change to it changes the box store.
	return msgBoxes;
    }
    
    /** Returns all the box keys regardless of their namespace */
    public Set getAllInputKeys() {
	// Returns the live key set, not a copy.
	return inputKeyMap.keySet();
    }
    
    /** Returns all the box keys regardless of their namespace */
    public Set getAllOutputKeys() {
	// Returns the live key set, not a copy.
	return outputKeyMap.keySet();
    }

}
