package message.portlets;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import message.MessageHelper;

/**
 * This portlet shows an Amazon book search in an iframe, searching on the
 * author and book currently selected in the message centre.
 */

public class AmazonSearchBookPortlet extends GenericPortlet {

    /**
     * Renders this portlet in response to a View request.
     */

    public void doView(RenderRequest request, RenderResponse response)
            throws PortletException, IOException {

        // The session is created if absent, because both the instance ID and the message helper
        // are built from it.
        PortletSession portletSession = request.getPortletSession(true);
        String instanceID = getInstanceID(portletSession);
        MessageHelper.loadPrefs(request, instanceID);

        // Prepare to output HTML.

        response.setContentType("text/html");
        PrintWriter out = response.getWriter();

        // Tell the user my unique instance.

        out.write("<p><i>portlet instance id: " + instanceID + "</i></p>");

        /*
         * Refresh our view of the world based on information in the portlet
         * session...
         */

        final String URL = "http://www.amazon.co.uk/exec/obidos/search-handle-url/index=books-uk&field-keywords=";

        // With nothing selected, the URL ends at the bare keyword parameter. With author "Terry
        // Pratchett" and book "Mort", the keywords become Terry+Pratchett+Mort, since URLEncoder
        // turns spaces into '+'.
        String url = URL; // by default...

        MessageHelper msg = new MessageHelper(portletSession, instanceID);
        
        String selectedAuthor = msg.getAsString("author");

        if ((selectedAuthor != null) && (selectedAuthor.length() > 0)) {

            // If we have an author selected, search on the author name too.

            url += URLEncoder.encode(selectedAuthor);

        }

        // A leading space is encoded with the book so that it stays apart from the author. With no
        // author, the keywords start with '+'.
        String selectedBook = msg.getAsString("book");

        if ((selectedBook != null) && (selectedBook.length() > 0)) {

            // If we have a book selected, search on the book title too.

            url += URLEncoder.encode(" " + selectedBook);

        }

        out
                .write
                       ("<iframe src=\"" + url + "\" width='900' height='400'>"
                       + "No iframes... "
                       + "<a href=\"" + url + "\" target=\"_blank\">Search Amazon</a>"
                       + "</iframe>");

    }

    public void doEdit(RenderRequest request, RenderResponse response)
            throws PortletException, IOException {

        // Edit mode renders the same page as View.
        doView(request, response);

    }

    public void doHelp(RenderRequest request, RenderResponse response)
            throws PortletException, IOException {

        // No help content.

    }

    /**
     * The view renders no action URLs, so there is nothing to handle here.
     */
    public void processAction(ActionRequest request, ActionResponse response)
            throws PortletException, IOException {

        // Do nothing.

    }

    /**
     * The prefix keeps the IDs of different portlet classes apart even when getPortletID returns
     * the same value.
     */
    public String getInstanceID(PortletSession session) {

        return "AmazonSearchBook" + MessageHelper.getPortletID(session);

    }

}
