/*
 * Extends the listing portlet with configurable message mappings: view rendering is inherited,
 * edit mode shows the shared mapping JSP, and actions are routed by portlet mode. Because
 * getInstanceID is overridden, the inherited view and action code also uses the "WiredListing"
 * identity.
 */
package message.portlets;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import message.MessageHelper;
import message.MessageUtils;

public class WiredListingPortlet extends ListingPortlet {
    
    public void doView(RenderRequest request, RenderResponse response)
            throws PortletException, IOException {
        
        super.doView(request, response);
        
    }

    public void doEdit(RenderRequest request, RenderResponse response)
            throws PortletException, IOException {
        
        // Preferences and the mapping form use the same instance ID that the inherited view uses,
        // so the edits apply to this instance.
        String instanceID = getInstanceID(request.getPortletSession(true));
        MessageHelper.loadPrefs(request, instanceID);
        MessageUtils.prepareMappingForm(request, instanceID);
        include(request, response, "/WEB-INF/jsp/edit_mappings.jsp");
        
    }
    
    public void processAction(ActionRequest request, ActionResponse response)
            throws PortletException, IOException {

        PortletSession portletSession = request.getPortletSession(true);
        
        // Edit-mode actions update the mappings, view-mode actions fall through to ListingPortlet,
        // which sends the clicked author and book, and actions in any other mode are ignored.
        if (request.getPortletMode().equals(PortletMode.EDIT)) {
            
            MessageUtils.processMappingForm
                    (request, response, getInstanceID(portletSession));
            
        } else if (request.getPortletMode().equals(PortletMode.VIEW)) {
            
            super.processAction(request, response);
            
        }
        
    }

    public String getInstanceID(PortletSession session) {

        return "WiredListing" + MessageHelper.getPortletID(session);

    }

}
