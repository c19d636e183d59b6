/*
 * Renders an eBay search in an iframe, with the query taken from the "search" value this instance
 * reads through MessageHelper, and lets edit mode configure message mappings through a shared JSP
 * form. Every render and action builds the same instance ID from the session, so the view's reads
 * and the edit form's mappings refer to one identity. Actions are handled only in edit mode, so a
 * view-mode action changes nothing.
 */
package message.portlets;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import message.MessageHelper;
import message.MessageUtils;

public class EbaySearchBookPortlet extends JSPPortlet {

    public void doView(RenderRequest request, RenderResponse response)
            throws PortletException, IOException {

        PortletSession portletSession = request.getPortletSession(true);
        String instanceID = getInstanceID(portletSession);
        MessageHelper.loadPrefs(request, instanceID);

        response.setContentType("text/html");
        PrintWriter out = response.getWriter();

        // Tell the user my unique instance.

        out.write("<p><i>portlet instance id: " + instanceID + "</i></p>");

        /*
         * Refresh our view of the world based on information in the portlet
         * session...
         */

        final String URL = "http://search.ebay.co.uk/search/search.dll?GetResult&category0=267&query=";

        String url = URL; // by default...

        MessageHelper msg = new MessageHelper(portletSession, instanceID);
        
        // The value is URL-encoded before being appended, so "Mort Pyramids" becomes
        // "Mort+Pyramids"; a null or empty value leaves the base URL, whose query parameter is
        // then blank.
        String searchCriteria = msg.getAsString("search");

        if ((searchCriteria != null) && (searchCriteria.length() > 0)) {

            // If we have something to search on, use it.

            url += URLEncoder.encode(searchCriteria);

        }

        out
                .write
                       ("<iframe src=\"" + url + "\" width='900' height='400'>"
                       + "No iframes... "
                       + "<a href=\"" + url + "\" target=\"_blank\">Search Ebay</a>"
                       + "</iframe>");

    }

    public void doEdit(RenderRequest request, RenderResponse response)
            throws PortletException, IOException {

        // Preferences are loaded and the mapping form is prepared under this instance ID before
        // the JSP is included, so the page renders with this instance's data.
        String instanceID = getInstanceID(request.getPortletSession(true));
        MessageHelper.loadPrefs(request, instanceID);
        MessageUtils.prepareMappingForm(request, instanceID);
        include(request, response, "/WEB-INF/jsp/edit_mappings.jsp");

    }

    public void doHelp(RenderRequest request, RenderResponse response)
            throws PortletException, IOException {

        // No help content.

    }

    public void processAction(ActionRequest request, ActionResponse response)
            throws PortletException, IOException {

        PortletSession portletSession = request.getPortletSession(true);

        // Only edit-mode submissions, which come from the mapping form, are passed on.
        if (request.getPortletMode().equals(PortletMode.EDIT)) {

            MessageUtils.processMappingForm
                    (request, response, getInstanceID(portletSession));

        }

    }

    public String getInstanceID(PortletSession session) {

        // The "EbaySearchBook" prefix plus the session's portlet ID keeps this ID distinct from
        // other portlet types that share the same portlet ID.
        return "EbaySearchBook" + MessageHelper.getPortletID(session);

    }

}
