package message;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/** 
 * An implementation of this interface is the actual message 
 * box/mapping store that keeps a knowledge of, at first, source/target
 * mappings, and then, later, the current message stored at each mapped
 * box.
 */
public interface MessageCentre extends Serializable {

    ///// INPUT MAPPINGS ////
    // All operations act on the mapping set for inputs (*.Namespace.Name)

    /** Add a mapping from a source, for use in an incoming box. A mapping
     * from Namespace/Name outward will now read from the source box.
     */
    public void addInputMapping(String Namespace, String Name, 
				MessageBoxKey source);
    
    /** Add a mapping from a source, for use in an incoming box. A mapping
     * from the targetBox entry to the sourceBox entry will be made.
     */
    public void addInputMapping(MessageBoxKey targetBox, 
				MessageBoxKey sourceBox);
    
    /** Remove an input mapping. We can do this by accepting the key
     * we want, and associating it with itself.
     */
    public void removeInputMapping(String Namespace, String Name);
    
    ///// OUTPUT MAPPINGS ////
    // All operations act on the mapping set for outputs (*.Namespace.Name)
    
    /** Add a target, to which the values in the supplied box 
     * should be mapped. This is not intended to replace existing
     * targets, so is added, not set. To replace the targets,
     * use removeAllOutputMappings with the key in question, then add 
     * the set of targets.
     */
    public void addOutputMapping(String localNamespace, String localName, 
				 MessageBoxKey target);
    
    /** Add a target, to which the values in the supplied box 
     * should be mapped. This is not intended to replace existing
     * targets, so is added, not set.
     */
    public void addOutputMapping(MessageBoxKey sourceBox, 
				 MessageBoxKey targetBox);
    
    /** Remove all the target mappings associated with the key in question
     */
    public void removeAllOutputMappings(MessageBoxKey Key);
    
    /// // FIND AND READ ROUTINES //
    
    /** Find all the boxes a box's message is to be mapped to (mapped to
     * _from_ this box).
     */
    public Set findOutputTargets(String localNamespace, 
				 String localName);
    
    /** Find all the boxes a box's message is to be mapped to (mapped to
     * _from_ this box).
     */
    public Set findOutputTargets(MessageBoxKey boxKey);
    
    /** Find the key of the box out of which messages will be placed in
     * this input box.
     */
    public MessageBoxKey findInputSource(String targetNamespace, 
					 String targetName);
    
    /** Find the key of the box out of which messages will be placed in
     * this input box.
     */
    public MessageBoxKey findInputSource(MessageBoxKey targetBox);
    
    /** Get an object currently stored in the supplied input box 
     */
    public Object get(String localNamespace, String localName);
    
    /** Get an object currently stored in the supplied input box 
     */
    public Object get(MessageBoxKey targetBox);
    
    /** Send a single message to a given messageBox's outputs 
     * (mapped outputs are determined first)
     */
    public void send(String containerNamespace, 
		     String containerName, Object value);
    
    /** Send a set of outputs to a supplied set of boxes.
     * Normally this is used to transfer messages to outward boxes
     */
    public void send(Set targets, Object value);
    
    /**
     * Returns the input-mapped keys whose namespace matches exactly.
     */
    public Set getInputKeys(String nameSpace);
    
    /**
     * Returns the output-mapped keys whose namespace matches exactly.
     */
    public Set getOutputKeys(String nameSpace);
    
    /**
     * Returns the non-local keys that appear as sources or targets of any mapping.
     */
    public Set getPublicBoxKeys();
    
    /**
     * Returns the live box store, keyed by box key, holding the current value of each box.
     */
    public Map getBoxes();
    
    /** Returns all the box keys regardless of their namespace */
    public Set getAllInputKeys();
    
    /** Returns all the box keys regardless of their namespace */
    public Set getAllOutputKeys();
}
