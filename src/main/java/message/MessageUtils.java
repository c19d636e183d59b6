package message;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;

public class MessageUtils {

    /**
     * Name of the request parameter and attribute that carries the result text of a mapping update
     * back to the form.
     */
    public static String MSG = "mapMsg";

    /** Populates a form where the user needs to map the inputs and outputs
     * of a portlet to message boxes. This doesn't deal with session 
     * restoration - this is handled by loadPrefs and savePrefs
     * in MessageHelper, which store the results into the
     * PortletPreferences of this Portlet.
     */
    public static void prepareMappingForm(PortletRequest req, 
					  String localNamespace) {
	PortletSession ps = req.getPortletSession(true);
	MessageCentre msg = MessageHelper.getMessageCentre(ps);
	
	// Need to find all the keys for this page
	Set inputs = msg.getInputKeys(localNamespace);
	
	Set localOutputs = msg.getOutputKeys(localNamespace);
	
	// The public boxes currently in use are offered as sources too
	Set globalBoxes = msg.getPublicBoxKeys();
	
	// Copies the local outputs so that adding the global boxes does not change the set from
	// getOutputKeys.
	Set outputs = new TreeSet(localOutputs);
	outputs.addAll(globalBoxes);
	
	// Pass any result message of a previous mapping back to the form
	String msgParam = req.getParameter(MSG);
	if ((msgParam!=null) && (msgParam.length()>0)) 
	    req.setAttribute(MessageUtils.MSG, msgParam);
	
	// And set up the rest of the vars for the form
	req.setAttribute("portletID", localNamespace);
	req.setAttribute("messageCentre", msg);
	
	// Because they're the underlying keys, these values should already
	// contain their stored preferences (loaded in by loadPrefs)
	req.setAttribute("inputKeys", inputs);
	// Only the local outputs are listed as editable boxes; globalBoxKeys and availableSourceKeys
	// also include the public boxes.
	req.setAttribute("outputKeys", localOutputs);
	req.setAttribute("globalBoxKeys", globalBoxes);
	req.setAttribute("availableSourceKeys", outputs);
    }
    
    /**
     * Updates boxes in a portlet, given an event request to do so. The request
     * parameters will be in the format inputNameN, inputSourceN, outputNameN
     * and outputTargetsN (with the N counter appended).
     * The updated mappings are then saved and reloaded through savePrefs
     * and loadPrefs in MessageHelper.
     */
    public static void processMappingForm (ActionRequest req, 
					   ActionResponse res, 
					   String localNamespace) {
	try{
	    PortletSession ps = req.getPortletSession(true);
	    Map parameterMap = req.getParameterMap();
	    // This gets the message centre of the portlet's current session
	    MessageCentre msg = MessageHelper.getMessageCentre(ps);
	    
	    // 1. Change all the input boxes as specified
	    int counter = 1;
	    while (parameterMap.containsKey("inputName"+counter)) {
		// A form string that cannot be parsed comes back as null, and that null is stored as a map
		// key or value unchanged.
		MessageBoxKey inputBox = MessageBoxKey.parseFormString
		    (req.getParameter("inputName"+counter));
		MessageBoxKey inputSource = MessageBoxKey.parseFormString
		    (req.getParameter("inputSource"+counter));
		msg.addInputMapping(inputBox, inputSource);
		counter++;
	    }
	    
	    // 2. Change all the output boxes as specified (kinda complicated)

	    counter = 1;
	    while (parameterMap.containsKey("outputName"+counter)) {
		MessageBoxKey outputBox = MessageBoxKey.parseFormString
		    (req.getParameter("outputName"+counter));
		// Sent targets replace the existing ones instead of being added to them.
		msg.removeAllOutputMappings(outputBox);
		String targets[] = 
		    req.getParameterValues("outputTargets"+counter);
		if (targets!=null)
		    for (int i = 0; i<targets.length; i++) {
  		    msg.addOutputMapping(outputBox, 
					 MessageBoxKey.parseFormString
					 (targets[i]));
		}
		
		String newName = req.getParameter("newOutputTargetName"+counter);
		String newNS = req.getParameter("newOutputTargetNamespace"+counter);
		// A new target given by typed name is added as a non-local key; a null namespace becomes
		// "".
		if ((newName!=null)&&(newName.trim().length()>0))
		    msg.addOutputMapping(outputBox, 
					 new MessageBoxKey(newName, newNS));
		counter++;
	    }
	    // Save first, then clear the loaded flag so loadPrefs really reloads instead of returning
	    // early.
	    MessageHelper.savePrefs(req, localNamespace);
	    // force the reload as otherwise we will reset stuff
	    MessageHelper.setLoadedPrefs(ps, localNamespace, false);
	    MessageHelper.loadPrefs(req, localNamespace);
	    res.setRenderParameter(MSG, "Message mappings updated.");
	} catch (Exception e) {
	    res.setRenderParameter(MSG, "There was a problem with these mappings: "+ e.getMessage());
	    e.printStackTrace();
	}
    }
}
