package message.portlets;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.SortedSet;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletSession;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import message.MessageHelper;

/**
 * This portlet shows the details of the selected author: a website and all
 * the books by that author, each linking back to select that book.
 */

public class AuthorDetailsPortlet extends GenericPortlet {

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

        MessageHelper msg = new MessageHelper(portletSession, instanceID);
        
        String selectedAuthor = msg.getAsString("author");

        // Null and empty both mean no author, and the rest of the page is skipped.
        if ((selectedAuthor == null) || (selectedAuthor.length() == 0)) {
            
            // No other books to display.
            
            out.write("No author selected.");
            return;
        }

        // If we reach this far, we have an author selected. Display all books
        // by the author.

        out.write("<p>Selected author: <b>" + escapeHtml(selectedAuthor) + "</b></p>");

        // Authors without a stored site get Library's search fallback. The result is escaped
        // because it is written both into an attribute and as link text.
        String url = escapeHtml(Library.getWebsite(selectedAuthor));
        out.write("<p><a href=\"" + url + "\">" + url + "</a></p>");

        out.write("<p><b>Books:</b></p>");
        out.write("<table border='0'>");
        out.write("<tr><th>Title</th></tr>");

        // Obtain a list of all books for this author.

        SortedSet booksByAuthor = Library.getBooks(selectedAuthor);
        // An unknown author yields an empty set, so the table then has only its header row.
        Iterator iterator = booksByAuthor.iterator();
        // One action URL is reused for every row. Each setParameter on "myBook" replaces the
        // previous value, and toString is read per row, so every link carries its own book.
        PortletURL pageUrl = response.createActionURL();
        // The author is sent along with each book, so choosing a book also re-sends the author.
        pageUrl.setParameter("myAuthor", selectedAuthor);

        while (iterator.hasNext()) {
            String book = iterator.next().toString();

            pageUrl.setParameter("myBook", book);
            out.write("<tr>");

            // Link each book to this portlet's action, selecting that book.

            out.write("<td>" +
                "<a href='" +
                pageUrl.toString() +
                "'>" +
                escapeHtml(book) +
                "</a></td>");

            out.write("</tr>");

        }

        out.write("</table>");

    }

    public void doEdit(RenderRequest request, RenderResponse response)
            throws PortletException, IOException {

        doView(request, response);

    }

    public void doHelp(RenderRequest request, RenderResponse response)
            throws PortletException, IOException {

        // No help content.

    }

    public void processAction(ActionRequest request, ActionResponse response)
            throws PortletException, IOException {

        PortletSession portletSession = request.getPortletSession(true);
        String instanceID = getInstanceID(portletSession);
        MessageHelper msg = new MessageHelper(portletSession, instanceID);

        // Have we been asked to open on a new author?

        String newAuthor = request.getParameter("myAuthor");
        // Missing or empty parameters leave the current selection unchanged.
        if ((newAuthor != null) && (newAuthor.length() > 0)) {

            // Open on a new author.
            
            msg.send("author", newAuthor);

        }
        
        // Has the user taken us to a new book?

        String newBook = request.getParameter("myBook");
        if ((newBook != null) && (newBook.length() > 0)) {

            // Move to a new book.
            
            msg.send("book", newBook);

        }

    }

    /**
     * The prefix keeps the IDs of different portlet classes apart even when getPortletID returns
     * the same value.
     */
    public String getInstanceID(PortletSession session) {

        return "AuthorDetails" + MessageHelper.getPortletID(session);

    }

    /**
     * Escapes the five HTML-special characters, so a value can go in element text or in single- or
     * double-quoted attributes. Null becomes the text "null". "Tom & Jerry's" gives "Tom &amp;
     * Jerry&#39;s".
     */
    private static String escapeHtml(String value) {
        StringBuffer sb = new StringBuffer();
        String text = String.valueOf(value);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
